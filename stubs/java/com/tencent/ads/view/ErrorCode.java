// Stand-in for the ad SDK's error code: a code and a message.
package com.tencent.ads.view;

public class ErrorCode {
	private final int code;
	private final String msg;

	public ErrorCode(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return code + " " + msg;
	}
}
