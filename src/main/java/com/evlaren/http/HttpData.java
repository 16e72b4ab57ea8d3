package com.evlaren.http;

import org.apache.http.HttpResponse;

/**
 * Plain carrier pairing a raw HttpResponse with its body text.
 */
public class HttpData {
	public HttpResponse response;
	public String data;
}
