/*
 * Signals an empty record table, so addRecord writes the header row first.
 */
package com.sollaren.data;

class StoreMissingException extends Exception {
		
		public StoreMissingException() {}
		
	}
