/*
 * Runs RecycleLicenseManager operations against a local LicenceServer and checks that each ends in
 * the expected failure callback. The refused helper runs an operation and waits for its callback.
 * It then compares the ops the server received, confirms the licence stays invalid and no licence
 * files appear under the sandbox, and returns the callback as "method:argument". body exposes the
 * JSON each request carried.
 */
package com.torrerio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrerio.host.LicenceServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecycleLicenseTest {
	/** The singleton keeps its callbacks, so one callback for all tests: "method:argument" of the last call. */
	private static final AtomicReference<String> GOT = new AtomicReference<>();
	/**
	 * Each method overwrites GOT, so only the last callback survives, with the status or reason
	 * turned into text.
	 */
	private static final RecycleLicenseManager.RecycleLicenseCallback CB = new RecycleLicenseManager.RecycleLicenseCallback() {
		public void success(LicenseStatus s) { GOT.set("success:" + s); }
		public void activateFailed(String r) { GOT.set("activateFailed:" + r); }
		public void upgradeFailed(String r) { GOT.set("upgradeFailed:" + r); }
		public void bindPhoneNumberFailed(String r) { GOT.set("bindPhoneNumberFailed:" + r); }
		public void recycleLicenseFailed(String r) { GOT.set("recycleLicenseFailed:" + r); }
		public void queryResult(ArrayList<Module> m) { GOT.set("queryResult:" + m); }
		public void otherErrors(String r) { GOT.set("otherErrors:" + r); }
	};
	private LicenceServer server;
	private RecycleLicenseManager manager;

	@Before
	public void setUp() throws Exception {
		// A new server in each test, so the assertions can read that test's requests from index 0.
		server = new LicenceServer().start();
		manager = RecycleLicenseManager.getInstance(RuntimeEnvironment.getApplication());
		manager.setActivateCallback(CB);
	}

	/** Runs the operation, waits for the callback, checks the requests the server got and that no licence came of it. */
	private String refused(Runnable op, String... ops) throws Exception {
		// Clearing first makes the wait loop stop on this operation's callback, not one left by an
		// earlier test.
		GOT.set(null);
		op.run();
		// Polls for up to 30 s in 10 ms steps, idling the main looper each pass so callbacks
		// posted to it can run; on timeout GOT stays null.
		for (long end = System.currentTimeMillis() + 30000; GOT.get() == null && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		List<String> got = new ArrayList<>();
		for (JSONObject r : server.requests) got.add(r.getString("op"));
		// The exact ordered list of request ops; upgrade, for example, must send "query" before
		// "upgrade".
		assertEquals(Arrays.asList(ops), got);
		assertFalse(Environment.getLicenseStatus().isLicenseValid());
		// The sandbox folder holding the manager's files folder and the external one its config copy goes under.
		File root = new File(RecycleLicenseManager.mRecycleLicenseDirectory).getParentFile().getParentFile().getParentFile();
		try (Stream<Path> files = Files.walk(root.toPath())) {
			// Any path containing ".slm" or ending in ".core.so" counts as a written licence file,
			// and there must be none.
			assertEquals(0, files.filter(p -> p.toString().contains(".slm") || p.toString().endsWith(".core.so")).count());
		}
		return GOT.get();
	}

	private JSONObject body(int i) throws Exception {
		return server.requests.get(i).getJSONObject("body");
	}

	@Test
	public void queryIsRefused() throws Exception {
		assertEquals("upgradeFailed:old user serial not exist!", refused(() -> manager.query("SN-1"), "query"));
		assertEquals("SN-1", body(0).getString("userSerialID"));
	}

	@Test
	public void activationIsRefused() throws Exception {
		// Three entries with Core_Runtime twice: the expected "2|8" has two codes joined by "|",
		// so the duplicate is sent once.
		ArrayList<Module> modules = new ArrayList<>(Arrays.asList(Module.Core_Runtime, Module.Navigation_Runtime, Module.Core_Runtime));
		assertEquals("activateFailed:out of license count.", refused(() -> manager.activateDevice("SN-1", modules), "activation"));
		assertEquals("2|8", body(0).getString("module"));
	}

	@Test
	public void phoneBindingIsRefused() throws Exception {
		assertEquals("bindPhoneNumberFailed:uuid is null.", refused(() -> manager.bindPhoneNumber("13800000000"), "bindPhoneNumber"));
		// The request carries no UUID field, matching the "uuid is null." reply expected above.
		assertFalse(body(0).has("UUID"));
	}

	@Test
	public void recyclingIsRefused() throws Exception {
		assertEquals("recycleLicenseFailed:phone number is not exist.", refused(() -> manager.recycleLicense("13800000000"), "recycleLicense"));
	}

	@Test
	public void upgradeIsRefused() throws Exception {
		assertEquals("upgradeFailed:old user serial not exist!", refused(() -> manager.upgrade("SN-1", "SN-2"), "query", "upgrade"));
		// The second request, index 1, is the upgrade itself, carrying this device's ID and the
		// new serial.
		assertEquals(Environment.getDeviceID(), body(1).getString("UUID"));
		assertEquals("SN-2", body(1).getString("userSerialIDNew"));
	}
}
