/*
 * Part of the stub backend (see Backend.java): in-memory tables of rows, each row a field map.
 * Table "user": user_seq, user_id, passwords, nick_name, gender (m/w), age, area (an Area_idx),
 * self_introduce, user_image (URL), company_yn, device_push_id, email.
 */
package com.evlaren.stub;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	private int seq;

	public List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<Map<String, String>>());
	}

	/** Adds a row of key/value pairs; idKey (when not null) gets a new number first. */
	public Map<String, String> insert(String table, String idKey, String... kv) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		if (idKey != null)
			row.put(idKey, String.valueOf(++seq));
		for (int i = 0; i + 1 < kv.length; i += 2)
			row.put(kv[i], kv[i + 1]);
		table(table).add(row);
		return row;
	}

	public Map<String, String> find(String table, String key, String value) {
		for (Map<String, String> row : table(table))
			if (value.equals(row.get(key)))
				return row;
		return null;
	}

	public List<Map<String, String>> where(String table, String key, String value) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(table))
			if (value.equals(row.get(key)))
				rows.add(row);
		return rows;
	}

	public boolean remove(String table, String key, String value) {
		return table(table).removeIf(row -> value.equals(row.get(key)));
	}

	public Map<String, String> user(String userSeq) {
		return find("user", "user_seq", userSeq);
	}

	/** The user, or one whose user_id, nick_name and user_image are empty when there is none. */
	public Map<String, String> userOrBlank(String userSeq) {
		Map<String, String> user = user(userSeq);
		if (user != null)
			return user;
		Map<String, String> none = new LinkedHashMap<String, String>();
		for (String k : new String[] { "user_id", "nick_name", "user_image" })
			none.put(k, "");
		return none;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Leaves a push message for a user, as the push message list reads it. msgType as PushBCReceiver
	 * numbers them: 0 reply on a post, 1 guestbook comment, 2 friend pick, 3 match, 4 talk, 5 chat.
	 */
	public Map<String, String> push(String toUserSeq, String fromUserSeq, int msgType, String... kv) {
		Map<String, String> row = insert("push_msg", "push_idx", kv);
		row.put("receiver_idx", toUserSeq);
		row.put("sender_idx", fromUserSeq);
		row.put("msg_type", String.valueOf(msgType));
		row.put("calc_dt", now());
		return row;
	}

	void clear() {
		tables.clear();
		seq = 0;
	}

	/** Seed lines: table|key=value|key=value; "{base}" stands for the server's base URL. */
	void load(InputStream in, String base) {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				if (line.isBlank() || line.startsWith("#"))
					continue;
				String[] parts = line.replace("{base}", base).split("\\|");
				Map<String, String> row = insert(parts[0], null);
				for (int i = 1; i < parts.length; i++)
					row.put(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
