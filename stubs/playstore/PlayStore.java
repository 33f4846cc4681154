// A stand-in for the store's app details page: serves on 127.0.0.1 the listings that list() records.
package playstore;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayStore {

	private final Map<String, String> pages = new ConcurrentHashMap<>();
	private final HttpServer server;

	public PlayStore() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/store/apps/details", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String page = query != null && query.startsWith("id=") ? pages.get(query.substring(3)) : null;
			byte[] body = (page == null ? "Not found" : page).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	public void list(String id, String version, String... changes) {
		StringBuilder page = new StringBuilder("<html><body>"
				+ (version == null ? "" : "<div itemprop=\"softwareVersion\">" + version + "</div>"));
		for (String change : changes) {
			page.append("<div class=\"recent-change\">").append(change).append("</div>");
		}
		pages.put(id, page.append("</body></html>").toString());
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/details?id=";
	}
}
