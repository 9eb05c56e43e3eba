/*
 * A Robolectric example that drives the proxy's component, download and play managers in one fixed
 * order and prints each result. Server config strings set before each record is created frame
 * which module that record comes from: offline_use_p2p is 1 for the first record and 0 for the
 * second. The records are added, looked up by id and switched to another storage in one helper
 * batch. Play calls then run with the static DownloadConfig.isTv flag set around the TV path. Last
 * come the key library load, joined before its flag is read, and a quality report that gets live
 * program info for several stream indexes.
 */
package proxy;

import android.content.Context;

import com.tencent.httpproxy.CKeyFacade;
import com.tencent.httpproxy.ComponentManagerImpl;
import com.tencent.httpproxy.DownloadManagerImpl;
import com.tencent.httpproxy.PlayManagerImpl;
import com.tencent.httpproxy.api.DownloadConfig;
import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.httpproxy.api.IRecordSwitchHelper;
import com.tencent.httpproxy.api.UserDataClass;
import com.tencent.proxystub.ProxyRecord;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.report.NewPlayerQualityReport;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Acts as the player: sets up the download component, manages offline records, plays, loads the key library. */
@RunWith(RobolectricTestRunner.class)
public class ProxyRoutingExample {
	private static void say(String msg) {
		System.out.println(">>> " + msg);
	}

	/**
	 * The cast assumes createDownloadRecord returns a ProxyRecord, since setVid is reached only
	 * through that type here.
	 */
	private static IDownloadRecord newRecord(DownloadManagerImpl downloads, String vid, String format) {
		IDownloadRecord record = downloads.createDownloadRecord();
		((ProxyRecord) record).setVid(vid);
		record.setFormat(format);
		return record;
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		String dir = context.getFilesDir().getPath();

		say("component: init, versions");
		ComponentManagerImpl components = new ComponentManagerImpl();
		ArrayList<UserDataClass> data = new ArrayList<UserDataClass>();
		data.add(new UserDataClass(1, "qq_is_vip", "0"));
		// Download, P2P and user directories all sit under the app's files directory, and one
		// user-data entry is passed along.
		say("init -> " + components.init(dir + "/download", dir + "/p2p", dir + "/user", context, data));
		say("P2P " + components.isExistP2P() + " " + components.getCurrentP2PProxyVersion() + ", non-P2P "
				+ components.isExistNonP2P() + ", current " + components.getCurrentVersion());

		say("server config with offline_use_p2p 1: new records come from the P2P module");
		// This config is applied before the manager creates the first record, since the message
		// above ties the record's module to offline_use_p2p at creation.
		components.setServerConfig("{\"httpproxy_config\":{\"ckey_version\":3,\"prefer_p2p\":1,\"offline_use_p2p\":1}}", null, context);
		DownloadManagerImpl downloads = new DownloadManagerImpl();
		IDownloadRecord p2pRecord = newRecord(downloads, "vidA", "hd");
		say("ckey version " + components.getCkeyVer() + ", record class " + p2pRecord.getClass().getName());

		say("appToBack / appToFront reach both modules");
		components.appToBack();
		components.appToFront();

		say("records: formats mapped by record type 1 (hd -> mp4, sd -> msd)");
		// A static setting, read when records are added, that holds for the rest of the run.
		MediaPlayerConfig.PlayerConfig.downloadRecordType = 1;
		say("add -> " + downloads.addDownloadRecord(p2pRecord));
		// Switching offline_use_p2p to 0 before creating the second record puts it on the non-P2P
		// side.
		components.setServerConfig("{\"httpproxy_config\":{\"offline_use_p2p\":0}}", null, context);
		IDownloadRecord nonP2pRecord = newRecord(downloads, "vidB", "sd");
		say("add -> " + downloads.addDownloadRecord(nonP2pRecord));
		for (IDownloadRecord record : downloads.getDownloadRecords())
			say("record " + ((ProxyRecord) record).getRecordId() + " format " + record.getFormat() + " in " + record.getClass().getName());
		// Ids are made from the record type (1 or 2), the vid and the mapped format, matching the
		// two records above.
		say("record ids: P2P " + downloads.makeDownloadRecordId(1, "vidA", "mp4") + ", non-P2P "
				+ downloads.makeDownloadRecordId(2, "vidB", "msd"));

		say("switch both records to storage ext");
		// Entries are keyed as vid.format with the target storage name; the boolean differs
		// between the P2P and non-P2P record.
		IRecordSwitchHelper helper = downloads.createRecordSwitchHelper(1);
		helper.add("vidA.mp4", "ext", true);
		helper.add("vidB.msd", "ext", false);
		downloads.switchRecordStorage(helper);
		say("storages: " + ((ProxyRecord) p2pRecord).getStorageId() + ", " + ((ProxyRecord) nonP2pRecord).getStorageId());

		say("licence check: startDownload -> " + downloads.startDownload("vidA.mp4"));
		PlayManagerImpl player = new PlayManagerImpl();
		// A refusal from the play call is caught and printed, so the run continues to the next
		// steps.
		try {
			player.startOnlineOrOfflinePlay(1, null, "hd", "vidA.mp4", false, false, "", null);
		} catch (Exception e) {
			say("licence check: startOnlineOrOfflinePlay refused (" + e + ")");
		}

		say("next vid, non-TV path -> " + player.setNextVid(context, "vidC", "mp4", false, true, 0, 0));
		// A static flag: set here for the TV path only and reset to false after stopPlay, so later
		// code sees the default.
		DownloadConfig.isTv = true;
		int playId = player.setNextVid(context, "vidTV", "mp4", false, false, 0, 60000);
		say("next vid, TV path: play " + playId + ", type " + player.getVideoInfo(playId).getDownloadType()
				+ ", url " + player.buildPlayURLMP4(playId, true));
		player.setErrorCode(playId, 1401);
		say("error code " + player.getErrorCode(playId));
		player.stopPlay(playId);
		DownloadConfig.isTv = false;
		player.setMaxUseMemory(64);

		say("key library: load and register the device");
		// join waits for the thread that start returns, so bLoadSucc is read after loading ends.
		new CKeyFacade().start(context, dir).join();
		say("bLoadSucc " + CKeyFacade.bLoadSucc);

		say("live program info for stream indexes 0, 0, 1, -1");
		NewPlayerQualityReport report = new NewPlayerQualityReport(new NewPlayerQualityReport.Provider() {
			public String getCurrentPlayUrl() {
				return "http://live-c.example/live/300.m3u8?cdn=cdnC";
			}

			public String[] getPlayUrls() {
				return new String[] { "http://live-a.example/live/100.m3u8?cdn=cdnA",
						"http://live-b.example/live/200.m3u8?cdn=cdnB", "http://live-c.example/live/300.m3u8?cdn=cdnC" };
			}
		});
		// Index 0 is passed twice and -1 once against three provider urls, to show repeated and
		// out-of-range indexes.
		for (int index : new int[] { 0, 0, 1, -1 })
			report.updateLiveProgInfo(index);
	}
}
