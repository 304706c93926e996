/*
 * Adds three layers over one dataset, each with a theme, and checks that each layer reports its
 * theme's type. It also checks that the layer keeps a copy of the theme, so later changes to the
 * caller's theme do not reach the layer. Finally, it checks that a theme's XML carries both its
 * type and its memory data into another theme object.
 */
package com.torrerio.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.data.Datasource;
import com.torrerio.data.Workspace;

import java.io.File;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeLayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void layersAddedWithThemesReportTheirTypeAndMemoryData() {
		Workspace workspace = new Workspace();
		Datasource city = MapFixture.open(workspace, new File(tmp.getRoot(), "city.udb"),
				new Object[] { "poi", 116.3, 39.9 });
		Map map = new Map(workspace);
		Layers layers = map.getLayers();
		java.util.Map<String, String> data = new HashMap<String, String>();
		data.put("field", "KIND");
		data.put("school", "#ff0000");
		ThemeUnique unique = new ThemeUnique();
		unique.setMemoryData(data);

		Layer uniqueLayer = layers.add(city.getDatasets().get("poi"), unique, true);
		Layer labelLayer = layers.add(city.getDatasets().get("poi"), new ThemeLabel(), true);
		Layer rangeLayer = layers.add(city.getDatasets().get("poi"), new ThemeRange(), false);

		assertEquals(ThemeType.UNIQUE, uniqueLayer.getTheme().getType());
		assertEquals(ThemeType.LABEL, labelLayer.getTheme().getType());
		assertEquals(ThemeType.RANGE, rangeLayer.getTheme().getType());
		assertTrue(uniqueLayer.getTheme() instanceof ThemeUnique);
		// The layer holds a copy: its memory data came along, and the caller's theme stays its own.
		assertEquals(data, uniqueLayer.getTheme().getMemoryData());
		unique.setMemoryData(null);
		assertNull(unique.getMemoryData());
		assertEquals(data, uniqueLayer.getTheme().getMemoryData());
		assertEquals(3, layers.getCount());
		// The layer at index 0 is expected to carry the dataset name with a "#1" suffix.
		assertEquals("poi@city#1", layers.get(0).getName());

		ThemeRange copy = new ThemeRange();
		// fromXML returns true on success. The type afterwards is UNIQUE although copy was created
		// as a ThemeRange, so the type comes from the XML.
		assertTrue(copy.fromXML(uniqueLayer.getTheme().toXML()));
		assertEquals(ThemeType.UNIQUE, copy.getType());
		assertEquals("KIND", copy.getMemoryData().get("field"));
	}
}
