/*
 * Stand-in for the shop server the app talks to (the real server can't be had).
 * Own code written from the app's callers in net/ and the entities they parse: a small HTTP server
 * (JDK com.sun.net.httpserver) that answers the app's POSTs with the JSON envelope
 * {"err_code": int, "err_msg": string, "data": {...}} from its own state (State, seeded from
 * seed.txt), and serves the web pages, images and update package the app loads by URL.
 *
 * Run: java -cp <classes> shopserver.ShopServer   (127.0.0.1:80; -Dshop.host / -Dshop.port override)
 * Tests: ShopServer.start() once, ShopServer.reset() before each test, ShopServer.state() to look in.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ShopServer {

	/** Host used in the URLs the server hands out (images, pages, uploads, the update package). */
	public static final String BASE = "http://www.shop.example";
	public static final String NOTIFY_URL = "http://www.shop-api.example/index.php/rest/cantin/pay/notify";

	private static final String SHARED_KEY = "shopserver.ShopServer.server";

	private static HttpServer server;
	private static State state;
	private static final Map<String, byte[]> images = new HashMap<String, byte[]>();

	private ShopServer() {
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("shop server stand-in listening on " + server.getAddress());
		Thread.currentThread().join();
	}

	/** Starts the server once per JVM (later calls do nothing); its threads are daemon threads. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		if (state == null) {
			state = State.load();
		}
		// A test runner may load this class again in another class loader (a Robolectric sandbox):
		// that copy takes over the listening server, so the server answers from its state.
		Object running = System.getProperties().get(SHARED_KEY);
		if (running instanceof HttpServer) {
			server = (HttpServer) running;
			server.removeContext("/");
			server.createContext("/", ShopServer::handle);
			return;
		}
		String host = System.getProperty("shop.host", "127.0.0.1");
		int port = Integer.parseInt(System.getProperty("shop.port", "80"));
		try {
			server = HttpServer.create(new InetSocketAddress(host, port), 64);
		} catch (IOException e) {
			throw new IllegalStateException("shop server stand-in cannot listen on " + host + ":" + port, e);
		}
		server.createContext("/", ShopServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "shop-server");
			t.setDaemon(true);
			return t;
		}));
		// the dispatcher thread takes its daemon flag from the thread that starts the server
		Thread starter = new Thread(server::start, "shop-server-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		System.getProperties().put(SHARED_KEY, server);
	}

	/** Reloads the state from the seed file (sessions, carts, orders... all back to the seed). */
	public static synchronized void reset() {
		state = State.load();
	}

	public static synchronized State state() {
		if (state == null) {
			state = State.load();
		}
		return state;
	}

	/** One request as the handlers see it. */
	public static final class Req {
		public String path, host = "", sessionId = "";
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, Multipart.FilePart> files = new LinkedHashMap<String, Multipart.FilePart>();
		public State.User user;

		public String str(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		/** A value the client URL-encoded before the form encoding: decoded once more. */
		public String str2(String key) {
			return Multipart.decode(str(key)).trim();
		}

		public int num(String key, int def) {
			try {
				return Integer.parseInt(str(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** An answer other than success: err_code and err_msg for the app's onError. */
	public static final class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public final int code;

		public ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			Req req = new Req();
			req.path = ex.getRequestURI().getRawPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			req.host = host == null ? "" : host;
			Multipart.parseForm(ex.getRequestURI().getRawQuery(), req.params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			String boundary = Multipart.boundary(contentType);
			if (boundary != null) {
				Multipart.parse(body, boundary, req.params, req.files);
			} else if (body.length > 0) {
				Multipart.parseForm(new String(body, StandardCharsets.UTF_8), req.params);
			}
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) {
				for (String c : cookie.split(";")) {
					String p = c.trim();
					if (p.startsWith("PHPSESSID=")) {
						req.sessionId = p.substring("PHPSESSID=".length()).trim();
					}
				}
			}
			String path = req.path;
			if (path.startsWith("/index.php/rest/")) {
				String json;
				synchronized (ShopServer.class) {
					json = Api.answer(state(), req);
				}
				send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/index.php/common/app/")) {
				String html;
				synchronized (ShopServer.class) {
					html = Pages.page(state(), req);
				}
				if (html == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("/uploads/")) {
				State.Upload up;
				synchronized (ShopServer.class) {
					up = state().uploads.get(path);
				}
				if (up == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, up.contentType, up.data);
				}
			} else if (path.startsWith("/download/") && path.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", updatePackage(path));
			} else if (path.endsWith(".png") || path.endsWith(".jpg")) {
				send(ex, 200, "image/png", image(path));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
	}

	/** A small solid-colour PNG; the colour follows the path, so different pictures look different. */
	static synchronized byte[] image(String path) {
		byte[] png = images.get(path);
		if (png == null) {
			int h = path.hashCode();
			png = solidPng(64, 64, 0x40 + ((h >> 16) & 0x9f), 0x40 + ((h >> 8) & 0x9f), 0x40 + (h & 0x9f));
			images.put(path, png);
		}
		return png;
	}

	private static byte[] solidPng(int w, int h, int r, int g, int b) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0); // filter: none
			for (int x = 0; x < w; x++) {
				raw.write(r);
				raw.write(g);
				raw.write(b);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		writeInt(ihdr, w);
		writeInt(ihdr, h);
		ihdr.writeBytes(new byte[] { 8, 2, 0, 0, 0 }); // 8 bit RGB
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		writeInt(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** The update package: a small zip (an APK is a zip) saying what it stands for. */
	private static byte[] updatePackage(String path) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("stand-in.txt"));
			zip.write(("Update package stand-in served by the shop server stand-in: " + path + "\n")
					.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}
}
