package com.tencent.proxystub;

import com.tencent.httpproxy.api.IDownloadRecord;

/**
 * Plain stand-in for a proxy module's download record, the body both modules' DownloadRecord
 * share: a video (vid and format) and the storage it is kept in.
 */
public abstract class ProxyRecord implements IDownloadRecord {
	private String mVid;
	private String mFormat;
	private int mType;
	private String mStorageId = "";

	/** The record id, vid.format, that the module keys its records by. */
	public String getRecordId() {
		return mVid + "." + mFormat;
	}

	public void setVid(String vid) {
		mVid = vid;
	}

	@Override
	public void setType(int type) {
		mType = type;
	}

	@Override
	public int getType() {
		return mType;
	}

	@Override
	public String getFormat() {
		return mFormat;
	}

	@Override
	public void setFormat(String format) {
		mFormat = format;
	}

	public String getStorageId() {
		return mStorageId;
	}

	void setStorageId(String storageId) {
		mStorageId = storageId;
	}
}
