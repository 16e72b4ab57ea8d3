/* Part of the stub backend (see Backend.java): comments on posts, their reports, and the guestbook. */
package com.evlaren.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CommentApi {

	static void register(Backend b) {
		Store store = b.store;
		// Table "cody_comment": cody_comment_idx, cody_idx, comment_gb (comment/guide), comment_user_idx, comment,
		// comment_image, calc_dt.
		b.on("commentlist", (req, out) -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : store.where("cody_comment", "cody_idx", req.p("cody_idx")))
				if (c.get("comment_gb").equals(req.p("comment_gb")))
					rows.add(c);
			for (Map<String, String> c : req.range(rows)) {
				Map<String, String> row = author(store, c);
				row.put("cody_comment_idx", c.get("cody_comment_idx"));
				row.put("comment_image", c.get("comment_image"));
				row.put("comment_image_thum2", c.get("comment_image"));
				out.row("Rows", row);
			}
		});
		b.on("commentinsert", (req, out) -> {
			Map<String, String> cody = store.find("cody", "cody_idx", req.p("cody_idx"));
			Map<String, String> user = store.user(req.p("comment_user"));
			String gb = req.p("comment_gb");
			String error = cody == null ? "삭제된 코디입니다." : user == null ? "로그인이 필요합니다."
					: req.p("comment").trim().isEmpty() ? "내용을 입력해 주세요."
					: !gb.equals("comment") && !gb.equals("guide") ? "잘못된 요청입니다." : null;
			if (fail(out, error))
				return;
			store.insert("cody_comment", "cody_comment_idx", "cody_idx", cody.get("cody_idx"), "comment_gb", gb,
					"comment_user_idx", user.get("user_seq"), "comment", req.p("comment").trim(), "comment_image",
					req.file("comment_image"), "calc_dt", Store.now());
			String owner = cody.get("user_idx");
			if (!owner.equals(user.get("user_seq")))
				store.push(owner, user.get("user_seq"), 0, "cody_idx", cody.get("cody_idx"), "cody_name",
						cody.get("product_name"), "sender_nick", user.get("nick_name"), "receiver_nick", store.userOrBlank(owner).get("nick_name"),
						"sender_image", user.get("user_image"), "push_view_yn", "N");
			out.result(true);
		});
		b.on("commentdel", (req, out) -> {
			Map<String, String> c = store.find("cody_comment", "cody_comment_idx", req.p("cody_comment_idx"));
			if (fail(out, c == null || !c.get("cody_idx").equals(req.p("cody_idx"))
					|| !c.get("comment_user_idx").equals(req.p("comment_user")) ? "삭제할 수 없는 댓글입니다." : null))
				return;
			store.table("cody_comment").remove(c);
			out.result(true);
		});
		// Table "comment_report": one row per report; comment_div is cody_comment (Comment) or talk_comment
		// (TodayTalkComment). A user reports a comment once.
		b.on("comment_report", (req, out) -> {
			String div = req.p("comment_div");
			int reason = req.num("report_div", 0);
			String error = store.user(req.p("report_user_idx")) == null ? "로그인이 필요합니다."
					: !div.equals("cody_comment") && !div.equals("talk_comment") || reason < 1 || reason > 5 ? "잘못된 요청입니다."
					: null;
			for (Map<String, String> r : store.where("comment_report", "comment_idx", req.p("comment_idx")))
				if (error == null && r.get("comment_div").equals(div) && r.get("report_user_idx").equals(req.p("report_user_idx")))
					error = "이미 신고한 댓글입니다.";
			if (fail(out, error))
				return;
			store.insert("comment_report", "report_idx", "comment_div", div, "comment_idx", req.p("comment_idx"),
					"comment_user_idx", req.p("comment_user_idx"), "comment", req.p("comment"), "report_div",
					String.valueOf(reason), "report_user_idx", req.p("report_user_idx"), "calc_dt", Store.now());
			out.result(true);
		});
		// Table "user_comment": user_comment_idx, user_idx (the profile's owner), comment_user_idx, comment, calc_dt.
		b.on("user_comment_list", (req, out) -> {
			for (Map<String, String> c : req.range(store.where("user_comment", "user_idx", req.p("user_idx")))) {
				Map<String, String> row = author(store, c);
				row.put("user_comment_idx", c.get("user_comment_idx"));
				out.row("Rows", row);
			}
		});
		b.on("user_comment_reg", (req, out) -> {
			Map<String, String> owner = store.user(req.p("user_idx"));
			Map<String, String> user = store.user(req.p("comment_user"));
			if (fail(out, owner == null || user == null ? "없는 사용자입니다."
					: req.p("comment").trim().isEmpty() ? "내용을 입력해 주세요." : null))
				return;
			store.insert("user_comment", "user_comment_idx", "user_idx", owner.get("user_seq"), "comment_user_idx",
					user.get("user_seq"), "comment", req.p("comment").trim(), "calc_dt", Store.now());
			if (owner != user)
				store.push(owner.get("user_seq"), user.get("user_seq"), 1, "sender_nick", user.get("nick_name"),
						"receiver_nick", owner.get("nick_name"), "sender_image", user.get("user_image"), "push_view_yn", "N");
			out.result(true);
		});
		b.on("user_comment_del", (req, out) -> {
			Map<String, String> c = store.find("user_comment", "user_comment_idx", req.p("user_comment_idx"));
			if (fail(out, c == null || !c.get("user_idx").equals(req.p("user_idx"))
					|| !c.get("comment_user_idx").equals(req.p("comment_user")) ? "삭제할 수 없는 글입니다." : null))
				return;
			store.table("user_comment").remove(c);
			out.result(true);
		});
	}

	/** A comment's author and text as the lists read them. */
	private static Map<String, String> author(Store store, Map<String, String> c) {
		Map<String, String> user = store.userOrBlank(c.get("comment_user_idx"));
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("comment_user_idx", c.get("comment_user_idx"));
		row.put("comment_user_id", user.get("user_id"));
		row.put("comment_user_nm", user.get("nick_name"));
		row.put("comment_user_img", user.get("user_image"));
		row.put("comment", c.get("comment"));
		row.put("calc_dt", c.get("calc_dt"));
		return row;
	}

	/** Writes result false with the message the screens toast; true when there was an error. */
	private static boolean fail(Xml out, String error) {
		if (error != null)
			out.result(false).el("detailmsg", error);
		return error != null;
	}
}
