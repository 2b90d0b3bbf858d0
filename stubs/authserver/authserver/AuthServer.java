// Stand-in for the framework's plug-in auth server, a server that can't be had here. It holds a
// registry of plug-in packages and their signing digests, read from a file of "package digest"
// lines, and answers a POST whose body is a package name with "package digest", or 404.
// Run: java stubs/authserver/authserver/AuthServer.java REGISTRY PORT
package authserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class AuthServer {
	public static HttpServer start(Path registry, int port) throws IOException {
		Map<String, String> digests = new HashMap<>();
		for (String line : Files.readAllLines(registry)) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 2)
				digests.put(fields[0], fields[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String pkg = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			String digest = digests.get(pkg);
			byte[] body = (digest == null ? "unknown package" : pkg + " " + digest).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(digest == null ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Path.of(args[0]), Integer.parseInt(args[1]));
		System.out.println("auth server on " + server.getAddress());
	}
}
