/*
 * Runs sendLogs type 0 away from the caller's thread, mailing the zipped debug logs to the
 * recipients in params[2].
 */
package com.sollaren.mcomet.push;

class SendLogsRunnable implements Runnable {
    final PushMessageHandler handler;
    final String[] params;

    SendLogsRunnable(PushMessageHandler handler, String[] params) {
        this.handler = handler;
        this.params = params;
    }

    @Override
    public void run() {
        handler.sendLogs(0, params[2]);
    }
}
