/*
 * Checks that four invalid map calls throw IllegalArgumentException with the expected message key
 * and leave the map unchanged. The calls are a layer from a dataset of another workspace, a
 * caption the layer refuses, opening a map name that does not exist, and a zero zoom ratio.
 */
package com.torrerio.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrerio.data.Datasource;
import com.torrerio.data.Environment;
import com.torrerio.data.Workspace;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Passes only if call throws IllegalArgumentException with a message that starts with key. A
	 * message shorter than key makes substring throw instead, and a call that returns normally
	 * hits fail.
	 */
	private static void rejects(Runnable call, String key) {
		try {
			call.run();
			fail("expected " + key);
		} catch (IllegalArgumentException e) {
			assertEquals(key, e.getMessage().substring(0, key.length()));
		}
	}

	@Test
	public void foreignDatasetsBadCaptionsUnknownMapsAndZeroZoomAreRefused() {
		// The refusals are the direct path's; the app's tests may have left OpenGL mode on.
		Environment.setOpenGLMode(false);
		Workspace workspace = new Workspace();
		Datasource city = MapFixture.open(workspace, new File(tmp.getRoot(), "city.udb"), new Object[] { "poi", 1.0, 2.0 });
		final Datasource other = MapFixture.open(new Workspace(), new File(tmp.getRoot(), "other.udb"),
				new Object[] { "poi", 1.0, 2.0 });
		final Map map = new Map(workspace);
		final Layer layer = map.getLayers().add(city.getDatasets().get("poi"), true);

		rejects(new Runnable() {
			public void run() {
				map.getLayers().add(other.getDatasets().get("poi"), true);
			}
		}, "Layers_TheWorkspaceOfDatasetShouldBeTheSameAsMap");
		rejects(new Runnable() {
			public void run() {
				layer.setCaption("roads/2024");
			}
		}, "Global_StringIsNullOrEmpty");
		rejects(new Runnable() {
			public void run() {
				map.open("NoSuchMap");
			}
		}, "Global_SpecifiedNameNotExist");
		rejects(new Runnable() {
			public void run() {
				map.zoom(0);
			}
		}, "Map_ZoomRatioShouldBePositive");
		// After the refusals the single layer and its default caption are still in place.
		assertEquals(1, map.getLayers().getCount());
		assertEquals("poi@city", layer.getCaption());
	}
}
