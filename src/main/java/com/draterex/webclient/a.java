/*
 * Sends one command and its entries to a remote service as a JSON POST and reports the reply
 * through a ResponseCallback. The setters only store state. a() serializes that state on the
 * caller's thread and starts a worker thread. There post() does the exchange, read() collects the
 * body and result() turns each reply object into a c. Every outcome is reported by onResponse on
 * that worker thread.
 */
package com.draterex.webclient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The library's client to its remote service. ASEngine creates and calls it only by reflection:
 * it sets a command name and a list of entries, then a() posts them as one JSON request and hands
 * the reply to the registered ResponseCallback.
 */
public class a {
	/**
	 * When set, this system property replaces the service address that ASEngine passes in.
	 */
	private static final String URL_PROPERTY = "com.draterex.webclient.url";

	/**
	 * Fixed at construction, so setting the property later does not redirect an existing instance.
	 */
	private final String address;
	private String license = null;
	private String packageName = null;
	private ResponseCallback responseCallback = null;
	private String command = null;
	private ArrayList<?> entries = new ArrayList<Object>();

	public interface ResponseCallback {
		void onResponse(String command, String error, int responseCode, ArrayList<Object> cmdSetResult)
				throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
				InvocationTargetException;
	}

	/**
	 * One request entry or one reply result. Field a is the request kind, b the user id, c the
	 * action index, d the action name, e the strength, f and g the finger point, h the signatures
	 * still needed, i the sensor rows, j the result code and k the result message.
	 */
	public static class c {
		public int a;
		public String b;
		public int c;
		public String d;
		public int e;
		public double f;
		public double g;
		public int h;
		public ArrayList<String[]> i;
		public int j;
		public String k;
	}

	public a(String address) {
		this.address = System.getProperty(URL_PROPERTY, address);
	}

	public void a(String license, String packageName) {
		this.license = license;
		this.packageName = packageName;
	}

	public void a(ResponseCallback responseCallback) {
		this.responseCallback = responseCallback;
	}

	public void a(String command) {
		this.command = command;
	}

	public void a(ArrayList<?> entries) {
		this.entries = entries;
	}

	/**
	 * Builds the request from the command and entries as they stand now, then does the HTTP
	 * exchange and calls the callback on a thread of its own.
	 */
	public Boolean a() throws JSONException {
		JSONArray requestEntries = new JSONArray();
		for (Object entry : entries) {
			// Any element that is not a c throws ClassCastException here, before a request is
			// sent.
			c item = (c) entry;
			// h, j and k are never sent. org.json drops a key set to null, so a null b or d is
			// omitted, and a NaN or infinite f or g makes put throw JSONException.
			JSONObject json = new JSONObject().put("a", item.a).put("b", item.b).put("c", item.c)
					.put("d", item.d).put("e", item.e).put("f", item.f).put("g", item.g);
			if (item.i != null) {
				JSONArray rows = new JSONArray();
				for (String[] row : item.i) {
					rows.put(new JSONArray(Arrays.asList(row)));
				}
				json.put("i", rows);
			}
			requestEntries.put(json);
		}
		// Built before the thread starts, so later changes to the command or entries do not alter
		// what is sent.
		final byte[] body = new JSONObject().put("license", license).put("packageName", packageName)
				.put("command", command).put("entries", requestEntries).toString()
				.getBytes(StandardCharsets.UTF_8);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					post(body);
				} catch (ReflectiveOperationException failure) {
					// Reflective exceptions from the callback end the worker thread; they never
					// reach the caller of a().
					throw new IllegalStateException(failure);
				}
			}
		}).start();
		// Always TRUE: it only means the exchange was started.
		return Boolean.TRUE;
	}

	private void post(byte[] body) throws IllegalAccessException, NoSuchFieldException,
			NoSuchMethodException, InvocationTargetException {
		String replyCommand;
		ArrayList<Object> results = new ArrayList<Object>();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			try {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
				int status = connection.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					// A non-200 status skips the body and reports a null command, a null error,
					// the status and an empty list.
					responseCallback.onResponse(null, null, status, results);
					return;
				}
				JSONObject reply = new JSONObject(read(connection.getInputStream()));
				replyCommand = text(reply, "command");
				JSONArray replyResults = reply.optJSONArray("results");
				for (int n = 0; replyResults != null && n < replyResults.length(); n++) {
					results.add(result(replyResults.getJSONObject(n)));
				}
			} finally {
				// Also runs on the early return after a non-200 status.
				connection.disconnect();
			}
		} catch (IOException | JSONException failure) {
			responseCallback.onResponse(null, failure.getMessage(), 0, new ArrayList<Object>());
			return;
		}
		responseCallback.onResponse(replyCommand, null, HttpURLConnection.HTTP_OK, results);
	}

	private static c result(JSONObject json) throws JSONException {
		c item = new c();
		// a, b and i are not read back, and absent numbers become 0. For example, a reply {j:0}
		// yields c, e, h and j of 0, f and g of 0.0, and null d and k.
		item.c = json.optInt("c");
		item.d = text(json, "d");
		item.e = json.optInt("e");
		item.f = json.optDouble("f", 0.0);
		item.g = json.optDouble("g", 0.0);
		item.h = json.optInt("h");
		item.j = json.optInt("j");
		item.k = text(json, "k");
		return item;
	}

	private static String text(JSONObject json, String key) throws JSONException {
		// isNull is true both for a missing key and for JSON null, so either gives null.
		return json.isNull(key) ? null : json.getString(key);
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int count; (count = stream.read(buffer)) != -1;) {
				bytes.write(buffer, 0, count);
			}
			// Decodes as UTF-8 whatever charset the reply declares.
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
