/*
 * Declares an empty sound player that holds no state and does nothing.
 */
package com.samsung.sound.player;

public class SoundPlayerStub{

	/**
	 * Default constructor.
	 */
	public SoundPlayerStub(){}
}
