/*
 * Tests the REST data clients QueryService, DataDownloadService and DataUploadService against a
 * DataServer seeded in setUp with a World/Cities point dataset of three cities. Results land in a
 * new local .udb datasource in a temporary folder, created through a Workspace that is disposed
 * after each test. Each client reports through a Calls recorder, and the test takes its events one
 * at a time with next, so every callback must be consumed in the order it fires. Downloading a
 * dataset creates a local copy plus a _Table change log. The commit tests edit the copy and log
 * changed and deleted server ids there before committing.
 */
package com.torrerio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.DatasetType;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.Point2D;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.host.services.DataServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataServicesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private DataServer server;
	private String cities;
	private Workspace workspace;

	/** Records what the service reports, in order. */
	static class Calls implements ResponseCallback {
		/**
		 * Every callback appends here, and read is the index of the event next returns next, so
		 * events are taken in arrival order and none is skipped.
		 */
		final List<String> events = new ArrayList<>();
		/**
		 * The feature set from the latest receiveResponse; the tests read it right after taking
		 * the response event.
		 */
		FeatureSet set;
		int read;

		public void receiveResponse(FeatureSet featureSet) {
			set = featureSet;
			events.add("response");
		}

		public void requestFailed(String errorMsg) {
			events.add("failed: " + errorMsg);
		}

		public void requestSuccess() {
			events.add("success");
		}

		public void dataServiceFinished(String msg) {
			events.add(msg);
		}

		public void addFeatureSuccess(int id) {
			events.add("added " + id);
		}

		/** Runs the main looper until the next event arrives; returns it. */
		String next() throws InterruptedException {
			// Waits at most 500 × 20 ms = 10 s, idling the main looper between sleeps so callbacks
			// posted there run. It stops as soon as an unread event exists; if none arrives, the
			// assertion message lists all events seen so far.
			for (int i = 0; i < 500 && events.size() == read; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue("no answer from the service after " + events, events.size() > read);
			return events.get(read++);
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new DataServer();
		// createDataset returns the name that the other server calls take for this dataset. The
		// three cities below get ids 1, 2 and 3 in insertion order.
		cities = server.createDataset("data-world/rest", "World", "Cities", "POINT", "NAME:TEXT", "POP:INT32",
				"FOUNDED:DATETIME");
		server.addPoint(cities, 116.4, 39.9, "NAME", "Beijing", "POP", 2154, "FOUNDED", "1990/01/02 03:04:05");
		server.addPoint(cities, 121.5, 31.2, "NAME", "Shanghai", "POP", 2428, "FOUNDED", "1991/02/03 04:05:06");
		server.addPoint(cities, 2.35, 48.86, "NAME", "Paris", "POP", 215, "FOUNDED", "1992/03/04 05:06:07");
		workspace = new Workspace();
	}

	@After
	public void tearDown() {
		server.stop();
		workspace.dispose();
	}

	private Datasource udb() {
		DatasourceConnectionInfo info = new DatasourceConnectionInfo();
		info.setServer(new File(tmp.getRoot(), "local.udb").getPath());
		return workspace.getDatasources().create(info);
	}

	private static List<String> column(Recordset rs, String field) {
		List<String> values = new ArrayList<>();
		// Reads every row up to EOF and then disposes the recordset, so each column needs a fresh
		// recordset, and the one passed in cannot be used afterwards.
		for (rs.moveFirst(); !rs.isEOF(); rs.moveNext()) {
			values.add(String.valueOf(rs.getFieldValue(field)));
		}
		rs.dispose();
		return values;
	}

	/** A local datasource holding the server's Cities and its change log, downloaded with calls listening. */
	private Datasource downloaded(Calls calls) throws Exception {
		DataDownloadService download = new DataDownloadService(server.url());
		download.setResponseCallback(calls);
		Datasource local = udb();
		download.downloadDataset(cities, local);
		// A dataset download reports only this finished message, with no success or response
		// event, so one next consumes it.
		assertEquals("Download Dataset successfully.", calls.next());
		return local;
	}

	/** A row of the change log an editor keeps: mark 0 = changed, -1 = deleted, with the server id in SmUserID. */
	private static void logChange(DatasetVector table, int serverId, int mark) {
		// Appends to the log with a dynamic cursor; the row has no geometry, only the two fields.
		Recordset log = table.getRecordset(true, CursorType.DYNAMIC);
		log.addNew(null);
		log.setFieldValue("SmUserID", serverId);
		log.setFieldValue("SmInnerFeatureID", mark);
		log.update();
		log.dispose();
	}

	@Test
	public void queryBySqlAndByBoundsThenWriteToLocalDataset() throws Exception {
		server.addLayer("map-world/rest", "World", "Cities@World", cities);
		QueryService service = new QueryService(server.url());
		Calls calls = new Calls();
		service.setResponseCallback(calls);
		ServiceQueryParameter p = new ServiceQueryParameter();
		p.setQueryServiceName("map-world/rest");
		p.setQueryMapName("World");
		p.setQueryLayerName("Cities@World");
		// POP > 1000 keeps Beijing (2154) and Shanghai (2428) and drops Paris (215).
		p.setAttributeFilter("POP > 1000");
		service.query(p, QueryMode.SqlQuery);
		// Each query reports success before the response that carries its feature set.
		assertEquals("success", calls.next());
		assertEquals("response", calls.next());
		FeatureSet set = calls.set;
		assertEquals(2, set.getFeatureCount());
		assertEquals(4, set.getFieldCount());
		set.moveFirst();
		assertEquals("Beijing", set.getString("NAME"));
		assertEquals(2154, set.getInt32("POP"));
		// The deprecated Date constructor counts years from 1900 and months from zero, so Date(90,
		// 0, 2, 3, 4, 5) is the local time 1990/01/02 03:04:05 stored for Beijing.
		assertEquals(new java.util.Date(90, 0, 2, 3, 4, 5), set.getDateTime("FOUNDED"));
		set.moveNext();
		assertEquals("Shanghai", set.getString("NAME"));
		// A filter holding single and double quotes has to reach the server intact and still match
		// the same two cities.
		p.setAttributeFilter("POP > 1000 AND NAME <> 'a \"b\"'");
		service.query(p, QueryMode.SqlQuery);
		assertEquals("success", calls.next());
		assertEquals("response", calls.next());
		assertEquals(2, calls.set.getFeatureCount());

		p.setAttributeFilter("");
		// The bounds run from x 0 to 118 and y 30 to 50. They take in Beijing (116.4) and Paris
		// (2.35) but not Shanghai (121.5), so again two features come back, Beijing first.
		p.setQueryBounds(new Rectangle2D(0, 30, 118, 50));
		p.setQueryOption(QueryOption.ATTRIBUTEANDGEOMETRY);
		service.query(p, QueryMode.BoundsQuery);
		assertEquals("success", calls.next());
		assertEquals("response", calls.next());
		set = calls.set;
		assertEquals(2, set.getFeatureCount());
		set.moveFirst();
		assertEquals("Beijing", set.getString("NAME"));
		assertTrue(set.getGeometry().toJson().contains("\"x\":116.4"));

		DatasetVectorInfo info = new DatasetVectorInfo();
		info.setName("Found");
		info.setType(DatasetType.POINT);
		DatasetVector found = udb().getDatasets().create(info);
		// Copies the set's features, with attributes and point geometry, into the empty local
		// dataset and returns true on success.
		assertTrue(set.toRecordset(found.getRecordset(false, CursorType.DYNAMIC)));
		assertEquals(List.of("Beijing", "Paris"), column(found.getRecordset(false, CursorType.DYNAMIC), "NAME"));
		assertEquals(List.of("2154", "215"), column(found.getRecordset(false, CursorType.DYNAMIC), "POP"));
		Recordset rs = found.getRecordset(false, CursorType.DYNAMIC);
		rs.moveLast();
		assertTrue(rs.getGeometry().toJson().contains("\"x\":2.35"));
		rs.dispose();
	}

	@Test
	public void downloadFeaturesThenDatasetThenUpdate() throws Exception {
		DataDownloadService service = new DataDownloadService(server.url());
		Calls calls = new Calls();
		service.setResponseCallback(calls);
		service.downloadAll(cities);
		assertEquals("success", calls.next());
		assertEquals("response", calls.next());
		FeatureSet set = calls.set;
		// downloadAll returns all three features, with the server ids kept, so the last one is
		// Paris with id 3.
		assertEquals(3, set.getFeatureCount());
		set.moveLast();
		assertEquals(3, set.getID());
		assertEquals("Paris", set.getString("NAME"));
		assertTrue(set.getGeometry().toJson().contains("\"y\":48.86"));

		Datasource local = udb();
		service.downloadDataset(cities, local);
		assertEquals("Download Dataset successfully.", calls.next());
		DatasetVector dataset = (DatasetVector) local.getDatasets().get("Cities");
		// Downloading the dataset also creates Cities_Table locally, while the server's change log
		// stays empty.
		assertNotNull(local.getDatasets().get("Cities_Table"));
		assertEquals(0, server.rows(cities + "_Table").size());
		// The local copy keeps each server id in SmUserID, and update and commit match rows by
		// that id.
		assertEquals(List.of("1", "2", "3"), column(dataset.getRecordset(false, CursorType.DYNAMIC), "SmUserID"));
		assertEquals(List.of("Beijing", "Shanghai", "Paris"), column(dataset.getRecordset(false, CursorType.DYNAMIC), "NAME"));

		// The server drops Shanghai (id 2) and adds Tokyo as id 4. The update must remove 2 and
		// add 4 locally while keeping 1 and 3 in order.
		server.deleteFeature(cities, 2);
		server.addPoint(cities, 139.7, 35.7, "NAME", "Tokyo", "POP", 1396, "FOUNDED", "");
		DataDownloadService update = new DataDownloadService(server.url());
		update.setResponseCallback(calls);
		update.updateDataset(cities, dataset);
		assertEquals("Update Dataset successfully.", calls.next());
		assertEquals(List.of("1", "3", "4"), column(dataset.getRecordset(false, CursorType.DYNAMIC), "SmUserID"));
		assertEquals(List.of("Beijing", "Paris", "Tokyo"), column(dataset.getRecordset(false, CursorType.DYNAMIC), "NAME"));
	}

	@Test
	public void aFeatureWithoutAPopulationIsDownloadedToo() throws Exception {
		// A null POP must not stop the download; Tokyo still arrives as the fourth row.
		server.addPoint(cities, 139.7, 35.7, "NAME", "Tokyo", "POP", null, "FOUNDED", "");
		DatasetVector dataset = (DatasetVector) downloaded(new Calls()).getDatasets().get("Cities");
		assertEquals(List.of("Beijing", "Shanghai", "Paris", "Tokyo"), column(dataset.getRecordset(false, CursorType.DYNAMIC), "NAME"));
	}

	@Test
	public void commitNewChangedAndDeletedRecords() throws Exception {
		Calls calls = new Calls();
		Datasource local = downloaded(calls);
		DatasetVector dataset = (DatasetVector) local.getDatasets().get("Cities");
		DatasetVector table = (DatasetVector) local.getDatasets().get("Cities_Table");

		QueryParameter q = new QueryParameter();
		q.setCursorType(CursorType.DYNAMIC);
		// SmUserID==1 selects the local copy of server feature 1, Beijing, which is renamed
		// Peking.
		q.setAttributeFilter("SmUserID==1");
		Recordset rs = dataset.query(q);
		rs.edit();
		rs.setFieldValue("NAME", "Peking");
		rs.update();
		rs.dispose();
		q.setAttributeFilter("SmUserID==2");
		rs = dataset.query(q);
		// Shanghai (server id 2) is deleted locally, and then Tokyo is added as a new record with
		// no server id yet.
		rs.delete();
		rs.dispose();
		rs = dataset.getRecordset(true, CursorType.DYNAMIC);
		rs.addNew(new GeoPoint(new Point2D(139.7, 35.7)));
		rs.setFieldValue("NAME", "Tokyo");
		rs.setFieldValue("POP", 1396);
		rs.update();
		rs.dispose();
		// The log marks feature 1 as changed and feature 2 as deleted; the new Tokyo record has no
		// log row and is still committed.
		logChange(table, 1, 0);
		logChange(table, 2, -1);

		DataUploadService upload = new DataUploadService(server.url());
		upload.setResponseCallback(calls);
		upload.commitDataset(cities, dataset);
		assertEquals("Commit Dataset successfully.", calls.next());
		List<String> names = new ArrayList<>(), ids = new ArrayList<>();
		for (Map<String, String> row : server.rows(cities)) {
			ids.add(row.get("SmID"));
			names.add(row.get("NAME"));
		}
		// After the commit the server holds ids 1, 3 and 4, with Tokyo given id 4, and the local
		// copy stores that id in SmUserID, so local and server ids line up again.
		assertEquals(List.of("1", "3", "4"), ids);
		assertEquals(List.of("Peking", "Paris", "Tokyo"), names);
		assertEquals(List.of("1", "3", "4"), column(dataset.getRecordset(false, CursorType.DYNAMIC), "SmUserID"));
		assertEquals(List.of("1"), column(table.getRecordset(false, CursorType.DYNAMIC), "SmInnerFeatureID"));
	}

	@Test
	public void aChangeTheServerRefusesFailsTheCommit() throws Exception {
		Calls calls = new Calls();
		Datasource local = downloaded(calls);
		DatasetVector dataset = (DatasetVector) local.getDatasets().get("Cities");
		logChange((DatasetVector) local.getDatasets().get("Cities_Table"), 1, 0);
		// Someone else deleted the changed city meanwhile.
		server.deleteFeature(cities, 1);

		DataUploadService upload = new DataUploadService(server.url());
		upload.setResponseCallback(calls);
		upload.commitDataset(cities, dataset);
		// The server's refusal text arrives through requestFailed, and no success event comes
		// before it.
		assertEquals("failed: The feature 1 does not exist.", calls.next());
	}

	@Test
	public void requestToMissingDatasetReportsServiceMessage() throws Exception {
		DataUploadService service = new DataUploadService(server.url());
		Calls calls = new Calls();
		service.setResponseCallback(calls);
		service.addFeature("data-world/rest", "World", "Nowhere",
				new Feature(new String[] {"NAME"}, new String[] {"Oslo"}, new GeoPoint(new Point2D(10.7, 59.9))));
		// Adding a feature to a dataset the server lacks returns the server's message through
		// requestFailed as the first event.
		assertEquals("failed: The dataset Nowhere does not exist.", calls.next());
	}
}
