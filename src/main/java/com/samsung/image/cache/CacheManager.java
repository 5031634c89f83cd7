/*
 * Sets up, on construction, a manager holding headers, an engine state and a slot array; only the
 * engine state is exposed through a getter.
 */
package com.samsung.image.cache;

public class CacheManager{

	private MagicHeader magic;
	
	private SignatureHeader signature;
	
	private boolean dirty;
	
	private EngineState buffer;
	
	private CacheSlot[] slots;
	
	public CacheManager(){
		this.initialize();
	}
	
	private void initialize(){
		this.magic = new MagicHeader();
		this.signature = new SignatureHeader();
		this.buffer = new EngineState();
		this.dirty = false;
		
		this.slots = new CacheSlot[255];
		for(int i = 0; i < this.slots.length; i++){
			// Each slot keeps this manager as its owner.
			this.slots[i] = new CacheSlot(this);
		}
	}
	
	public EngineState getBuffer(){
		return this.buffer;
	}
}
