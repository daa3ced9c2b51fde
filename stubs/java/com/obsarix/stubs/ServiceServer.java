/*
 * Stand-in for the utility's service server, which can't be had here: a small HTTP server on this
 * machine for Config.MODE_TESTING.
 *   GET /account?paymentNumber=N  answers N's balance in cents from stubs/accounts.csv, or 404.
 *   POST /datafeed  checks Basic authentication against USERNAME and PASSWORD (401 otherwise),
 *     reads the SOAP envelope's timestamp and attributes (400 if the body is not such an
 *     envelope), appends them to FEEDBACK_FILE as one "name=value" line each, a blank line after
 *     each feedback, and answers 200.
 * Run it alone with: java -cp target/classes com.obsarix.stubs.ServiceServer [port]
 */
package com.obsarix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServiceServer {

	public static final int PORT = 8089;
	static final String ACCOUNTS_FILE = "stubs/accounts.csv";
	public static final String FEEDBACK_FILE = "target/stubs/feedback.txt";
	static final String USERNAME = "mobileapp";
	static final String PASSWORD = "stub-password";
	static final String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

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
		mServer.createContext("/datafeed", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String credentials = USERNAME + ":" + PASSWORD;
				String expected = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
				if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
					respond(exchange, 401, "Unauthorized");
					return;
				}
				String feedback = readFeedback(exchange.getRequestBody());
				if (feedback == null) {
					respond(exchange, 400, "Not a SOAP envelope");
					return;
				}
				File file = new File(FEEDBACK_FILE);
				file.getParentFile().mkdirs();
				Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
				try {
					writer.write(feedback + "\n");
				} finally {
					writer.close();
				}
				respond(exchange, 200, "OK");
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

	/**
	 * Returns the envelope's timestamp and attributes as "name=value" lines, line breaks in a value
	 * written as a backslash and "n", or null when the body is not a SOAP envelope.
	 */
	static String readFeedback(InputStream body) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(body).getDocumentElement();
			if (!SOAP_ENVELOPE.equals(envelope.getNamespaceURI()) || !"Envelope".equals(envelope.getLocalName())) {
				return null;
			}
			StringBuilder feedback = new StringBuilder();
			NodeList timestamps = envelope.getElementsByTagNameNS("*", "Timestamp");
			if (timestamps.getLength() > 0) {
				feedback.append(line("Timestamp", timestamps.item(0).getTextContent()));
			}
			NodeList attributes = envelope.getElementsByTagNameNS("*", "Attribute");
			for (int i = 0; i < attributes.getLength(); i++) {
				Element attribute = (Element) attributes.item(i);
				feedback.append(line(attribute.getElementsByTagNameNS("*", "Name").item(0).getTextContent(),
						attribute.getElementsByTagNameNS("*", "Value").item(0).getTextContent()));
			}
			return feedback.toString();
		} catch (Exception e) {
			return null;
		}
	}

	private static String line(String name, String value) {
		return name + "=" + value.replace("\n", "\\n") + "\n";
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
