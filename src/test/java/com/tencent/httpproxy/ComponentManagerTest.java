/*
 * Sets up ComponentManagerImpl on a Robolectric application and checks how the server config JSON
 * and the stored local P2P config steer FacadeFactory between its two proxy facades: 1 is the P2P
 * proxy and 2 the non-P2P one. Each test starts from initComponents, which inits both modules and
 * applies an empty server config. FacadeFactory is used through static calls, so a choice made by
 * one call holds until a later one changes it. Module behaviour is checked through ShadowLog under
 * the P2PProxy, NonP2PProxy and CKeyFacade tags.
 */
package com.tencent.httpproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.httpproxy.api.UserDataClass;
import com.tencent.qqlive.mediaplayer.config.LocalConfigStore;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ComponentManagerTest {
	private Context context;
	private ComponentManagerImpl components;

	/** Logs of a tag joined in one string. */
	static String logs(String tag) {
		// Each message ends with a newline, so contains checks can match within one entry.
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			sb.append(item.msg).append('\n');
		return sb.toString();
	}

	/** The player's set-up; a repeated init is refused and the shared facade keeps its modules. */
	static ComponentManagerImpl initComponents(Context context) {
		ComponentManagerImpl components = new ComponentManagerImpl();
		components.init("download", "p2p", "user", context, new ArrayList<UserDataClass>());
		components.setServerConfig("{}", null, context);
		return components;
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		components = initComponents(context);
	}

	@Test
	public void setsUpBothModulesFromServerConfig() {
		assertTrue(components.isExistP2P());
		assertTrue(components.isExistNonP2P());
		assertEquals("1.0.110", components.getCurrentP2PProxyVersion());
		// ckey_version 3 becomes the key version, and offline_use_p2p 1 makes the P2P facade the
		// preferred one.
		components.setServerConfig("{\"httpproxy_config\":{\"ckey_version\":3,\"offline_use_p2p\":1}}", null, context);
		assertEquals(3, components.getCkeyVer());
		assertSame(FacadeFactory.getFacade(1), FacadeFactory.getPreferredFacade());
		// Going to the background reaches both modules as event 13; the VIP flag reaches the
		// non-P2P module as qq_is_vip=1.
		components.appToBack();
		components.setQQIsVip(true);
		assertTrue(logs("P2PProxy").contains("event 13"));
		assertTrue(logs("NonP2PProxy").contains("event 13"));
		assertTrue(logs("NonP2PProxy").contains("qq_is_vip=1"));
	}

	@Test
	public void initKeepsAServerConfigSetBeforeIt() {
		ComponentManagerImpl fresh = new ComponentManagerImpl();
		// The config is set before init, and init still applies it.
		fresh.setServerConfig("{\"httpproxy_config\":{\"offline_use_p2p\":1}}", null, context);
		fresh.init("download", "p2p", "user", context, new ArrayList<UserDataClass>());
		assertSame(FacadeFactory.getFacade(1), FacadeFactory.getPreferredFacade());
	}

	@Test
	public void storedLocalConfigOverridesServerOfflineP2P() throws Exception {
		String offlineP2P = "{\"httpproxy_config\":{\"offline_use_p2p\":1}}";
		components.setServerConfig(offlineP2P, null, context);
		assertSame(FacadeFactory.getFacade(1), FacadeFactory.getPreferredFacade());
		// A server config without force_none_p2p writes nothing to the stored config.
		assertNull(LocalConfigStore.getP2PConfig(context));

		// A stored force_none_p2p outranks the server's offline_use_p2p.
		LocalConfigStore.setP2PConfig(context, "{\"force_none_p2p\":1}");
		components.setServerConfig(offlineP2P, null, context);
		assertSame(FacadeFactory.getFacade(2), FacadeFactory.getPreferredFacade());

		// A server force_none_p2p is written into the stored config.
		LocalConfigStore.setP2PConfig(context, "{\"use_new_p2p\":1}");
		components.setServerConfig("{\"httpproxy_config\":{\"offline_use_p2p\":1,\"force_none_p2p\":1}}", null, context);
		assertSame(FacadeFactory.getFacade(2), FacadeFactory.getPreferredFacade());
		assertEquals(1, new JSONObject(LocalConfigStore.getP2PConfig(context)).getInt("force_none_p2p"));

		// A stored use_new_p2p turns offline P2P on against the server.
		LocalConfigStore.setP2PConfig(context, "{\"use_new_p2p\":1}");
		components.setServerConfig("{\"httpproxy_config\":{\"offline_use_p2p\":0}}", null, context);
		assertSame(FacadeFactory.getFacade(1), FacadeFactory.getPreferredFacade());
	}

	@Test
	public void selectFacadeFollowsUrlCidPreferenceAndVideoList() throws Exception {
		HttpProxyCore p2p = FacadeFactory.getFacade(1);
		HttpProxyCore nonP2p = FacadeFactory.getFacade(2);
		components.setServerConfig("{\"httpproxy_config\":{\"p2p_videos\":[\"vidP\"],\"p2p_cids\":[\"cidP\"]}}", null, context);
		// A playback with a URL gets P2P even for an unlisted cid, and that also sets the P2P
		// preference flag; the next choice without a URL clears it.
		assertSame(p2p, FacadeFactory.selectFacade("", "cidX", "http://cdn.example/v.mp4"));
		assertTrue(components.getMPreferP2P());
		assertSame(nonP2p, FacadeFactory.selectFacade("", null, ""));
		assertFalse(components.getMPreferP2P());
		assertSame(nonP2p, FacadeFactory.selectFacade("", "", ""));
		// A cid in p2p_cids or a vid in p2p_videos selects P2P, and anything else selects non-P2P.
		// The preferred facade follows the last choice.
		assertSame(p2p, FacadeFactory.selectFacade("", "cidP", ""));
		assertSame(p2p, FacadeFactory.selectFacade("vidP", "cidX", ""));
		assertSame(nonP2p, FacadeFactory.selectFacade("", "cidX", ""));
		assertSame(nonP2p, FacadeFactory.getPreferredFacade());
		// With P2P alone, a playback without a cid still gets the P2P proxy.
		Field nonP2pEnabled = FacadeFactory.class.getDeclaredField("nonP2pEnabled");
		// Turns the non-P2P module off for one call by reflection, and restores the static field
		// in finally so later tests see it on.
		nonP2pEnabled.setAccessible(true);
		nonP2pEnabled.setBoolean(null, false);
		try {
			assertSame(p2p, FacadeFactory.selectFacade("", null, ""));
		} finally {
			nonP2pEnabled.setBoolean(null, true);
		}

		// prefer_p2p 1 sends an unlisted cid to P2P.
		components.setServerConfig("{\"httpproxy_config\":{\"prefer_p2p\":1}}", null, context);
		assertSame(p2p, FacadeFactory.selectFacade("", "cidX", ""));
		assertEquals("1.0.110", components.getCurrentVersion());
	}

	@Test
	public void keyLibraryStartEndsUnloadedWithoutTheLibrary() throws Exception {
		// join waits for the thread that start returns. Without the native library bLoadSucc stays
		// false and "load so err" is logged.
		new CKeyFacade().start(context, "modules").join();
		assertFalse(CKeyFacade.bLoadSucc);
		assertTrue(logs("CKeyFacade").contains("load so err"));
	}
}
