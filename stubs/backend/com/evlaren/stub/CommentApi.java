/* Part of the stub backend (see Backend.java). */
package com.evlaren.stub;

class CommentApi {

	static void register(Backend b) {
	}
}
