/*
 * Stand-in for the app's update and banner server, which can't be had here. It answers the three
 * paths the app calls and the banner's image:
 *   /buylist-update/version.txt        the newest version name
 *   /api_banner/api/GetData?...        a banner: {"data": "<banner object as a string>"}
 *   /api_banner/api/RegisterClick?...  records the banner and iso of a click
 *   /api_banner/banner.png             the banner's image
 * Start from the project's root: java stubs/server/updates/UpdateServer.java [port] [version name]
 */
package updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateServer {
	public volatile String version;
	public volatile String bannerId = "7", text = "Fresh bread every morning", color = "c0392b",
			link = "http://updates.example/bakery";
	/** Each click as "banner=ID&iso=ISO", in the order received. */
	public final List<String> clicks = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	public UpdateServer(int port, String version) throws IOException {
		this.version = version;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/buylist-update/version.txt", ex -> answer(ex, "text/plain", this.version.getBytes(StandardCharsets.UTF_8)));
		server.createContext("/api_banner/api/GetData", ex -> {
			String image = "http://" + ex.getRequestHeaders().getFirst("Host") + "/api_banner/banner.png";
			String data = "{\"image\":" + quote(image) + ",\"color\":" + quote(color) + ",\"text\":" + quote(text)
					+ ",\"banner\":" + quote(bannerId) + ",\"link\":" + quote(link) + "}";
			answer(ex, "application/json", ("{\"data\":" + quote(data) + "}").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/api_banner/api/RegisterClick", ex -> {
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			clicks.add("banner=" + q.get("banner") + "&iso=" + q.get("iso"));
			answer(ex, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/api_banner/banner.png", ex -> answer(ex, "image/png",
				Files.readAllBytes(Path.of("stubs/server/updates/banner.png"))));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> result = new HashMap<String, String>();
		if (raw == null) return result;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return result;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new UpdateServer(port, args.length > 1 ? args[1] : "1.1");
		System.out.println("update server on port " + port);
	}
}
