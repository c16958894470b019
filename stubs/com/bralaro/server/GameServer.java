// Stand-in for the game's push server, which is not rebuilt here: a small HTTP server on
// 127.0.0.1 at a free port, for the tests to point ApiConfig at.
package com.bralaro.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * POST /push answers the kept messages with an id above the posted "id", and "Interval"; POST
 * /heartbeat answers "interval". Both answer "status". Each posted form is recorded in pushes or
 * heartbeats.
 */
public class GameServer implements HttpHandler {

	public final List<Map<String, String>> pushes = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> heartbeats = new CopyOnWriteArrayList<Map<String, String>>();
	public volatile int interval = 60;
	public volatile int status = 1;
	private final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();
	private final HttpServer server;

	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void addMessage(int id, String title, String message) throws Exception {
		messages.add(new JSONObject().put("id", id).put("title", title).put("message", message));
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String path = exchange.getRequestURI().getPath();
		JSONObject answer = new JSONObject();
		try {
			answer.put("status", status);
			if (path.equals("/push")) {
				JSONArray data = new JSONArray();
				for (JSONObject message : messages) {
					if (message.getInt("id") > Integer.parseInt(form.get("id"))) {
						data.put(message);
					}
				}
				answer.put("data", data).put("Interval", interval);
				pushes.add(form);
			} else if (path.equals("/heartbeat")) {
				answer.put("interval", interval);
				heartbeats.add(form);
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] bytes = answer.toString().getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
