/*
 * Stand-in for the sign-up web service, which can't be had here: it serves the four
 * /a2badmin/signup/*.php calls that the screens make, keeps the accounts and the codes
 * it sent in memory, and "sends" an SMS by printing a line to its standard output, where it
 * also logs each request line, as a web server's access log does. It reads the parameters
 * from the query and from a form body.
 * Start: java stubs/server/SignupServer.java [port]   (on 127.0.0.1, port 8000 by default)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class SignupServer {
	private static final String YES = "{\"status\":\"yes\"}";
	private static final String HAVE_REGED = "{\"status\":\"no\",\"info\":\"have reged\"}";
	private static final Map<String, String> accounts = new HashMap<>();
	private static final Map<String, String> codes = new HashMap<>();
	private static final Random random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/a2badmin/signup/", SignupServer::handle);
		server.start();
		System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		String raw = Objects.toString(exchange.getRequestURI().getRawQuery(), "") + "&"
				+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String path = exchange.getRequestURI().getPath();
		String answer = answer(path.substring(path.lastIndexOf('/') + 1), query);
		byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static synchronized String answer(String call, Map<String, String> query) {
		String number = query.getOrDefault("usernumber", query.get("PhoneNumber"));
		switch (call) {
		case "signup_mobile_getauthcode.php":
			if (accounts.containsKey(number)) {
				return HAVE_REGED;
			}
			if (!number.matches("1[0-9]{10}")) {
				return "{\"status\":\"no\",\"info\":null}";
			}
			codes.put(number, sms(number, "code"));
			return YES;
		case "signup_mobile_4.php":
			if (accounts.containsKey(number)) {
				return HAVE_REGED;
			}
			if (codes.get(number) == null || !codes.get(number).equals(query.get("VerificationCode"))) {
				return "{\"status\":\"no\",\"info\":\"wrong code\"}";
			}
			accounts.put(number, query.get("Password"));
			return YES;
		case "signup_mobile_resetpwd.php":
			if (accounts.get(number) == null || !accounts.get(number).equals(query.get("pwd"))) {
				return "no";
			}
			accounts.put(number, query.get("newpwd"));
			return "yes";
		case "signup_mobile_3.php":
			if (accounts.containsKey(number)) {
				return "";
			}
			accounts.put(number, sms(number, "password"));
			return YES;
		}
		return null;
	}

	/** Makes a random 6-digit secret and "sends" it to the number. */
	private static String sms(String number, String what) {
		String secret = String.valueOf(100000 + random.nextInt(900000));
		System.out.println("SMS to " + number + ": " + what + " " + secret);
		return secret;
	}
}
