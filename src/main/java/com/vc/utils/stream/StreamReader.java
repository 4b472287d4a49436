/*
 * Static helpers that read an InputStream into a String or byte array, write it to a file, copy it
 * to another stream, or close a stream quietly. Most of them print IOExceptions and go on with
 * what was read so far. copyStream instead throws and leaves both streams open. stringFromStream
 * and streamToFile close the input; streamToBytes does not.
 */
package com.vc.utils.stream;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class StreamReader {

	/**
	 * Uses the platform default charset. Each line gets "\n", so "a\r\nb" becomes "a\nb\n".
	 */
	public static String stringFromStream(InputStream inputStream) {
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuilder data = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				data.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// The input is closed even after a read error.
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data.toString();
	}

	public static byte[] streamToBytes(InputStream inputStream) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
		byte[] data = new byte[1024];
		int nRead;
		try {
			// Reads until -1; after an error the bytes read so far are still returned.
			while ((nRead = inputStream.read(data)) >= 0) {
				buffer.write(data, 0, nRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] result = buffer.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect; the array was already taken.
			buffer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Writes the InputStream to the file and closes the stream
	 * @param file writes the stream to this file
	 */
	public static void streamToFile(InputStream inputStream, File file) {
		// If the delete fails the file still exists, so nothing is written and the input is not
		// closed.
		if(file.exists()) file.delete();
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int len;
				try {
					while ((len = inputStream.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// Both streams are closed whether copying succeeded or not; closeStream skips a
				// null out.
				closeStream(inputStream);
				closeStream(out);
			}
		}
	}
	
	/**
	 * Null is ignored, and a failed close is logged rather than thrown.
	 */
	public static void closeStream(Closeable closeable){
		if(closeable!=null){
			try {
				closeable.close();
			} catch (IOException e) {
				Log.e(StreamReader.class.getSimpleName(),  "closeStream: ",  e);
			}
		}
	}
	
	/**
	 * Copy the data from InputStream to OutputStream
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
	    // The caller owns both streams; any IOException propagates and leaves them open.
	    byte[] buffer = new byte[1024];
	    int length;
	    while((length = in.read(buffer)) != -1)
	         out.write(buffer, 0, length);
	}
}
