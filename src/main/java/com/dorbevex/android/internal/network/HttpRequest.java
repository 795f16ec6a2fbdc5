/*
 * Holds one HTTP call (method, URL, headers, payload) and turns it into an opened
 * HttpURLConnection that the caller then connects and reads. openConnection writes any body before
 * returning: a JSON body for POST or a file streamed in for PUT. Errors are logged rather than
 * thrown, so the returned connection may be null or only partly set up. toString joins the URL
 * with the payload, and equals compares those strings, so two requests with the same URL and body
 * are equal whatever their headers.
 */
package com.dorbevex.android.internal.network;

import com.norlenor.NorleNor;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.support.DebugLogger;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class HttpRequest {

	private HTTPMethod method;
	private RequestHeaders headers;
	private RequestBody payload;
	private URL url;

	private final DebugLogger logger = new DebugLogger(this.getClass());
	private HttpURLConnection connection;

	/**
	 * Builds default headers from the API mode, whereas the other constructor takes ready-made
	 * headers.
	 */
	HttpRequest(NorleNor.ApiMode apiMode, HTTPMethod method, URL url, RequestBody payload) {
		this.method = method;
		this.url = url;
		this.headers = new RequestHeaders(apiMode);
		this.payload = payload;
	}

	HttpRequest(HTTPMethod method, URL url, RequestHeaders headers, RequestBody payload) {
		this.method = method;
		this.url = url;
		this.headers = headers;
		this.payload = payload;
	}

	public HttpURLConnection openConnection() {

		OutputStream os = null;
		connection = null;
		try {
			// The connection is wrapped by Firebase Performance instrumentation so its timing is
			// recorded. It is stored in the field because getOutputStream reads it from there.
			connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

			// set request informations
			connection.setConnectTimeout(Configuration.getConnectTimeout());
			connection.setRequestMethod(method.toString());

			for (java.util.Map.Entry<String, String> entry : ((java.util.Map<String, String>) headers.toMap()).entrySet()) {
				connection.setRequestProperty(entry.getKey(), entry.getValue());
			}

			// Only POST with a JSON payload or PUT with a file sends a body. setDoOutput must be
			// called before getOutputStream.
			if (method.equals(HTTPMethod.POST) && payload.getJson() != null) {
				this.connection.setDoOutput(true);
				os = getOutputStream();
				os.write(payload.getJson().toString().getBytes());
				os.flush();
			} else if (method.equals(HTTPMethod.PUT) && payload.getFile() != null) {
				this.connection.setDoOutput(true);
				os = getOutputStream();

				FileInputStream fIn = new FileInputStream(payload.getFile());
				BufferedInputStream bfIn = new BufferedInputStream(fIn);
				// The file is copied in 1 MiB chunks until read returns -1 at end of stream.
				byte[] data = new byte[1024 * 1024];
				int lus = 0;
				while ((lus = bfIn.read(data)) > 0) {
					os.write(data, 0, lus);
				}
				bfIn.close();
				fIn.close();

			}

		} catch (IOException e) {
			if (e instanceof ProtocolException) {
				logger.error("Invalid HTTP protocol ");
			} else {
				this.logger.errorWithThrowable("Cannot open connection", e);
			}
		} finally {
			// Closing the output stream ends the request body, while the connection itself stays
			// open for the caller to read the reply.
			if (os != null) {

				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		return connection;
	}

	public RequestBody getPayload() {
		return payload;
	}

	protected HTTPMethod getMethod() {
		return method;
	}

	OutputStream getOutputStream() throws IOException {
		return connection.getOutputStream();
	}

	public URL getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof HttpRequest)) {
			return false;
		}
		HttpRequest request = (HttpRequest) obj;
		return this.toString().equals(request.toString());
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(url);
		if (method.equals(HTTPMethod.POST)) {
			builder.append(payload.getJson());
		}
		if (method.equals(HTTPMethod.PUT)) {
			builder.append(payload.getFile());
		}
		return builder.toString();
	}
}
