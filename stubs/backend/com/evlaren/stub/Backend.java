/*
 * Stand-in for the app's backend server, which cannot be had: a JDK HttpServer on loopback with an
 * in-memory store (Store). It answers each path that the app's R.string.url_* names (the resource
 * name without "url_") with XML holding the element names the screens read, computed from what it
 * stores. Uploaded files are kept and served back under /files/. Seed data: seed.txt beside it.
 * Start alone: see README.md.
 */
package com.evlaren.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class Backend {
	public static final int PORT = 18765;

	/** One answer: reads the request, writes elements into the XML answer. */
	public interface Api {
		void answer(Req req, Xml out) throws Exception;
	}

	public final Store store = new Store();
	public final String base;
	final File uploads;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final HttpServer server;

	public Backend(int port) throws Exception {
		base = "http://localhost:" + port + "/";
		uploads = Files.createTempDirectory("evlaren-uploads").toFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		CommonApi.register(this);
		AccountApi.register(this);
		CodyApi.register(this);
		CommentApi.register(this);
		FriendApi.register(this);
		TalkApi.register(this);
		PushApi.register(this);
		reset();
	}

	public void on(String path, Api api) {
		apis.put(path, api);
	}

	public Backend start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** Forgets all that was stored and loads the seed data again. */
	public void reset() {
		store.clear();
		store.load(Backend.class.getResourceAsStream("seed.txt"), base);
		try {
			Files.writeString(new File(uploads, "notice.html").toPath(), "<html><body>"
					+ store.find("notice", "kind", "bottom").get("content") + "</body></html>");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			byte[] body;
			String type = "text/xml; charset=UTF-8";
			int status = 200;
			if (path.startsWith("files/")) {
				File f = new File(uploads, path.substring(6));
				body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
				status = f.isFile() ? 200 : 404;
				type = path.endsWith(".html") ? "text/html; charset=UTF-8" : "image/jpeg";
			} else if (apis.containsKey(path)) {
				Req req = new Req(this, ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()),
						ex.getRequestURI().getRawQuery());
				Xml out = new Xml();
				synchronized (store) {
					apis.get(path).answer(req, out);
				}
				body = out.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				body = new byte[0];
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static String decode(String s) throws Exception {
		return URLDecoder.decode(s, "UTF-8");
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new Backend(port).start();
		System.out.println("Stub backend listening on http://localhost:" + port + "/");
	}
}
