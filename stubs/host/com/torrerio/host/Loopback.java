// Stands in for the network around the code's servers: their host names resolve to 127.0.0.1 and a certificate the build made for them is trusted.
package com.torrerio.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Writes the hosts file named by -Djdk.net.hosts.file with every host name of an http(s) URL in
 * the sources, and serves HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 with the key the build
 * made for those names, which the tests' JVM trusts (javax.net.ssl.trustStore).
 * The servers are kept in the system properties, so every Robolectric sandbox shares them.
 */
public final class Loopback {
	private static final String HTTP = "loopback.http", HTTPS = "loopback.https";

	private Loopback() {}

	/** Host names of the http(s) URLs in the sources (IP addresses left out). */
	static TreeSet<String> hostNames() throws IOException {
		TreeSet<String> names = new TreeSet<>();
		Pattern url = Pattern.compile("https?://([A-Za-z0-9.-]+)");
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher m = url.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
				while (m.find()) {
					String h = m.group(1).toLowerCase();
					if (h.contains(".") && !h.matches("[0-9.]+")) names.add(h);
				}
			}
		}
		return names;
	}

	/** Writes the hosts file; "localhost" is kept resolvable too. */
	public static synchronized void writeHosts() throws IOException {
		String file = System.getProperty("jdk.net.hosts.file");
		if (file == null) throw new IllegalStateException("run with -Djdk.net.hosts.file=<file>");
		StringBuilder sb = new StringBuilder("127.0.0.1 localhost\n");
		for (String h : hostNames()) sb.append("127.0.0.1 ").append(h).append('\n');
		Files.write(Paths.get(file), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The server's TLS context, from the key store that the build made for the host names; the
	 * tests' JVM trusts that store from its start (javax.net.ssl.trustStore).
	 */
	static SSLContext makeTrust() throws Exception {
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext server = SSLContext.getInstance("TLS");
		server.init(kmf.getKeyManagers(), null, null);
		return server;
	}

	/** Serves the handler under the path on both ports, starting the servers first when needed. */
	public static synchronized void serve(String path, HttpHandler handler) throws Exception {
		HttpServer http = (HttpServer) System.getProperties().get(HTTP);
		HttpsServer https = (HttpsServer) System.getProperties().get(HTTPS);
		if (http == null) {
			writeHosts();
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			System.getProperties().put(HTTP, http);
		}
		if (https == null) {
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(makeTrust()));
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
			System.getProperties().put(HTTPS, https);
		}
		for (HttpServer s : new HttpServer[] {http, https}) {
			try {
				s.removeContext(path);
			} catch (IllegalArgumentException none) {
				// not served yet
			}
			s.createContext(path, handler);
		}
	}

	/** Stops the HTTP server (a request on port 80 then fails to connect); the next serve() starts it again. */
	public static synchronized void stopHttp() {
		stop(HTTP);
	}

	/** Stops the HTTPS server (a request on port 443 then fails to connect); the next serve() starts it again. */
	public static synchronized void stopHttps() {
		stop(HTTPS);
	}

	private static void stop(String server) {
		HttpServer s = (HttpServer) System.getProperties().remove(server);
		if (s != null) s.stop(0);
	}

	/** The decoded query parameters of a request (UTF-8). */
	public static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null) return q;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	/** Sends a body with the status (UTF-8). */
	public static void reply(HttpExchange ex, int status, String contentType, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}
}
