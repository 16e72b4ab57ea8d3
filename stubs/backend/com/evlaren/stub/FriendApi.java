/*
 * Part of the stub backend (see Backend.java): a user's posts (table "cody" of CodyApi), user
 * search, friend picks (table "friend": user_seq picked scrap_user_seq; a pick both ways is a
 * match), the friend lists and counts (cody picks: table "scrap" by user_idx), recommended users,
 * the users who recommended a post (table "recom"), and one-to-one chats (table "chat").
 */
package com.evlaren.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FriendApi {

	static void register(Backend b) {
		Store store = b.store;
		b.on("mycody_list", (req, out) -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>(store.where("cody", "user_idx", req.p("user_seq")));
			Collections.reverse(rows);
			CodyApi.list(store, rows, req, "MyCodyData", out);
		});
		b.on("scrap_user", (req, out) -> {
			String me = req.p("user_idx"), other = req.p("scrap_user_idx");
			String error = me.equals(other) ? "자기 자신은 친구로 추가할 수 없습니다."
					: store.user(me) == null || store.user(other) == null ? "없는 사용자입니다."
					: picked(store, me, other) ? "이미 친구로 추가한 사용자입니다." : null;
			out.result(error == null);
			if (error != null) {
				out.el("detailmsg", error);
				return;
			}
			store.insert("friend", "friend_idx", "user_seq", me, "scrap_user_seq", other, "regdate", Store.now());
			push(store, other, me, picked(store, other, me) ? 3 : 2);
		});
		b.on("user_search", (req, out) -> {
			String nick = req.p("NickName").trim();
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> user : store.table("user"))
				if (!nick.isEmpty() && user.get("nick_name").contains(nick))
					rows.add(user);
			people(store, req, out, rows);
		});
		b.on("friend_list", (req, out) -> people(store, req, out, friends(store, req.p("user_idx"))));
		b.on("follower_list", (req, out) -> people(store, req, out, followers(store, req.p("user_idx"))));
		b.on("match_friend_list", (req, out) -> people(store, req, out, matches(store, req.p("user_idx"))));
		b.on("frienddel", (req, out) -> {
			String me = req.decrypted("user_idx"), other = req.decrypted("scrap_user_idx");
			boolean ok = store.table("friend").removeIf(f -> f.get("user_seq").equals(me) && f.get("scrap_user_seq").equals(other));
			out.result(ok);
			if (!ok)
				out.el("detailmsg", "친구 목록에 없는 사용자입니다.");
		});
		b.on("scrap_count", (req, out) -> {
			String me = req.p("user_idx");
			out.result(true).el("cody_pick_cnt", store.where("scrap", "user_idx", me).size())
					.el("friends_pick_cnt", friends(store, me).size()).el("follower_cnt", followers(store, me).size())
					.el("match_friends_cnt", matches(store, me).size());
		});
		b.on("chat_main_friends", (req, out) -> {
			String me = req.p("user_idx");
			List<Map<String, String>> rows = friends(store, me);
			if (req.p("order_type").equals("2"))
				Collections.reverse(rows);
			else
				rows.sort(Comparator.comparing(u -> u.get("nick_name")));
			out.result(true).el("all_cnt", rows.size());
			for (Map<String, String> user : req.range(rows)) {
				Map<String, String> row = person(store, user, me);
				row.put("chat_yn", picked(store, user.get("user_seq"), me) ? "Y" : "N");
				out.row("Rows", row);
			}
		});
		b.on("chat_main_list", (req, out) -> {
			String me = req.p("user_idx");
			Map<String, Map<String, String>> last = new LinkedHashMap<String, Map<String, String>>();
			List<Map<String, String>> chats = new ArrayList<Map<String, String>>(store.table("chat"));
			Collections.reverse(chats);
			for (Map<String, String> chat : chats)
				if (me.equals(chat.get("sender_idx")) || me.equals(chat.get("receiver_idx")))
					last.putIfAbsent(me.equals(chat.get("sender_idx")) ? chat.get("receiver_idx") : chat.get("sender_idx"), chat);
			List<String> mates = new ArrayList<String>(last.keySet());
			out.result(true).el("all_cnt", mates.size());
			for (String mate : req.range(mates)) {
				Map<String, String> row = person(store, store.user(mate), me);
				Map<String, String> chat = last.get(mate);
				row.put("chat_date", chat.get("regdate"));
				row.put("chat_content", chat.get("content"));
				row.put("chat_push_yn", unread(store, mate, me) > 0 ? "Y" : "N");
				row.put("chat_yn", picked(store, me, mate) && picked(store, mate, me) ? "Y" : "N");
				out.row("Rows", row);
			}
		});
		b.on("chat_main_recommands", (req, out) -> people(store, req, out, recommends(store, req.p("user_idx"))));
		b.on("chat_cnt", (req, out) -> {
			String me = req.p("user_idx");
			int pushNew = 0;
			for (Map<String, String> push : store.where("push_msg", "receiver_idx", me))
				if (!"Y".equals(push.get("push_view_yn")))
					pushNew++;
			out.result(true).el("match_friends_cnt", matches(store, me).size()).el("push_new", pushNew)
					.el("chat_cnt", unread(store, null, me)).el("follower_cnt", recommends(store, me).size());
		});
		b.on("cool_friends", (req, out) -> {
			out.result(true);
			for (Map<String, String> recom : store.where("recom", "cody_idx", req.p("cody_idx"))) {
				Map<String, String> user = store.user(recom.get("user_idx"));
				if (user != null)
					out.row("Rows", person(store, user, ""));
			}
		});
		b.on("chat_list", (req, out) -> {
			String me = req.p("user_idx"), mate = req.p("mate_idx");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> chat : store.table("chat"))
				if (me.equals(chat.get("sender_idx")) && mate.equals(chat.get("receiver_idx"))
						|| mate.equals(chat.get("sender_idx")) && me.equals(chat.get("receiver_idx")))
					rows.add(chat);
			out.result(true).el("all_cnt", rows.size());
			for (Map<String, String> chat : req.range(rows)) {
				if (chat.get("receiver_idx").equals(req.p("viewer_idx")))
					chat.put("read_yn", "Y");
				Map<String, String> sender = store.user(chat.get("sender_idx"));
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (String k : new String[] { "chat_idx", "sender_idx", "receiver_idx", "content" })
					row.put(k, chat.get(k));
				row.put("calc_dt", chat.get("regdate"));
				row.put("sender_user_id", sender.get("user_id"));
				row.put("sender_nick", sender.get("nick_name"));
				row.put("sender_user_img", sender.get("user_image"));
				out.row("Rows", row);
			}
		});
		b.on("chat_save", (req, out) -> {
			String me = req.p("sender_idx"), mate = req.p("receiver_idx"), content = req.p("content").trim();
			String error = content.isEmpty() ? "내용을 입력해 주세요."
					: !picked(store, me, mate) || !picked(store, mate, me) ? "대화할 수 없는 상대입니다. 서로 친구가 되어야 대화할 수 있습니다." : null;
			out.result(error == null);
			if (error != null) {
				out.el("detailmsg", error);
				return;
			}
			store.insert("chat", "chat_idx", "sender_idx", me, "receiver_idx", mate, "content", content, "regdate", Store.now(),
					"read_yn", "N");
			push(store, mate, me, 5);
		});
		b.on("chat_del", (req, out) -> {
			boolean ok = store.table("chat").removeIf(c -> c.get("chat_idx").equals(req.p("chat_idx"))
					&& c.get("sender_idx").equals(req.p("sender_idx")) && c.get("receiver_idx").equals(req.p("receiver_idx")));
			out.result(ok);
			if (!ok)
				out.el("detailmsg", "삭제할 수 없는 메시지입니다.");
		});
	}


	/** A page of users as the friend lists show them. */
	private static void people(Store store, Req req, Xml out, List<Map<String, String>> users) {
		out.result(true).el("all_cnt", users.size());
		for (Map<String, String> user : req.range(users))
			out.row("Rows", person(store, user, req.p("user_idx")));
	}

	static boolean picked(Store store, String userSeq, String otherSeq) {
		for (Map<String, String> f : store.where("friend", "user_seq", userSeq))
			if (f.get("scrap_user_seq").equals(otherSeq))
				return true;
		return false;
	}

	/** Users whom userSeq picked, in the order of the picks. */
	private static List<Map<String, String>> friends(Store store, String userSeq) {
		List<Map<String, String>> users = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : store.where("friend", "user_seq", userSeq))
			users.add(store.user(f.get("scrap_user_seq")));
		return users;
	}

	/** Users who picked userSeq. */
	private static List<Map<String, String>> followers(Store store, String userSeq) {
		List<Map<String, String>> users = new ArrayList<Map<String, String>>();
		for (Map<String, String> f : store.where("friend", "scrap_user_seq", userSeq))
			users.add(store.user(f.get("user_seq")));
		return users;
	}

	private static List<Map<String, String>> matches(Store store, String userSeq) {
		List<Map<String, String>> users = friends(store, userSeq);
		users.removeIf(u -> !picked(store, u.get("user_seq"), userSeq));
		return users;
	}

	/** Followers not picked back: recommended to pick. */
	private static List<Map<String, String>> recommends(Store store, String userSeq) {
		List<Map<String, String>> users = followers(store, userSeq);
		users.removeIf(u -> picked(store, userSeq, u.get("user_seq")));
		return users;
	}

	/** Unread chat messages to userSeq (from mateSeq, or from anyone when null). */
	private static int unread(Store store, String mateSeq, String userSeq) {
		int n = 0;
		for (Map<String, String> chat : store.where("chat", "receiver_idx", userSeq))
			if ("N".equals(chat.get("read_yn")) && (mateSeq == null || mateSeq.equals(chat.get("sender_idx"))))
				n++;
		return n;
	}

	/** A user as the friend lists show one; push_yn marks an unread pick message from them to viewerSeq. */
	private static Map<String, String> person(Store store, Map<String, String> user, String viewerSeq) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		Map<String, String> area = store.find("area", "Area_idx", user.get("area"));
		String newPick = "N";
		for (Map<String, String> push : store.where("push_msg", "sender_idx", user.get("user_seq")))
			if (push.get("receiver_idx").equals(viewerSeq) && !"Y".equals(push.get("push_view_yn"))
					&& (push.get("msg_type").equals("2") || push.get("msg_type").equals("3")))
				newPick = "Y";
		row.put("user_idx", user.get("user_seq"));
		row.put("scrap_user_idx", user.get("user_seq"));
		row.put("user_id", user.get("user_id"));
		row.put("nick_name", user.get("nick_name"));
		row.put("gender", user.get("gender"));
		row.put("age", user.get("age"));
		row.put("area_name", area == null ? "" : area.get("Area_name"));
		row.put("self_intro", user.get("self_introduce"));
		row.put("user_image_thum1", user.get("user_image"));
		row.put("user_image_thum2", user.get("user_image"));
		row.put("push_yn", newPick);
		return row;
	}

	private static void push(Store store, String toSeq, String fromSeq, int type) {
		Map<String, String> from = store.user(fromSeq), to = store.user(toSeq);
		store.push(toSeq, fromSeq, type, "sender_nick", from.get("nick_name"), "receiver_nick", to.get("nick_name"),
				"sender_image", from.get("user_image"), "push_view_yn", "N");
	}
}
