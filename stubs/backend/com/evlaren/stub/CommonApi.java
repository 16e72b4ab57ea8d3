/* Part of the stub backend (see Backend.java): the main menu's notices from the seed data. */
package com.evlaren.stub;

import java.util.Map;

class CommonApi {

	static void register(Backend b) {
		b.on("notice_main", (req, out) -> notice(b.store.find("notice", "kind", "main"), out));
		b.on("notice_bottom", (req, out) -> notice(b.store.find("notice", "kind", "bottom"), out));
	}

	private static void notice(Map<String, String> notice, Xml out) {
		out.result(notice != null);
		if (notice != null)
			for (Map.Entry<String, String> e : notice.entrySet())
				out.el(e.getKey(), e.getValue());
	}
}
