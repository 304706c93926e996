/*
 * Writes UDB files through the Udb SQLite helpers, closes them, and then opens them through the
 * workspace's datasources with the UDB engine. The public open() takes arrays of a dataset name
 * followed by x, y pairs, which must be boxed Doubles. Pairs are read while i + 1 < length, so a
 * trailing odd value is skipped. The database is closed before the workspace opens the file.
 */
package com.torrerio.mapping;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.GeometryType;
import com.torrerio.data.Workspace;
import com.torrerio.host.Geo;
import com.torrerio.host.Udb;

import java.io.File;

/** UDB datasources for the map tests: "city" of point datasets, each point given as x, y, or one empty dataset. */
final class MapFixture {
	private MapFixture() {
	}

	static Datasource open(Workspace workspace, File file, Object[]... datasets) {
		SQLiteDatabase db = Udb.create(file);
		for (Object[] dataset : datasets) {
			String name = (String) dataset[0];
			Udb.createDataset(db, name, DatasetType.POINT);
			for (int i = 1; i + 1 < dataset.length; i += 2) {
				Geo point = new Geo(GeometryType.GEOPOINT.value());
				point.parts.add(new double[] { (Double) dataset[i], (Double) dataset[i + 1] });
				ContentValues values = new ContentValues();
				Udb.putGeometry(values, point, true);
				// The dataset name is double-quoted as an SQL identifier.
				db.insertOrThrow("\"" + name + "\"", null, values);
			}
		}
		db.close();
		// Every file made here is opened under the alias "city", whatever its file name.
		return open(workspace, file, "city");
	}

	/** A datasource of one empty dataset of the type, opened under the alias. */
	static Datasource openEmpty(Workspace workspace, File file, String alias, String dataset, DatasetType type) {
		SQLiteDatabase db = Udb.create(file);
		Udb.createDataset(db, dataset, type);
		db.close();
		return open(workspace, file, alias);
	}

	private static Datasource open(Workspace workspace, File file, String alias) {
		DatasourceConnectionInfo info = new DatasourceConnectionInfo();
		info.setEngineType(EngineType.UDB);
		info.setServer(file.getPath());
		info.setAlias(alias);
		return workspace.getDatasources().open(info);
	}
}
