/*
 * Robolectric tests of PlayManagerImpl: how a play reaches the TV play manager and the P2P and
 * non-P2P modules, depending on the static DownloadConfig.isTv and on the "dltype" play parameter,
 * and that every start is refused without a licence. Each test sets up the components with the
 * application context and builds a new player; module logs are read with
 * ComponentManagerTest.logs. isTv is static, so tearDown sets it back to false after each test.
 */
package com.tencent.httpproxy;

import static com.tencent.httpproxy.ComponentManagerTest.logs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.tencent.httpproxy.api.DownloadConfig;
import com.tencent.proxystub.ProxyRecord;
import com.tencent.qqlive.mediaplayer.playmanager.TVPlayManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayManagerTest {
	private Context context;
	private PlayManagerImpl player;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ComponentManagerTest.initComponents(context);
		player = new PlayManagerImpl();
	}

	@After
	public void tearDown() {
		// Without this reset a TV test would leave later tests on the TV path.
		DownloadConfig.isTv = false;
	}

	@Test
	public void nextVidOnTvPlaysFromTheP2PModule() {
		DownloadConfig.isTv = true;
		// On TV the returned play id carries download type 1; format "mp4" is asked of the TV play
		// manager as definition "hd", and the P2P module prepares MP4 for that id.
		int playId = player.setNextVid(context, "tvA", "mp4", false, false, 0, 60000);
		assertEquals(1, player.getVideoInfo(playId).getDownloadType());
		assertTrue(logs("TVPlayManager").contains("<vid>tvA</vid><definition>hd</definition>"));
		assertTrue(logs("P2PProxy").contains("prepare MP4 " + playId));
		assertEquals("http://127.0.0.1:8901/" + playId + "/tvA.mp4", player.buildPlayURLMP4(playId, true));
		player.setErrorCode(playId, 1401);
		assertEquals(1401, player.getErrorCode(playId));
		// A failed play-info request is recorded with no play listener set.
		new TvPlayInfoListener(player, null, playId, "hd", "tvA", false).onPlayInfoError(playId, 1402);
		assertEquals(1402, player.getErrorCode(playId));
		// Stopping drops the play's video info, after which the URL for that id is empty.
		player.stopPlay(playId);
		assertNull(player.getVideoInfo(playId));
		assertEquals("", player.buildPlayURLMP4(playId, true));
	}

	@Test
	public void nextVidOffTvTellsTheP2PModuleOnly() {
		// Off TV setNextVid returns 0, and only the P2P module is told the next vid, with "msd"
		// passed on as "sd".
		assertEquals(0, player.setNextVid(context, "offA", "msd", false, true, 0, 0));
		assertTrue(logs("P2PProxy").contains("next vid for play"));
		assertTrue(logs("P2PProxy").contains(": offA, sd"));
		assertFalse(logs("NonP2PProxy").contains("next vid"));
		// Off TV an error code stays with the player.
		player.setErrorCode(77, 1401);
		assertFalse(logs("P2PProxy").contains("data error"));
	}

	@Test
	public void playUrlFollowsTheDownloadType() {
		Map<String, String> params = new HashMap<String, String>();
		// dltype "3" makes the URL end in .m3u8, and the backup list holds that same single URL.
		params.put("dltype", "3");
		// Behind the licence check, the TV path as startOnlineOrOfflinePlay runs it once passed.
		TVPlayManager tv = new TVPlayManager();
		tv.setPlayListener(new TvPlayInfoListener(player, params, 901, "hlsA", "hd", false));
		tv.startOnlineOrOfflinePlay(901, null, "hlsA", "hd", false, false, "", params);
		assertEquals("http://127.0.0.1:8901/901/hlsA.m3u8", player.buildPlayURLMP4(901, true));
		assertArrayEquals(new String[] { "http://127.0.0.1:8901/901/hlsA.m3u8" }, player.buildPlayURLMP4Back(901));
		assertTrue(logs("P2PProxy").contains("TV play 901: hlsA, hd"));

		// With dltype "2" the play gets an empty URL and a null backup list.
		params.put("dltype", "2");
		tv.setPlayListener(new TvPlayInfoListener(player, params, 902, "oddA", "hd", false));
		tv.startOnlineOrOfflinePlay(902, null, "oddA", "hd", false, false, "", params);
		assertEquals("", player.buildPlayURLMP4(902, true));
		assertNull(player.buildPlayURLMP4Back(902));
	}

	@Test
	public void maxUseMemoryReachesBothModules() {
		// The memory cap is forwarded to both modules, each logging "max_use_memory=64".
		player.setMaxUseMemory(64);
		assertTrue(logs("P2PProxy").contains("max_use_memory=64"));
		assertTrue(logs("NonP2PProxy").contains("max_use_memory=64"));
	}

	@Test
	public void licenceCheckRefusesEveryStart() {
		// A new manager, not the facade, so the start calls below pass through the licence check.
		DownloadManagerImpl downloads = new DownloadManagerImpl();
		ProxyRecord record = new com.tencent.nonp2pproxy.DownloadRecord();
		record.setVid("licA");
		record.setFormat("mp4");
		downloads.addDownloadRecord(record);
		assertFalse(downloads.startDownload("licA.mp4"));
		assertFalse(downloads.startDownloads(Arrays.asList("licA.mp4")));
		// The same play is tried on and off TV; any exception counts as the refusal.
		for (boolean tv : new boolean[] { false, true }) {
			DownloadConfig.isTv = tv;
			try {
				player.startOnlineOrOfflinePlay(5, null, "hd", "licA.mp4", false, false, "", null);
				fail("started without a licence");
			} catch (Exception expected) {
			}
		}
		try {
			player.startAdvPlay("advA");
			fail("started without a licence");
		} catch (Exception expected) {
		}
		// No module log shows a start for the download record or for play 5.
		assertFalse(logs("NonP2PProxy").contains("start download"));
		assertFalse(logs("P2PProxy").contains("play 5"));
		assertFalse(logs("TVPlayManager").contains("play 5"));
	}
}
