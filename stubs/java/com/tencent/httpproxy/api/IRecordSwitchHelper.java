package com.tencent.httpproxy.api;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the proxy SDK API: the records to move to another storage. Each entry is a map
 * keyed by the constants of com.tencent.p2pproxy.RecordSwitchHelperWrapper.
 */
public interface IRecordSwitchHelper {
	public List<Map<String, Object>> getRecords();
	public void add(String recordId, String storageId, boolean moveData);
}
