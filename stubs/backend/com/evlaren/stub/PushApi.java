/* Part of the stub backend (see Backend.java). */
package com.evlaren.stub;

class PushApi {

	static void register(Backend b) {
	}
}
