package com.torrerio.mapping.dyn;

import com.torrerio.data.Point;
import com.torrerio.data.Point2D;
import com.torrerio.data.Rectangle2D;
import com.torrerio.mapping.Map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Clusters point elements on a grid of CELL_PIXELS-wide cells at the current scale: a cell with one element keeps it,
 * a cell with more becomes a DynamicPolymerizer at the cell's mean point showing the count.
 */
class PolymerAdapter {
	private static final int CELL_PIXELS = 60;
	private final Map map;
	/**
	 * A linked map keeps cells in first-seen order, so the output order is stable between calls
	 * with the same input.
	 */
	private final LinkedHashMap<String, List<DynamicElement>> cells = new LinkedHashMap<String, List<DynamicElement>>();
	private double cellSize = 1;

	PolymerAdapter(Map map) {
		this.map = map;
	}

	void beginPolymerize(double scale) {
		cells.clear();
		Point2D a = map.pixelToMap(new Point(0, 0));
		Point2D b = map.pixelToMap(new Point(CELL_PIXELS, 0));
		// Cell size is the map width of CELL_PIXELS pixels along x. For example, at 2 map units
		// per pixel it is 120. The floor keeps later divisions from dividing by zero.
		cellSize = Math.max(Math.abs(b.getX() - a.getX()), 1e-12);
	}

	void addElement(DynamicElement element) {
		// Each element must have at least one geo point; only the first one is clustered.
		Point2D p = element.getGeoPoints().getItem(0);
		// The key is the cell's column:row. Math.floor, rather than a cast alone, keeps -0.5 and
		// 0.5 in different cells.
		String key = (long) Math.floor(p.getX() / cellSize) + ":" + (long) Math.floor(p.getY() / cellSize);
		List<DynamicElement> cell = cells.get(key);
		if (cell == null) {
			cell = new ArrayList<DynamicElement>();
			cells.put(key, cell);
		}
		cell.add(element);
	}

	List<DynamicElement> getPolymerizedElements(double scale) {
		List<DynamicElement> result = new ArrayList<DynamicElement>();
		for (List<DynamicElement> cell : cells.values()) {
			if (cell.size() == 1) {
				result.add(cell.get(0));
				continue;
			}
			double x = 0;
			double y = 0;
			for (DynamicElement e : cell) {
				Point2D p = e.getGeoPoints().getItem(0);
				x += p.getX();
				y += p.getY();
			}
			DynamicPolymerizer cluster = new DynamicPolymerizer();
			// The cluster sits at the plain mean of its members' first points.
			cluster.setPoint(new Point2D(x / cell.size(), y / cell.size()));
			cluster.setCount(cell.size());
			result.add(cluster);
		}
		return result;
	}

	/** The bounds of each cell holding more than one element. */
	List<Rectangle2D> getPolymerBounds(double scale) {
		List<Rectangle2D> result = new ArrayList<Rectangle2D>();
		for (List<DynamicElement> cell : cells.values()) {
			if (cell.size() > 1) {
				Rectangle2D bounds = new Rectangle2D(cell.get(0).getBounds());
				for (DynamicElement e : cell) {
					bounds.union(e.getBounds());
				}
				result.add(bounds);
			}
		}
		return result;
	}

	void dispose() {
		cells.clear();
	}
}
