/* Part of the stub backend (see Backend.java): joining, login and the users' profiles. */
package com.evlaren.stub;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

class AccountApi {

	/**
	 * The pages that Login and Join open in the app's web view (strings idpwd_find, join_agree_view1/2) and
	 * Setting's help link (setting_help; its notice link opens the notice page that Backend writes).
	 */
	private static final String[][] PAGES = {
			{ "find_idpw.html", "아이디/비밀번호 찾기", "가입할 때 입력한 이메일로 아이디와 임시 비밀번호를 보내 드립니다." },
			{ "agreement.html", "이용약관", "EvlaRen 서비스를 이용하려면 이 약관에 동의해야 합니다." },
			{ "privacy.html", "개인정보 취급방침", "아이디, 이메일과 프로필 정보는 서비스 제공에만 사용합니다." },
			{ "help.html", "도움말", "코디를 올리고, 친구를 찾고, 대화하는 방법을 안내합니다." } };

	static void register(Backend b) {
		Store store = b.store;
		try {
			for (String[] page : PAGES)
				Files.writeString(new File(b.uploads, page[0]).toPath(),
						"<html><body><h3>" + page[1] + "</h3><p>" + page[2] + "</p></body></html>");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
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
		b.on("push_id_update", (req, out) -> {
			Map<String, String> user = store.user(req.p("user_idx"));
			if (user != null)
				user.put("device_push_id", req.p("device_id"));
			out.result(user != null);
		});
		b.on("user_info", (req, out) -> {
			Map<String, String> user = req.p("user_seq").isEmpty() ? store.find("user", "user_id", req.p("user_id"))
					: store.user(req.p("user_seq"));
			out.el("data", user != null);
			if (user == null)
				return;
			Map<String, String> area = store.find("area", "Area_idx", user.get("area"));
			out.el("user_seq", user.get("user_seq")).el("user_id", user.get("user_id")).el("nick_name", user.get("nick_name"))
					.el("gender", user.get("gender")).el("age", user.get("age")).el("area", user.get("area"))
					.el("area_name", area == null ? "" : area.get("Area_name")).el("self_introduce", user.get("self_introduce"))
					.el("user_image_full", user.get("user_image"));
		});
		b.on("nick_check", (req, out) -> out.el("NickCheck", store.find("user", "nick_name", req.p("nickname")) == null));
		b.on("user_info_save", (req, out) -> {
			Map<String, String> user = store.user(req.decrypted("user_seq"));
			Map<String, String> other = store.find("user", "nick_name", req.p("nick_name"));
			String fail = user == null || !user.get("user_id").equals(req.decrypted("user_id")) ? "회원 정보를 찾을 수 없습니다."
					: req.p("nick_name").isEmpty() || other != null && other != user ? "이미 사용 중인 닉네임입니다." : null;
			out.el("ret", fail == null);
			if (fail != null) {
				out.el("DetailMsg1", fail);
				return;
			}
			user.put("nick_name", req.p("nick_name"));
			user.put("gender", req.p("gender"));
			user.put("age", req.p("age"));
			user.put("area", req.p("area_id"));
			user.put("self_introduce", req.p("self_intro"));
			if (!req.file("user_img").isEmpty())
				user.put("user_image", req.file("user_img"));
			out.el("device_push_id", user.get("device_push_id"));
		});
		b.on("version", (req, out) -> {
			Map<String, String> version = store.find("version", "phone_gb", req.p("phone_gb"));
			out.el("version", version == null ? "" : version.get("version"));
		});
		b.on("push_config_list", (req, out) -> {
			out.el("data", store.user(req.p("user_seq")) != null);
			if (store.user(req.p("user_seq")) != null)
				for (int i = 1; i <= 6; i++)
					out.el("config_" + i, pushConfig(store, req.p("user_seq")).get("config_" + i));
		});
		b.on("push_config", (req, out) -> {
			boolean ok = store.user(req.p("user_seq")) != null;
			for (int i = 1; ok && i <= 6; i++)
				ok = req.p("config_" + i).matches("[YN]");
			if (ok)
				for (int i = 1; i <= 6; i++)
					pushConfig(store, req.p("user_seq")).put("config_" + i, req.p("config_" + i));
			out.el("Ret", ok);
		});
	}

	/** The user's six push switches (config_1 … config_6, "Y" or "N"); all on until the user saves them. */
	static Map<String, String> pushConfig(Store store, String userSeq) {
		Map<String, String> row = store.find("push_config", "user_seq", userSeq);
		return row != null ? row : store.insert("push_config", null, "user_seq", userSeq, "config_1", "Y", "config_2", "Y",
				"config_3", "Y", "config_4", "Y", "config_5", "Y", "config_6", "Y");
	}
}
