/* Part of the stub backend (see Backend.java). */
package com.evlaren.stub;

class TalkApi {

	static void register(Backend b) {
	}
}
