// Stand-in for the game's hiscores and the competition tracker, so qualaza can be tried on this
// machine: java stubs/StubServer.java PORT DATA_DIR, listening on 127.0.0.1:PORT. DATA_DIR holds
// NAME.txt per player in the hiscores' index_lite form, read afresh at each request; an update
// stamps a player with the time of his file.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StubServer {

	// One competition on Hunter, line 23 of a record: name to {start xp, latest xp, last update ms}.
	private static final Map<String, long[]> tracked = new LinkedHashMap<>();
	private static Path data;

	public static void main(String[] args) throws IOException {
		data = Paths.get(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", StubServer::handle);
		server.start();
		System.out.println("Stub server on 127.0.0.1:" + args[0] + ", records in " + data);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = String.valueOf(exchange.getRequestURI().getQuery());
		String player = "";
		for (String pair : query.split("&")) {
			if (pair.startsWith("player=")) player = pair.substring(7);
		}
		Path file = data.resolve(player + ".txt");
		boolean known = !player.isEmpty() && Files.isRegularFile(file);
		int code = 200;
		String body = "";
		if (path.equals("/m=hiscore_oldschool_ironman/index_lite.ws") && known) {
			body = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		} else if (path.equals("/tracker/api.php") && query.contains("type=update") && known) {
			String[] line = Files.readAllLines(file).get(22).split(",");
			long xp = Long.parseLong(line[line.length - 1].trim());
			tracked.computeIfAbsent(player, p -> new long[] {xp, 0, 0});
			tracked.get(player)[1] = xp;
			tracked.get(player)[2] = Files.getLastModifiedTime(file).toMillis();
			body = "1";
		} else if (path.equals("/tracker/competitions.php")) {
			body = page();
		} else {
			code = 404;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// Every tracked player, largest gain first (ties in order of first update), then the total.
	private static String page() {
		List<Map.Entry<String, long[]>> rows = new ArrayList<>(tracked.entrySet());
		rows.sort((a, b) -> Long.compare(b.getValue()[1] - b.getValue()[0], a.getValue()[1] - a.getValue()[0]));
		StringBuilder page = new StringBuilder("<html><body><table>\n"
				+ "<tr><th>Player</th><th>Start</th><th>End</th><th>Gained</th><th>Updated</th></tr>\n");
		long total = 0;
		for (int i = 0; i < rows.size(); i++) {
			String name = rows.get(i).getKey();
			long[] xp = rows.get(i).getValue();
			long hours = (System.currentTimeMillis() - xp[2]) / 3600000;
			total += xp[1] - xp[0];
			page.append(String.format(Locale.ROOT, "<tr><td class=\"rank\">%d. %s</td><td>%,d</td><td>%,d</td><td>%+,d</td>"
					+ "<td>%dh ago &nbsp; <a href=\"api.php?type=update&amp;player=%s\">Update</a></td></tr>\n",
					i + 1, name, xp[0], xp[1], xp[1] - xp[0], hours, name));
		}
		page.append(String.format(Locale.ROOT, "<tr><td></td><td></td><td>Total</td><td>%+,d</td><td></td></tr>\n", total));
		return page.append("</table>\nPage: 1</body></html>\n").toString();
	}
}
