/* Part of the stub backend (see Backend.java). */
package com.evlaren.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PushApi {
	/** PushMsgList's msg_div values, indexed by Store.push's msgType. */
	private static final List<String> DIVS = Arrays.asList("reply", "comment", "friendpick", "mate", "talk");

	static void register(Backend b) {
		Store store = b.store;
		// The user's messages of the tab's type, newest first, rows from..to; listed rows count as seen.
		b.on("push_msg_list", (req, out) -> {
			int type = DIVS.indexOf(req.p("msg_div"));
			out.result(type >= 0);
			if (type < 0) {
				out.el("DetailMsg1", "unknown msg_div");
				return;
			}
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : store.where("push_msg", "receiver_idx", req.p("user_idx")))
				if (m.get("msg_type").equals(String.valueOf(type)))
					rows.add(m);
			Collections.reverse(rows);
			out.el("all_cnt", rows.size());
			for (Map<String, String> m : req.range(rows)) {
				Map<String, String> sender = store.userOrBlank(m.get("sender_idx")), receiver = store.userOrBlank(m.get("receiver_idx"));
				Map<String, String> row = new LinkedHashMap<String, String>(m);
				row.put("sender_nick", sender.get("nick_name"));
				row.put("sender_image", sender.get("user_image"));
				row.put("receiver_nick", receiver.get("nick_name"));
				row.putIfAbsent("push_view_yn", "N");
				out.row("Rows", row);
				m.put("push_view_yn", "Y");
			}
		});
	}
}
