/* Part of the stub backend (see Backend.java): one request's form fields and uploaded files. */
package com.evlaren.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kisa.SEED;

public class Req {
	final Backend backend;
	public final Map<String, String> params = new HashMap<String, String>();
	/** Uploaded files by field name: the URL each is served back under. */
	public final Map<String, String> files = new HashMap<String, String>();

	Req(Backend backend, String contentType, byte[] body, String query) throws Exception {
		this.backend = backend;
		if (query != null)
			form(query);
		if (contentType != null && contentType.startsWith("multipart/form-data"))
			multipart(contentType.replaceAll(".*boundary=([^;]+).*", "$1"), body);
		else
			form(new String(body, StandardCharsets.ISO_8859_1));
	}

	private void form(String s) throws Exception {
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(Backend.decode(pair.substring(0, eq)), Backend.decode(pair.substring(eq + 1)));
		}
	}

	private void multipart(String boundary, byte[] body) throws Exception {
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2;
			int next = indexOf(body, sep, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name");
			if (head.contains("filename=")) {
				if (value.length > 0) {
					String stored = System.nanoTime() + ".jpg";
					Files.write(new File(backend.uploads, stored).toPath(), value);
					files.put(name, backend.base + "files/" + stored);
				}
			} else {
				params.put(name, new String(value, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"") + key.length() + 3;
		return head.substring(i, head.indexOf('"', i));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** The field's value, "" when it was not sent. */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public int num(String name, int fallback) {
		return toInt(p(name), fallback);
	}

	/** The number that s holds, fallback when it holds none. */
	static int toInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** The rows from..to (1-based, inclusive) that the request asks for; all of them when it names none. */
	public <T> List<T> range(List<T> rows) {
		int from = Math.min(Math.max(num("from", 1), 1) - 1, rows.size());
		return rows.subList(from, Math.max(from, Math.min(num("to", rows.size()), rows.size())));
	}

	/** The URL of the uploaded file, "" when none came. */
	public String file(String name) {
		String v = files.get(name);
		return v == null ? "" : v;
	}

	/** Decrypts a field that the app sent through Util.SeedEncrypt. */
	public String decrypted(String name) {
		byte[] enc = java.util.Base64.getDecoder().decode(p(name));
		byte[] out = new byte[enc.length];
		SEED seed = new SEED();
		seed.init(2, com.evlaren.http.HttpConst.User_Key.getBytes(), com.evlaren.http.HttpConst.IV_Vector_Key.getBytes());
		int n = seed.process(enc, enc.length, out, 0);
		n += seed.close(out, n);
		return new String(out, 0, n, StandardCharsets.UTF_8);
	}
}
