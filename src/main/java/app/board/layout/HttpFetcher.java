/*
 * Performs blocking HTTP GET requests and reports progress through a Handler. fetch clears
 * errorMessage, sets loading, opens the connection, reads the body through readStream, then closes
 * the error stream and disconnects, sending message 1 before and after. Any exception leaves the
 * response null and its message in errorMessage. isNetworkAvailable is a separate static check of
 * the active network.
 */
package app.board.layout;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public final class HttpFetcher {
	public boolean loading = false;
	public String errorMessage;

	/**
	 * Returns false when the connectivity service is missing or no active network reports
	 * connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}


	/**
	 * Ends every line with '\n', so a body of a, CRLF, b becomes a, LF, b, LF; on IOException it
	 * keeps the lines already read and records the message.
	 */
	public final String readStream(BufferedInputStream inputStream) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder responseBuilder = new StringBuilder();

		try {
			String line;
			while ((line = reader.readLine()) != null) {
				responseBuilder.append(line).append('\n');
			}
		} catch (IOException e) {
			errorMessage = e.getMessage();
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return responseBuilder.toString();
	}

	public final String fetch(String url, Handler handler) {
		String response = null;
		errorMessage = null;
		HttpURLConnection connection = null;

		try {
			loading = true;
			// Notify the handler that the loading state changed
			if (handler != null) handler.obtainMessage(1, null).sendToTarget();

			// The setting planner.server (scheme and host) replaces those of every URL.
			String server = System.getProperty("planner.server");
			// The regex strips a leading scheme, '://' and host, so with the setting S a URL
			// ending in /route?id=3 becomes S/route?id=3; a URL without a scheme does not match
			// and is prefixed whole.
			if (server != null) url = server + url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
			URL realUrl = new URL(url);
			connection = (HttpURLConnection) realUrl.openConnection();
			connection.setReadTimeout(30000);
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("User-agent", System.getProperty("http.agent") + " TelvoDex/125");
			connection.setDoInput(true);
			connection.connect();
			// Forces the request to complete before reading; for an error status getInputStream
			// then throws IOException, so response stays null.
			connection.getResponseCode();
			BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
			response = readStream(inputStream);
		} catch (MalformedURLException | ProtocolException e) {
			errorMessage = e.getMessage();
			e.getMessage();
		} catch (IOException e) {
			errorMessage = e.getMessage();
			e.getMessage();
		} catch (Exception e) {
			errorMessage = e.getMessage();
			e.getMessage();
		} finally {
			if (connection != null) {
				InputStream errorStream = connection.getErrorStream();
				if (errorStream != null) {
					try {
						errorStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				connection.disconnect();
			}
		}

		loading = false;
		if (handler != null) handler.obtainMessage(1, null).sendToTarget();

		return response;
	}
}
