package com.sollaren.update;

/**
 * Gets the result of one update run; see BaseUpdater for the status codes.
 */
public interface UpdateListener {
    /**
     * Metoda informuje předchozího volajícího o tom co se provedlo
     */
    public void onResult(int status, String userDetails);
}
