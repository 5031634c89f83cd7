/*
 * Sends a registration id or error text to the push server with a POST in the background and
 * retries on failure. The value travels only in the URL built by buildRegistrationUrl; the request
 * carries a JSON content type and an API key header but no body. onPostExecute compares the status
 * with 200 and then either schedules another attempt through startRegistration or resets the
 * shared attemptCount.
 */
package com.sollaren.mcomet.push;

import android.os.AsyncTask;

import com.sollaren.data.Settings;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

class RegistrationUploadTask extends AsyncTask<String, Void, Integer> {
    /**
     * Each task creates its own client and sends one request.
     */
    HttpClient httpClient = new DefaultHttpClient();
    HttpResponse response;
    /**
     * Stays 0 when the request throws, and 0 counts as a failure below.
     */
    int responseCode = 0;
    final boolean isErrorReport;

    RegistrationUploadTask(boolean isErrorReport) {
        this.isErrorReport = isErrorReport;
    }

    protected Integer sendRegistrationId(String... msgStrings) {
        // Sets only a 10-second connect timeout.
        int DEFAULT_TIMEOUT = 10 * 1000;
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), DEFAULT_TIMEOUT);

        try {
            String payloadUrl = PushIdListenerService.buildRegistrationUrl(msgStrings[0]);
            DebugLog.log("PushIdListenerService: Sending registration_id to devhand2: URL=" + payloadUrl + " TIME="
                    + MiscUtils.getUnixTime());
            HttpPost post = new HttpPost(payloadUrl);
            post.setHeader("Content-Type", "application/json");
            post.addHeader("API-Key", "API_KEY_PLACEHOLDER");
            response = httpClient.execute(post);
            responseCode = response.getStatusLine().getStatusCode();
        } catch (Exception exc) {
            DebugLog.log("PushIdListenerService: error sending message to devhand2 - " + exc);
        }
        return responseCode;
    }

    protected void onRegistrationResult(Integer responseCode) {
        // Retries while fewer than six attempts have been made, and stores the failing code in
        // "c2dm_response_code". For example, a failure with attemptCount 1 waits 150 s before
        // trying again. After the sixth failure attemptCount is 6, so the else branch resets it to
        // 0 and no retry is scheduled.
        if ((responseCode != HttpStatus.SC_OK) && (PushIdListenerService.attemptCount < 6)) {
            Settings.getInstance().setInt("c2dm_response_code", responseCode);
            DebugLog.log("PushIdListenerService: Sending registration_id/error failed.  Response code = "
                    + responseCode + " - attempt # " + PushIdListenerService.attemptCount);
            // Passes isErrorReport along, so the retry sends the same kind of value.
            PushIdListenerService.startRegistration(isErrorReport);
        } else {
            // Resets the count after a 200 or once the attempt cap is reached, so the next
            // registration starts again with the 1-second delay.
            PushIdListenerService.attemptCount = 0;
            DebugLog.log("PushIdListenerService: successfully sent message to devhand2 - responseCode="
                    + responseCode + " TIME = " + MiscUtils.getUnixTime());
        }
    }

    @Override
    protected Integer doInBackground(String... msgStrings) {
        return sendRegistrationId(msgStrings);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onRegistrationResult(result);
    }
}
