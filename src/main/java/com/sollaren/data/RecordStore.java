/*
 * Persists a subclass's data as a table of blob rows: the first row holds the app version string
 * followed by the subclass header, and each later row holds one record. saveStore rewrites the
 * whole table through writeHeader and writeRecord, readStore replays it through readHeader and
 * readRecord, and addRecord and the delete methods change single rows in between. Each public
 * store method opens the table first, then catches and logs its exceptions rather than throwing
 * them.
 */
package com.sollaren.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.sollaren.util.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;

public abstract class RecordStore extends DataStore  {
		private String storeName = null;
		private String appVersion = null;
		private String storedVersion = null;
		
		/**
		 * Two columns, an id primary key and a nullable blob, which openTable passes with version
		 * 1.
		 */
		private ColumnDef [] columns = {
				new ColumnDef(1, "_id", ColumnType.PRIMARY_KEY, Nullability.FALSE),
				new ColumnDef(1, "data", ColumnType.BLOB, Nullability.TRUE)
		};
		
		/**
		 * Called by saveStore for each recNum from 1 to topRec; writes into a buffer that was
		 * reset just before.
		 */
		protected abstract void writeRecord(int recNum, DataOutputStream dataOut) throws IOException;
		
		/**
		 * Called by readStore on the first row, right after the version string has been read from
		 * it.
		 */
		protected abstract void readHeader(DataInputStream dataIn) throws IOException;
		protected abstract void writeHeader(DataOutputStream dataOut) throws IOException;
		
		/**
		 * Called once for each row after the first; readStore ignores the returned value.
		 */
		protected abstract boolean readRecord(DataInputStream dataIn) throws IOException;
		
		private void openTable() {
			open(storeName, 1, columns);
		}
		
		public RecordStore(String storeName, String appVersion) {
			this.storeName = storeName;
			this.appVersion = appVersion;
		}

		/**
		 * Add a record to the store. If the store is empty it is saved first and the add is retried.
		 * @param dd The data to store.
		 * @return Always -1
		 */
		public int addRecord(byte[] dd) {
			int id = -1;
			
			while(true) {
				try {
					openTable();
					
					// An empty table has no header row yet, so saveStore(0) writes the
					// version-and-header row alone and the loop retries the insert, which then
					// lands after it.
					if(super.count() == 0) throw new StoreMissingException();
					ContentValues values = new ContentValues();
					
					values.put("data", dd);
					db.insert(storeName, null, values);
				} catch (Throwable e) {
					if(e instanceof StoreMissingException) { 
						saveStore(0);
						continue;
					}
					DebugLog.log("RMS:addRecToRMS(): "+e.toString());
				}
				
				return id;
			}
		}

		/**
		 * Delete a range of records from the store.
		 * @param from Number of records after the first one to remove, ordered by id.
		 */
		public void deleteRecordsFrom(int from) {
			
			try {
				openTable();
				
				String selection = "_id"; 
				String [] columns = {selection}; 
				// Asks for from + 1 ids in ascending order so that, once the first is stepped
				// over, exactly from ids remain; e.g. from 3 fetches four ids and deletes the last
				// three.
				String limit = String.format(Locale.ROOT, "%d", (from  + 1));
				Cursor cursor = db.query(this.storeName, columns, null, null, null, null, selection, limit);
				firstRowOrClose(cursor);
				if(cursor != null) try {
					StringBuffer sql = new StringBuffer(String.format("delete from %s where %s in (", this.storeName, selection));
					// The opening moveToNext steps past the first fetched row, so it is kept.
					for(cursor.moveToNext();!cursor.isAfterLast(); cursor.moveToNext()) sql.append(readInt(cursor, "_id", -1)).append(',');
					sql.setLength(sql.length()-1);
					sql.append(')');
					db.execSQL(sql.toString());
				} finally {
					cursor.close();
				}
			} catch(Throwable ee) {
				DebugLog.log("RMS:deleteRecsFromTopRMS(): " + ee.toString());
			}
		}
		
		/**
		 * Delete one record from the store.
		 * @param index Its place after the first one, ordered by id, as in deleteRecordsFrom.
		 */
		public void deleteRecordAt(int index) {
			
			try {
				openTable();
				
				// The offset counts rows skipped in id order, so index 2 deletes the third row by
				// id.
				db.execSQL(String.format("delete from %s where _id in (select _id from %s order by _id limit 1 offset ?)", this.storeName, this.storeName), new Object[] { index });
			} catch(Throwable ee) {
				DebugLog.log("RMS:deleteRecordAt(): " + ee.toString());
			}
		}
		
		/**
		 * Replaces every row: deleteAll runs first, then topRec + 1 rows go in, e.g. topRec 3
		 * gives the version-and-header row plus records 1 to 3. If a write fails partway, the rows
		 * inserted before it stay.
		 */
		public void saveStore(int topRec) {
			ContentValues values = new ContentValues();
			
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DataOutputStream dataOut = new DataOutputStream(out);
				openTable();
				deleteAll();
				
				for(int i = 0; i <= topRec; i++) {
					// Resetting the one shared buffer keeps each blob to that row's bytes only.
					out.reset();
					if(i == 0) {
						dataOut.writeUTF(appVersion);
						writeHeader(dataOut);
					} else {
						writeRecord(i, dataOut);
					}
					values.put("data", out.toByteArray());
					db.insert(this.storeName, null, values);
					values.clear();
				}
				dataOut.close();
			} catch (Throwable e) {
				DebugLog.log("RMS:saveStoreToRMS(): "+e.toString());
			}
		}
		
		public void deleteStore() {
			
			try {
				openTable();
				try {
					DebugLog.log("Deleting : "+this.storeName);
					this.deleteAll();
				} finally {
					onOpen();
				}
			} catch (Exception e) {
				DebugLog.log("Could not delete the store");
			}
		}
		
		public void readStore() {
			
			Cursor cursor = null;
			DataInputStream dataIn = null;
			
			boolean firstRecord = true;
			
			try {
				openTable();
				try {
					cursor  = queryColumn("data");
					firstRowOrClose(cursor);
					if(cursor == null) return;
					
					while(!cursor.isAfterLast()){
						
						DebugLog.log("Reading store input stream: "+this.storeName);
						dataIn = new DataInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
								
						if(firstRecord) {							
							DebugLog.log("Reading store version");
							storedVersion = dataIn.readUTF();
							// A different stored version is only logged; the header and records
							// are still read.
							if(storedVersion.compareTo(appVersion) != 0) {
								StringBuffer sb = new StringBuffer(this.storeName).append(" Ver:")
									.append(this.storedVersion).append(" App Ver:")
									.append(this.appVersion);
								DebugLog.log("Store version mismatch:"+sb.toString());
							}
							
							DebugLog.log("Reading store header rec");
							readHeader(dataIn);
							DebugLog.log("Finished reading store header rec");
							firstRecord = false;
						} else if(!readRecord(dataIn)) {
						}
						
						dataIn.close();
						cursor.moveToNext();
					}
				} finally {
					if(dataIn != null) dataIn.close();
					if(cursor != null) cursor.close();
					onOpen();
				}
			} catch (Throwable e) {
				DebugLog.logVerbose("RMS:readStoreFromRMS(): "+e.toString());
			}
		}


	}
