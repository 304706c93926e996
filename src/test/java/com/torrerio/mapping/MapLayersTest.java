/*
 * Exercises the layer list of a Map built straight on a Workspace, with no view: it checks
 * insertion order, lookup by name and caption, visibility, reordering and removal, the map bounds,
 * image-layer selection and group-added events.
 */
package com.torrerio.mapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasource;
import com.torrerio.data.Workspace;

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
public class MapLayersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static List<String> captions(Layers layers) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < layers.getCount(); i++) {
			list.add(layers.get(i).getCaption());
		}
		return list;
	}

	@Test
	public void layersFollowAddLookupCaptionVisibilityReorderAndRemove() {
		Workspace workspace = new Workspace();
		// The file town.udb is opened under the alias city: layers are named dataset@alias.
		Datasource city = MapFixture.open(workspace, new File(tmp.getRoot(), "town.udb"),
				new Object[] { "poi", 116.30, 39.90, 116.40, 39.95 }, new Object[] { "road", 116.20, 39.80 },
				new Object[] { "park", 116.50, 40.00 });
		Map map = new Map(workspace);
		Layers layers = map.getLayers();
		Layer poi = layers.add(city.getDatasets().get("poi"), true);
		Layer road = layers.add(city.getDatasets().get("road"), true);
		Layer park = layers.add(city.getDatasets().get("park"), false);
		// add(..., true) puts a layer at index 0 and false appends it: poi, then road above it,
		// then park at the end.
		assertEquals(Arrays.asList("road@city", "poi@city", "park@city"), captions(layers));
		assertSame(poi, layers.get("poi@city"));

		road.setCaption("Roads");
		assertSame(road, layers.getByCaption("Roads"));
		assertEquals("road@city", road.getName());
		park.setVisible(false);
		assertFalse(park.isVisible());
		assertTrue(poi.isVisible());

		// Trace: moveToBottom(0) gives poi, park, Roads; moveDown(0) gives park, poi, Roads;
		// moveTo(2, 0) gives Roads, park, poi; moveUp(2) gives Roads, poi, park; moveToTop(2) puts
		// park first.
		assertTrue(layers.moveToBottom(0));
		assertEquals(Arrays.asList("poi@city", "park@city", "Roads"), captions(layers));
		assertTrue(layers.moveDown(0));
		assertTrue(layers.moveTo(2, 0));
		assertTrue(layers.moveUp(2));
		assertEquals(Arrays.asList("Roads", "poi@city", "park@city"), captions(layers));
		assertTrue(layers.moveToTop(2));
		assertEquals(2, layers.indexOfByCaption("poi@city"));

		// Removal goes by the name, which setCaption left unchanged.
		assertTrue(layers.remove("road@city"));
		assertEquals(Arrays.asList("park@city", "poi@city"), captions(layers));
		assertNull(layers.getByCaption("Roads"));
		assertEquals(1, layers.indexOf("poi@city"));
		// The map's extent is that of the layers left.
		assertEquals(116.5, map.getBounds().getRight(), 1e-5);
		assertEquals(39.9, map.getBounds().getBottom(), 1e-5);
	}

	@Test
	public void anAppendedGroupIsReportedAtItsSlotAndAnImageLayerHighlightsNothing() {
		Workspace workspace = new Workspace();
		Datasource city = MapFixture.open(workspace, new File(tmp.getRoot(), "town.udb"),
				new Object[] { "poi", 116.30, 39.90 }, new Object[] { "road", 116.20, 39.80 });
		Datasource image = MapFixture.openEmpty(workspace, new File(tmp.getRoot(), "photo.udb"), "photo", "photo", DatasetType.IMAGE);
		Map map = new Map(workspace);
		Layers layers = map.getLayers();
		layers.add(city.getDatasets().get("poi"), true);
		layers.add(city.getDatasets().get("road"), true);
		Layer photo = layers.add(image.getDatasets().get("photo"), false);
		photo.setSelectedGeoID(1);
		// After an id is selected, the image layer still returns no selection.
		assertNull(photo.getSelection());

		List<Integer> added = new ArrayList<Integer>();
		layers.addLayerGroupAddedListener(event -> added.add(event.getIndex()));
		LayerGroup group = layers.addGroup("places");
		// Three layers already sit at 0..2, so the group goes to the end at index 3 and is
		// reported there.
		assertEquals(Arrays.asList(3), added);
		assertSame(group, layers.get(added.get(0)));
	}
}
