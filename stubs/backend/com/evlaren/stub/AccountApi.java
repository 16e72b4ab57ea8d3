/* Part of the stub backend (see Backend.java): joining, login and the users' profiles. */
package com.evlaren.stub;

import java.util.Map;

class AccountApi {

	static void register(Backend b) {
		Store store = b.store;
		b.on("id_check", (req, out) -> out.el("IdCheck", store.find("user", "user_id", req.p("user_id")) == null ? "true" : "false"));
		b.on("join", (req, out) -> {
			String id = req.decrypted("user_id");
			if (store.find("user", "user_id", id) != null) {
				out.el("Ret", "false");
				return;
			}
			store.insert("user", "user_seq", "user_id", id, "passwords", req.decrypted("password"), "email", req.p("email"),
					"nick_name", "", "gender", "", "age", "", "area", "", "self_introduce", "", "user_image", "",
					"company_yn", "N", "device_push_id", "");
			out.el("Ret", "true");
		});
		b.on("login", (req, out) -> {
			Map<String, String> user = store.find("user", "user_id", req.decrypted("user_id"));
			boolean ok = user != null && user.get("passwords").equals(req.decrypted("passwords"));
			out.el("login", ok);
			if (!ok)
				return;
			if (!req.p("device_push_id").isEmpty())
				user.put("device_push_id", req.p("device_push_id"));
			out.el("userid", user.get("user_id")).el("userno", user.get("user_seq")).el("company_yn", user.get("company_yn"))
					.el("nickname", user.get("nick_name")).el("age", user.get("age")).el("area", user.get("area"))
					.el("device_push_id", user.get("device_push_id"));
		});
	}
}
