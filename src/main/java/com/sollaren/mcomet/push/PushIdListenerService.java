/*
 * Receives refreshed Firebase instance tokens, saves them in settings and reports them to the push
 * server, retrying on a timer. onTokenRefresh stores the token and starts a LooperThread, whose
 * runnable calls startRegistration. That starts a RegistrationRetryTimer, whose finish launches a
 * RegistrationUploadTask; a failed upload calls startRegistration again. These classes share the
 * static attemptCount, which picks the delay and caps the retries.
 */
package com.sollaren.mcomet.push;

import com.sollaren.data.Settings;
import com.sollaren.data.UrlStore;
import com.sollaren.util.DebugLog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class PushIdListenerService extends FirebaseInstanceIdService {
    /**
     * Incremented by RegistrationRetryTimer before each upload, and reset to 0 by
     * RegistrationUploadTask when it stops retrying.
     */
    protected static int attemptCount = 0;
    /**
     * RegistrationRetryTimer compares the current thread against this to know it must quit the
     * looper.
     */
    static LooperThread looperThread;

    public PushIdListenerService() {
        super();
    }

    /**
     * The interval equals the duration, so only the single finish matters. With attemptCount 0 the
     * wait is 1000 ms; every later attempt waits 150000 ms.
     */
    public static void startRegistration(boolean logError) {
        int timerDuration = 150000;  //retry duration is 2.5 minutes
        if (attemptCount < 1) {
            timerDuration = 1000;   //first attempt waits 1 second
        }
        (new RegistrationRetryTimer(timerDuration, timerDuration, logError)).start();
    }

    /**
     * Values longer than 50 characters are treated as tokens: they go under "android/" with each
     * ":" replaced by "COLON". Shorter values go under "error/" unchanged, so "E:1" ends the path
     * with push/error/E:1. The host depends on UrlStore.isQaUrl, and the path includes the stored
     * user id.
     */
    static String buildRegistrationUrl(String registrationId) {
        //replace all ":" with "COLON"
        String tmpMsg = null;
        String pushDir = null;
        StringBuffer urlHdr = new StringBuffer();

        if (registrationId.length() > 50) {
            pushDir = "android" + '/';
            tmpMsg = registrationId.replace(":", "COLON");
        } else {
            pushDir = "error" + '/';
            tmpMsg = registrationId;
        }

        if (!UrlStore.getInstance().isQaUrl()) {
            urlHdr.append("http" + "://" + "push.service.example" + '/' + 
                    "DH2" + '/' + "users" + '/'
                    + Settings.getInstance().getString("user_id") + '/' + "push" + '/'
                    + pushDir + tmpMsg);
        } else {
            urlHdr.append("http://qa.push.example/devhand2/users/"
                    + Settings.getInstance().getString("user_id") + '/' + "push" + '/'
                    + pushDir + tmpMsg);
        }

        return urlHdr.toString();
    }

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        DebugLog.log("PushIdListenerService: Refreshed token: " + refreshedToken);

        // The token is saved before the upload starts, because the retry timer reads it back from
        // "c2dm_registration_id".
        storeRegistrationId(refreshedToken);
        looperThread = new LooperThread();
        looperThread.start();
    }

    /**
     * Also resets "force_new_gcm_id" to 0 once a new id is stored.
     */
    public void storeRegistrationId(String registrationId) {
        Settings settings = Settings.getInstance();
        DebugLog.log("PushIdListenerService: FCM receiver called");
        settings.setString("c2dm_registration_id", registrationId);
        settings.setInt("force_new_gcm_id", 0);
    }
}
