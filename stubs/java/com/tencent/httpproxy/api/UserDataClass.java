package com.tencent.httpproxy.api;

/** Stand-in for the proxy SDK API: one user-data entry handed to the proxy modules. */
public class UserDataClass {
	private final int mType;
	private final String mKey;
	private final String mValue;

	public UserDataClass(int type, String key, String value) {
		mType = type;
		mKey = key;
		mValue = value;
	}

	@Override
	public String toString() {
		return mType + ":" + mKey + "=" + mValue;
	}
}
