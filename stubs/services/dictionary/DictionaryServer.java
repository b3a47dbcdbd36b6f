/*
 * Stand-in for the two dictionary web services that LexinTranslator asks, Lexin and Folkets, which
 * can't be reached from here. It answers from the word list stubs/services/words.txt:
 *   GET /lexin/service?searchinfo=<to|from|both>,<dictionary>,<word>;
 *   GET /folkets/service?lang=<sv|en>&interface=en&word=<word>   (the dictionary swe_eng)
 * "to" and "sv" look the word up among the Swedish words, "from" and "en" among the translations,
 * "both" in either. A found word gives a page with the word, its translation and a link per sound
 * file; any other gives "<word> - Ingen unik träff" and, as links, the words that begin like it.
 * The tests start it; by hand (root, for port 80): java stubs/services/dictionary/DictionaryServer.java
 */
package dictionary;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DictionaryServer {

	private final HttpServer mServer;

	private final List<String[]> mEntries = new ArrayList<String[]>();

	private final AtomicInteger mRequests = new AtomicInteger();

	public DictionaryServer(final int port, final Path words) throws IOException {
		for (final String line : Files.readAllLines(words, StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				mEntries.add(line.split("\t"));
			}
		}
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/lexin/service", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				final String[] info = param(exchange, "searchinfo").replaceAll(";$", "").split(",", 3);
				answer(exchange, info[1], info[0], info.length > 2 ? info[2] : "");
			}
		});
		mServer.createContext("/folkets/service", new HttpHandler() {
			@Override
			public void handle(final HttpExchange exchange) throws IOException {
				answer(exchange, "swe_eng", "sv".equals(param(exchange, "lang")) ? "to" : "from",
						param(exchange, "word"));
			}
		});
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/**
	 * @return how many look-ups were asked so far
	 */
	public int requests() {
		return mRequests.get();
	}

	private static String param(final HttpExchange exchange, final String name) {
		final String query = exchange.getRequestURI().getRawQuery();
		for (final String pair : (query == null ? "" : query).split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	/**
	 * @return the entry's words that the direction looks among
	 */
	private static String[] keys(final String[] entry, final String direction) {
		if ("to".equals(direction)) {
			return new String[] { entry[1] };
		}
		return "from".equals(direction) ? new String[] { entry[2] } : new String[] { entry[1], entry[2] };
	}

	private void answer(final HttpExchange exchange, final String dictionary, final String direction,
			final String word) throws IOException {
		mRequests.incrementAndGet();
		final StringBuilder body = new StringBuilder();
		for (final String[] entry : mEntries) {
			if (entry[0].equals(dictionary) && List.of(keys(entry, direction)).contains(word)) {
				body.append("<p><b>").append(entry[1]).append("</b> ").append(entry[2]).append("</p>");
				for (int i = 3; i < entry.length; i++) {
					body.append("<a href=\"").append(entry[i]).append("\">").append(entry[1]).append(' ')
							.append(i - 2).append("</a> ");
				}
			}
		}
		if (body.length() == 0) {
			body.append("<p>").append(word).append(" - Ingen unik träff</p>");
			final String start = word.isEmpty() ? "" : word.substring(0, 1);
			for (final String[] entry : mEntries) {
				for (final String key : keys(entry, direction)) {
					if (entry[0].equals(dictionary) && key.startsWith(start)) {
						body.append("<a href=\"#\">").append(key).append("</a> ");
					}
				}
			}
		}
		final byte[] page = ("<html><head><title>" + dictionary + "</title></head><body>" + body
				+ "</body></html>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, page.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(page);
		}
	}

	public static void main(final String[] args) throws IOException {
		final DictionaryServer server = new DictionaryServer(args.length > 0 ? Integer.parseInt(args[0]) : 80,
				Paths.get(args.length > 1 ? args[1] : "stubs/services/words.txt"));
		server.start();
		System.out.println("dictionary services' stand-in on 127.0.0.1:" + server.mServer.getAddress().getPort());
	}
}
