/*
 * Runs a bound Android service that posts queued request bodies over HttpURLConnection from one
 * worker thread, started in onCreate, which takes the head record, sends it and then removes it.
 * Records with a ResponseListener go on callbackQueue and are served before plain ones. Plain
 * records are also written to a RecordLoader store so they survive a restart, and each gets a
 * ConfirmationStore row under the next sequence number. The worker waits on the service monitor,
 * and enqueue and abort wake it with notify. The shared stream fields let cancelRequest, abort and
 * TimeoutTask close a blocked transfer from other threads.
 */
package com.sollaren.transport;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.sollaren.data.ConfirmationStore;
import com.sollaren.data.UrlStore;
import com.sollaren.mcomet.DemoData;
import com.sollaren.mcomet.R;
import com.sollaren.util.DebugLog;
import com.sollaren.util.MiscUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
* Background message transmitter queue
*/

public class HttpPosterService extends Service implements Runnable
{
	/**
	 * Volatile because abort sets it from another thread while the worker polls it without holding
	 * the lock.
	 */
	protected volatile boolean aborted = false;
	
	/**
	 * Only element 0 of either queue is ever sent, and the worker always takes callbackQueue's
	 * head first.
	 */
	protected Vector callbackQueue = new Vector();//List of messages that contain callbacks
	/**
	 * Kept in the same order as the store records, so element i matches store position i + 1 in
	 * cancelRequest and removeHead.
	 */
	protected Vector queue = new Vector();//List of messages with no callbacks
	
	/**
	 * Held in fields rather than locals so closeStreams, called from other threads, can break a
	 * blocking read or write.
	 */
	protected HttpURLConnection connection = null;
	protected InputStream inputStream = null;
	protected OutputStream outputStream = null;
	
	/**
	 * Id returned by enqueueFull and matched by cancelRequest; RecordLoader also bumps it for
	 * reloaded records, so ids keep rising.
	 */
	protected long msgCounter = 0;
	
	/**
	 * Set by the worker under the lock; cancelRequest compares it to decide between flagging the
	 * record and removing it from a queue.
	 */
	protected PostRecord currentRecord = null;
	
	public Thread thread = null;
	
	/**
	 * When true, a record without skipSsl has "http:" rewritten to "https:" before connecting.
	 */
	protected boolean useSsl = false;
	
	/** Developer option 4096: wait 120 s instead of 30 s for the connection. */
	protected boolean longTimeout = false;
	
	/**
	 * Caps logged request and reply text, so a 5000-character body logs only its first 2000
	 * characters.
	 */
	protected int maxLogLength = 2000;
	
	/**
	 * Returned to every bind; LocalBinder gives the client this service instance.
	 */
	private final Binder binder = new LocalBinder(this);
	
	/**
	 * Content type of the last reply, or "" for a demo stream; handed to onResponse.
	 */
	private String contentType = null;
	
	/**
	 * Seeded in onCreate from ConfirmationStore's highest id; only plain records take a new value,
	 * listener records keep localId 0.
	 */
	public long sequenceNumber = 0l; 
	
	private TimeoutTask timeoutTask = null;
	
	private Timer timer = null;
	
	/**
	 * When set, each sent body and each reply are appended to it, followed by a newline.
	 */
	private FileOutputStream logFile = null;
	
	/**
	 * Write failures are only logged, so a logging problem never fails a send.
	 */
	private void logBytes(byte[] bytes)
	{
		try
		{
			logFile.write(bytes);
			logFile.write('\n');
		}
		catch(Exception ex)
		{
			DebugLog.log(ex.toString());
		}
	}
	
	/**
	 * Returns null on any failure, which processRecord takes as the signal to send the body
	 * uncompressed; getBytes uses the platform default charset.
	 */
	public static byte[] gzipCompress(String uncompressedStr) 
	{
		byte[] compressed = null;
		
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream(uncompressedStr.length());
			GZIPOutputStream gzipout = new GZIPOutputStream(baos);
			gzipout.write(uncompressedStr.getBytes());
			gzipout.close();
			compressed = baos.toByteArray();
			baos.close();
		}
		catch(Exception ex) { }

		return compressed;
	}

	/**
	 * Does nothing when no timer is running, so the finally blocks in processRecord can call it
	 * after every attempt.
	 */
	private synchronized void stopTimeoutTimer()
	{
		if(timer != null)
		{
			timeoutTask.cancel();
			timer.cancel();
				
			timeoutTask = null;
			timer = null;
				
			DebugLog.log("TX:HTTP timer stopped -" + Build.MODEL);
		}
	}

	/**
	 * Reads both sizes without the lock, so the total can be momentarily stale.
	 */
	public int getQueueSize()
	{
		return callbackQueue.size() + queue.size();
	}
	
	/**
	 * Each enqueue overload ends in enqueueFull, filling in no listener, no tag, message -1 and no
	 * remarks.
	 */
	public synchronized long enqueue(String url, Object obj, boolean skipSsl)
	{
		return enqueueListened(url, obj, skipSsl, null);
	}
	
	public synchronized long enqueueListened(String url, Object obj, boolean skipSsl, ResponseListener listener)
	{
		return enqueueTagged(url, obj, skipSsl, listener, null, -1);
	}
	
	public synchronized long enqueueTagged(String url, Object obj, boolean skipSsl, ResponseListener listener, String tag, int message)
	{
		return enqueueFull(url, obj, skipSsl, listener, tag, message, null);
	}
	
	/**
	 * Example: with sequenceNumber 41 and no listener, the record gets localId 42, is written to
	 * the store, queued and logged as row 42; the returned msgCounter is what cancelRequest takes.
	 */
	public synchronized long enqueueFull(String url, Object obj, boolean skipSsl, ResponseListener listener, String tag, int message, String remarks)
	{
		++msgCounter;
		
		long locId = 0;
		
		if(listener == null) locId = ++sequenceNumber;
		
		PostRecord record = new PostRecord(msgCounter, locId, url, obj, skipSsl, listener);
		
		if(listener != null)
		{
			callbackQueue.addElement(record);
		}
		else
		{
			try
			{
				// A store failure is only logged; the record is still queued in memory and sent in
				// this session.
				recordStore.addRecord(record.toBytes());
			} 
			catch(Exception ex)
			{
				DebugLog.log("TX:Error store.addRecToRMS: " + ex.toString());
			}
			
			queue.addElement(record);
			
			logMessage(sequenceNumber, tag, message, remarks);
		}
		
		// Wakes the worker blocked in run's wait; the synchronized method holds the monitor that
		// notify requires.
		notify();
		
		return msgCounter;
	}
	
	public void logMessage(long id, String tag, int message, String remarks)
	{
		ConfirmationStore.getInstance().insertRecord(id, tag != null ? tag : "", message, remarks);
	}
	
	public void markStatus(long id, boolean err)
	{
		ConfirmationStore.getInstance().markSent(id, err);
	}
	
	/**
	 * Synchronized because enqueue and cancelRequest change the same Vectors from other threads.
	 */
	protected void removeHead(boolean hasListener)
	{
		synchronized(this)
		{
			if(hasListener) callbackQueue.removeElementAt(0);
			else
			{
				recordStore.deleteRecordsFrom(1);
				queue.removeElementAt(0);
			}
		}
	}
	
	public synchronized boolean cancelRequest(long requestId)
	{
		DebugLog.log("TX:CancelRequest msgId = " + requestId);
		
		// A record that is not being sent is simply taken off its queue, and a plain one's store
		// record with it.
		if(currentRecord == null || currentRecord.msgId != requestId)
		{
			for(int i = 0; i < callbackQueue.size(); ++i)
			{
				if(((PostRecord)callbackQueue.elementAt(i)).msgId == requestId)
				{
					callbackQueue.removeElementAt(i);
					
					return true;
				}
			}
			
			for(int i = 0; i < queue.size(); ++i)
			{
				if(((PostRecord)queue.elementAt(i)).msgId == requestId)
				{
					// Passes i + 1, the same store position that removeHead uses for the head.
					recordStore.deleteRecordAt(i + 1);
					queue.removeElementAt(i);
					
					return true;
				}
			}
			
			return false;
		}
		else
		{
			currentRecord.cancelled = true;//This will be checked at each processing step
			
			closeStreams();//This will terminate any blocking read/write operation immediately
			
			return true;
		}
	}

	/**
	 * Makes up to three attempts, each building the URL, posting the body or taking a demo stream,
	 * reading the reply and, for plain records, checking its text. The return value is true when
	 * the last attempt threw nothing.
	 */
	public boolean processRecord(PostRecord r, boolean hasListener)
	{
		byte[] inputBuffer = new byte[8192];
		
		int failureCount = 0;
		int datalen = 0;
		
		boolean err = false;
		
		boolean exceptionThrown = false;
		
		String errMessage = null;
		
		ByteArrayOutputStream response = null;
		
		while(!aborted && failureCount < 3 && !r.cancelled)
		{
			try
			{
				exceptionThrown = false;
				
				// The whole URL is lowercased, so the "http:" test below also matches an
				// upper-case scheme.
				StringBuffer url = new StringBuffer(r.url.toLowerCase());

				boolean useSecure = useSsl && !r.skipSsl;
				
				if(useSecure)
				{
					int index = url.toString().indexOf("http:");
					
					if(index != -1)
					{
						index += 4;
						url.insert(index, 's');
					}
				}
				
				String req = null;
				
				if(r.body instanceof String)
				{
					req = (String)r.body;
				}
				else
				{
					req = String.valueOf(r.body);
				}
				
				StringBuffer logText = new StringBuffer("TX:").append(url).append(" ");
				
				DebugLog.logVerbose(logText.append(req.length() >= maxLogLength ? req.substring(0, maxLogLength) : req).toString());
				
				// When DemoData supplies a stream for this body, no connection is made and that
				// stream stands in for the reply, with its available byte count as the length.
				inputStream = DemoData.getDemoStream(r.body.toString());
				
				if(inputStream == null)
				{
					try
					{
						// The 120 s timer runs only when Build.MODEL equals the one model checked;
						// TimeoutTask then closes the streams to unblock the send.
						if(Build.MODEL.equals("Droid")) startTimeoutTimer();

						DebugLog.logVerbose("TX:Opening connection");
						
						connection = (HttpURLConnection)new URL(url.toString()).openConnection();
						
						DebugLog.logVerbose("TX:Connection opened");
						
						// A break here still runs the outer finally, which counts the attempt and
						// closes the streams.
						if(aborted || r.cancelled) break;// Abort posting
						
						connection.setRequestMethod("POST");
						
						connection.setRequestProperty("Connection", "close");
						
						connection.setRequestProperty("content-type", "text/xml");
						
						connection.setConnectTimeout(1000 * (longTimeout ? 120 : 30));
						
						connection.setDoInput(true);
						
						connection.setDoOutput(true);
						
						byte[] data = null;
						
						// String bodies are gzipped when possible and flagged with
						// Content-Encoding; otherwise each char is cast to one byte, keeping only
						// its low 8 bits.
						if(r.body instanceof String)
						{
							data = gzipCompress((String)r.body);
							
							if(data == null)
							{
								String body = (String)r.body;
								
								int dataLength = body.length();
								
								data = new byte[dataLength];
								
								for(int i = 0; i < dataLength; ++i)
								{
									data[i] = (byte)body.charAt(i);
								}
							}
							else
							{
								DebugLog.logVerbose("TX:Added GZIP compression " + data.length);
								connection.addRequestProperty("Content-Encoding", "gzip");
							}
						}
						else if(r.body instanceof ByteArrayOutputStream)
						{
							data = ((ByteArrayOutputStream)r.body).toByteArray();
						}
						else throw new Exception("Unrecognized input object");
						
						connection.connect();
						
						outputStream = connection.getOutputStream();
						
						if(aborted || r.cancelled) break;// Abort posting
						
						outputStream.write(data, 0, data.length);
						
						if(logFile != null) logBytes(data);
						
						DebugLog.logVerbose("TX:Bytes=" + data.length);
						
						// A non-200 status throws, so it counts as a failed attempt with the
						// response message as the error text.
						if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
						{
							throw new IOException(connection.getResponseMessage());
						}
						
						inputStream = connection.getInputStream();
						
						if(aborted || r.cancelled) break;// Abort posting
						
						contentType = connection.getContentType();
						
						datalen = connection.getContentLength();
						
						// An unknown length of -1 becomes 0 and only sizes the reply buffer.
						if(datalen < 0) datalen = 0;
						
						String compressType = connection.getHeaderField("Content-Encoding");
						
						if(compressType != null && compressType.equals("gzip"))
						{
							DebugLog.logVerbose("RX:CBytes=" + datalen);
							inputStream = new GZIPInputStream(inputStream);
						}
					}
					finally
					{
						if(timer != null) stopTimeoutTimer();
					}
				}
				else
				{
					datalen = inputStream.available();
					
					contentType = "";
				}
				
				//Such messages are taken as sent without reading a reply
				if(r.body.toString().contains("<root><to>")) break;
				
				try
				{
					// Reads until end of stream, an abort or a cancel; closeStreams from another
					// thread ends a blocked read with an exception.
					response = new ByteArrayOutputStream(datalen);
					
					int bytesRead = 0;
					
					while((bytesRead = inputStream.read(inputBuffer)) > 0 && !aborted && !r.cancelled)
					{
						response.write(inputBuffer, 0, bytesRead);
					}
					
					response.flush();
				}
				finally
				{
					if(timer != null) stopTimeoutTimer();					
				}
				
				if(aborted || r.cancelled) break;// Abort posting
				
				DebugLog.logVerbose("RX:Bytes=" + response.size());
				
				String stringResponse = null;
				
				// Octet-stream replies are neither turned into text nor logged.
				if(contentType.indexOf("application/octet-stream") == -1)
				{
					stringResponse = new String(response.toByteArray());
					
					StringBuffer logResponse = new StringBuffer("RX:");
					
					DebugLog.logVerbose(logResponse.append(stringResponse.length() < maxLogLength ? stringResponse : stringResponse.substring(0, maxLogLength)).toString());
				}
				
				if(logFile != null) logBytes(response.toByteArray());
				
				if(hasListener)//No response checks when a listener takes the reply
				{
					failureCount = 0;
					break;
				}
				
				// Example: "ok" becomes "OK" and counts as delivered with err false; "Access
				// denied" counts as delivered with err true; any other text logs a bad response
				// and the loop tries again.
				stringResponse = stringResponse.toUpperCase();
				
				if(stringResponse.indexOf("OK") != -1					||
				   stringResponse.indexOf("ACCESS DENIED") != -1		||
				   stringResponse.indexOf("FOREIGN KEY") != -1			||
				   stringResponse.indexOf("OBJECT ID NOT FOUND") != -1	||
				   stringResponse.indexOf("AN ERROR OCCURRED WHILE PARSING") != -1 ||
				   stringResponse.indexOf("DOES NOT MATCH THE") != -1)
				{
					err = stringResponse.indexOf("OK") == -1;//If there's no OK report as an error
					failureCount = 0;
					break;
				}
				else
				{
					DebugLog.logVerbose("RX:Bad response");
				}
			}
			
			catch(Throwable th)
			{
				errMessage = th.toString();
				
				DebugLog.logVerbose("TXE:" + errMessage);
				
				// Exception text from java.net is replaced with the localized network_error
				// string, which is what onError receives.
				if(errMessage.contains("java.net"))
				{
					errMessage = getString(R.string.network_error);
				}
				
				exceptionThrown = true;
				
				// Out of memory ends the attempts at once rather than retrying.
				if(th instanceof OutOfMemoryError)
				{
					break;
				}
			}
			
			finally
			{
				// Every pass counts, including one that ended in a break, so a success leaves
				// failureCount at 1 and the check below still passes.
				++failureCount;
				
				closeStreams();
			}
		}

		// An abort or cancel drops the head record, whatever the attempt reached.
		if(aborted || r.cancelled)
		{
			removeHead(hasListener);
			
			return true;
		}
		
		if(!exceptionThrown && failureCount < 3)
		{
			// The listener gets a fresh stream over the full buffered reply, after all connection
			// streams are closed.
			if(hasListener && !r.cancelled) r.listener.onResponse(contentType, new ByteArrayInputStream(response.toByteArray()));
			
			removeHead(hasListener);
			// Marks the ConfirmationStore row by localId, so it applies to plain records; listener
			// records carry 0.
			markStatus(r.localId, err);
		}
		else
		{
			if(!hasListener)
			{
				// A plain record stays at the head and run picks it again after this pause, which
				// is slept in one-second steps so an abort or cancel cuts it short.
				int seconds = 30;
				
				DebugLog.logVerbose("TX:Sleep " + String.valueOf(seconds) + "s");
				DebugLog.logVerbose("TX:Network status = " + (isNetworkAvailable() ? "available" : "unavailable"));
				
				while(seconds-- > 0 && !aborted && !r.cancelled) MiscUtils.sleepMillis(1000);
			}
			else
			{
				// A listener record gets one round of three attempts, then its error is reported
				// and it is dropped.
				if(!r.cancelled) r.listener.onError(errMessage);
				
				removeHead(true);
			}
		}
		
		synchronized(this)
		{	
			return !exceptionThrown;
		}
	}
	
	/**
	 * May run on any thread; close errors are ignored and each field is nulled so a second call
	 * does nothing.
	 */
	protected void closeStreams()
	{
		if(inputStream != null)
		{
			try
			{
				inputStream.close();
			}
			catch(Exception ex) { }
			
			inputStream = null;
		}
		
		if(outputStream != null)
		{
			try
			{
				outputStream.close();
			}
			catch(Exception ex) { }
			
			outputStream = null;
		}
	}
	
	public void setSsl(boolean val)
	{
		// A QA URL forces SSL off whatever is asked.
		if(UrlStore.getInstance().isQaUrl()) useSsl = false;
		else useSsl = val;
		
		DebugLog.logVerbose("TX:SSL=" + useSsl);
	}
	
	public void setLongTimeout(boolean val)
	{
		longTimeout = val;
	}
	
	/**
	 * Sets the flag first, then wakes a waiting worker and closes the streams so a blocked
	 * transfer fails and the worker sees the flag and returns.
	 */
	public void abort()
	{
		DebugLog.logVerbose("TX:Abort");
		
		aborted = true;
		
		synchronized(this)
		{
			notify();
		}
		
		closeStreams();
	}

	/**
	 * Creates a new Timer each call, firing TimeoutTask once after 120 s unless stopTimeoutTimer
	 * cancels it first.
	 */
	public void startTimeoutTimer()
	{
		timeoutTask = new TimeoutTask(this);
			
		timer = new Timer();
		timer.schedule(timeoutTask, 1000 * 120);
			
		DebugLog.log("TX:HTTP timer started -" + Build.MODEL);
	}

	/**
	 * Returns false on any error as well as when no network is connected; here it only feeds a log
	 * line.
	 */
	public boolean isNetworkAvailable()
	{
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
			
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			
			if(activeNetworkInfo != null && activeNetworkInfo.isConnected())
			{
				return true;
			}
		}
		catch(Exception ex) {}
		
		return false;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
	
	/**
	 * Built in onCreate; its constructor loads stored records into queue.
	 */
	private RecordLoader recordStore; 
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		DebugLog.logVerboseTagged(getClass().getName(), "onCreate():Enter");

		// Must come before the thread starts, so reloaded records are queued and enqueue has a
		// store to write to.
		recordStore = new RecordLoader(this);

		thread = new Thread(this, "HTTP POST SVC");

		thread.start();
         
        try
        {
        	sequenceNumber = ConfirmationStore.getInstance().getMaxMsgId();
        }
        catch(Exception ex) { }
	}
	
	@Override
	public void onDestroy()
	{
		DebugLog.logVerboseTagged(getClass().getName(), "onDestroy():Enter");
		
		abort();
		
		super.onDestroy();
	}
	
	/**
	 * Start commands do nothing; work arrives only through enqueue calls made via the binder.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		
	}
	
	@Override
	public void run()
	{
		DebugLog.logVerboseTagged(getClass().getName(), "run():Enter");
		
		try
		{
			for(;;)
			{
				if(aborted) return;
				
				boolean hasListener = false;
				
				synchronized(this)
				{
					// Waits in a loop so a wake with both queues still empty just waits again;
					// aborted is checked after each wake.
					while(callbackQueue.size() == 0 && queue.size() == 0)
					{
						try
						{
							wait();
						}
						catch(InterruptedException e) { }
						
						if(aborted) return;
					}
					
					if(callbackQueue.size() > 0)
					{
						currentRecord = (PostRecord)callbackQueue.elementAt(0);
						
						hasListener = true;
					}
					else
					{
						currentRecord = (PostRecord)queue.elementAt(0);
					}
				}
				
				// A record cancelled before sending is removed without a connection.
				if(!currentRecord.cancelled)
				{
					try
					{
						processRecord(currentRecord, hasListener);
					}
					catch(Exception ex)
					{
						DebugLog.logVerbose("TXE:" + ex.toString());
						
						ex.printStackTrace();
						
						// An exception escaping processRecord, such as one from a listener, drops
						// the head so that record does not stall the queue.
						removeHead(hasListener);
					}
				}
				else
				{
					removeHead(hasListener);
				}
			}
		}
		finally
		{
			DebugLog.logVerboseTagged(getClass().getName(), "run():Leave");
		}
	}
}
