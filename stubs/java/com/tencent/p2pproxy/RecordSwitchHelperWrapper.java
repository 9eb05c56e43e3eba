package com.tencent.p2pproxy;

/** Plain stand-in for the P2P proxy module's keys of a record switch entry (used for both modules). */
public class RecordSwitchHelperWrapper {
	public static final String RECORD_ID = "recordId";
	public static final String STORAGE_ID = "storageId";
	public static final String MOVE_DATA = "moveData";
}
