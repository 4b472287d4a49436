package com.vc.utils.network;

import com.vc.data.struct.DatedData;
import com.vc.utils.stream.StreamReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET requests; call them off the main thread.
 */
public class HttpUtils {
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;

	/**
	 * The body of the answer as text. An answer other than 200 throws IOException.
	 */
	public static String executeStringHttpRequest(String url) throws IOException {
		HttpURLConnection connection = openConnection(url);
		try {
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + responseCode + " for " + url);
			}
			return StreamReader.stringFromStream(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Downloads url unless it is unchanged since modifiedDate (ms, 0 = never downloaded). Gives null
	 * when the server answers 304 Not Modified or anything but 200, or when the body is longer than
	 * maxSize bytes. The date is the server's Last-Modified, or the time of the download when it
	 * sends none.
	 */
	public static DatedData executeDatedDataHttpRequest(String url, long modifiedDate, int maxSize) throws IOException {
		HttpURLConnection connection = openConnection(url);
		try {
			if (modifiedDate > 0) {
				connection.setIfModifiedSince(modifiedDate);
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			long date = connection.getLastModified();
			if (date == 0) {
				date = System.currentTimeMillis();
			}
			byte[] data = readLimited(connection.getInputStream(), maxSize);
			return data == null ? null : new DatedData(data, date);
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
		connection.setReadTimeout(READ_TIMEOUT_MS);
		return connection;
	}

	/**
	 * The whole stream, or null as soon as it passes maxSize bytes. Closes the stream.
	 */
	private static byte[] readLimited(InputStream inputStream, int maxSize) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int read;
			while ((read = inputStream.read(chunk)) != -1) {
				if (buffer.size() + read > maxSize) {
					return null;
				}
				buffer.write(chunk, 0, read);
			}
			return buffer.toByteArray();
		} finally {
			StreamReader.closeStream(inputStream);
		}
	}
}
