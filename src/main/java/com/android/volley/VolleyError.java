/*
 * Project copy of Volley's VolleyError: the Volley 1.0.19 jar's class with its public constructors
 * and networkResponse, plus loadMessageData(Context), which the jar does not have. It loads from
 * the app's string resources the text shown for each kind of failure, so that new VolleyError(cause)
 * carries that text as its message. It takes the jar's place (target/classes comes first).
 */
package com.android.volley;

import android.content.Context;

import com.draroren.shuttle.R;

@SuppressWarnings("serial")
public class VolleyError extends Exception {
	public final NetworkResponse networkResponse;
	private long networkTimeMs;

	/** 各种失败对应的提示文字，由 loadMessageData 从资源中载入 */
	private static String timeoutMessage, noConnectionMessage, serverMessage, authFailureMessage, networkMessage, parseMessage;

	public VolleyError() {
		networkResponse = null;
	}

	public VolleyError(NetworkResponse response) {
		networkResponse = response;
	}

	public VolleyError(String exceptionMessage) {
		super(exceptionMessage);
		networkResponse = null;
	}

	public VolleyError(String exceptionMessage, Throwable reason) {
		super(exceptionMessage, reason);
		networkResponse = null;
	}

	public VolleyError(Throwable cause) {
		super(messageOf(cause), cause);
		networkResponse = cause instanceof VolleyError ? ((VolleyError) cause).networkResponse : null;
	}

	/**
	 * 载入各种网络错误的提示文字
	 */
	public static void loadMessageData(Context context) {
		timeoutMessage = context.getString(R.string.volley_timeout_error);
		noConnectionMessage = context.getString(R.string.volley_no_connection_error);
		serverMessage = context.getString(R.string.volley_server_error);
		authFailureMessage = context.getString(R.string.volley_auth_failure_error);
		networkMessage = context.getString(R.string.volley_network_error);
		parseMessage = context.getString(R.string.volley_parse_error);
	}

	private static String messageOf(Throwable cause) {
		String message = null;
		if (cause instanceof TimeoutError) {
			message = timeoutMessage;
		} else if (cause instanceof NoConnectionError) {
			message = noConnectionMessage;
		} else if (cause instanceof ServerError) {
			message = serverMessage;
		} else if (cause instanceof AuthFailureError) {
			message = authFailureMessage;
		} else if (cause instanceof NetworkError) {
			message = networkMessage;
		} else if (cause instanceof ParseError) {
			message = parseMessage;
		}
		return message != null || cause == null ? message : cause.toString();
	}

	void setNetworkTimeMs(long networkTimeMs) {
		this.networkTimeMs = networkTimeMs;
	}

	public long getNetworkTimeMs() {
		return networkTimeMs;
	}
}
