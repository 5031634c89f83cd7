// Stand-in for the Sonim XPand sled SDK's XPandManager: the serial line to the KDC barcode reader
// in the sled. There is no sled here, so this class also plays the reader at the far end of the
// line. What it does, as seen from app.kdc.reader:
//
// - getXpandInstance() gives the one sled; init() powers the reader (0 = ready) and setNotifier
//   gives it the listener that hears what the reader sends; close() powers it off;
//   writeData(bytes) sends to the reader (XPandException when the sled is not open).
// - Everything the reader sends reaches xpandListener.onDataReceived(bytes) on the sled's own
//   thread, in order, after the write that caused it has returned.
// - A command is ASCII text, optionally wrapped as '@' text '!' and/or followed by CR/LF. The
//   reader answers each command it knows with its reply text followed by one LF (0x0A):
//     "W" (wake)         -> LF alone
//     "V" (version)      -> the firmware version, "1.08"
//     "Iv" (model)       -> the model name, "KDC-XP67"
//     "M" (mode)         -> the packet mode as decimal digits
//     "w"n (set mode)    -> LF alone; n is decimal digits or one raw byte
//     "GnF" (get mode)   -> the packet mode as decimal digits
//     "D" (disconnect)   -> LF alone
//     "T" (trigger)      -> LF alone, then reads the barcode in view, if any (below)
//   Anything else gets no answer.
// - A read barcode arrives as one packet: 0xAA, 3, 1, length (1 byte), the barcode's bytes, 0x03,
//   and a checksum byte = (88 + the sum of the barcode's bytes) & 0xFF.
// - aimAt(text) is the world's side: it puts a barcode in front of the reader's window (null takes
//   it away); a trigger reads it.
package com.sonimtech.sdkplugin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class XPandManager {
    /** Hears what the reader sends over the sled. */
    public interface xpandListener {
        default void onDataReceived(byte[] data) {
        }
    }

    public static class XPandException extends Exception {
        public XPandException(String message) {
            super(message);
        }
    }

    static final String FIRMWARE = "1.08";
    static final String MODEL = "KDC-XP67";
    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static XPandManager instance;

    private volatile xpandListener listener;
    private ExecutorService line;
    private volatile int mode;
    private volatile String barcodeInView;

    private XPandManager() {
    }

    public static synchronized XPandManager getXpandInstance() {
        if (instance == null)
            instance = new XPandManager();
        return instance;
    }

    /** Powers the reader; it starts in mode 0. Returns 0 when ready. */
    public synchronized int init() {
        if (line == null)
            line = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "XPandSled");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        mode = 0;
        return 0;
    }

    public void setNotifier(xpandListener notifier, Object context) {
        listener = notifier;
    }

    public void unregisterXpandListener(xpandListener notifier) {
        if (listener == notifier)
            listener = null;
    }

    public synchronized void writeData(byte[] data) throws XPandException {
        if (line == null)
            throw new XPandException("XPand sled not open");
        final byte[] command = data.clone();
        // the reader looks through its window as the command arrives, not when its answer is sent
        final String inView = barcodeInView;
        line.execute(new Runnable() {
            @Override
            public void run() {
                answer(command, inView);
            }
        });
    }

    /** Powers the reader off; what was still queued is dropped. */
    public synchronized void close() {
        if (line != null)
            line.shutdownNow();
        line = null;
    }

    /** Puts a barcode in front of the reader (null: nothing in view). */
    public void aimAt(String barcode) {
        if (barcode != null && barcode.getBytes(ASCII).length > 255)
            throw new IllegalArgumentException("barcode longer than 255 bytes");
        barcodeInView = barcode;
    }

    private void answer(byte[] raw, String barcode) {
        String command = commandText(raw);
        if (command.equals("W") || command.equals("D")) {
            reply("");
        } else if (command.equals("V")) {
            reply(FIRMWARE);
        } else if (command.equals("Iv")) {
            reply(MODEL);
        } else if (command.equals("M") || command.equals("GnF")) {
            reply(String.valueOf(mode));
        } else if (command.startsWith("w") && command.length() > 1) {
            String argument = command.substring(1);
            mode = argument.matches("[0-9]+") ? Integer.parseInt(argument) : argument.charAt(0) & 0xFF;
            reply("");
        } else if (command.equals("T")) {
            reply("");
            if (barcode != null)
                send(packet(barcode.getBytes(ASCII)));
        }
    }

    /** The command without the '@'/'!' wrapping and trailing CR/LF. */
    private static String commandText(byte[] raw) {
        int start = 0, end = raw.length;
        while (end > start && (raw[end - 1] == '\r' || raw[end - 1] == '\n'))
            end--;
        if (end > start && raw[start] == '@') {
            start++;
            if (end > start && raw[end - 1] == '!')
                end--;
        }
        return new String(raw, start, end - start, Charset.forName("ISO-8859-1"));
    }

    private void reply(String text) {
        byte[] body = text.getBytes(ASCII);
        byte[] data = new byte[body.length + 1];
        System.arraycopy(body, 0, data, 0, body.length);
        data[body.length] = 0x0A;
        send(data);
    }

    static byte[] packet(byte[] barcode) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xAA);
        out.write(3);
        out.write(1);
        out.write(barcode.length);
        int sum = 88;
        for (byte b : barcode) {
            out.write(b);
            sum += b & 0xFF;
        }
        out.write(0x03);
        out.write(sum & 0xFF);
        return out.toByteArray();
    }

    private void send(byte[] data) {
        xpandListener target = listener;
        if (target != null)
            target.onDataReceived(data);
    }
}
