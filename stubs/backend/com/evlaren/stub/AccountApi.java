/* Part of the stub backend (see Backend.java). */
package com.evlaren.stub;

class AccountApi {

	static void register(Backend b) {
	}
}
