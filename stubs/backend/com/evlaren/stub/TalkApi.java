/* Part of the stub backend (see Backend.java): the day's topic, talks by day and their comments. */
package com.evlaren.stub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class TalkApi {
	static void register(Backend b) {
		Store store = b.store;
		b.on("todaytalk_title", (req, out) -> {
			LocalDate day;
			try {
				day = LocalDate.parse(req.p("regdate"));
			} catch (Exception e) {
				out.result(false).el("DetailMsg1", "날짜가 올바르지 않습니다.");
				return;
			}
			// The seed's topics in turn by the day's number; later days have none yet.
			List<Map<String, String>> topics = store.table("topic");
			out.result(true).el("title", day.isAfter(LocalDate.now()) ? ""
					: topics.get(Math.floorMod(day.toEpochDay(), topics.size())).get("title"));
		});
		b.on("todaytalk_list", (req, out) -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> talk : store.where("talk", "regdate", req.p("regdate"))) {
				Map<String, String> user = store.userOrBlank(talk.get("user_idx"));
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("talk_idx", talk.get("talk_idx"));
				row.put("user_idx", talk.get("user_idx"));
				row.put("user_id", user.get("user_id"));
				row.put("nick_name", user.get("nick_name"));
				row.put("title_img", user.get("user_image"));
				row.put("content", talk.get("content"));
				row.put("calc_dt", talk.get("calc_dt"));
				row.put("comment_cnt", String.valueOf(store.where("talk_comment", "talk_idx", talk.get("talk_idx")).size()));
				row.put("talk_image", talk.get("talk_image"));
				row.put("talk_image_full", talk.get("talk_image"));
				rows.add(row);
			}
			out.result(true);
			for (Map<String, String> row : req.range(rows))
				out.row("Rows", row);
		});
		b.on("todaytalk_save", (req, out) -> {
			if (store.user(req.p("user_idx")) == null || req.p("content").trim().isEmpty()) {
				out.result(false).el("detailmsg", "글을 등록하지 못하였습니다.");
				return;
			}
			String day = req.p("regdate").isEmpty() ? Store.now().substring(0, 10) : req.p("regdate");
			store.insert("talk", "talk_idx", "user_idx", req.p("user_idx"), "regdate", day, "content", req.p("content"),
					"talk_image", req.file("talk_image"), "calc_dt", Store.now());
			out.result(true);
		});
		b.on("todaytalk_del", (req, out) -> {
			Map<String, String> talk = store.find("talk", "talk_idx", req.p("talk_idx"));
			if (talk == null || !talk.get("user_idx").equals(req.p("user_idx"))) {
				out.result(false).el("detailmsg", "본인이 쓴 글만 삭제할 수 있습니다.");
				return;
			}
			store.remove("talk", "talk_idx", talk.get("talk_idx"));
			store.remove("talk_comment", "talk_idx", talk.get("talk_idx"));
			out.result(true);
		});
		b.on("todaytalkcomment_list", (req, out) -> {
			Map<String, String> talk = store.find("talk", "talk_idx", req.p("talk_idx"));
			if (talk == null) {
				out.result(false).el("detailmsg", "삭제된 글입니다.");
				return;
			}
			// The talk itself comes first, as comment "0" of its writer (the screen has no header).
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			rows.add(commentRow(store, talk, "0", talk.get("user_idx"), talk.get("content"), talk.get("calc_dt"), talk.get("talk_image")));
			for (Map<String, String> c : store.where("talk_comment", "talk_idx", talk.get("talk_idx")))
				rows.add(commentRow(store, talk, c.get("talk_comment_idx"), c.get("user_idx"), c.get("content"), c.get("calc_dt"), ""));
			out.result(true);
			for (Map<String, String> row : req.range(rows))
				out.row("Rows", row);
		});
		b.on("todaytalkcomment_save", (req, out) -> {
			Map<String, String> talk = store.find("talk", "talk_idx", req.p("talk_idx"));
			Map<String, String> writer = store.user(req.p("user_idx"));
			if (talk == null || writer == null || req.p("content").trim().isEmpty()) {
				out.result(false).el("detailmsg", talk == null ? "삭제된 글입니다." : "댓글을 등록하지 못하였습니다.");
				return;
			}
			store.insert("talk_comment", "talk_comment_idx", "talk_idx", talk.get("talk_idx"), "user_idx", req.p("user_idx"),
					"content", req.p("content"), "calc_dt", Store.now());
			Map<String, String> owner = store.user(talk.get("user_idx"));
			if (owner != null && !owner.get("user_seq").equals(req.p("user_idx")))
				store.push(owner.get("user_seq"), req.p("user_idx"), 4, "sender_nick", writer.get("nick_name"), "receiver_nick",
						owner.get("nick_name"), "sender_image", writer.get("user_image"), "push_view_yn", "N", "title",
						talk.get("talk_idx"), "talk_regdate", talk.get("regdate"));
			out.result(true);
		});
		b.on("todaytalkcomment_del", (req, out) -> {
			Map<String, String> c = store.find("talk_comment", "talk_comment_idx", req.p("talk_comment_idx"));
			if (c == null || !c.get("user_idx").equals(req.p("user_idx"))) {
				out.result(false).el("detailmsg", "본인이 쓴 댓글만 삭제할 수 있습니다.");
				return;
			}
			store.remove("talk_comment", "talk_comment_idx", c.get("talk_comment_idx"));
			out.result(true);
		});
	}

	/** A comment list row; user_idx is the talk's writer, whose rows the screen puts on the right. */
	private static Map<String, String> commentRow(Store store, Map<String, String> talk, String idx, String userIdx, String content,
			String calcDt, String image) {
		Map<String, String> user = store.userOrBlank(userIdx);
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("talk_comment_idx", idx);
		row.put("talk_idx", talk.get("talk_idx"));
		row.put("user_idx", talk.get("user_idx"));
		row.put("comment_user_idx", userIdx);
		row.put("comment_user_id", user.get("user_id"));
		row.put("comment_user_nm", user.get("nick_name"));
		row.put("comment_user_img", user.get("user_image"));
		row.put("comment_content", content);
		row.put("calc_dt", calcDt);
		row.put("talk_image", image);
		row.put("talk_image_full", image);
		return row;
	}

}
