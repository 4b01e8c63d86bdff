/*
 * A Volley GET request whose JSON reply carries the session cookie back to the caller, who passes
 * it to later requests through setSendCookie.
 */
package com.zalvonex.doctor.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** GET 请求返回 JSON，带会话 Cookie：收到的 Set-Cookie 放入结果的 "Cookie"，setSendCookie 的值作为 Cookie 头发送 */
public class JSONSessionRequest extends Request<JSONObject> {
	private final Response.Listener<JSONObject> listener;
	private String sendCookie;

	public JSONSessionRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
	}

	public void setSendCookie(String cookie) {
		sendCookie = cookie;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		// The map is built fresh on every call, and it stays empty while no cookie is set.
		if (sendCookie != null) {
			headers.put("Cookie", sendCookie);
		}
		return headers;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is decoded as UTF-8 regardless of the response charset. Bad text or a
			// non-object body becomes a ParseError sent to the error listener.
			JSONObject json = new JSONObject(new String(response.data, "UTF-8"));
			String cookie = response.headers.get("Set-Cookie");
			if (cookie != null) {
				// This overwrites any server field named "Cookie" in the reply.
				json.put("Cookie", cookie);
			}
			// Cache metadata comes from the response headers, as Volley's own requests do.
			return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
