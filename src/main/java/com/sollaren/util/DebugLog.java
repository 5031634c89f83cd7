package com.sollaren.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.sollaren.data.Settings;
import com.sollaren.mcomet.MainApp;
import com.sollaren.ui.activity.DebugActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Vector;

/*
 * Singleton class to support application logging, in memory and written to sdcard. 
 */
public class DebugLog
{
    private static DebugLog instance   = null;

    private Vector          lines      = null;
    /**
     * Cap on in-memory entries; once reached, each new entry drops the oldest, so the buffer holds
     * at most this many.
     */
    private static int      maxLines   = 100;
    private int             writeCounter = 0;
    /**
     * Number of appended reports the 'A' file may take before it is rolled over into the 'B' file.
     */
    static int 				maxFileEntries = 300;

    /*
     * Constructs singleton instance.
     */
    private DebugLog()
    {
        this.lines = new Vector();
    }

    /*
     * @return The singleton instance of debug logging. Synchronized to support access by threads.
     */
    public synchronized static DebugLog getInstance()
    {
        // Lazy creation inside a synchronized static method, so concurrent first calls still get
        // one shared instance.
        if (DebugLog.instance == null) DebugLog.instance = new DebugLog();
        return DebugLog.instance;
    }

    /*
     * Logs a message to Logcat at verbose level with the given message.
     * @param aMessage The message to be added to the log.
     */
    public static void log(String aMessage)
    {
        DebugLog.logVerbose(aMessage);
    }

    /*
     * Adds an error entry, using the throwable information.
     * @param tag The logging tag
     * @param aMessage The message to be added to the log.
     * @param throwable The throwable that was generated.
     */
    public static void logError(String tag, String aMessage, Throwable throwable)
    {
        Log.e("mComet", tag + ":" + aMessage, throwable);
        // Logcat gets the full throwable, while the in-memory buffer keeps only the message text
        // from MiscUtils.getErrorMessage.
        DebugLog.getInstance().addEntry(tag, String.format("%s:%s", aMessage, MiscUtils.getErrorMessage(throwable)));
    }
    
    
    
    /**
     * Copy file
     * 
     * @return success or failure
     * @throws IOException
     */
    public static boolean copyFile(File src, File dest) throws IOException {
	// Any existing destination is removed first so the copy fully replaces it rather than mixing
	// with old content.
	if (dest.exists()) {
	    dest.delete();
	}
	
	dest.createNewFile();
	
	boolean successful = false;
	
	try {
	    FileChannel inputChannel = new FileInputStream(src).getChannel();
	    FileChannel outputChannel = new FileOutputStream(dest).getChannel();
	    // Copies the whole source from position 0; any exception in opening, copying or closing is
	    // swallowed and reported only as a false return.
	    outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
	    if(inputChannel!=null)
	    	inputChannel.close();
	    
	    if(outputChannel!=null)
	    	outputChannel.close();
	    successful = true;

	} catch (Exception e) {
	}

	return successful;
    }

    /*
     * Logs a message to Logcat at verbose level with the given message.
     * @param aMessage The message to be added to the log.
     */
    public static void logVerbose(String aMessage)
    {
        Log.v("mComet", aMessage);
        DebugLog.getInstance().addEntry(null, aMessage);
    }

    /*
     * Logs a message to Logcat at verbose level with the given message.
     * @param tag The category of message.
     * @param aMessage The message to be added to the log.
     */
    public static void logVerboseTagged(String tag, String aMessage)
    {
        Log.v("mComet", tag + ":" + aMessage);
        DebugLog.getInstance().addEntry(tag, aMessage);
    }
    

    /*
     * Logs a message to Logcat at verbose level with the given message.
     * @param tag The category of message.
     * @param aMessage The message to be added to the log.
     */
    public static void logDebugTagged(String tag, String aMessage)
    {
        // Despite the name, this logs to Logcat at verbose level, the same as logVerboseTagged.
        Log.v("mComet", tag + ":" + aMessage);
        DebugLog.getInstance().addEntry(tag, aMessage);
    }    

    /*
     * @return A string containing the entire buffered log content.
     */
    public String buildReport(boolean addCr)
    {
        char ch;
        StringBuffer buff = new StringBuffer();
        Settings settings = Settings.getInstance();

        buff.append(String.format("DVI:%s%s", settings.getString("dev_info"), addCr?"\r\n":"\n"));
        buff.append(String.format("GRI:%d%s", settings.getInt("gps_req_interval"), addCr?"\r\n":"\n"));
        buff.append(String.format("ST:%d%s", settings.getInt("send_threshold"), addCr?"\r\n":"\n"));
        // Unlike the lines above, this one always ends in "\n", whatever addCr says.
        buff.append(String.format("VERSION:%s\n", MiscUtils.getAppVersion()));
        
        // Push registration details are left out of the report on the Sonim XP5700.
        if (!MiscUtils.isSonimXp5700())
        {        
        	if (settings.getString("c2dm_registration_id").equals("")) 
        		buff.append("C2DM push: Not registered\n");
        	else
        		buff.append("C2DM push: Registered\n");
        
        	if (!settings.getString("c2dm_error_message").equals("")) 
        		buff.append("C2DM error message: " + settings.getString("c2dm_error_message") + "\n");
        	else
        		buff.append("C2DM error message: none" + "\n");
        
        	buff.append("C2DM last push message received: " + settings.getString("c2dm_push_time") + "\n\n");
        }
                
        int ln = this.lines.size();

        for (int i = 0; i < ln; i++)
        {
            String string = (String) this.lines.elementAt(i);

            for (int j = 0; j < string.length(); j++)
            {
                ch = string.charAt(j);

                // Only printable ASCII (32 to 126) is copied as-is; any other char becomes its
                // code in brackets, e.g. a tab becomes "[9]" and a newline "[10]".
                if (((int) ch) > 31 && ((int) ch) < 127)
                    buff.append(ch);
                else
                    buff.append('[').append((int) ch).append(']');
            }
            
            buff.append(addCr?"\r\n":"\n");
        }

        return buff.toString();
    }

    /*
     * Launches an activity to debug logging information.
     * @param context The context to create the activity on.
     */
    public void openDebugActivity(Context context)
    {
        Intent anIntent = new Intent(context, DebugActivity.class);
        context.startActivity(anIntent);
    }

    /*
     * Checks the size of the buffer against the max and truncates if necessary.
     */
    @SuppressWarnings("unchecked")
    public synchronized void addEntry(String tag, String message)
    {
        StringBuffer buff = new StringBuffer();
        
        // Seconds since the epoch, cast to int, which is what MiscUtils.formatWithPattern is given
        // here.
        int time = (int)(System.currentTimeMillis()/1000);
        buff.append(MiscUtils.formatWithPattern(time, "M/d H:m:s")).append(' ');        
        if (tag!=null) buff.append(tag).append(' ');
        buff.append(message);
        
        // Trim before adding so the size never goes past maxLines.
        if (this.lines.size() >= DebugLog.maxLines) this.lines.removeElementAt(0);
        this.lines.addElement(buff.toString());

        // The counter must exceed maxLines, so the buffered report is written to file roughly once
        // every maxLines+2 entries, and each write holds the whole current buffer.
        if (writeCounter > DebugLog.maxLines) {
            // Write the buffered report to file
            writeCounter = 0;
            // File output is skipped entirely when external storage is not mounted; the in-memory
            // entry is still kept.
            boolean isSdPresent = android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);

            if (isSdPresent) {
                try {
                	String msg = buildReport(false);
                	
            		// The file write runs on a background AsyncTask so addEntry, which holds the
            		// instance lock, does not block on disk I/O.
            		new AppendLogTask(this).execute(new String[]{msg});
                } catch (Exception e) {
                	// This call re-enters addEntry on the same thread; Java locks are reentrant,
                	// so it does not deadlock.
                	DebugLog.log("Error at AppendLogTask().execute - " + e);
                }
            }
        } else
            writeCounter++;
    }
    
    public File getLogDirectory() {
	    // Per-app folder under external storage, created on demand; a mkdirs failure is ignored
	    // and the directory is returned anyway.
	    File dir = new File(Environment.getExternalStorageDirectory(), String.format("Android/data/%s/files", MainApp.getAppContext().getPackageName()));
	    
	    // Create if doesn't exist
	    if (!dir.exists()) {
	    	dir.mkdirs();
	    }
	    
	    return dir;
    }

}
