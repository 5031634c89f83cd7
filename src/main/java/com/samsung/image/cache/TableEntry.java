/*
 * Holds one entry of an entry table, bound to that table; the constructor sets every value to its
 * default.
 */
package com.samsung.image.cache;

public class TableEntry{
	
	final EntryTable table;
	
	private String path;
	
	private String key;
	
	private int state;
	
	private int size;
	
	private int color;
	
	private int left;
	
	private int top;
	
	private int flags;
	
	public TableEntry(EntryTable table){
		this.table = table;
		this.reset();
	}
	
	/*
	 * Set the default values.
	 */
	private void reset(){
		this.path  = null;
		this.key   = null;
		this.state = 0;
		this.size  = 10;
		// Read as an ARGB value, 0xFF000000 is fully opaque black.
		this.color = 0xFF000000;
		this.left  = 0;
		this.top   = 0;
		this.flags = 0;
	}
}
