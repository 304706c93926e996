/*
 * Runs the main screen's place search end to end under Robolectric. The search bar opens a search
 * screen, searching shows a results sheet, results go onto the map, and back steps down again.
 * When a place-name .udb is marked selected, the search reads it locally and App.isOnlineSearch is
 * false; otherwise it asks the stub feature service at SERVICE. Each test starts its own main
 * activity with a map through MainScreen.withMap. It treats the last fragment that is not hidden,
 * found by shown, as the screen on top.
 */
package com.torrerio.sharingplatformchaoyang.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torrerio.data.Point2D;
import com.torrerio.host.FeatureService;
import com.torrerio.host.Start;
import com.torrerio.host.Udb;
import com.torrerio.mapping.CallOut;
import com.torrerio.mapping.Map;
import com.torrerio.sharingplatformchaoyang.R;
import com.torrerio.sharingplatformchaoyang.base.App;
import com.torrerio.sharingplatformchaoyang.bean.FtpFileInfo;
import com.torrerio.sharingplatformchaoyang.bean.PoiInfo;
import com.torrerio.sharingplatformchaoyang.bean.SearchRecord;
import com.torrerio.sharingplatformchaoyang.config.AppConfig;
import com.torrerio.sharingplatformchaoyang.db.FtpFileDbHelper;
import com.torrerio.sharingplatformchaoyang.main.ui.fragment.PoiShowFragment;
import com.torrerio.sharingplatformchaoyang.poisearch.ui.fragment.PoiSearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest {
	/**
	 * Path at which the stub feature service answers; rows given to it are name, address, x, y and
	 * telephone.
	 */
	private static final String SERVICE = "/dfc/services/sgssfs/2218";

	@Test
	public void theSearchScreenOpensWithTheBarsTextListsTheHistorySavesASearchOnceAndClearsAfterConfirming() throws Exception {
		MainActivity main = MainScreen.withMap();
		FeatureService.serve(SERVICE, new Object[] {"Hotel", "1 Road", 116.46, 39.91, "010"});
		SearchRecord park = new SearchRecord();
		park.setRecord("Park");
		// Park is stored directly through the DAO before the search screen opens, so the history
		// list has to load it from the database.
		App.getDaoSession().getSearchRecordDao().insert(park);
		PoiSearchFragment search = openSearch(main, "Hotel");
		// The search screen copies the text from the main screen's bar into its own edit field.
		assertEquals("Hotel", ((TextView) search.getView().findViewById(R.id.searchbar_edit)).getText().toString());
		RecyclerView history = search.getView().findViewById(R.id.rv_search_record);
		assertEquals("[Park]", records(((BaseQuickAdapter<?, ?>) history.getAdapter()).getData()).toString());

		// Searching the same keyword twice, going back after each results sheet, must store Hotel
		// only once, after the older Park.
		for (int i = 0; i < 2; i++) {
			search.getView().findViewById(R.id.title_btn_right).performClick();
			assertTrue(Start.waitFor(() -> shown(main) instanceof PoiShowFragment, 10000));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			main.onBackPressed();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		assertEquals("[Park, Hotel]", records(App.getDaoSession().getSearchRecordDao().loadAll()).toString());

		// The clear-history entry is found by its text inside the history list; confirming the
		// dialog must empty both the database and the adapter.
		findText(history, "清空历史记录").performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(App.getDaoSession().getSearchRecordDao().loadAll().isEmpty());
		assertTrue(((BaseQuickAdapter<?, ?>) history.getAdapter()).getData().isEmpty());
	}

	@Test
	public void withTheSelectedPlaceNamesDownloadedTheKeywordFindsTheirRowsAndTheNextPage() throws Exception {
		MainActivity main = MainScreen.withMap();
		selectPlaceNames();

		PoiShowFragment results = search(main, "Hotel");
		assertFalse(App.isOnlineSearch);
		// The header counts all 12 hotel rows while the first page shows 10; loading more brings
		// the remaining 2 with only a looper idle, no polling.
		assertEquals("搜索 Hotel 共12条结果", header(results));
		assertEquals(10, data(results).size());
		results.onLoadMoreRequested();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, data(results).size());
		assertEquals("Road 11", data(results).get(11).getADDRESS());
	}

	@Test
	public void otherwiseTheServiceGivesTheExactThenTheFuzzyRowsAndTheNextPage() throws Exception {
		MainActivity main = MainScreen.withMap();
		List<Object[]> poi = new ArrayList<>();
		// Twelve Hotel i rows plus Park, with an exact Hotel row inserted at index 5, so it is not
		// first in the service data.
		for (int i = 0; i < 12; i++) poi.add(new Object[] {"Hotel " + i, "Road " + i, 116.40 + i / 100.0, 39.90, "010"});
		poi.add(new Object[] {"Park", "Park Road", 116.5, 39.95, "010"});
		poi.add(5, new Object[] {"Hotel", "Hotel Road", 116.45, 39.92, "010"});
		FeatureService.serve(SERVICE, poi.toArray(new Object[0][]));

		PoiShowFragment results = search(main, "Hotel");
		assertTrue(App.isOnlineSearch);
		assertEquals("搜索 Hotel 共13条结果", header(results));
		// 13 of the 14 rows contain Hotel. The first page holds the exact match followed by ten
		// fuzzy ones, Hotel 0 to Hotel 9, 11 rows in all. Loading more fetches Hotel 10 and 11,
		// and their arrival has to be polled for.
		assertEquals(11, data(results).size());
		assertEquals("Hotel", data(results).get(0).getNAME());
		assertEquals("Hotel 9", data(results).get(10).getNAME());
		results.onLoadMoreRequested();
		assertTrue(Start.waitFor(() -> data(results).size() == 13, 10000));
		assertEquals("Hotel 11", data(results).get(12).getNAME());
	}

	@Test
	public void theResultsGoOnTheMapAndARowShowsItsDetailsUntilBack() throws Exception {
		MainActivity main = MainScreen.withMap();
		selectPlaceNames();
		Map map = main.mapView.getMapControl().getMap();
		// The app's coordinate system comes from the map, and MainScreen.set writes the activity's
		// userPoint field by name, so the distance in the details can be checked.
		App.setCoordSys(map.getPrjCoordSys());
		MainScreen.set(main, "userPoint", new Point2D(116.42, 39.905));

		PoiShowFragment results = search(main, "Hotel");
		assertEquals(10, data(results).size());
		for (int i = 0; i < 10; i++) {
			CallOut callOut = main.mapView.getCallOut("Hotel " + i);
			// Each result gets a callout named after it, placed at its own coordinates.
			assertEquals((116.40 + i / 100.0) + ",39.9", MainScreen.get(callOut, "locationX") + "," + MainScreen.get(callOut, "locationY"));
		}
		// The map holds 11 callouts, one more than the ten results on the first page.
		assertEquals(11, ((java.util.Map<?, ?>) MainScreen.get(main.mapView, "callOuts")).size());
		// The map is zoomed to the ninth configured scale level and centred on the first result.
		assertEquals(AppConfig.scaleLevels[8], map.getScale(), 1e-12);
		assertEquals(116.40, map.getCenter().getX(), 1e-9);
		assertEquals(39.90, map.getCenter().getY(), 1e-9);

		// Clicking row 2 with null adapter and view arguments must still open its detail panel.
		results.onItemClick(null, null, 2);
		shadowOf(Looper.getMainLooper()).idle();
		View details = results.getView().findViewById(R.id.rl_poi_details);
		assertEquals(View.VISIBLE, details.getVisibility());
		assertEquals("Hotel 2", text(results, R.id.poi_details_name));
		assertEquals("Road 2", text(results, R.id.poi_details_address));
		assertEquals("坐标: (116.42,39.9)", text(results, R.id.poi_details_point));
		// The user point lies 0.005° of latitude north of Hotel 2 at (116.42, 39.9), about 556 m
		// at 111320 m per degree.
		assertEquals("距您:556米", text(results, R.id.poi_details_distance));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The first back closes only the details and keeps the results sheet on top; the second
		// back returns to the search screen.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, details.getVisibility());
		assertEquals(results, shown(main));
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(shown(main) instanceof PoiSearchFragment);
	}

	/** The place names downloaded and selected, with 12 hotels (the datasource stays open between tests). */
	private static void selectPlaceNames() throws Exception {
		// MainScreen.unpack yields the file record for a poi .udb under the query data path.
		// Marking it selected and saving it through FtpFileDbHelper is what makes the search read
		// it locally.
		FtpFileInfo row = MainScreen.unpack("queryData", "poi", ".udb", AppConfig.QUERY_DATA_PATH);
		row.setIsSelected(true);
		FtpFileDbHelper.save(row);
		// Rows are x, y, then the NAME, ADDRESS and TELEPHONE values. The 12 hotels run east from
		// 116.40 in steps of 0.01, and Park does not match Hotel.
		Object[][] rows = new Object[13][];
		for (int i = 0; i < 12; i++) rows[i] = new Object[] {116.40 + i / 100.0, 39.90, "Hotel " + i, "Road " + i, "010"};
		rows[12] = new Object[] {116.5, 39.95, "Park", "Park Road", "010"};
		Udb.writePoints(new File(row.getLocalFilePath()), "poi", new String[] {"NAME", "ADDRESS", "TELEPHONE"}, rows);
	}

	/** Opens the search screen from the search bar holding the text. */
	private static PoiSearchFragment openSearch(MainActivity main, String text) {
		// Runs main-looper work due within five seconds before typing; idle then lets the click's
		// work finish so the search screen is on top.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		main.searchbarEdit.setText(text);
		main.searchbarEdit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (PoiSearchFragment) shown(main);
	}

	/** Searches the text from the search screen and returns the results sheet. */
	private static PoiShowFragment search(MainActivity main, String text) throws Exception {
		// The results sheet can appear after the click returns, so its arrival is polled for up to
		// ten seconds.
		openSearch(main, text).getView().findViewById(R.id.title_btn_right).performClick();
		assertTrue(Start.waitFor(() -> shown(main) instanceof PoiShowFragment, 10000));
		return (PoiShowFragment) shown(main);
	}

	/** The fragment the container shows on top. */
	private static Fragment shown(MainActivity main) {
		List<Fragment> list = main.getSupportFragmentManager().getFragments();
		// Scans from the most recently added fragment down and returns the first one that is not
		// hidden, or null if there are none or all are hidden.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (!list.get(i).isHidden()) return list.get(i);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static List<PoiInfo.RowsBean> data(PoiShowFragment results) {
		RecyclerView list = results.getView().findViewById(R.id.search_result_view);
		return ((BaseQuickAdapter<PoiInfo.RowsBean, ?>) list.getAdapter()).getData();
	}

	private static String header(PoiShowFragment results) throws ReflectiveOperationException {
		// headerView is read by field name through MainScreen.get, hence the reflective exception.
		return ((TextView) ((View) MainScreen.get(results, "headerView")).findViewById(R.id.result_head)).getText().toString();
	}

	/** The view showing the text in the tree. */
	private static View findText(View view, String text) {
		// Depth-first search that checks a view before its children and returns the first TextView
		// whose whole text equals the given text, or null if none matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	private static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}

	private static List<String> records(List<?> list) {
		List<String> out = new ArrayList<>();
		// Every element must be a SearchRecord; the record texts keep the list's order.
		for (Object r : list) out.add(((SearchRecord) r).getRecord());
		return out;
	}
}
