/*
 * Project piece of Volley that the Volley 1.0.19 jar does not have: a Request<String> built like
 * StringRequest whose body is multipart/form-data, each of getStringUploads() as a form field and
 * each path of getFileUploads() as a file part.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

public class MultiPartStringRequest extends Request<String> {

	private static final String BOUNDARY = "----VolleyMultiPart" + System.currentTimeMillis();

	private final Response.Listener<String> mListener;

	public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	/** 要上传的文件路径 */
	public List<String> getFileUploads() {
		return null;
	}

	/** 要上传的表单字段 */
	public Map<String, String> getStringUploads() {
		return null;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			Map<String, String> strings = getStringUploads();
			if (strings != null) {
				for (Map.Entry<String, String> entry : strings.entrySet()) {
					writeString(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + entry.getValue() + "\r\n");
				}
			}
			List<String> files = getFileUploads();
			if (files != null) {
				for (int i = 0; i < files.size(); i++) {
					File file = new File(files.get(i));
					writeString(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file" + i
							+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					InputStream in = new FileInputStream(file);
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						body.write(buffer, 0, n);
					}
					in.close();
					writeString(body, "\r\n");
				}
			}
			writeString(body, "--" + BOUNDARY + "--\r\n");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return body.toByteArray();
	}

	private static void writeString(ByteArrayOutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}
