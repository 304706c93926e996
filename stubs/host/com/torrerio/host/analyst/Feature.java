// Stand-in data: one record of a dataset the analysis-server stand-in holds (planar coordinates in metres).
package com.torrerio.host.analyst;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Feature {
    public final int id;
    /** POINT, LINE, REGION, or null for a table row. */
    public final String type;
    /** Parts of the geometry, each a list of x,y pairs; region rings are not closed. */
    public final double[][][] parts;
    public final Map<String, Object> attrs = new LinkedHashMap<>();

    public Feature(int id, String type, double[][][] parts, Object... keyValues) {
        this.id = id;
        this.type = type;
        this.parts = parts;
        for (int i = 0; i < keyValues.length; i += 2) {
            attrs.put((String) keyValues[i], keyValues[i + 1]);
        }
    }

    public static Feature point(int id, double x, double y, Object... keyValues) {
        return new Feature(id, "POINT", new double[][][]{{{x, y}}}, keyValues);
    }

    public static Feature line(int id, double[][] xy, Object... keyValues) {
        return new Feature(id, "LINE", new double[][][]{xy}, keyValues);
    }

    public static Feature rect(int id, double left, double bottom, double right, double top, Object... keyValues) {
        return new Feature(id, "REGION", new double[][][]{{{left, bottom}, {right, bottom}, {right, top}, {left, top}}}, keyValues);
    }

    public static Feature row(int id, Object... keyValues) {
        return new Feature(id, null, new double[0][][], keyValues);
    }

    public double x() {
        return parts[0][0][0];
    }

    public double y() {
        return parts[0][0][1];
    }

    public double num(String field) {
        Object v = attrs.get(field);
        if (!(v instanceof Number)) {
            throw new IllegalArgumentException("field " + field + " is not numeric on feature " + id);
        }
        return ((Number) v).doubleValue();
    }

    /** The feature as a GeoJSON Feature. */
    public JsonObject toGeoJson() {
        JsonObject geometry = new JsonObject();
        boolean multi = parts.length > 1;
        if ("POINT".equals(type)) {
            geometry.addProperty("type", "Point");
            geometry.add("coordinates", coords(parts[0][0]));
        } else if ("LINE".equals(type)) {
            geometry.addProperty("type", multi ? "MultiLineString" : "LineString");
            JsonArray lines = new JsonArray();
            for (double[][] part : parts) {
                lines.add(path(part, false));
            }
            geometry.add("coordinates", multi ? lines : lines.get(0));
        } else if ("REGION".equals(type)) {
            geometry.addProperty("type", multi ? "MultiPolygon" : "Polygon");
            JsonArray polygons = new JsonArray();
            for (double[][] part : parts) {
                JsonArray polygon = new JsonArray();
                polygon.add(path(part, true));
                polygons.add(polygon);
            }
            geometry.add("coordinates", multi ? polygons : polygons.get(0));
        }
        JsonObject feature = new JsonObject();
        feature.addProperty("type", "Feature");
        feature.addProperty("id", id);
        feature.add("geometry", type == null ? JsonNull.INSTANCE : geometry);
        feature.add("properties", JsonParser.parseString(AnalystServer.GSON.toJson(attrs)));
        return feature;
    }

    private static JsonArray path(double[][] xy, boolean closed) {
        JsonArray a = new JsonArray();
        for (double[] p : xy) {
            a.add(coords(p));
        }
        if (closed) {
            a.add(coords(xy[0]));
        }
        return a;
    }

    private static JsonArray coords(double[] p) {
        JsonArray a = new JsonArray();
        a.add(p[0]);
        a.add(p[1]);
        return a;
    }
}
