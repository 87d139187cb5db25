package be.caldelin.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A POST request to the performance website: the post values are sent form-urlencoded (UTF-8)
 * and the body of the answer is read into an {@link HttpResponse}.
 */
public class HttpRequest {
	private final URL url;
	private Map<String, String> postValues = null;
	private HttpURLConnection connection = null;

	public HttpRequest(URL url) {
		this.url = url;
	}

	/** The key - value pairs sent in the body of the POST */
	public void setPostValues(Map<String, String> postValues) {
		this.postValues = postValues;
	}

	/** Sends the request; an answer with an error status throws an IOException */
	public HttpResponse post() throws IOException {
		StringBuilder body = new StringBuilder();
		if (postValues != null)
			for (Map.Entry<String, String> e : postValues.entrySet()) {
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
			}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);

		connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("POST");
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(30000);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		connection.setFixedLengthStreamingMode(bytes.length);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(bytes);
		}
		try (InputStream in = connection.getInputStream()) {
			return new HttpResponse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public void close() {
		if (connection != null)
			connection.disconnect();
	}
}
