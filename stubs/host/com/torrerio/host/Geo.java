// Stands in for the native GIS engine's geometry: parts, lengths, areas, bounds, text form.
package com.torrerio.host;

import com.torrerio.data.GeometryType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native GIS engine's geometry: parts of x, y pairs in the geometry's own units,
 * with planar measures, bounds, a text form for UDB files and an intersection test.
 */
public final class Geo {
	public final int type;
	public final List<double[]> parts = new ArrayList<double[]>();
	public String text;
	public double rotation;
	public Object style;

	public Geo(int type) {
		this.type = type;
	}

	public Geo copy() {
		Geo copy = new Geo(type);
		for (double[] part : parts) {
			copy.parts.add(part.clone());
		}
		copy.text = text;
		copy.rotation = rotation;
		copy.style = style;
		return copy;
	}

	public boolean isRegion() {
		return type == GeometryType.GEOREGION.value() || type == GeometryType.GEOREGION3D.value();
	}

	/** Sum of the segment lengths; a region's rings are closed. */
	public double length() {
		double length = 0;
		for (double[] p : parts) {
			int n = p.length / 2;
			for (int i = 1; i < n + (isRegion() && n > 2 ? 1 : 0); i++) {
				int j = i % n;
				length += Math.hypot(p[2 * j] - p[2 * i - 2], p[2 * j + 1] - p[2 * i - 1]);
			}
		}
		return length;
	}

	/** Shoelace area of each ring, added up; taken about the ring's first vertex to keep precision. */
	public double area() {
		if (!isRegion()) {
			return 0;
		}
		double area = 0;
		for (double[] p : parts) {
			int n = p.length / 2;
			double twice = 0;
			for (int i = 1; i + 1 < n; i++) {
				twice += (p[2 * i] - p[0]) * (p[2 * i + 3] - p[1]) - (p[2 * i + 2] - p[0]) * (p[2 * i + 1] - p[1]);
			}
			area += Math.abs(twice) / 2;
		}
		return area;
	}

	/** left, bottom, right, top; null when empty. */
	public double[] bounds() {
		double[] b = null;
		for (double[] p : parts) {
			for (int i = 0; i + 1 < p.length; i += 2) {
				if (b == null) {
					b = new double[] { p[i], p[i + 1], p[i], p[i + 1] };
				}
				b[0] = Math.min(b[0], p[i]);
				b[1] = Math.min(b[1], p[i + 1]);
				b[2] = Math.max(b[2], p[i]);
				b[3] = Math.max(b[3], p[i + 1]);
			}
		}
		return b;
	}

	/** "TYPE|x y,x y;x y|text": parts split by ';', points by ','. */
	public String encode() {
		StringBuilder sb = new StringBuilder(GeometryType.values()[type].name()).append('|');
		for (int k = 0; k < parts.size(); k++) {
			double[] p = parts.get(k);
			sb.append(k > 0 ? ";" : "");
			for (int i = 0; i + 1 < p.length; i += 2) {
				sb.append(i > 0 ? "," : "").append(p[i]).append(' ').append(p[i + 1]);
			}
		}
		return text == null ? sb.toString() : sb.append('|').append(text).toString();
	}

	public static Geo decode(String encoded) {
		String[] sections = encoded.split("\\|", 3);
		Geo geo = new Geo(GeometryType.valueOf(sections[0]).value());
		for (String part : sections[1].isEmpty() ? new String[0] : sections[1].split(";")) {
			String[] points = part.split(",");
			double[] xy = new double[points.length * 2];
			for (int i = 0; i < points.length; i++) {
				String[] v = points[i].trim().split(" ");
				xy[2 * i] = Double.parseDouble(v[0]);
				xy[2 * i + 1] = Double.parseDouble(v[1]);
			}
			geo.parts.add(xy);
		}
		geo.text = sections.length > 2 ? sections[2] : null;
		return geo;
	}

	/** True when the geometry touches the region: a vertex inside the other or two edges crossing. */
	public static boolean intersects(Geo region, Geo other) {
		if (containsAnyVertex(region, other) || other.isRegion() && containsAnyVertex(other, region)) {
			return true;
		}
		for (double[] a : region.parts) {
			for (double[] b : other.parts) {
				for (int i = 0; i + 3 < a.length + 2; i += 2) {
					for (int j = 0; j + 3 < b.length; j += 2) {
						int i2 = (i + 2) % a.length;
						if (cross(a[i], a[i + 1], a[i2], a[i2 + 1], b[j], b[j + 1], b[j + 2], b[j + 3])) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	private static boolean containsAnyVertex(Geo region, Geo other) {
		for (double[] p : other.parts) {
			for (int i = 0; i + 1 < p.length; i += 2) {
				if (contains(region, p[i], p[i + 1])) {
					return true;
				}
			}
		}
		return false;
	}

	/** Even-odd rule over all rings. */
	private static boolean contains(Geo region, double x, double y) {
		boolean inside = false;
		for (double[] p : region.parts) {
			int n = p.length / 2;
			for (int i = 0, j = n - 1; i < n; j = i++) {
				if ((p[2 * i + 1] > y) != (p[2 * j + 1] > y) && x < (p[2 * j] - p[2 * i]) * (y - p[2 * i + 1])
						/ (p[2 * j + 1] - p[2 * i + 1]) + p[2 * i]) {
					inside = !inside;
				}
			}
		}
		return inside;
	}

	private static boolean cross(double ax, double ay, double bx, double by, double cx, double cy, double dx,
			double dy) {
		double d1 = side(cx, cy, dx, dy, ax, ay);
		double d2 = side(cx, cy, dx, dy, bx, by);
		double d3 = side(ax, ay, bx, by, cx, cy);
		double d4 = side(ax, ay, bx, by, dx, dy);
		return d1 * d2 <= 0 && d3 * d4 <= 0 && !(d1 == 0 && d2 == 0);
	}

	private static double side(double ax, double ay, double bx, double by, double px, double py) {
		return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
	}
}
