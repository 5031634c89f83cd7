/*
 * Runs sendLogs type 2 away from the caller's thread, mailing the database backup zip to the
 * recipients in params[2].
 */
package com.sollaren.mcomet.push;

class SendBackupRunnable implements Runnable {
    final PushMessageHandler handler;
    final String[] params;

    SendBackupRunnable(PushMessageHandler handler, String[] params) {
        this.handler = handler;
        this.params = params;
    }

    @Override
    public void run() {
        handler.sendLogs(2, params[2]);
    }
}
