/*
 * Receives Firebase messages and takes the URL-encoded "payload" entry from the data map. It
 * decodes that entry as UTF-8 and passes any non-empty result to a new PushMessageHandler.
 * Messages with no data, no such key, or a payload that fails to decode are only logged.
 */
package com.sollaren.mcomet.push;

import android.text.TextUtils;

import com.sollaren.util.DebugLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLDecoder;

public class PushListenerService extends FirebaseMessagingService {
    /**
     * Reset to null at the start of each message, so an earlier payload is never handled again.
     */
    private String decodedMessage;

    public PushListenerService() {
        super();
    }

    /**
     * Returns null when decoding throws, for example on a malformed "%" escape; the caller treats
     * null as no message.
     */
    public String decodePayload(String encodedPayload) {
        String decodedPayload = null;
        try {
            decodedPayload = URLDecoder.decode(encodedPayload, "UTF-8");
        } catch (Exception e) {
            DebugLog.log("PushListenerService: Exception trying to decode string: " + e);
        }
        return decodedPayload;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        DebugLog.log("PushListenerService: From " + remoteMessage.getFrom());
        decodedMessage = null;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            String encodedPayload = remoteMessage.getData().get("payload");
            if (!TextUtils.isEmpty(encodedPayload)) {
                decodedMessage = decodePayload(encodedPayload);
            }
        }

        if (!TextUtils.isEmpty(decodedMessage)) {
            DebugLog.log("PushListenerService: Message Notification Body: " + decodedMessage);
            PushMessageHandler messageHandler = new PushMessageHandler();
            messageHandler.handleMessage(this, decodedMessage);
        }
    }
}
