/*
 * Receives a listener record's reply and content type, or its error text.
 */
package com.sollaren.transport;

import java.io.InputStream;

public interface ResponseListener
{
	public void onResponse(String contentType, InputStream is);
	
	public void onError(String message);
}
