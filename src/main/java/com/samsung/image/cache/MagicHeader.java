package com.samsung.image.cache;

public class MagicHeader{

	private static final byte[] bytes = new byte[4];
	
	/*
	 * Fill the shared header with "AMS" followed by one 0xEE byte.
	 */
	public MagicHeader(){
		System.arraycopy("AMS".getBytes(),
				         0,
				         bytes,
				         0,
				         "AMS".length());
		// Index 3 is the byte right after the three copied characters, so the header fills all
		// four bytes.
		bytes["AMS".length()] = (byte) 0x000000EE;
	}
}
