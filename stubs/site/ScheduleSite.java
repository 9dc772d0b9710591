/*
 * Stand-in for the schedule site that ScheduleActivity reads, which can't be reached here. It
 * answers the list page of the month named by the query's year and month values, built from a
 * data file of entries (one a line: date as yyyy.MM.dd, type, text), in the shape that
 * ScheduleActivity parses. From the command line: java site.ScheduleSite PORT DATA_FILE
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScheduleSite {

	private final List<String> lines;
	private final HttpServer server;

	/** Serves on 127.0.0.1 at the port; 0 takes a free one. */
	public ScheduleSite(int port, Path data) throws IOException {
		lines = Files.readAllLines(data, StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = page(exchange.getRequestURI().getRawQuery())
						.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type",
						"text/html; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// The first ul holds one li with a class a day: its date in a p, a span with the type of each
	// entry, and a table with a tr for each entry whose second td holds the text. A month without
	// entries is one li with no class.
	private String page(String query) {
		String year = "", month = "";
		for (String pair : String.valueOf(query).split("&")) {
			if (pair.startsWith("year=")) {
				year = pair.substring(5);
			} else if (pair.startsWith("month=")) {
				month = pair.substring(6);
			}
		}

		TreeMap<String, List<String[]>> days = new TreeMap<String, List<String[]>>();
		for (String line : lines) {
			String[] entry = line.trim().split("\\s+", 3);
			if (entry.length == 3 && entry[0].startsWith(year + "." + month + ".")) {
				days.computeIfAbsent(entry[0], k -> new ArrayList<String[]>()).add(entry);
			}
		}

		StringBuilder html = new StringBuilder("<html><body><ul>");
		if (days.isEmpty()) {
			html.append("<li></li>");
		}
		for (Map.Entry<String, List<String[]>> day : days.entrySet()) {
			StringBuilder rows = new StringBuilder();
			html.append("<li class=\"day\"><p>").append(day.getKey()).append("</p>");
			for (String[] entry : day.getValue()) {
				html.append("<span>").append(escape(entry[1])).append("</span>");
				rows.append("<tr><td></td><td>").append(escape(entry[2])).append("</td></tr>");
			}
			html.append("<table>").append(rows).append("</table></li>");
		}
		return html.append("</ul></body></html>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	public static void main(String[] args) throws IOException {
		new ScheduleSite(Integer.parseInt(args[0]), Paths.get(args[1]));
	}

}
