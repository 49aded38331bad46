/*
 * Stand-in for the chat server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the calls the app makes (login, buddy, pull, load_message, send) and serves the sticker
 * images that messages name. Users and messages come from a JSON data file; messages sent while it
 * runs are kept in memory and returned to both accounts of the chat.
 * Run: java chatserver.ChatServer [port] [data file] [stickers folder]
 */
package chatserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ChatServer {

	private final JsonArray users;
	private final JsonArray messages;
	private final File stickers;
	private long lastTimestamp;

	ChatServer(String dataFile, String stickerFolder) throws IOException {
		try (FileReader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
			JsonObject data = new Gson().fromJson(reader, JsonObject.class);
			users = data.getAsJsonArray("users");
			messages = data.getAsJsonArray("messages");
		}
		stickers = new File(stickerFolder);
	}

	public static HttpServer start(int port, String dataFile, String stickerFolder) throws IOException {
		ChatServer chat = new ChatServer(dataFile, stickerFolder);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", chat::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : "stubs/chat-data.json", args.length > 2 ? args[2] : "src/main/assets/stickers");
		System.out.println("Chat server stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String path = exchange.getRequestURI().getPath();
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		long user = parse(query.get("user"));
		JsonElement answer = null;
		switch (path) {
		case "/login":
			for (JsonElement u : users) {
				JsonObject o = u.getAsJsonObject();
				if (o.get("display_name").getAsString().equals(query.get("name"))
						&& o.get("password").getAsString().equals(query.get("pass"))) {
					answer = buddy(o);
				}
			}
			break;
		case "/buddy":
			JsonObject list = new JsonObject();
			JsonArray friends = new JsonArray();
			JsonArray online = new JsonArray();
			for (JsonElement u : users) {
				JsonObject o = u.getAsJsonObject();
				if (o.get("id").getAsLong() != user) {
					friends.add(buddy(o));
					if (o.get("isOnline").getAsBoolean()) {
						online.add(o.get("id"));
					}
				}
			}
			list.add("friend_data", friends);
			list.add("buddylist", online);
			answer = list;
			break;
		case "/pull":
		case "/load_message":
			long since = parse(query.get("since"));
			String other = query.get("other_user");
			JsonArray found = new JsonArray();
			for (JsonElement m : messages) {
				JsonObject o = m.getAsJsonObject();
				long sender = o.get("sender_fbid").getAsLong();
				long to = o.get("other_user_fbid").getAsLong();
				boolean mine = sender == user || to == user;
				boolean match = other == null ? o.get("timestamp").getAsLong() > since
						: sender == parse(other) || to == parse(other);
				if (mine && match) {
					found.add(withBase(o, base));
				}
			}
			answer = found;
			break;
		case "/send":
			answer = send(user, parse(query.get("other_user")), query.get("body"), query.get("sticker"), base);
			break;
		default:
			File file = new File(stickers, path.replaceFirst("^/stickers/", ""));
			if (path.startsWith("/stickers/") && file.isFile()) {
				reply(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
				return;
			}
		}
		if (answer == null) {
			reply(exchange, path.equals("/login") ? 403 : 404, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
		} else {
			reply(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonObject send(long user, long other, String body, String sticker, String base) throws IOException {
		JsonObject message = new JsonObject();
		if (sticker != null) {
			File file = new File(stickers, sticker + ".png");
			if (!file.isFile()) {
				return null;
			}
			BufferedImage image = ImageIO.read(file);
			JsonObject attach = new JsonObject();
			attach.addProperty("attach_type", "sticker");
			attach.addProperty("name", sticker);
			attach.addProperty("url", "stickers/" + sticker + ".png");
			attach.addProperty("preview_url", "stickers/" + sticker + ".png");
			attach.addProperty("width", image.getWidth());
			attach.addProperty("height", image.getHeight());
			JsonArray attachments = new JsonArray();
			attachments.add(attach);
			message.add("attach", attachments);
		}
		// Timestamps only grow, so a pull "newer than" the last one seen misses none.
		lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
		message.addProperty("mid", "m" + lastTimestamp + "-" + user);
		message.addProperty("timestamp", lastTimestamp);
		message.addProperty("sender_fbid", user);
		message.addProperty("other_user_fbid", other);
		message.addProperty("body", body);
		messages.add(message);
		return withBase(message, base);
	}

	private static JsonObject buddy(JsonObject user) {
		JsonObject buddy = user.deepCopy();
		buddy.remove("password");
		return buddy;
	}

	/**
	 * A copy of the message whose attachment links point at this server.
	 */
	private static JsonObject withBase(JsonObject message, String base) {
		JsonObject copy = message.deepCopy();
		for (JsonElement a : copy.has("attach") ? copy.getAsJsonArray("attach") : new JsonArray()) {
			for (String key : new String[] { "url", "preview_url" }) {
				if (a.getAsJsonObject().has(key)) {
					a.getAsJsonObject().addProperty(key, base + a.getAsJsonObject().get(key).getAsString());
				}
			}
		}
		return copy;
	}

	private static long parse(String number) {
		return number == null || number.isEmpty() ? 0 : Long.parseLong(number);
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
