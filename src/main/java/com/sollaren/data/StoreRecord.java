package com.sollaren.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One stored item; parent and group ids default to -1 when unset.
 */
public class StoreRecord {
		public int type;
		public Object value;
		
		public int parentId = -1;
		public int groupId = -1;
		public int index;
		
		public StoreRecord() {
		}		
		
		/**
		 * Creates and initializes a storable object by type and value.
		 * 
		 * @param type Type of this data item.
		 * @param value The value held by this item.
		 */
		public StoreRecord(int type, Object value) {
			this.type = type;
			this.value = value;
		}
		
		/**
		 * Field order must mirror writeTo exactly; the value always comes back as a String
		 * whatever type was written.
		 */
		public void readFrom( DataInputStream dataIn ) throws IOException  {
			type = dataIn.readInt();
			parentId = dataIn.readInt();
			groupId = dataIn.readInt();
			index = dataIn.readInt();
			value = dataIn.readUTF();
		}
		
		public void writeTo( DataOutputStream dataOut ) throws IOException {
			dataOut.writeInt(type);
			dataOut.writeInt(parentId);
			dataOut.writeInt(groupId);
			dataOut.writeInt(index);
			// The value is stored as its toString text, so a null value throws here and a UTF
			// string over 65535 encoded bytes fails.
			dataOut.writeUTF(value.toString());
		}
	}
