// Stand-in for the library's remote service, which can't be had here. The real service checks the
// licence key for the app's package on every request; this stand-in holds no key and always
// refuses: each POST gets 200 with the request's command echoed and one result, code -2
// (ASEngine.Error.INVALID_LICENSE) and a message of its own. Listens on 127.0.0.1.
// Run: java stubs/LicenceService.java <port>

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers every POST with a fixed refusal, copying the request's command as raw JSON text found by
 * regex, or null if absent; licence and entries go unread.
 */
public class LicenceService {
	private static final Pattern COMMAND = Pattern.compile("\"command\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\")");

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Matcher command = COMMAND.matcher(request);
			String echoed = command.find() ? command.group(1) : "null";
			byte[] reply = ("{\"command\":" + echoed
					+ ",\"results\":[{\"j\":-2,\"k\":\"Licence refused by the stand-in service.\"}]}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		System.out.println("stand-in service refusing every licence on http://127.0.0.1:" + args[0] + "/");
	}
}
