/* Part of the stub backend (see Backend.java). */
package com.evlaren.stub;

class CodyApi {

	static void register(Backend b) {
	}
}
