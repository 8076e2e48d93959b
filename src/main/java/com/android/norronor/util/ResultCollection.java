package com.android.norronor.util;

/**
 * The part every reply of the web service shares: whether the call succeeded and the server's
 * message. The collections add the "data" payload of their call.
 */
public class ResultCollection {
	private boolean success;
	private String msg;

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}
}
