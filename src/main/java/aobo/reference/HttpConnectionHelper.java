/*
 * Performs blocking HTTP GET and form-encoded POST requests and returns the response body as a
 * string. On failure it returns a JSON text holding the exception's Error message and Result set
 * to NG, so callers inspect a string instead of catching an exception. A shared instance is
 * replaced by each instance(Activity) call, which holds the activity weakly and resets the
 * one-attempt flag. doPost retries failed attempts after growing pauses unless that flag is set,
 * while doGet makes a single attempt. Both read bodies through copyStream and
 * convertStreamToString, and both block the calling thread, including during doPost's pauses.
 */
package aobo.reference;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class HttpConnectionHelper {	
	/**
	 * Value and key written into every error JSON this class builds, so callers can test the
	 * Result entry for NG.
	 */
	public static final String JSON_PARSE_NG = "NG";

	public static final String JSON_PARSE_RESULT = "Result";

	private static final int MAX_ATTEMPTS = 3;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	/**
	 * Adds 0 to 999 ms of jitter to the first doPost pause.
	 */
	private static final Random random = new Random();
	/**
	 * Replaced by each instance(Activity) call, and instance() returns whichever was made last, so
	 * a setOnlyOnce on an earlier instance does not carry over.
	 */
	private static HttpConnectionHelper _instance = new HttpConnectionHelper();
	/**
	 * Held weakly so the helper does not keep an activity alive; getContext returns null for the
	 * initial instance or once the activity is collected.
	 */
	private WeakReference<Activity> ctx = new WeakReference<>(null);
	/**
	 * When true, doPost returns the error JSON after the first failed attempt instead of retrying.
	 */
	private boolean isOnlyOnce = false;

	private HttpConnectionHelper() { };

	public Activity getContext() {
		return ctx.get();
	}

	public static HttpConnectionHelper instance(Activity context) {
		_instance = new HttpConnectionHelper();
		_instance.ctx = new WeakReference<>(context);
		return _instance;
	}

	public final boolean isOnlyOnce() {
		return isOnlyOnce;
	}

	public final void setOnlyOnce(boolean isOnlyOnce) {
		this.isOnlyOnce = isOnlyOnce;
	}

	public static HttpConnectionHelper instance() {
		return _instance;
	}

	/**
	 * Decodes with the platform default charset; a read error inside copyStream is thrown to the
	 * caller, so a partial body is never returned.
	 */
	private String convertStreamToString(InputStream is) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream(is, out);
		final String ret = out.toString();
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	private void copyStream(InputStream inputStream, OutputStream output) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int n;
			// Reads 4 KB chunks until read returns -1, writing only the n bytes each read filled.
			while (-1 != (n = inputStream.read(buffer, 0, buffer.length))) {
				output.write(buffer, 0, n);
				output.flush();
			}
		} catch (final Exception e) {
			throw e;
		} 
	}

	public String doGet(String targetURL) {
		String result = "";
		HttpURLConnection connection = null;
		try {
			URL url = new URL(targetURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// HttpURLConnection throws from getInputStream for error statuses such as 404, so
			// those responses come back as the NG JSON, not as a body.
			InputStream in = new BufferedInputStream(connection.getInputStream());
			result = convertStreamToString(in);
			in.close();
		} catch (Exception e) {
			Map<String, String> data = new LinkedHashMap<>();
			data.put("Error", e.getMessage());
			data.put(JSON_PARSE_RESULT, JSON_PARSE_NG);
			JSONObject json = new JSONObject(data);
			return json.toString();
		} finally {
			// Runs on the error path too, after the catch block's return value is fixed.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return result;
	}

	/**
	 * Up to MAX_ATTEMPTS tries; the first response read ends the loop. Params are joined as
	 * key=value&... URL-encoded as UTF-8, in the map's iteration order.
	 */
	public String doPost(String targetURL, Map<String, String> params) {
		String result = "";
		// First pause is 2000 ms plus jitter, e.g. 2500; it doubles after each pause, so three
		// failures sleep 2500 then 5000 ms and end without a third pause.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		HttpURLConnection connection = null;
		boolean onceResponse = false;
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			// A response read on attempt i is only logged when the loop reaches attempt i+1, so a
			// success on the third attempt returns without this log line.
			if (onceResponse) {
				Log.v("WebServer", result);
				break;
			}
			try {
				URL url = new URL(targetURL);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestProperty("Connection", "close");

				StringBuilder bodyBuilder = new StringBuilder();
				Iterator<Map.Entry<String, String>> iterator = params.entrySet()
						.iterator();
				// constructs the POST body using the parameters
				while (iterator.hasNext()) {
					Map.Entry<String, String> param = iterator.next();
					bodyBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(param.getValue(), "UTF-8"));
					if (iterator.hasNext()) {
						bodyBuilder.append('&');
					}
				}

				String body = bodyBuilder.toString();
				Log.v("WebServer", "Posting '" + body + "' to " + targetURL);
				// getBytes uses the platform default charset, but the URL-encoded body is plain
				// ASCII, so bytes.length matches the characters written.
				byte[] bytes = body.getBytes();

				connection.setDoOutput(true);
				connection.setUseCaches(false);

				OutputStream os = null;
				InputStream in = null;

				// Set Header
				connection.setFixedLengthStreamingMode(bytes.length);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded;charset=UTF-8");
				// getOutputStream opens the connection, so the streaming mode, method and headers
				// above must already be set; writing a byte count other than bytes.length makes
				// the request fail.
				os = connection.getOutputStream();
				os.write(bytes);
				os.close();

				in = connection.getInputStream();
				result = convertStreamToString(in);
				in.close();
				onceResponse = true;
			} catch (Exception e) {
				e.printStackTrace();
				Map<String, String> data = new LinkedHashMap<>();
				data.put("Error", e.getMessage());
				data.put(JSON_PARSE_RESULT, JSON_PARSE_NG);

				JSONObject json = new JSONObject(data);
				result = json.toString();

				// Returns the error JSON at once; the finally block still disconnects.
				if (isOnlyOnce())
					return result;

				// Retry after a pause unless this was the last attempt
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
				}
				// Increase backoff exponentially
				backoff *= 2;
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		return result;
	}
}
