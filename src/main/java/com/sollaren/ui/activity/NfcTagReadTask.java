/*
 * Reads text from an NFC tag in the background and writes it into the focused field. readTagText
 * picks the first well-known Text record whose payload readTextRecord can decode, and
 * onPostExecute applies the text on the main thread.
 */
package com.sollaren.ui.activity;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class NfcTagReadTask extends AsyncTask {
    final BaseFieldsActivity activity;

    public NfcTagReadTask(BaseFieldsActivity baseFieldsActivity) {
        activity = baseFieldsActivity;
    }

    /**
     * Decodes an NFC Forum Text record: the status byte at index 0 gives the encoding and the
     * length of the language code, and the text follows both. For example, status 0x02 with a
     * 10-byte payload means UTF-8, a 2-byte language code and 7 text bytes starting at index 3.
     */
    private String readTextRecord(NdefRecord record) throws UnsupportedEncodingException {
        byte[] payload = record.getPayload();
        if (payload == null || payload.length == 0) {
            return null;
        }
        //Get the Text Encoding
        String textEncoding = (payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16";
        //Get the length of the Language Code
        int langCodeLen = payload[0] & 0x3F;
        // A language code length that runs past the payload end returns null instead of building a
        // string with a negative length.
        if (langCodeLen + 1 > payload.length) {
            return null;
        }
        return new String(payload, langCodeLen + 1, payload.length - langCodeLen - 1, textEncoding);
    }

    protected String readTagText(Tag... tags) {
        // Only the first tag is read.
        Ndef ndef = Ndef.get(tags[0]);
        if (ndef == null) {
            // NDEF is not supported by this Tag.
            return null;
        }
        // getCachedNdefMessage returns the message read when the tag was discovered, without
        // further tag I/O.
        NdefMessage ndefMessage = ndef.getCachedNdefMessage();
        if (ndefMessage == null) {
            return null;
        }
        NdefRecord[] records = ndefMessage.getRecords();
        int recordCount = records.length;
        for (int i = 0; i < recordCount; i++) {
            NdefRecord record = records[i];
            if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
                 try {
                     String text = readTextRecord(record);
                     if (text != null) {
                         return text;
                     }
                 } catch (UnsupportedEncodingException e) {
                     // Try the next record
                 }
             }
        }
        return null;
    }

    /**
     * A null result, or no focused field, leaves the fields unchanged.
     */
    protected void showText(String message) {
        if (message != null && activity.getFocusedField() != null) {
            activity.getFocusedField().setText(message);
        }
    }

    protected Object doInBackground(Object ... objects) {
        return readTagText(((Tag[])objects));
    }

    @Override
    protected void onPostExecute(Object data) {
        showText((String) data);
    }
}
