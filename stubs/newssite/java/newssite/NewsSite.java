// Stand-in for the news site that the app reads (www.weekly-news.example, www.newsfeed.example,
// www.portal.example): a small local HTTP server that builds every feed and article page from a
// data file (stubs/newssite/news.json, or a run's own). The app reaches it through Java's proxy
// setting, so one server answers for all three hosts. Used by the start and the tests; not part of
// the app.
package newssite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class NewsSite {
	public static final File DATA = new File("stubs/newssite/news.json");
	private static final File THUMBNAIL = new File("stubs/newssite/thumb.png");
	private static final String[] ARTICLE_FIELDS = { "id", "title", "thumbnail", "author", "date" };

	private final JSONArray articles;
	private final JSONArray topics;
	private final HttpServer server;

	/**
	 * Starts a server on a free loopback port for the given data file and points Java's
	 * http.proxyHost and http.proxyPort at it.
	 */
	public static NewsSite startAsProxy(File data) throws Exception {
		NewsSite site = new NewsSite(data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.server.getAddress().getPort()));
		return site;
	}

	private NewsSite(File data) throws Exception {
		JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		articles = json.getJSONArray("articles");
		topics = json.getJSONArray("topics");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		// A proxy request carries the absolute URL; only its path matters here.
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		String type = "application/json; charset=utf-8";
		try {
			if (path.startsWith("/home_json/alist/")) {
				body = feed(articles, "channel", path.substring("/home_json/alist/".length()), ARTICLE_FIELDS);
			} else if (path.equals("/home_json/column")) {
				body = feed(articles, "category", null, "id", "title", "thumbnail", "author", "date", "category");
			} else if (path.equals("/home_json/topic")) {
				body = feed(topics, null, null, "id", "title", "thumbnail", "date", "intro", "issue");
			} else if (path.startsWith("/home_json/topic_articles/")) {
				body = feed(articles, "topic", path.substring("/home_json/topic_articles/".length()), ARTICLE_FIELDS);
			} else if (path.startsWith("/home/article_mobile/")) {
				body = page(path.substring("/home/article_mobile/".length()));
				type = "text/html; charset=utf-8";
			} else if (path.startsWith("/uploads/")) {
				body = Files.readAllBytes(THUMBNAIL.toPath());
				type = "image/png";
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/**
	 * A JSON object keyed by id, one entry per item whose field key equals value (or, with a null
	 * value, is not empty; with a null key, every item), holding the given fields as strings.
	 */
	private static byte[] feed(JSONArray items, String key, String value, String... fields) throws Exception {
		JSONObject feed = new JSONObject();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			String own = key == null ? "" : item.optString(key);
			if (key == null || (value == null ? !own.isEmpty() : own.equals(value))) {
				JSONObject entry = new JSONObject();
				for (String field : fields) {
					entry.put(field, item.optString(field));
				}
				feed.put(item.getString("id"), entry);
			}
		}
		return feed.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The article's mobile page, or null (a 404) for an unknown id. */
	private byte[] page(String id) throws Exception {
		for (int i = 0; i < articles.length(); i++) {
			JSONObject a = articles.getJSONObject(i);
			if (a.getString("id").equals(id)) {
				return ("<html><head><meta charset=\"utf-8\"><title>" + a.getString("title") + "</title></head><body><h1>"
						+ a.getString("title") + "</h1><p>" + a.optString("author") + " " + a.optString("date") + "</p>"
						+ a.optString("body") + "</body></html>").getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}
}
