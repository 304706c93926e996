/*
 * Base of the elements that a DynamicView draws. Each element keeps its map points in a Point2Ds
 * with optional part sizes, plus pixel positions, a style, name-label settings, user data and a
 * click listener. Points come from addPoint, setPoint, updatePoint or fromGeometry, which parses
 * the geometry's JSON. The on* touch methods forward to the listener. An optional animator is
 * bound back to the element, and each isAnimating call advances it by one frame.
 */
package com.torrerio.mapping.dyn;

import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Rectangle2D;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An element drawn by a DynamicView: map points (geoPoints, with part sizes), their pixel positions from the last
 * projection, a style, an optional name label, user data, a click listener and an optional animator.
 */
public abstract class DynamicElement {
	/** Drawing dispatches on the ordinal. */
	public enum ElementType {
		/**
		 * The chart subclasses pass LineChar, PieChart and BarChart; because drawing uses the
		 * ordinal, no constant may be inserted before an existing one.
		 */
		POINT, CIRCLE, LINE, POLYGON, TEXT, LineChar, PieChart, BarChart, POLYMERIZER
	}

	/** Touches on the element. */
	public interface OnClickListener {
		/**
		 * Each method is called by the element's matching on* method, and only when a listener is
		 * set.
		 */
		void onClick(DynamicElement element);

		void onLongPress(DynamicElement element);

		void onDown(DynamicElement element);

		void onUp(DynamicElement element);
	}

	ElementType mType;
	/**
	 * Stays -1 until setID assigns an ID.
	 */
	private int id = -1;
	private String tag;
	/**
	 * Not final, because updatePoint swaps in a new list; a Point2Ds taken earlier from
	 * getGeoPoints does not see that update.
	 */
	private Point2Ds geoPoints = new Point2Ds();
	/**
	 * Vertex count of each part; when the list is empty, all points form one implicit part.
	 */
	private final ArrayList<Integer> parts = new ArrayList<Integer>();
	private final PixelPoints pixelPoints = new PixelPoints();
	private DynamicStyle style = new DynamicStyle();
	private Object userData;
	private OnClickListener listener;
	private DynamicView dynamicView;
	private Animator animator;
	float pixelX;
	float pixelY;
	/**
	 * Tracks name: setName turns it on for any non-null name and off for null.
	 */
	boolean showName = false;
	String name;
	float nameTextSize = 20;
	int nameColor = android.graphics.Color.BLACK;
	DynamicAlignment nameAlignment = DynamicAlignment.TOP;
	private Point2D namePosition;
	private float nameOffsetX;
	private float nameOffsetY;

	/**
	 * Package-private, so only classes in this package can subclass, and each passes its own type.
	 */
	DynamicElement(ElementType type) {
		mType = type;
	}

	public ElementType getType() {
		return mType;
	}

	public int getID() {
		return id;
	}

	void setID(int id) {
		this.id = id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public Point2Ds getGeoPoints() {
		return geoPoints;
	}

	/** Sizes of the parts (vertex counts); one part of all points when none was given. */
	public ArrayList<Integer> getPart() {
		// Returns a fresh one-item list of the current count, so edits to it are lost; 5 points
		// and no parts give [5].
		if (parts.isEmpty()) {
			ArrayList<Integer> one = new ArrayList<Integer>();
			one.add(geoPoints.getCount());
			return one;
		}
		// Returns the live list, so a caller's edits change the element.
		return parts;
	}

	public void addPoint(Point2D point) {
		// Copies the coordinates, so later changes to the caller's point do not move the element.
		geoPoints.add(new Point2D(point.getX(), point.getY()));
		// Grows the last part so the part sizes keep summing to the point count; for example,
		// [3,2] becomes [3,3].
		if (!parts.isEmpty()) {
			parts.set(parts.size() - 1, parts.get(parts.size() - 1) + 1);
		}
	}

	/** Replaces all points with the one point. */
	public void setPoint(Point2D point) {
		geoPoints.clear();
		// Parts are cleared too, so the single point forms the implicit part.
		parts.clear();
		addPoint(point);
	}

	/**
	 * An index outside 0 to count-1 leaves every point as it was, and parts are not touched.
	 */
	public void updatePoint(int index, Point2D point) {
		Point2Ds updated = new Point2Ds();
		for (int i = 0; i < geoPoints.getCount(); i++) {
			updated.add(i == index ? new Point2D(point.getX(), point.getY()) : geoPoints.getItem(i));
		}
		geoPoints = updated;
	}

	PixelPoints getPixelPoints() {
		return pixelPoints;
	}

	public Rectangle2D getBounds() {
		if (geoPoints.getCount() == 0) {
			return new Rectangle2D();
		}
		Point2D first = geoPoints.getItem(0);
		// Starts from the first point's degenerate rectangle and unions each further point; (0,0)
		// and (4,2) give a rectangle spanning 0 to 4 in x and 0 to 2 in y.
		Rectangle2D bounds = new Rectangle2D(first.getX(), first.getY(), first.getX(), first.getY());
		for (int i = 1; i < geoPoints.getCount(); i++) {
			Point2D p = geoPoints.getItem(i);
			bounds.union(new Rectangle2D(p.getX(), p.getY(), p.getX(), p.getY()));
		}
		return bounds;
	}

	/** Takes the points and parts of the geometry; false for an empty or null geometry. */
	public boolean fromGeometry(Geometry geometry) {
		if (geometry == null || geometry.isEmpty()) {
			return false;
		}
		try {
			// Expects a points array of x/y objects and an optional parts array of sizes.
			JSONObject json = new JSONObject(geometry.toJson());
			JSONArray points = json.getJSONArray("points");
			JSONArray partSizes = json.optJSONArray("parts");
			// Cleared only after the points array has been found, so JSON without one leaves the
			// element unchanged; a point missing x or y throws after this, which leaves the
			// element partly filled.
			geoPoints.clear();
			parts.clear();
			for (int i = 0; i < points.length(); i++) {
				JSONObject p = points.getJSONObject(i);
				geoPoints.add(new Point2D(p.getDouble("x"), p.getDouble("y")));
			}
			// Without a parts array, parts stays empty and getPart reports one part that holds all
			// points.
			for (int i = 0; partSizes != null && i < partSizes.length(); i++) {
				parts.add(partSizes.getInt(i));
			}
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	public DynamicStyle getStyle() {
		return style;
	}

	public void setStyle(DynamicStyle style) {
		this.style = style;
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public OnClickListener getOnClickListenner() {
		return listener;
	}

	public void setOnClickListenner(OnClickListener listener) {
		this.listener = listener;
	}

	void setDynamicView(DynamicView view) {
		dynamicView = view;
	}

	public void setName(String name) {
		this.name = name;
		showName = name != null;
	}

	public String getName() {
		return name;
	}

	public void setNamePosition(Point2D position) {
		namePosition = position;
	}

	public Point2D getNamePosition() {
		return namePosition;
	}

	public void setNameOffset(float x, float y) {
		nameOffsetX = x;
		nameOffsetY = y;
	}

	public float getNameOffsetX() {
		return nameOffsetX;
	}

	public float getNameOffsetY() {
		return nameOffsetY;
	}

	public void addAnimator(Animator animator) {
		// Replaces any earlier animator and ties the new one to this element; passing null throws
		// a NullPointerException here.
		this.animator = animator;
		animator.mElement = this;
	}

	public Animator getAnimator() {
		return animator;
	}

	public boolean haveAnimator() {
		return animator != null;
	}

	/** Advances the animation one frame; true while it runs. */
	public boolean isAnimating() {
		// Calls update, so each call advances one frame; two calls advance two frames.
		return animator != null && animator.update();
	}

	public void startAnimation() {
		if (animator != null) {
			// Binds again before starting, so that start sees this element even if the animator
			// was since added to another element.
			animator.mElement = this;
			animator.start();
		}
	}

	/**
	 * In the base Animator, pause and stop only clear isStarted and continue only sets it; none of
	 * them calls start.
	 */
	public void pauseAnimation() {
		if (animator != null) {
			animator.pause();
		}
	}

	public void continueAnimation() {
		if (animator != null) {
			animator.resume();
		}
	}

	public void stopAnimation() {
		if (animator != null) {
			animator.stop();
		}
	}

	/** Called by a translation when it reaches its end point. */
	void AnimatorFinished(Point2D start, Point2D end, int duration) {
		// The start, end and duration go unused here; the only effect is a redraw of the owning
		// view, if there is one.
		if (dynamicView != null) {
			dynamicView.refresh();
		}
	}

	/**
	 * The touch coordinates are not passed on, and the listener receives only the element; the
	 * other three handlers do the same.
	 */
	public void onClick(float x, float y) {
		if (listener != null) {
			listener.onClick(this);
		}
	}

	public void onLongPress(float x, float y) {
		if (listener != null) {
			listener.onLongPress(this);
		}
	}

	public void onDown(float x, float y) {
		if (listener != null) {
			listener.onDown(this);
		}
	}

	public void onUp(float x, float y) {
		if (listener != null) {
			listener.onUp(this);
		}
	}
}
