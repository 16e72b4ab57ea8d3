/* Part of the stub backend (see Backend.java). */
package com.evlaren.stub;

class FriendApi {

	static void register(Backend b) {
	}
}
