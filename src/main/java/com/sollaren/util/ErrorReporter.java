/*
 * Installs itself as the default uncaught exception handler when first created, writing each crash
 * to a timestamped file under the app's "errors" directory and then passing the crash on to the
 * handler that was there before. sendErrorReport later reads all those files into one mail body,
 * sends it with EmailSender, and may delete them once the send succeeds. getInstance must be
 * called once early so the handler is installed before any crash.
 */
package com.sollaren.util;

import android.content.Context;

import com.sollaren.mcomet.MainApp;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps a report of each uncaught exception (crash) in the app's files, from the app's start
 * (MainApp.onCreate), and mails the kept reports on request.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {
    private static ErrorReporter instance = null;

    /**
     * The handler in place before this one, kept so each crash is still passed on to it.
     */
    private final Thread.UncaughtExceptionHandler previousHandler;

    private ErrorReporter() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Creating the single instance is what installs the handler.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) instance = new ErrorReporter();
        return instance;
    }

    private static File getReportDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "errors");
        // Created on every call so that both writing and listing find the directory.
        dir.mkdirs();
        return dir;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            // Named by the current time in milliseconds, so later crashes make new files and do
            // not overwrite older ones.
            FileOutputStream out = new FileOutputStream(new File(getReportDirectory(MainApp.getAppContext()), System.currentTimeMillis() + ".stacktrace"));
            // Each report holds the DebugLog report, the crashing thread's name and the stack
            // trace.
            out.write((DebugLog.getInstance().buildReport(false) + "\nThread: " + thread.getName() + "\n" + trace).getBytes());
            out.close();
        } catch (Exception e) {
            // A failed write is only logged; the crash is still passed on below.
            DebugLog.log("ErrorReporter: " + e);
        }
        // Passing the crash on keeps the platform's normal crash handling.
        if (previousHandler != null) previousHandler.uncaughtException(thread, ex);
    }

    /**
     * Mails the kept crash reports to the comma-separated recipients.
     * @return false if there was no report or it could not be sent.
     */
    public boolean sendErrorReport(Context context, boolean deleteAfterSend, String recipients) {
        // listFiles gives null when the directory cannot be read; that and an empty directory both
        // mean there is nothing to send.
        File[] reports = getReportDirectory(context).listFiles();
        if (reports == null || reports.length == 0) return false;
        StringBuffer body = new StringBuffer();
        try {
            for (File report : reports) {
                // Each file is read whole into a buffer of its length.
                byte[] data = new byte[(int) report.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(report));
                in.readFully(data);
                in.close();
                // Reports are joined as the file name, its contents, then a blank line.
                body.append(report.getName()).append('\n').append(new String(data)).append("\n\n");
            }
        } catch (IOException e) {
            DebugLog.log("ErrorReporter: " + e);
            return false;
        }
        EmailSender mail = new EmailSender("devlogs@mail.example", "PASSWORD_PLACEHOLDER");
        mail.setRecipients(recipients.split(","));
        mail.setFrom("devlogs@mail.example");
        mail.setSubject("mComet Crash Report");
        mail.setBody(body.toString());
        // Reports are deleted only after a successful send, so after a failure they stay for the
        // next try.
        if (!mail.send()) return false;
        if (deleteAfterSend) {
            for (File report : reports) report.delete();
        }
        return true;
    }
}
