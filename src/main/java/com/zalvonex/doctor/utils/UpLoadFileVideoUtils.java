/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection and parses the reply as JSON;
 * the upload classes share post. Text fields are written first, then file parts, then the closing
 * boundary, and only after that is the reply read.
 */
package com.zalvonex.doctor.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** 视频上传；post() 为各上传类共用的 multipart/form-data 提交 */
public class UpLoadFileVideoUtils {
	public boolean defaultUploadMethod(String url, Map<String, String> params, Map<String, byte[]> files) throws IOException {
		// Returns true only when the reply's state is "OK"; byte-array parts get the ".mp4"
		// extension.
		return "OK".equals(post(url, params, files, ".mp4").optString("state"));
	}

	/** 文本字段 + 文件字段（byte[] 或 File），返回服务器的 JSON 回复 */
	public static JSONObject post(String url, Map<String, String> params, Map<String, ?> files, String ext) throws IOException {
		// A time-based boundary keeps each request's delimiter distinct.
		String boundary = "----doctor" + System.currentTimeMillis(), end = "\r\n";
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.write(("--" + boundary + end + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + end + end
					+ e.getValue() + end).getBytes("UTF-8"));
		}
		for (Map.Entry<String, ?> e : files.entrySet()) {
			Object v = e.getValue();
			// File values keep their own name. Byte arrays are named key plus current millis plus
			// ext, so key "avatar" with ".jpg" gives "avatar", the millis, then ".jpg". Any other
			// value type fails the byte[] cast below.
			String name = v instanceof File ? ((File) v).getName() : e.getKey() + System.currentTimeMillis() + ext;
			out.write(("--" + boundary + end + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
					+ name + "\"" + end + "Content-Type: application/octet-stream" + end + end).getBytes("UTF-8"));
			out.write(v instanceof File ? readAll(new FileInputStream((File) v)) : (byte[]) v);
			out.write(end.getBytes());
		}
		out.write(("--" + boundary + "--" + end).getBytes());
		out.close();
		// For an HTTP error status, getInputStream throws IOException, so only successful replies
		// are parsed.
		String body = new String(readAll(conn.getInputStream()), "UTF-8");
		conn.disconnect();
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			// A non-JSON reply surfaces as an IOException whose message is the raw body.
			throw new IOException(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			bos.write(buf, 0, n);
		}
		// Closes the stream once drained, including the file streams opened above.
		in.close();
		return bos.toByteArray();
	}
}
