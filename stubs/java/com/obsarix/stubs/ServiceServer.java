/*
 * Stand-in for the utility's service server, which can't be had here: a small HTTP server on this
 * machine for Config.MODE_TESTING.
 *   GET /account?paymentNumber=N  answers N's balance in cents from stubs/accounts.csv, or 404.
 * Run it alone with: java -cp target/classes com.obsarix.stubs.ServiceServer [port]
 */
package com.obsarix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class ServiceServer {

	public static final int PORT = 8089;
	static final String ACCOUNTS_FILE = "stubs/accounts.csv";

	private final HttpServer mServer;

	private ServiceServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		mServer.createContext("/account", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				String number = query != null && query.startsWith("paymentNumber=")
						? URLDecoder.decode(query.substring("paymentNumber=".length()), "UTF-8") : "";
				String balance = findBalance(number);
				respond(exchange, balance == null ? 404 : 200, balance == null ? "Unknown payment number" : balance);
			}
		});
		mServer.start();
	}

	public static ServiceServer start(int port) throws IOException {
		return new ServiceServer(port);
	}

	public void stop() {
		mServer.stop(0);
	}

	/**
	 * Returns the balance in cents of this payment number in the accounts file, or null.
	 */
	static String findBalance(String paymentNumber) throws IOException {
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(ACCOUNTS_FILE), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split(",");
				if (!line.startsWith("#") && fields.length == 2 && fields[0].trim().equals(paymentNumber)) {
					return fields[1].trim();
				}
			}
			return null;
		} finally {
			reader.close();
		}
	}

	static void respond(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("Stub service server on http://localhost:" + (args.length > 0 ? args[0] : PORT));
	}
}
