package com.torrerio.mapping.dyn;

import com.torrerio.data.Rectangle2D;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements of a DynamicView in drawing order, with their IDs, plus the count of those that overflowed into the
 * view's dataset.
 */
class StorageData {
	private final List<DynamicElement> elements = new ArrayList<DynamicElement>();
	private final Rectangle2D bounds;
	private int nextId = 0;
	private int overflowCount = 0;

	StorageData(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	/** Adds the element and gives it an ID; adding one already held keeps it where it is. */
	boolean addElement(DynamicElement element) {
		// A duplicate keeps its ID and its place in the list, and the call still returns true.
		if (elements.contains(element)) {
			return true;
		}
		// IDs only grow and are never reused, not even after a removal or clear.
		element.setID(nextId++);
		elements.add(element);
		return true;
	}

	int getCount() {
		// The count includes overflowed elements that are not in the list; only increaseCount and
		// decreaseCount change that part.
		return elements.size() + overflowCount;
	}

	void increaseCount() {
		overflowCount++;
	}

	void decreaseCount() {
		overflowCount--;
	}

	List<DynamicElement> getElements() {
		return elements;
	}

	private static boolean intersects(Rectangle2D a, Rectangle2D b) {
		// Uses closed intervals, so rectangles that only touch at an edge intersect. Assumes top
		// >= bottom.
		return a.getLeft() <= b.getRight() && b.getLeft() <= a.getRight() && a.getBottom() <= b.getTop()
				&& b.getBottom() <= a.getTop();
	}

	List<DynamicElement> queryByBounds(Rectangle2D rect) {
		List<DynamicElement> result = new ArrayList<DynamicElement>();
		for (DynamicElement e : elements) {
			if (intersects(e.getBounds(), rect)) {
				result.add(e);
			}
		}
		return result;
	}

	/** The elements within the view; the scale does not hide any. */
	List<DynamicElement> queryVisible(Rectangle2D rect, double scale) {
		return queryByBounds(rect);
	}

	DynamicElement queryById(int id) {
		for (DynamicElement e : elements) {
			if (e.getID() == id) {
				return e;
			}
		}
		return null;
	}

	List<DynamicElement> queryByIds(int[] ids) {
		List<DynamicElement> result = new ArrayList<DynamicElement>();
		for (int id : ids) {
			DynamicElement e = queryById(id);
			if (e != null) {
				result.add(e);
			}
		}
		return result;
	}

	List<DynamicElement> queryByTag(String tag) {
		List<DynamicElement> result = new ArrayList<DynamicElement>();
		for (DynamicElement e : elements) {
			// A null tag matches nothing, not even elements whose tag is null.
			if (tag != null && tag.equals(e.getTag())) {
				result.add(e);
			}
		}
		return result;
	}

	int removeByTag(String tag) {
		List<DynamicElement> found = queryByTag(tag);
		elements.removeAll(found);
		return found.size();
	}

	boolean removeElement(DynamicElement element) {
		return elements.remove(element);
	}

	boolean removeById(int id) {
		// An unknown ID gives null, which removes nothing and returns false.
		return removeElement(queryById(id));
	}

	void discardElement(DynamicElement element) {
		elements.remove(element);
	}

	/** Moves the element at index to the end, so it is drawn last (on top). */
	void reorderElement(int index) {
		if (index >= 0 && index < elements.size()) {
			elements.add(elements.remove(index));
		}
	}

	void dropElementAt(int index) {
		if (index >= 0 && index < elements.size()) {
			elements.remove(index);
		}
	}

	void clear() {
		elements.clear();
		// Resets the overflow count too, but not nextId.
		overflowCount = 0;
	}

	void dispose() {
		clear();
	}
}
