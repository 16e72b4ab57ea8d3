/* Part of the stub backend (see Backend.java): outfit posts, their lists and searches, picks and recommendations. */
package com.evlaren.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table "cody": cody_idx, user_idx, cody_style_idx, concept, area_idx, cody_age,
 * product_name, saler, price, currency, cody_image1..4 (URLs, "" when empty; cody_image5 is the
 * cropped copy of image 1, the thumbnail), view_cnt, regdate. Table "scrap": scrap_idx, user_idx,
 * cody_idx, regdate (picks). Table "recom": user_idx, cody_idx. Comment counts come from table
 * "cody_comment" (cody_idx, comment_gb comment/guide), push counts from "push_msg" rows with a cody_idx.
 */
class CodyApi {
	static final int SLOTS = 5;

	static void register(Backend b) {
		Store store = b.store;
		b.on("cody_regit", (req, out) -> {
			boolean ok = store.user(req.p("user_seq")) != null && !req.file("cody_image1").isEmpty();
			out.result(ok);
			if (!ok) {
				out.el("DetailMsg1", "사진과 로그인 정보가 필요합니다.");
				return;
			}
			Map<String, String> cody = store.insert("cody", "cody_idx", "user_idx", req.p("user_seq"), "view_cnt", "0",
					"regdate", Store.now());
			fill(cody, req);
			for (int i = 1; i <= SLOTS; i++)
				cody.put("cody_image" + i, req.file("cody_image" + i));
		});
		b.on("cody_modify", (req, out) -> {
			Map<String, String> cody = store.find("cody", "cody_idx", req.decrypted("cody_idx"));
			boolean ok = cody != null && cody.get("user_idx").equals(req.decrypted("user_seq"));
			out.result(ok);
			if (!ok) {
				out.el("DetailMsg1", "수정할 수 없는 코디입니다.");
				return;
			}
			fill(cody, req);
			for (int i = 1; i <= SLOTS; i++) {
				if (!req.file("cody_image" + i).isEmpty())
					cody.put("cody_image" + i, req.file("cody_image" + i));
				else if (req.p("pic" + i + "_sts").equals("true"))
					cody.put("cody_image" + i, "");
			}
		});
		b.on("codyview", (req, out) -> {
			Map<String, String> cody = store.find("cody", "cody_idx", req.p("cody_idx"));
			out.result(cody != null);
			if (cody == null)
				return;
			cody.put("view_cnt", String.valueOf(Integer.parseInt(cody.get("view_cnt")) + 1));
			Map<String, String> user = store.userOrBlank(cody.get("user_idx"));
			for (String k : new String[] { "cody_idx", "user_idx", "cody_style_idx", "concept", "area_idx", "cody_age",
					"product_name", "saler", "price", "currency", "view_cnt" })
				out.el(k, cody.get(k));
			for (int i = 1; i <= 4; i++) {
				String url = cody.get("cody_image" + i);
				out.el("cody_image" + i + "_file", url).el("cody_image" + i + "_full", url)
						.el("cody_image" + i + (i == 1 ? "_thum" : "_thum1"), url);
			}
			Map<String, String> area = store.find("area", "Area_idx", cody.get("area_idx"));
			out.el("area_name", area == null ? "" : area.get("Area_name")).el("user_id", user.get("user_id"))
					.el("nick_name", user.get("nick_name")).el("userthum", user.get("user_image"))
					.el("recommand_cnt", store.where("recom", "cody_idx", cody.get("cody_idx")).size())
					.el("talk_cnt", comments(store, cody.get("cody_idx"), "comment"))
					.el("guide_cnt", comments(store, cody.get("cody_idx"), "guide"))
					.el("push_cnt", store.where("push_msg", "cody_idx", cody.get("cody_idx")).size());
		});
		// type 1 newest first, 2 the top (most recommended, then picked, then viewed), 4 today's posts.
		b.on("codylist", (req, out) -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>(store.table("cody"));
			if (req.p("type").equals("4"))
				rows.removeIf(c -> !c.get("regdate").startsWith(Store.now().substring(0, 10)));
			sort(store, rows, req.p("type").equals("2") ? "2" : "1");
			list(store, rows, req, "CodyRows", out);
		});
		b.on("codylist_search", (req, out) -> {
			String word = req.p("search").trim();
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : store.table("cody"))
				if (c.get("product_name").contains(word) || c.get("concept").contains(word)
						|| store.userOrBlank(c.get("user_idx")).get("nick_name").contains(word))
					rows.add(c);
			sort(store, rows, "1");
			list(store, rows, req, "CodyRows", out);
		});
		// type: sort 1 newest, 2 most recommended, 3 most viewed; "dender" is the style's gender.
		b.on("codylist_deailsearch", (req, out) -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : store.table("cody")) {
				Map<String, String> style = store.find("style", "Style_idx", c.get("cody_style_idx"));
				int age = Req.toInt(c.get("cody_age"), -1);
				long price = Req.toInt(c.get("price"), -1);
				if ((req.p("dender").isEmpty() || style != null && style.get("gender").equals(req.p("dender")))
						&& (req.p("cody_style_idx").isEmpty() || req.p("cody_style_idx").equals(c.get("cody_style_idx")))
						&& (req.p("area_idx").isEmpty() || req.p("area_idx").equals(c.get("area_idx")))
						&& (req.p("cody_age_from").isEmpty() || age >= req.num("cody_age_from", 0))
						&& (req.p("cody_age_to").isEmpty() || age >= 0 && age <= req.num("cody_age_to", 0))
						&& (req.p("price_from").isEmpty() || price >= req.num("price_from", 0))
						&& (req.p("price_to").isEmpty() || price >= 0 && price <= req.num("price_to", 0))
						&& (req.p("currency").isEmpty() || price < 0 || req.p("currency").equals(c.get("currency"))))
					rows.add(c);
			}
			sort(store, rows, req.p("type"));
			list(store, rows, req, "CodyRows", out);
		});
		b.on("codydel", (req, out) -> {
			String idx = req.decrypted("cody_idx");
			Map<String, String> cody = store.find("cody", "cody_idx", idx);
			boolean ok = cody != null && cody.get("user_idx").equals(req.decrypted("user_seq"));
			out.result(ok);
			if (!ok) {
				out.el("detailmsg", "삭제할 수 없는 코디입니다.");
				return;
			}
			store.remove("cody", "cody_idx", idx);
			store.remove("scrap", "cody_idx", idx);
			store.remove("recom", "cody_idx", idx);
		});
		b.on("recom", (req, out) -> {
			String idx = req.p("cody_idx");
			boolean ok = store.find("cody", "cody_idx", idx) != null && store.user(req.p("user_idx")) != null
					&& mine(store, "recom", req.p("user_idx"), idx) == null;
			if (ok)
				store.insert("recom", null, "user_idx", req.p("user_idx"), "cody_idx", idx);
			out.result(ok).el("detailmsg", ok ? "멋져요를 눌렀습니다." : "이미 멋져요를 누른 코디입니다.")
					.el("ret_cnt", store.where("recom", "cody_idx", idx).size());
		});
		b.on("scrap_insert", (req, out) -> {
			String idx = req.p("scrap_cody_idx");
			boolean ok = store.find("cody", "cody_idx", idx) != null && store.user(req.p("user_idx")) != null
					&& mine(store, "scrap", req.p("user_idx"), idx) == null;
			if (ok)
				store.insert("scrap", "scrap_idx", "user_idx", req.p("user_idx"), "cody_idx", idx, "regdate", Store.now());
			out.result(ok).el("detailmsg", ok ? "코디를 찜하였습니다." : "이미 찜한 코디입니다.");
		});
		b.on("scrap_list", (req, out) -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			List<Map<String, String>> picks = store.where("scrap", "user_idx", req.p("user_idx"));
			for (int i = picks.size() - 1; i >= 0; i--)
				rows.add(store.find("cody", "cody_idx", picks.get(i).get("cody_idx")));
			list(store, rows, req, "Rows", out);
		});
		b.on("scrapdel", (req, out) -> {
			Map<String, String> pick = mine(store, "scrap", req.decrypted("user_idx"), req.decrypted("scrap_cody_idx"));
			out.result(pick != null);
			if (pick == null)
				out.el("detailmsg", "찜한 코디가 아닙니다.");
			else
				store.remove("scrap", "scrap_idx", pick.get("scrap_idx"));
		});
	}

	/** The form fields that posting and modifying send. */
	private static void fill(Map<String, String> cody, Req req) {
		for (String k : new String[] { "cody_style_idx", "concept", "area_idx", "cody_age", "product_name", "saler",
				"price", "currency" })
			cody.put(k, req.p(k));
	}

	private static Map<String, String> mine(Store store, String table, String userIdx, String codyIdx) {
		for (Map<String, String> row : store.where(table, "cody_idx", codyIdx))
			if (row.get("user_idx").equals(userIdx))
				return row;
		return null;
	}

	private static int comments(Store store, String codyIdx, String kind) {
		int n = 0;
		for (Map<String, String> c : store.where("cody_comment", "cody_idx", codyIdx))
			if (kind.equals(c.get("comment_gb")))
				n++;
		return n;
	}

	/** Sort 1 newest first, 2 most recommended (then picked, viewed), 3 most viewed; ties newest first. */
	private static void sort(Store store, List<Map<String, String>> rows, String type) {
		Comparator<Map<String, String>> newest = Comparator.comparing(c -> -Integer.parseInt(c.get("cody_idx")));
		Comparator<Map<String, String>> by = newest;
		if (type.equals("2"))
			by = Comparator.<Map<String, String>>comparingInt(c -> -store.where("recom", "cody_idx", c.get("cody_idx")).size())
					.thenComparingInt(c -> -store.where("scrap", "cody_idx", c.get("cody_idx")).size())
					.thenComparingInt(c -> -Integer.parseInt(c.get("view_cnt"))).thenComparing(newest);
		else if (type.equals("3"))
			by = Comparator.<Map<String, String>>comparingInt(c -> -Integer.parseInt(c.get("view_cnt"))).thenComparing(newest);
		rows.sort(by);
	}

	/** The rows from..to (1-based, inclusive) of a list, with all_cnt, each as the list screens read it. */
	static void list(Store store, List<Map<String, String>> rows, Req req, String tag, Xml out) {
		out.result(true).el("all_cnt", rows.size());
		for (Map<String, String> c : req.range(rows)) {
			Map<String, String> user = store.userOrBlank(c.get("user_idx"));
			Map<String, String> style = store.find("style", "Style_idx", c.get("cody_style_idx"));
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("cody_idx", c.get("cody_idx"));
			row.put(tag.equals("Rows") ? "cody_user_idx" : "user_idx", c.get("user_idx"));
			row.put("cody_image_thum", c.get("cody_image5").isEmpty() ? c.get("cody_image1") : c.get("cody_image5"));
			row.put("calc_dt", c.get("regdate"));
			row.put("nick_name", user.get("nick_name"));
			row.put("product_name", c.get("product_name"));
			row.put("comment_cnt", String.valueOf(store.where("cody_comment", "cody_idx", c.get("cody_idx")).size()));
			row.put("concept", c.get("concept"));
			row.put("view_cnt", c.get("view_cnt"));
			row.put("cody_scrap_cnt", String.valueOf(store.where("scrap", "cody_idx", c.get("cody_idx")).size()));
			row.put("recommand_cnt", String.valueOf(store.where("recom", "cody_idx", c.get("cody_idx")).size()));
			row.put("cody_sytle_rgb", style == null ? "" : style.get("rgb"));
			row.put("cody_sytle_name", style == null ? "" : style.get("Style_name"));
			out.row(tag, row);
		}
	}
}
