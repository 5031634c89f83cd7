/*
 * Reloads stored POST records into the service's plain queue when constructed; it adds no header
 * and writes no records itself.
 */
package com.sollaren.transport;

import com.sollaren.data.RecordStore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class RecordLoader extends RecordStore
{
	final HttpPosterService service;
	
	public RecordLoader(HttpPosterService svc)
	{
		super("HTTPMsg", "2");
		
		service = svc;
		
		readStore();
	}

	@Override
	protected void readHeader(DataInputStream dis) {}

	@Override
	protected void writeHeader(DataOutputStream dos) {}

	@Override
	protected boolean readRecord(DataInputStream dis) throws IOException
	{
		// Bumps the service counter for each record, so later ids from enqueueFull follow the
		// reloaded ones.
		PostRecord record = new PostRecord(++service.msgCounter);
		
		record.readFrom(dis);
		
		service.queue.addElement(record);
		
		return true;
	}

	@Override
	protected void writeRecord(int index, DataOutputStream dos) {}
}
