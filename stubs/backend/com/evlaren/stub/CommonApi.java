/* Part of the stub backend (see Backend.java): notices, areas and styles from the seed data. */
package com.evlaren.stub;

import java.util.Map;

class CommonApi {

	static void register(Backend b) {
		b.on("notice_main", (req, out) -> notice(b.store.find("notice", "kind", "main"), out));
		b.on("notice_bottom", (req, out) -> notice(b.store.find("notice", "kind", "bottom"), out));
		b.on("area_list", (req, out) -> {
			for (Map<String, String> area : b.store.table("area"))
				out.row("AreaData", area);
		});
		b.on("style_list", (req, out) -> {
			for (Map<String, String> style : b.store.table("style"))
				out.row("StyleData", style);
		});
	}

	private static void notice(Map<String, String> notice, Xml out) {
		out.result(notice != null);
		if (notice != null)
			for (Map.Entry<String, String> e : notice.entrySet())
				out.el(e.getKey(), e.getValue());
	}
}
