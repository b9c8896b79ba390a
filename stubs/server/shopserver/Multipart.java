/*
 * Part of the stand-in for the shop server (see ShopServer.java): reads the two request body forms
 * the app posts, application/x-www-form-urlencoded and multipart/form-data.
 */
package shopserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Multipart {

	/** One uploaded file part. */
	public static final class FilePart {
		public final String name;
		public final String fileName;
		public final String contentType;
		public final byte[] data;

		FilePart(String name, String fileName, String contentType, byte[] data) {
			this.name = name;
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}
	}

	private Multipart() {
	}

	/** key=value&key=value, UTF-8, into fields. A key without '=' gets "". */
	public static void parseForm(String body, Map<String, String> fields) {
		if (body == null || body.isEmpty()) {
			return;
		}
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(decode(key), decode(value));
		}
	}

	public static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The boundary parameter of a multipart Content-Type, or null. */
	public static String boundary(String contentType) {
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
			return null;
		}
		for (String param : contentType.split(";")) {
			String p = param.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				String b = p.substring("boundary=".length());
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	/** Splits a multipart body into text fields (UTF-8) and file parts (those with a filename). */
	public static void parse(byte[] body, String boundary, Map<String, String> fields, Map<String, FilePart> files) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // closing delimiter
			}
			start = skipLineEnd(body, start);
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			readPart(body, start, end, fields, files);
			pos = next;
		}
	}

	private static void readPart(byte[] body, int start, int end, Map<String, String> fields, Map<String, FilePart> files) {
		byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int headerEnd = indexOf(body, sep, start);
		int dataStart;
		if (headerEnd < 0 || headerEnd > end) {
			sep = "\n\n".getBytes(StandardCharsets.ISO_8859_1);
			headerEnd = indexOf(body, sep, start);
			if (headerEnd < 0 || headerEnd > end) {
				return;
			}
		}
		dataStart = headerEnd + sep.length;
		String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
		Map<String, String> disposition = new LinkedHashMap<String, String>();
		String contentType = "application/octet-stream";
		for (String line : headers.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String name = line.substring(0, colon).trim().toLowerCase();
			String value = line.substring(colon + 1).trim();
			if (name.equals("content-disposition")) {
				for (String param : value.split(";")) {
					String p = param.trim();
					int eq = p.indexOf('=');
					if (eq > 0) {
						String v = p.substring(eq + 1).trim();
						if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
							v = v.substring(1, v.length() - 1);
						}
						disposition.put(p.substring(0, eq).trim().toLowerCase(), v);
					}
				}
			} else if (name.equals("content-type")) {
				contentType = value;
			}
		}
		String name = disposition.get("name");
		if (name == null) {
			return;
		}
		byte[] data = new byte[Math.max(0, end - dataStart)];
		System.arraycopy(body, dataStart, data, 0, data.length);
		if (disposition.containsKey("filename")) {
			files.put(name, new FilePart(name, disposition.get("filename"), contentType, data));
		} else {
			fields.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	private static int skipLineEnd(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') {
			i++;
		}
		if (i < b.length && b[i] == '\n') {
			i++;
		}
		return i;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
