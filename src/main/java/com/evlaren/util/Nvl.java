package com.evlaren.util;

/**
 * Returns the given string, or an empty string when it is null.
 */
public class Nvl {

	public static String nvl(String val) {
		if(val == null) {
			return "";
		} else {
			return val;
		}
	}
	
}
