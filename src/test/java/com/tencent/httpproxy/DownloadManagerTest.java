/*
 * Robolectric tests of DownloadManagerImpl, which hands each download record to the P2P or the
 * non-P2P module according to the record's class. Each test starts from freshly initialised
 * components and a new manager, then checks results both through the manager and through each
 * module's log, read with ComponentManagerTest.logs. Record ids are the vid and the format joined
 * by a dot, so "jobA" with "hd" is found as "jobA.hd". The static downloadRecordType decides how
 * formats are renamed on add, so tearDown sets it back after every test.
 */
package com.tencent.httpproxy;

import static com.tencent.httpproxy.ComponentManagerTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.httpproxy.api.IRecordSwitchHelper;
import com.tencent.proxystub.ProxyRecord;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	private DownloadManagerImpl downloads;

	/**
	 * Sets vid and format on any ProxyRecord and returns the same object, so a record can be built
	 * and passed in one expression.
	 */
	private static ProxyRecord record(ProxyRecord record, String vid, String format) {
		record.setVid(vid);
		record.setFormat(format);
		return record;
	}

	@Before
	public void setUp() {
		// Runs before the manager is built in every test, so each test starts with the components
		// set up and reads the module logs through logs().
		ComponentManagerTest.initComponents(RuntimeEnvironment.getApplication());
		downloads = new DownloadManagerImpl();
	}

	@After
	public void tearDown() {
		// downloadRecordType is static and the mapping test sets it to 1 and 3; without this reset
		// a later test would add records under a changed format mapping.
		MediaPlayerConfig.PlayerConfig.downloadRecordType = 0;
	}

	@Test
	public void managesARecordAndRefusesToStartIt() {
		IDownloadRecord record = downloads.createDownloadRecord();
		// With the default type 0 the manager creates a non-P2P record.
		assertTrue(record instanceof com.tencent.nonp2pproxy.DownloadRecord);
		record(((ProxyRecord) record), "jobA", "hd");
		assertTrue(downloads.addDownloadRecord(record));
		assertSame(record, downloads.getDownloadRecord("jobA.hd"));
		assertTrue(Arrays.asList(downloads.getDownloadRecords()).contains(record));
		// The start is refused, and no "start download" reaches the non-P2P log, yet stop and
		// remove below still return true on the same id.
		assertFalse(downloads.startDownload("jobA.hd"));
		assertFalse(logs("NonP2PProxy").contains("start download"));
		assertTrue(downloads.stopDownload("jobA.hd", false));
		assertTrue(downloads.removeDownloadRecord("jobA.hd"));
		assertNull(downloads.getDownloadRecord("jobA.hd"));
	}

	@Test
	public void addMapsFormatByRecordTypeAndRoutesByRecordClass() {
		// Type 1 renames a P2P record's "HD" to "mp4", so it is found at facade 1 as "mapA.mp4"
		// and not at facade 2.
		MediaPlayerConfig.PlayerConfig.downloadRecordType = 1;
		ProxyRecord p2p = record(new com.tencent.p2pproxy.DownloadRecord(), "mapA", "HD");
		assertTrue(downloads.addDownloadRecord(p2p));
		assertEquals("mp4", p2p.getFormat());
		assertSame(p2p, FacadeFactory.getFacade(1).getDownloadRecord("mapA.mp4"));
		assertNull(FacadeFactory.getFacade(2).getDownloadRecord("mapA.mp4"));

		// Type 3 renames a non-P2P "msd" to "sd", and the record is then found at facade 2.
		MediaPlayerConfig.PlayerConfig.downloadRecordType = 3;
		ProxyRecord nonP2p = record(new com.tencent.nonp2pproxy.DownloadRecord(), "mapB", "msd");
		assertTrue(downloads.addDownloadRecord(nonP2p));
		assertEquals("sd", nonP2p.getFormat());
		assertSame(nonP2p, FacadeFactory.getFacade(2).getDownloadRecord("mapB.sd"));
		// non-P2P maps shd to mp4 whatever the type.
		ProxyRecord shd = record(new com.tencent.nonp2pproxy.DownloadRecord(), "mapC", "shd");
		assertTrue(downloads.addDownloadRecord(shd));
		assertEquals("mp4", shd.getFormat());
		// A record with a null format is still accepted.
		assertTrue(downloads.addDownloadRecord(record(new com.tencent.nonp2pproxy.DownloadRecord(), "mapE", null)));

		// A ProxyRecord of neither module's class is rejected, as is a null record.
		assertFalse(downloads.addDownloadRecord(record(new ProxyRecord() {
		}, "mapD", "hd")));
		assertFalse(downloads.addDownloadRecord(null));
	}

	@Test
	public void startAndStopDownloadsGiveEachModuleItsOwnIds() {
		downloads.addDownloadRecord(record(new com.tencent.p2pproxy.DownloadRecord(), "splitA", "mp4"));
		downloads.addDownloadRecord(record(new com.tencent.nonp2pproxy.DownloadRecord(), "splitB", "mp4"));
		// Behind the licence check, as the facade runs a start once it is passed.
		assertTrue(FacadeFactory.getFacadeInstance().startDownloads(Arrays.asList("splitA.mp4", "splitB.mp4", "none.mp4")));
		// The ids are given in the other order; each module still logs exactly its own one-element
		// list, start and stop on adjacent lines.
		assertTrue(downloads.stopDownloads(Arrays.asList("splitB.mp4", "splitA.mp4"), false));
		assertTrue(logs("P2PProxy").contains("start downloads [splitA.mp4]\nstop downloads [splitA.mp4]"));
		assertTrue(logs("NonP2PProxy").contains("start downloads [splitB.mp4]\nstop downloads [splitB.mp4]"));
		// A list holding only an unknown id makes stop return false.
		assertFalse(downloads.stopDownloads(Arrays.asList("none.mp4"), false));
	}

	@Test
	public void makeDownloadRecordIdAsksTheModuleOfTheType() {
		// Type 1 asks the P2P module and type 2 the non-P2P module; both give vid.format, and an
		// empty vid gives an empty id.
		assertEquals("idA.hd", downloads.makeDownloadRecordId(1, "idA", "hd"));
		assertTrue(logs("P2PProxy").contains("make record id idA, hd"));
		assertEquals("idB.hd", downloads.makeDownloadRecordId(2, "idB", "hd"));
		assertTrue(logs("NonP2PProxy").contains("make record id idB, hd"));
		assertEquals("", downloads.makeDownloadRecordId(2, "", "hd"));
	}

	@Test
	public void switchRecordStorageGivesEachModuleOnlyItsRecords() {
		ProxyRecord p2p = record(new com.tencent.p2pproxy.DownloadRecord(), "swA", "mp4");
		ProxyRecord nonP2p = record(new com.tencent.nonp2pproxy.DownloadRecord(), "swB", "mp4");
		downloads.addDownloadRecord(p2p);
		downloads.addDownloadRecord(nonP2p);
		// The helper collects id, storage id and move flag; switchRecordStorage sets the storage
		// id on both records but passes each module only its own record with that record's move
		// flag.
		IRecordSwitchHelper helper = downloads.createRecordSwitchHelper(2);
		helper.add("swA.mp4", "ext", true);
		helper.add("swB.mp4", "ext", false);
		downloads.switchRecordStorage(helper);
		assertEquals("ext", p2p.getStorageId());
		assertEquals("ext", nonP2p.getStorageId());
		assertTrue(logs("P2PProxy").contains("switch record swA.mp4 to ext (move true)"));
		assertFalse(logs("P2PProxy").contains("swB"));
		assertTrue(logs("NonP2PProxy").contains("switch record swB.mp4 to ext (move false)"));
		assertFalse(logs("NonP2PProxy").contains("swA"));
	}
}
