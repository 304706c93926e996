/*
 * Checks two behaviours of the main screen as the splash opens it. Without a valid licence the
 * screen fetches the licence file over FTP, shows a toast and leaves mapControl null. The back key
 * first closes the POI search fragment and only then asks for a second press to exit.
 */
package com.torrerio.sharingplatformchaoyang.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrerio.host.Start;
import com.torrerio.sharingplatformchaoyang.config.AppConfig;
import com.torrerio.sharingplatformchaoyang.poisearch.ui.fragment.PoiSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void withoutALicenceTheLicenceIsFetchedCheckedAgainAndTheMapStaysUnset() throws Exception {
		MainActivity main = MainScreen.launch();
		// The licence's local path swaps everything up to "/License/" for LICENSE_PATH, so the
		// file keeps its server name.
		File licence = new File(AppConfig.FTP_HOST.replaceFirst(".*/License/", AppConfig.LICENSE_PATH));

		assertTrue(Start.waitFor(() -> "请联系相关人员，更换许可".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The file the task wrote is the one the FTP server holds.
		assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new File(com.torrerio.host.FtpStandIn.start(), "License/" + licence.getName()).toPath()),
				java.nio.file.Files.readAllBytes(licence.toPath())));
		java.lang.reflect.Field mapControl = MainActivity.class.getDeclaredField("mapControl");
		mapControl.setAccessible(true);
		// The licence check failed, so the map control was never assigned.
		assertNull(mapControl.get(main));
	}

	@Test
	public void backClosesTheSearchFirstThenAsksForASecondPress() throws Exception {
		MainActivity main = MainScreen.launch();
		// The screen's triple-press exit counts presses within a second of uptime.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		main.goPoiSearch();
		shadowOf(Looper.getMainLooper()).idle();
		// goPoiSearch puts the search fragment in the container once the looper has run.
		assertTrue(main.getSupportFragmentManager().findFragmentById(com.torrerio.sharingplatformchaoyang.R.id.container) instanceof PoiSearchFragment);

		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The first back press only removes the search fragment; the two idle seconds let that
		// removal finish.
		assertTrue(main.getSupportFragmentManager().getFragments().isEmpty());

		main.onBackPressed();
		// With no fragment left, back asks for a second press instead of leaving.
		assertEquals("再按一次退出程序 ", ShadowToast.getTextOfLatestToast());
	}
}
