package com.dl.shell.grid.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET requests to the grid server. Every HTTP answer goes to onSuccess with its status code; only a
 * 200 answer carries a Response. A connection error, or a 200 body that is not JSON, goes to
 * onFailure.
 */
public class HttpRequester {

	private static final int TIMEOUT = 15 * 1000;

	public interface Callback {
		void onSuccess(int statusCode, Object data);

		void onFailure(int errorCode, String error);
	}

	/**
	 * The parsed body and the server's Last-Modified time of it (0 when it sends none).
	 */
	public static class Response {
		public JSONObject json;
		public long timestamp;
	}

	/**
	 * Runs on the calling thread. A lastModified above 0 goes out as If-Modified-Since, so the
	 * server answers 304 when its list has not changed since then.
	 */
	public static void request(URL url, Callback callback, long lastModified) {
		HttpURLConnection conn = null;
		int statusCode = -1;
		Response response = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (lastModified > 0) {
				conn.setIfModifiedSince(lastModified);
			}
			statusCode = conn.getResponseCode();
			if (statusCode == HttpURLConnection.HTTP_OK) {
				response = new Response();
				response.json = new JSONObject(readBody(conn.getInputStream()));
				response.timestamp = conn.getLastModified();
			}
		} catch (IOException e) {
			callback.onFailure(statusCode, e.toString());
			return;
		} catch (JSONException e) {
			callback.onFailure(statusCode, e.getMessage());
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		callback.onSuccess(statusCode, response);
	}

	private static String readBody(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
