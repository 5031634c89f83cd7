package com.samsung.image.cache;

public class SignatureHeader{

	private static final byte[] bytes = new byte[12];
	
	private int position;
	
	/*
	 * Fill the shared header with "AMS", two 0xFF bytes and the vendor name.
	 */
	public SignatureHeader(){
		int sign = 0x000000FF;
		
		System.arraycopy("AMS".getBytes(),
				         0,
				         bytes,
				         0,
				         "AMS".length());
		// Indexes 3 and 4 get 0xFF; the name then starts at index 5 and fills bytes 5 to 11 of the
		// 12.
		bytes["AMS".length()] = (byte) sign;
		bytes["AMS".length() + 1] = (byte) sign;
		
		System.arraycopy("Acmesys".getBytes(),
				         0,
				         bytes,
				         "AMS".length() + 2,
				         "Acmesys".length());
		
		this.position = 0;
	}
}
