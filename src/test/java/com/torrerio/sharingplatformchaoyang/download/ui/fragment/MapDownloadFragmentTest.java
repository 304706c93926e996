/*
 * Drives the offline data manager screen under Robolectric. Each test builds the main screen with
 * MainScreen.withMap, opens the fragment from the drawer through open, then taps list rows and
 * reads them back. Rows are found by name through item, which skips section heads, and row lays
 * the list out so a view holder exists before its text views are read. Downloads, unpacking and
 * dialog dismissal finish asynchronously, so they are polled with Start.waitFor under a timeout.
 * The files on disk and the FtpFileInfo database rows are checked alongside the UI.
 */
package com.torrerio.sharingplatformchaoyang.download.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadReceiver;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torrerio.host.FtpStandIn;
import com.torrerio.host.Start;
import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfo;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfoDao;
import com.torrerio.sharingplatformchaoyang.bean.MapDataDownload;
import com.torrerio.sharingplatformchaoyang.config.AppConfig;
import com.torrerio.sharingplatformchaoyang.db.FtpFileDbHelper;
import com.torrerio.sharingplatformchaoyang.download.adapter.MapDownloadAdapter;
import com.torrerio.sharingplatformchaoyang.main.ui.activity.MainActivity;
import com.torrerio.sharingplatformchaoyang.main.ui.activity.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.Random;

/** The offline data manager, opened from the drawer behind the licence check, over the FTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapDownloadFragmentTest {

	@Test
	public void listsTheOfflineRowsInTheirSectionsWithSizeStateAndWhetherOnTheDevice() throws Exception {
		MainActivity main = MainScreen.withMap();
		// Only chaoyang is unpacked and recorded, so it is the only row expected to have a local
		// path.
		MainScreen.unpackBaseMap();
		MapDownloadFragment page = open(main);

		StringBuilder shown = new StringBuilder();
		for (MapDataDownload item : adapter(page).getMapData()) {
			// Heads go in brackets and other rows get "+" when they have a local path and "-" when
			// not, so the unpacked base map reads "chaoyang+ ".
			shown.append(item.isHead() ? "[" + item.getMapName() + "] " : item.getMapName() + (item.isHasLocalPath() ? "+ " : "- "));
		}
		// Each section head comes before its own rows, in the adapter's order.
		assertEquals("[底图] chaoyang+ [地名] poi- [专题] theme- ", shown.toString());
		View poi = row(page, "poi");
		assertEquals("poi", text(poi, R.id.data_name));
		assertEquals("0KB", text(poi, R.id.data_size));
		assertEquals("未下载", text(poi, R.id.data_speed));
		// A downloaded row shows a size, while poi, which is not on the device, shows "0KB".
		assertEquals("2KB", text(row(page, "chaoyang"), R.id.data_size));
	}

	@Test
	public void aTappedRowDownloadsStopsResumesAndIsUnpackedIntoTheBaseMaps() throws Exception {
		// A base map large enough for the stand-in's slow link to take some seconds.
		File tiles = File.createTempFile("tiles", ".bin");
		// 160 * 1024 = 163840 bytes of random data, seeded with 7 so every run serves the same
		// content. Random bytes barely compress, so the zip stays near that size and the transfer
		// cannot finish before the pause tap lands.
		byte[] noise = new byte[160 * 1024];
		new Random(7).nextBytes(noise);
		Files.write(tiles.toPath(), noise);
		// The served path is taken first so the finally block can delete it even if packing fails.
		File served = new File(FtpStandIn.start(), "map/shunyi.zip");
		try {
			FtpStandIn.zip("map", "shunyi", "shunyi.xml", "[]", "tiles.bin", tiles);
			MainActivity main = MainScreen.withMap();
			MapDownloadFragment page = open(main);
			MapDataDownload item = item(page, "shunyi");
			File zip = new File(AppConfig.MAP_PATH + "shunyi.zip");

			click(row(page, "shunyi"));
			// The first tap starts the download; progress above 0 and a speed label ending in "/s"
			// show bytes are flowing.
			assertTrue(Start.waitFor(() -> progress(page, "shunyi") > 0 && text(row(page, "shunyi"), R.id.data_speed).endsWith("/s"), 10000));
			// The row's storage folder was given; the task writes the URL's file into it.
			assertEquals(zip.getPath(), ((DownloadEntity) item.getAbsEntity()).getDownloadPath());

			// A second tap on the same row pauses the task.
			click(row(page, "shunyi"));
			assertTrue(Start.waitFor(() -> "已暂停".equals(text(row(page, "shunyi"), R.id.data_speed)), 10000));
			long stoppedAt = zip.length();
			// A partial file strictly between 0 and the served length proves the pause came
			// mid-transfer and the partial data was kept.
			assertTrue(stoppedAt > 0 && stoppedAt < served.length());

			// The third tap resumes; the longer 20000 timeout covers the rest of the transfer plus
			// unpacking.
			click(row(page, "shunyi"));
			assertTrue(Start.waitFor(() -> "解压完成".equals(item.getAbsEntity().getStr()), 20000));
			assertEquals("下载完成", text(row(page, "shunyi"), R.id.data_speed));
			// The row is looked up by its alias, which is the server path of the archive.
			FtpFileInfo stored = FtpFileDbHelper.queryFiles(FtpFileInfoDao.Properties.Alias, "map/shunyi.zip").get(0);
			assertEquals(AppConfig.MAP_PATH + "shunyi/shunyi.xml", stored.getLocalFilePath());
			assertEquals(stored.getFtpFileTime(), stored.getLocalFileTime());
			assertTrue(new File(stored.getLocalFilePath()).isFile());
			// tiles.bin must come out whole at 163840 bytes, and the downloaded zip is removed
			// after unpacking.
			assertEquals(noise.length, new File(AppConfig.MAP_PATH + "shunyi/tiles.bin").length());
			assertFalse(zip.exists());
			// The drawer's base-map list has it, with its local path.
			RecyclerView maps = main.findViewById(R.id.rv_map_contorl);
			boolean listed = false;
			// Every entry is checked rather than stopping at the first match; listed ends true if
			// any entry has the stored path.
			for (Object map : ((BaseQuickAdapter<?, ?>) maps.getAdapter()).getData()) {
				listed |= stored.getLocalFilePath().equals(((FtpFileInfo) map).getLocalFilePath());
			}
			assertTrue(listed);
		} finally {
			// Runs whether or not the assertions pass, so later tests do not find this archive on
			// the server.
			served.delete();
			tiles.delete();
		}
	}

	@Test
	public void selectedRowsAreDeletedAfterTheConfirmDialog() throws Exception {
		MainActivity main = MainScreen.withMap();
		MapDownloadFragment page = open(main);
		// Outside selection mode a row tap downloads, so these two taps fetch and unpack poi and
		// theme.
		click(row(page, "poi"));
		click(row(page, "theme"));
		assertTrue(Start.waitFor(() -> "解压完成".equals(item(page, "poi").getAbsEntity().getStr())
				&& "解压完成".equals(item(page, "theme").getAbsEntity().getStr()), 10000));
		// Each archive unpacks into a folder named after it, under the storage path of its
		// section.
		File poi = new File(AppConfig.QUERY_DATA_PATH + "poi"), theme = new File(AppConfig.THEME_PATH + "theme");
		assertTrue(new File(poi, "poi.udb").isFile() && new File(theme, "theme.xml").isFile());

		// After this tap a row tap selects the row instead of downloading it.
		click(page.tvCancel);
		click(row(page, "poi"));
		assertEquals("(1)", page.tvSelectNum.getText().toString());
		// Select all counts all three data rows, chaoyang included, and no heads.
		click(page.tvSelectAll);
		assertEquals("(3)", page.tvSelectNum.getText().toString());
		click(page.getView().findViewById(R.id.layout_delete));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The confirm message carries the selection count, here 3.
		assertEquals("删除后不可恢复，是否删除这3个数据？", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
		click(dialog.findViewById(R.id.btn_sure));

		assertTrue(Start.waitFor(() -> !dialog.isShowing(), 10000));
		assertFalse(poi.exists() || theme.exists());
		// Deleting resets each database row: no local path and a local time of 0.
		for (String alias : new String[] {"queryData/poi.zip", "theme/theme.zip"}) {
			FtpFileInfo stored = FtpFileDbHelper.queryFiles(FtpFileInfoDao.Properties.Alias, alias).get(0);
			assertNull(stored.getLocalFilePath());
			assertEquals(0L, (long) stored.getLocalFileTime());
		}
		assertEquals("未下载", text(row(page, "poi"), R.id.data_speed));
		// The label returns to "编辑", so the page has left selection mode after the delete.
		assertEquals("编辑", page.tvCancel.getText().toString());
	}

	@Test
	public void aDownloadedMapIsKnownAfterTheAppStartsAgainAndCanBeDeleted() throws Exception {
		MapDownloadFragment page = open(MainScreen.withMap());
		click(row(page, "poi"));
		assertTrue(Start.waitFor(() -> "解压完成".equals(item(page, "poi").getAbsEntity().getStr()), 10000));
		// A new process as the Aria stand-in sees one: its tasks, listeners and application are gone.
		for (String name : new String[] {"TASKS", "LISTENERS", "watchedApp"}) {
			Field field = DownloadReceiver.class.getDeclaredField(name);
			field.setAccessible(true);
			// get(null) reads a static field, so no instance is needed.
			if (field.get(null) instanceof Map) ((Map<?, ?>) field.get(null)).clear(); else field.set(null, null);
		}

		// With that state cleared, the new page can only learn that poi is downloaded from the
		// database row and the files on disk.
		MapDownloadFragment again = open(MainScreen.withMap());
		assertEquals("下载完成", text(row(again, "poi"), R.id.data_speed));
		click(again.tvCancel);
		click(row(again, "poi"));
		click(again.getView().findViewById(R.id.layout_delete));
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(R.id.btn_sure));
		assertTrue(Start.waitFor(() -> !dialog.isShowing(), 10000));
		assertFalse(new File(AppConfig.QUERY_DATA_PATH + "poi").exists());
		assertNull(FtpFileDbHelper.queryFiles(FtpFileInfoDao.Properties.Alias, "queryData/poi.zip").get(0).getLocalFilePath());
		assertEquals("未下载", text(row(again, "poi"), R.id.data_speed));
	}

	@Test
	public void backLeavesTheDataManager() throws Exception {
		// The five seconds of idling below let uptime pass the one-second window before back is
		// pressed.
		MainActivity main = MainScreen.withMap();
		// The screen's triple-press exit counts presses within a second of uptime.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		MapDownloadFragment page = open(main);

		// The toolbar back button pops the fragment, which leaves the container empty.
		click(page.getView().findViewById(R.id.toolbar_back));
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.container));
	}

	/** Opens the data manager from the drawer and waits for its list. */
	static MapDownloadFragment open(MainActivity main) throws InterruptedException {
		// Tapping the drawer entry puts the fragment into R.id.container.
		click(main.findViewById(R.id.layout_map_data));
		// A one-element array lets the lambda pass the found fragment back out.
		MapDownloadFragment[] page = new MapDownloadFragment[1];
		// The fragment, its list view and at least one adapter row must all exist, so callers can
		// read rows at once.
		assertTrue(Start.waitFor(() -> (page[0] = (MapDownloadFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)) != null
				&& page[0].rvMapDownload != null && adapter(page[0]).getMapData().size() > 0, 10000));
		return page[0];
	}

	static void click(View view) throws InterruptedException {
		view.performClick();
		// The condition never holds, so this spends the whole 100 timeout and lets work posted by
		// the click run.
		Start.waitFor(() -> false, 100);
	}

	static MapDownloadAdapter adapter(MapDownloadFragment page) {
		return (MapDownloadAdapter) page.rvMapDownload.getAdapter();
	}

	/**
	 * Throws an AssertionError carrying the name when no data row has that name; heads never
	 * match.
	 */
	static MapDataDownload item(MapDownloadFragment page, String name) {
		for (MapDataDownload item : adapter(page).getMapData()) {
			if (!item.isHead() && name.equals(item.getMapName())) {
				return item;
			}
		}
		throw new AssertionError(name);
	}

	/** The row's view as the list lays it out now. */
	static View row(MapDownloadFragment page, String name) {
		RecyclerView list = page.rvMapDownload;
		// An exact 480 by 2000 pixel measure and layout creates view holders for the rows that fit
		// in that height.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// The adapter position is the item's index in getMapData, heads included.
		return list.findViewHolderForAdapterPosition(adapter(page).getMapData().indexOf(item(page, name))).itemView;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int progress(MapDownloadFragment page, String name) {
		// Reads the row's progress bar from a freshly laid-out view, so each poll sees the current
		// value.
		return ((ProgressBar) row(page, name).findViewById(R.id.data_progress)).getProgress();
	}
}
