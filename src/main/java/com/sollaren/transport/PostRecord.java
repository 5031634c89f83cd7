/*
 * Holds one queued POST: its ids, URL, body, SSL opt-out, optional listener and a cancel flag.
 * toBytes and readFrom use the same field order (URL, localId, body, skipSsl), so a record stored
 * on enqueue can be rebuilt after a restart. msgId, listener and cancelled are not stored, so a
 * reloaded record gets a new msgId and no listener.
 */
package com.sollaren.transport;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * List element for HTTP POST transmissions 
 *
 * url - HTTP URL
 * body - String or ByteArrayOutputStream
 * listener - called on receipt of reply
 * 
 * If listener is null then message has already been written to RMS 
 */

public class PostRecord
{
	public long msgId = 0;
	
	/**
	 * ConfirmationStore id used by markStatus; 0 for listener records.
	 */
	public long localId = 0;
	
	public String url = null;
	public Object body = null;
	
	public boolean skipSsl = false;
	
	public ResponseListener listener = null;

	/**
	 * Set by cancelRequest on another thread and polled by the worker between steps.
	 */
	public boolean cancelled = false;
	
	public PostRecord(long id)
	{
		msgId = id;
	}
	
	public PostRecord(long id, long lid, String stringUrl, Object data, boolean skipSs, ResponseListener responseListener)
	{
		msgId = id;
		localId = lid;
		url = stringUrl;
		body = data;
		skipSsl = skipSs;
		listener = responseListener;
	}

	public void readFrom(DataInputStream dis) throws IOException
	{
		url = dis.readUTF();
		
		localId = dis.readLong();
		
		int len = dis.readInt();
		
		// A length of -1 marks a String body; any other value is the byte count of a
		// ByteArrayOutputStream body, for example 3 followed by three bytes.
		if(len == -1)
		{
			body = dis.readUTF();
		}
		else
		{
			byte[] data = new byte[len];
			
			dis.readFully(data);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream(len);
			baos.write(data);
			baos.flush();
			
			body = baos;
		}
		
		skipSsl = dis.readBoolean();
	}

	public byte[] toBytes()
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
	
			dos.writeUTF(url);
			
			dos.writeLong(localId);
			
			if(body instanceof String)
			{
				dos.writeInt(-1);
				
				// writeUTF throws when the encoded string exceeds 65535 bytes, so longer String
				// bodies cannot be stored this way.
				dos.writeUTF((String)body);
			}
			else if(body instanceof ByteArrayOutputStream)
			{
				byte[] data = ((ByteArrayOutputStream)body).toByteArray();
				
				dos.writeInt(data.length);
				dos.write(data, 0, data.length);
			}
			else throw new Exception("Unrecognized input object");
			
			dos.writeBoolean(skipSsl);
			dos.flush();
			
			return baos.toByteArray();
		}
		catch(Exception ex)
		{
			// Checked exceptions leave unchanged but undeclared, so callers need no throws clause;
			// enqueueFull catches and logs them.
			throw sneakyThrow(ex);
		}
	}
	
	//Passes a checked exception on to the caller unchanged
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
