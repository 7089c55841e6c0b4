/*
 * Builds a multipart/form-data body by hand over HttpURLConnection: text parts first, then one
 * part per file, then the closing boundary. It returns the whole reply as UTF-8 text, and since
 * the call blocks, it must run off the main thread.
 */
package com.obdeno.leha.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data 表单上传
 */
public class QE_Post {

	/**
	 * 发送文本参数和文件，每个文件放在 fieldName 字段下，文件名取 map 的 key；返回服务器的应答
	 */
	public static String post(String url, Map<String, String> params, Map<String, File> files, String fieldName)
			throws IOException {
		// The current time gives a boundary that is unlikely to appear in the data.
		String boundary = "----leha" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Each part is --boundary, a header, a blank line, the value and CRLF; for example,
			// key uid with value 7 writes a name="uid" part whose body is 7.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		byte[] buf = new byte[4096];
		int n;
		for (Map.Entry<String, File> entry : files.entrySet()) {
			// Every file goes under the same field name; the map key becomes the filename the
			// server sees.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName
					+ "\"; filename=\"" + entry.getKey() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			InputStream in = new FileInputStream(entry.getValue());
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The trailing -- marks the final boundary; without it the server reads the body as cut
		// off.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		// getInputStream sends the request and throws IOException on an error status, so failures
		// reach the caller.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream res = new ByteArrayOutputStream();
		while ((n = in.read(buf)) != -1) {
			res.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return res.toString("UTF-8");
	}
}
