package com.tencent.proxystub;

import com.tencent.httpproxy.api.IRecordSwitchHelper;
import com.tencent.p2pproxy.RecordSwitchHelperWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for a proxy module's record switch helper, the body both modules'
 * RecordSwitchHelper share: a list of records to move, keyed as RecordSwitchHelperWrapper says.
 */
public class ProxySwitchHelper implements IRecordSwitchHelper {
	private final List<Map<String, Object>> mRecords = new ArrayList<Map<String, Object>>();

	@Override
	public List<Map<String, Object>> getRecords() {
		return mRecords;
	}

	@Override
	public void add(String recordId, String storageId, boolean moveData) {
		Map<String, Object> entry = new HashMap<String, Object>();
		entry.put(RecordSwitchHelperWrapper.RECORD_ID, recordId);
		entry.put(RecordSwitchHelperWrapper.STORAGE_ID, storageId);
		entry.put(RecordSwitchHelperWrapper.MOVE_DATA, moveData);
		mRecords.add(entry);
	}
}
