package com.evlaren.http;

/**
 * Static header name and value plus key and IV strings, kept as non-final fields.
 */
public class HttpConst {
	
	public static String HEADDER_KEY="Zen_key";
	public static String HEADDER_VALUE="YOUR_HEADER_VALUE";

	public static String User_Key="YOUR_USER_KEY";	
	public static String IV_Vector_Key="YOUR_IV_VECTOR_KEY";					

}
