/*
 * Writes small UDB files with the host Udb helper and opens them through Workspace and
 * Datasources. It checks attribute filters, result fields, Limit clauses, spatial index fields,
 * writing through a dynamic recordset and opening a missing file. names renders each row as
 * NAME@SmX, so one list comparison checks both which rows matched and their order.
 */
package com.torrerio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torrerio.host.Udb;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UdbQueryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Connection info for a UDB file; the alias is the key that Datasources.get looks up, as 853
	 * checks.
	 */
	private static DatasourceConnectionInfo info(File file, String alias) {
		DatasourceConnectionInfo info = new DatasourceConnectionInfo();
		info.setEngineType(EngineType.UDB);
		info.setServer(file.getPath());
		info.setAlias(alias);
		return info;
	}

	private static List<String> names(Recordset rs) {
		List<String> names = new ArrayList<String>();
		// Starts with moveFirst, so the whole recordset is read whatever its current position.
		for (rs.moveFirst(); !rs.isEOF(); rs.moveNext()) {
			names.add(rs.getFieldValue("NAME") + "@" + rs.getFieldValue("SmX"));
		}
		return names;
	}

	@Test
	public void filterLimitAndResultFieldsSelectTheMatchingRows() {
		File file = new File(tmp.getRoot(), "poi/poi.udb");
		// Four points whose names are "xa", "b", "axb" and "x"; the filter below keeps the three
		// containing x.
		Udb.writePoints(file, "poi", new String[] { "NAME", "ADDRESS" }, new Object[] { 116.1, 39.1, "xa", "a1" },
				new Object[] { 116.2, 39.2, "b", "a2" }, new Object[] { 116.3, 39.3, "axb", "a3" },
				new Object[] { 116.4, 39.4, "x", "a4" });
		Workspace workspace = new Workspace();
		Datasource datasource = workspace.getDatasources().open(info(file, "poi1"));
		assertSame(datasource, workspace.getDatasources().get("poi1"));
		DatasetVector dataset = (DatasetVector) datasource.getDatasets().get(0);

		QueryParameter parameter = new QueryParameter();
		// With % on both sides, like matches x anywhere in NAME.
		parameter.setAttributeFilter("NAME like '%x%'");
		parameter.setResultFields(new String[] { "NAME", "SmX", "SmY" });
		parameter.setCursorType(CursorType.STATIC);
		Recordset rs = dataset.query(parameter);
		assertEquals(3, rs.getRecordCount());
		assertEquals(Arrays.asList("xa@116.1", "axb@116.3", "x@116.4"), names(rs));
		// SmID comes first in the result even though only NAME, SmX and SmY were requested.
		assertEquals(Arrays.asList("SmID", "NAME", "SmX", "SmY"), fieldNames(rs.getFieldInfos()));

		// "Limit 1,10" skips the first match and takes up to ten more, leaving the second and
		// third.
		parameter.setAttributeFilter("NAME like '%x%' Limit 1,10");
		assertEquals(Arrays.asList("axb@116.3", "x@116.4"), names(dataset.query(parameter)));
		// A filter on a field the dataset lacks is refused.
		parameter.setAttributeFilter("COLOUR = 'red'");
		assertNull(dataset.query(parameter));

		// Without a filter all four rows come back.
		Recordset all = dataset.getRecordset(false, CursorType.STATIC);
		assertEquals(4, all.getRecordCount());
		all.moveLast();
		// SmSdriW and SmSdriN hold the point's x and y as Float; the last row gives 116.4 and
		// 39.4, compared exactly after the literals are rounded to float.
		assertEquals(116.4f, (Float) all.getFieldValue("SmSdriW"), 0);
		assertEquals(39.4f, (Float) all.getFieldValue("SmSdriN"), 0);
	}

	private static List<String> fieldNames(FieldInfos infos) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < infos.getCount(); i++) {
			names.add(infos.get(i).getName());
		}
		return names;
	}

	@Test
	public void recordsWrittenThroughADynamicRecordsetAreFoundAgain() {
		// Creates a new file-backed datasource with no alias.
		Datasource datasource = new Workspace().getDatasources().create(info(new File(tmp.getRoot(), "w.udb"), null));
		DatasetVectorInfo info = new DatasetVectorInfo();
		info.setName("pts");
		info.setType(DatasetType.POINT);
		DatasetVector dataset = datasource.getDatasets().create(info);
		// add returns the new field's index, negative on failure.
		assertTrue(dataset.getFieldInfos().add(new FieldInfo("NAME", FieldType.TEXT)) >= 0);

		// Opened with true and a dynamic cursor; the row is written only at update, after addNew
		// and setFieldValue.
		Recordset rs = dataset.getRecordset(true, CursorType.DYNAMIC);
		assertTrue(rs.addNew(new GeoPoint(new Point2D(3, 4))));
		assertTrue(rs.setFieldValue("NAME", "p"));
		assertTrue(rs.update());

		Recordset read = dataset.getRecordset(false, CursorType.STATIC);
		assertEquals(Arrays.asList("p@3.0"), names(read));
		read.moveFirst();
		// A recordset opened with false refuses edit.
		assertFalse(read.edit());
		assertEquals(GeometryType.GEOPOINT, read.getGeometry().getType());
	}

	@Test
	public void missingFileOpensNothing() {
		Workspace workspace = new Workspace();
		// Opening a file that does not exist returns null and registers nothing under its alias.
		assertNull(workspace.getDatasources().open(info(new File(tmp.getRoot(), "none.udb"), "none")));
		assertNull(workspace.getDatasources().get("none"));
	}
}
