package com.samsung.sound.player;

import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays short audio files
 */
public class SoundPoolPlayer{
		
	/**
	 * Resource sound pool object.
	 */
    private SoundPool pool;
                
    /**
     * Sound ID in the pool.
     */
    private int       soundId;
        
    /**
     * The stream ID returned by the last play call.
     */
    private int       streamId;
        
    /**
     * The playing state.
     */
    private boolean   playing;
    
    /**
     * The paused state.
     */
    private boolean   paused;
        
    public SoundPoolPlayer(){
    	this.pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    }
    
    /**
     * Stop playing sound.
     */
    public void stop(){
    	if(this.playing){
    		this.pool.stop(this.streamId);
    	}
    	this.paused = false;
    	this.playing = false;
    }
    
    /**
     * Start playing the sound.
     * @param bLoop Play sound in loop or not.
     * @param fVolume Sound volume.
     * @param fSpeed Playing speed.
     * @return Always true.
     */
    public boolean play(boolean bLoop, float fVolume, float fSpeed){
    	// A loop count of -1 repeats until stopped, and only a looping stream is marked as
    	// playing. That means stop only halts looping streams. The 1 is the stream priority.
    	if(bLoop){
    		streamId = pool.play(soundId, 
    				             fVolume, 
    				             fVolume, 
    				             1, 
	                             -1, 
                                 fSpeed);
    		this.paused  = false;
    		this.playing = true;
    		 
    	}else{
    		// A loop count of 0 plays once. The returned stream ID is stored, but playing stays
    		// false.
    		streamId = pool.play(soundId, 
    				             fVolume, 
    				             fVolume, 
    				             1, 
    				             0, 
    				             fSpeed);
    		this.paused  = false;
    		this.playing = false;
    	}
    	
    	return true;
    }
}
