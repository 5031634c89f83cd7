/*
 * Appends a log report to file A in the owner's log directory on a background thread, counting
 * entries in Settings under "logger_count". Once the count passes DebugLog.maxFileEntries, the
 * next call copies A over file B, deletes A and resets the count, so only A and B are kept.
 */
package com.sollaren.util;

import android.os.AsyncTask;

import com.sollaren.data.Settings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class AppendLogTask extends AsyncTask
{
	final DebugLog owner;
	
	public AppendLogTask(DebugLog owner) {
		this.owner = owner;
	}

	@Override
	protected Void doInBackground(Object... params) {
		// The params array is the String[] that DebugLog passes to execute, so the cast gives back
		// the report text.
		return writeLogEntry((String[])params);
	}

	protected Void writeLogEntry(String... entries) {	
		File dir = this.owner.getLogDirectory();
		File file = null;
				
		try {
			Settings settings = Settings.getInstance();	
			int log_count = settings.getInt("logger_count");
		    
			// Create mcometdebuglog in separate var so we can test existence
			file = new File(dir, "mcometdebuglogA.txt");
			
			// A missing A file means a new log, so the count restarts at 0 whatever Settings held.
			if (!file.exists()) {
				try {
					file.createNewFile();
					settings.setInt("logger_count", 0);
					log_count = 0;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	    
			// The rollover call writes no entry; if the copy fails, A and the count stay as they
			// were and the next call tries again.
			if (log_count > DebugLog.maxFileEntries) {
				File fileB = new File(dir, "mcometdebuglogB.txt");
		    
				// Copy all 'A' entries to 'B' file and delete
				if (DebugLog.copyFile(file, fileB)) {
					file.delete();	// delete 'A' file
					settings.setInt("logger_count", 0);
				}
			} else {
				BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true));
				        	
				// Insert a break marker before each appended report
				bufferedWriter.append("--------------\n");
				bufferedWriter.append(entries[0]);
				bufferedWriter.newLine();
				bufferedWriter.close();
		    
				log_count = log_count + 1;
				settings.setInt("logger_count", log_count);
			}
		} catch (IOException e) {
			DebugLog.log("AppendLogTask error - " + e);
		}
		
		return null;
    }
}
