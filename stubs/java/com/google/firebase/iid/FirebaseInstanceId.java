// Stand-in for Firebase's FirebaseInstanceId: getInstance().getToken() gives this install's
// registration token, made here once from random bytes (an id, a colon and a long random part,
// like a real token) and kept for the life of the process.
package com.google.firebase.iid;

import android.util.Base64;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null; Firebase's may be null before one exists.
     */
    public synchronized String getToken() {
        if (token == null)
            token = randomText(8) + ":" + randomText(105);
        return token;
    }

    private static String randomText(int bytes) {
        byte[] data = new byte[bytes];
        new SecureRandom().nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
