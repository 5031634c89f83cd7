/*
 * Keeps ten entries; reset swaps in ten fresh default entries owned by this table.
 */
package com.samsung.image.cache;

public class EntryTable{

	private TableEntry[] entries;
	
	public EntryTable(){
		this.reset();
	}
	
	public void reset(){
		this.entries = null;
		this.entries = new TableEntry[10];
		for(int i = 0; i < 10; i++){
			entries[i] = new TableEntry(this);
		}
	}
}
