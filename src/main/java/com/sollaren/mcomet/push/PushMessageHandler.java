/*
 * Interprets decoded push payloads for this device. handleMessage parses a small XML document into
 * a user id, a command and a recipient list, and ignores payloads addressed to other users.
 * Commands 1 to 7 become update requests, and commands 8 to 10 start worker threads that call back
 * into sendLogs. sendLogs zips debug logs or a database backup through zipLogs and emails the
 * result. The static settings field is assigned in handleMessage and sendLogs and read in zipLogs,
 * so zipLogs must run after one of them.
 */
package com.sollaren.mcomet.push;

import android.content.Context;
import android.os.Environment;

import com.sollaren.data.Settings;
import com.sollaren.mcomet.MainApp;
import com.sollaren.util.DebugLog;
import com.sollaren.util.EmailSender;
import com.sollaren.util.MiscUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PushMessageHandler {
    /**
     * Static, so all instances share it; it stays null until handleMessage or sendLogs sets it.
     */
    private static Settings settings;

    public PushMessageHandler() {
    }

    // collects the first attribute of each start tag: user id, command, recipients
    private String[] parsePayload(String message) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(new StringReader(message));
        // Holds three slots; a slot stays null when fewer start tags are read.
        String[] pushMsg = new String[3];
        int index = 0;
        // Reads at most four parser events, and end tags and text use up events too. For example,
        // <a u="7"><b c="8"/><c r="x"/></a> yields START_TAG a, START_TAG b, END_TAG b, START_TAG
        // c, giving ["7","8","x"]; whitespace between the tags would push c out of reach.
        for (int i = 0; i < 4; i++) {
            try {
                int eventType = xpp.next();
                if (eventType == XmlPullParser.START_TAG) {
                    pushMsg[index] = xpp.getAttributeValue(0);
                    index++;
                }
            } catch (Exception e) {
                DebugLog.log("PushHandler: Exception occurred " + e);
                break;
            }
        }
        return pushMsg;
    }

    /**
     * Builds the path from external storage and the app's package name, creating the directory and
     * its parents when absent.
     */
    public File getLogDirectory() {
        File logDir = new File(Environment.getExternalStorageDirectory(),
                String.format("Android/data/%s/files", MainApp.getAppContext().getPackageName()));
        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        return logDir;
    }

    /**
     * Type 0 packs the two debug log files into mcometdebuglogs.zip in the log directory. Type 2
     * packs a database backup found at the external storage root. When isCmwEnabled(8) is true,
     * both the source file and the zip name use the "2" variants.
     */
    public void zipLogs(int logType) {

        BufferedInputStream origin = null;
        ZipOutputStream out = null;
        String pathName = getLogDirectory().getAbsolutePath();
        DebugLog.log("PushHandler: zipping logs from: " + pathName);

        String[] logFiles = null;
        String zipPath = null;

        if (logType == 0) {
            logFiles = new String[]
                    {
                            pathName + "/mcometdebuglogA.txt",
                            pathName + "/mcometdebuglogB.txt"
                    };

            zipPath = pathName + "/mcometdebuglogs.zip";
        }
        else if (logType == 2)
        {
            String dataBaseName = "/databackup.db";
            // Relies on settings having been set already by sendLogs or handleMessage.
            if (settings.isCmwEnabled(8)) {
                dataBaseName = "/databackup2.db";
            }

            logFiles = new String[]
                    {
                            Environment.getExternalStorageDirectory() + dataBaseName
                    };

            // The variable is reused for the zip name, which must match the attachment name chosen
            // in sendLogs.
            dataBaseName = "/databackup.zip";

            if (settings.isCmwEnabled(8)) {
                dataBaseName = "/databackup2.zip";
            }

            zipPath = Environment.getExternalStorageDirectory() + dataBaseName;

        }

        try {

            FileOutputStream dest = new FileOutputStream(zipPath);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            // Copies in 2048-byte chunks; read returns -1 at end of file.
            byte data[] = new byte[2048];

            for (int i = 0; i < logFiles.length; i++) {
                FileInputStream fi = new FileInputStream(logFiles[i]);
                origin = new BufferedInputStream(fi, 2048);
                // The entry is named after the last path segment, so ".../mcometdebuglogA.txt"
                // becomes "mcometdebuglogA.txt".
                ZipEntry entry = new ZipEntry(logFiles[i].substring(logFiles[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();

            }

            // Closing the zip stream writes the archive's central directory; without it the zip
            // cannot be read.
            out.close();

        } catch (Exception e) {
            DebugLog.log("PushHandler: ERROR zipping files: " + e.toString());

            // On failure, closes whichever streams were opened; a partly written zip may stay on
            // disk.
            try {
                if (origin != null) {
                    origin.close();
                }
                if (out != null) {
                    out.close();
                }

            } catch (IOException ie) {

                ie.printStackTrace();

            }

            e.printStackTrace();

        }

    }

    /**
     * Runs on the worker threads that handleMessage starts, and assigns settings first so that
     * zipLogs and the backup name check can read it. Recipients arrive as one comma-separated
     * string, so "a,b" becomes two recipients. Type 0 attaches the debug-log zip, type 1 sends a
     * body with no attachment, and type 2 attaches the backup zip.
     */
    public void sendLogs(int logType, String recipientsList) {
        settings = Settings.getInstance();
        EmailSender mail;
        mail = new EmailSender("devlogs@mail.example", "PASSWORD_PLACEHOLDER");
        mail.setRecipients(recipientsList.split(","));
        mail.setFrom("devlogs@mail.example");

        try {

            if (logType == 0) {

                // Builds the zip first so that the attachment path exists; zipLogs only logs its
                // own failures, so the mail is still attempted.
                zipLogs(logType);

                mail.setSubject("mComet Debug Logs");
                mail.setBody("Attached");

                DebugLog.log("PushHandler: adding zip attachment " + logType);
                mail.addAttachment(getLogDirectory().getAbsolutePath() + "/mcometdebuglogs.zip");

            }
            else if (logType == 1) {

                mail.setSubject("mComet Crash Report");
                mail.setBody("No error reports available");

            }
            // this section backs up the local database
            else if (logType == 2) {
                zipLogs(logType);

                mail.setSubject("mComet BackupDB");
                mail.setBody("Attached");

                DebugLog.log("PushHandler: adding zip attachment " + logType);
                // Must pick the same name that zipLogs used for type 2.
                String dataBaseName = "/databackup.zip";
                if (settings.isCmwEnabled(8)) {
                    dataBaseName = "/databackup2.zip";
                }
                mail.addAttachment(Environment.getExternalStorageDirectory() + dataBaseName);
            }

            // A false result is logged, and exceptions from building or sending the mail are
            // caught and logged below, so callers see no error.
            boolean ok = mail.send();
            if (!ok) {
                DebugLog.log("PushHandler: ERROR sending logs");
            }
        } catch (Exception e) {
            DebugLog.log("PushHandler: ERROR in sendLogs() " + e.toString());
        }

    }

    /**
     * Parsing, the user-id check and the dispatch all sit inside one try, so a null slot or a
     * non-numeric field just logs a line and drops the message.
     */
    public void handleMessage(Context context, String message) {
        settings = Settings.getInstance();

        DebugLog.log("PushHandler: Received message payload: " + message);
        if (message != null) {
            try {
                String[] pushMsg = parsePayload(message);
                int userId = Integer.parseInt(pushMsg[0]);
                // Payloads for any other user id are dropped without logging.
                if (userId == settings.getInt("user_id")) {
                    // Records the receive time, converted to seconds and formatted as "M/d H:m:s".
                    Settings.getInstance().setString("c2dm_push_time",
                            MiscUtils.formatWithPattern((int) (System.currentTimeMillis() / 1000), "M/d H:m:s"));
                    // Commands 1 to 7 combine the bits 1, 2 and 4, and each set bit is enqueued as
                    // its own update request; for example, 6 (4|2) enqueues 4 and then 2. Commands
                    // 8 to 10 pass the third slot as recipients and run on new threads, so zipping
                    // and mail sending stay off this thread.
                    switch (Integer.parseInt(pushMsg[1])) {
                        case 1:
                            DebugLog.log("PushHandler: NOTIFY_SETUP");
                            MainApp.getUpdateService().enqueue(1L, false, null);
                            break;
                        case 2:
                            DebugLog.log("PushHandler: NOTIFY_MESSAGES");
                            MainApp.getUpdateService().enqueue(2L, false, null);
                            break;
                        case 3:
                            DebugLog.log("PushHandler: NOTIFY_MESSAGES | NOTIFY_SETUP");
                            MainApp.getUpdateService().enqueue(1L, false, null);
                            MainApp.getUpdateService().enqueue(2L, false, null);
                            break;
                        case 4:
                            DebugLog.log("PushHandler: NOTIFY_ORDERS");
                            MainApp.getUpdateService().enqueue(4L, false, null);
                            break;
                        case 5:
                            DebugLog.log("PushHandler: NOTIFY_ORDERS | NOTIFY_SETUP");
                            MainApp.getUpdateService().enqueue(1L, false, null);
                            MainApp.getUpdateService().enqueue(4L, false, null);
                            break;
                        case 6:
                            DebugLog.log("PushHandler: NOTIFY_ORDERS | NOTIFY_MESSAGES");
                            MainApp.getUpdateService().enqueue(4L, false, null);
                            MainApp.getUpdateService().enqueue(2L, false, null);
                            break;
                        case 7:
                            DebugLog.log("PushHandler: NOTIFY_MESSAGES | NOTIFY_ORDERS | NOTIFY_SETUP");
                            MainApp.getUpdateService().enqueue(1L, false, null);
                            MainApp.getUpdateService().enqueue(2L, false, null);
                            MainApp.getUpdateService().enqueue(4L, false, null);
                            break;
                        case 8:
                            DebugLog.log("PushHandler: SEND_LOGS " + pushMsg[2]);
                            Thread zipThread = new Thread(new SendLogsRunnable(this, pushMsg));
                            zipThread.start();
                            break;
                        case 9:
                            DebugLog.log("PushHandler: SEND_ERROR_REPORT " + pushMsg[2]);
                            Thread sendErrorReportThread = new Thread(new SendErrorReportRunnable(this, pushMsg));
                            sendErrorReportThread.start();
                            break;
                        case 10:
                            DebugLog.log("PushHandler: SEND_BACKUP_DB " + pushMsg[2]);
                            Thread backupDBThread = new Thread(new SendBackupRunnable(this, pushMsg));
                            backupDBThread.start();
                            break;
                        default:
                            DebugLog.log("PushHandler: error - FCM message not found");
                            break;
                    }
                }
            } catch (Exception e) {
                DebugLog.log("PushHandler: error parsing FCM message - " + e);
            }
        }
    }
}
