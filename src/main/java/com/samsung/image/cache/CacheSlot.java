/*
 * A cache slot bound to its owner, starting at key -1 with zero hits.
 */
package com.samsung.image.cache;

public class CacheSlot{
	
	final CacheManager owner;
	
	private int key;
	
	private int hits;
	
	public CacheSlot(CacheManager owner){
		this.owner = owner;
		this.key   = -1;
		this.hits  = 0;
	}
}
