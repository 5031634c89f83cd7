package com.samsung.sound.player;

import android.media.MediaPlayer;

public class MediaPlayerWrapper{

	private MediaPlayer player;
	
	private int         state;
	
	public MediaPlayerWrapper(){}
	
	/**
	 * Stop playing sound.
	 */
	public void stop(){
		// The player is never assigned in this class, so it may be null here.
		if(this.player != null && this.player.isPlaying()){
			player.stop();
		}
		this.state = 0;
	}
}
