/*
 * Tries ErrorReporter first with the recipients in params[2]; only when that returns false does it
 * mail a type 1 crash report through sendLogs.
 */
package com.sollaren.mcomet.push;

import com.sollaren.mcomet.MainApp;
import com.sollaren.util.ErrorReporter;

class SendErrorReportRunnable implements Runnable {
    final PushMessageHandler handler;
    final String[] params;

    SendErrorReportRunnable(PushMessageHandler handler, String[] params) {
        this.handler = handler;
        this.params = params;
    }

    @Override
    public void run() {
        if (ErrorReporter.getInstance().sendErrorReport(MainApp.getAppContext(), true, params[2]) == false) {
            handler.sendLogs(1, params[2]);
        }
    }
}
