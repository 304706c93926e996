// Stand-in for the distributed analysis server's jobs: each analysis done plainly on the stand-in's datasets.
package com.torrerio.host.analyst;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs analysis jobs against an in-memory map from dataset name to feature list: run picks the job
 * by its kind, reads the job's settings from the "analyst" object of the JSON body, and looks up
 * the input dataset, throwing IllegalArgumentException for an unknown dataset, kind, mode, unit or
 * rule. Most jobs accept only point datasets, test whether a point lies inside a region by
 * counting crossings, measure its distance to segments, and build meshes as square cells over a
 * given box or over the data's extent. Statistics are added to each output feature as attributes
 * named like sum_v. The grid index job also stores its cells in the shared map under the output
 * datasource path, so a later job can read them by that name, for example as its indexFile.
 */
final class Analyses {
    static final List<String> KINDS = Arrays.asList("spatialanalyst/buffers", "spatialanalyst/density",
            "spatialanalyst/aggregatepoints", "spatialanalyst/vectorclip", "spatialanalyst/query",
            "spatialanalyst/overlay", "spatialanalyst/summaryregion", "spatialanalyst/summaryattributes",
            "spatialanalyst/topologyvalidator", "spatialanalyst/featurejoin", "spatialanalyst/reconstructtracks",
            "dataprocessing/buildindex/grid");

    private final Map<String, List<Feature>> datasets;

    Analyses(Map<String, List<Feature>> datasets) {
        this.datasets = datasets;
    }

    List<Feature> run(String kind, JsonObject body) {
        JsonObject a = body.has("analyst") ? body.getAsJsonObject("analyst") : new JsonObject();
        JsonObject input = body.getAsJsonObject("input");
        List<Feature> src = data(str(input, "datasetName"));
        switch (kind) {
            case "spatialanalyst/buffers": return buffers(a, src);
            case "spatialanalyst/density": return density(a, src);
            case "spatialanalyst/aggregatepoints":
                return summarize(zones(str(body, "type"), a, src, "0"), src, list(a.get("fields")),
                        list(a.get("statisticModes")), false);
            case "spatialanalyst/summaryregion":
                if (a.has("weightedSummaryFields") && a.get("weightedSummaryFields").getAsBoolean()) {
                    throw new IllegalArgumentException("weighted summaries are not supported");
                }
                return summarize(zones(str(body, "type"), a, src, "1"), src, list(a.get("standardFields")),
                        list(a.get("standardStatisticModes")), a.has("sumShape") && a.get("sumShape").getAsBoolean());
            case "spatialanalyst/vectorclip":
                if (!"clip".equalsIgnoreCase(str(a, "mode"))) {
                    throw new IllegalArgumentException("clip mode " + str(a, "mode") + " is not supported");
                }
                return select(src, areas(a, "datasetVectorClip", "geometryClip"), bufferDistance(a), true);
            case "spatialanalyst/query": {
                String mode = str(a, "mode").toUpperCase();
                if (!mode.equals("INTERSECT") && !mode.equals("DISJOINT")) {
                    throw new IllegalArgumentException("query mode " + mode + " is not supported");
                }
                return select(src, areas(a, "datasetQuery", "geometryQuery"), bufferDistance(a), mode.equals("INTERSECT"));
            }
            case "spatialanalyst/overlay": return overlay(a, src);
            case "spatialanalyst/summaryattributes": return summaryAttributes(a, src);
            case "spatialanalyst/topologyvalidator": return topology(a, src);
            case "spatialanalyst/featurejoin": return featureJoin(a, src);
            case "spatialanalyst/reconstructtracks": return tracks(a, input, src);
            case "dataprocessing/buildindex/grid": return gridIndex(a, body.getAsJsonObject("output"), src);
            default: throw new IllegalArgumentException("unknown job " + kind);
        }
    }

    private List<Feature> data(String name) {
        List<Feature> d = datasets.get(name);
        if (d == null) {
            throw new IllegalArgumentException("dataset " + name + " not found");
        }
        return d;
    }

    // ---- analyses ----

    private static List<Feature> buffers(JsonObject a, List<Feature> src) {
        if (!str(a, "dissolveField").isEmpty()) {
            throw new IllegalArgumentException("dissolve is not supported");
        }
        double[] box = box(str(a, "bounds"));
        String field = str(a, "distanceField");
        double unit = metres(str(a, "distanceUnit"));
        List<Feature> out = new ArrayList<>();
        for (Feature p : points(src)) {
            if (box == null || inBox(p.x(), p.y(), box)) {
                double d = (field.isEmpty() ? num(a, "distance", 0) : p.num(field)) * unit;
                out.add(new Feature(out.size() + 1, "REGION", new double[][][]{circle(p.x(), p.y(), d)},
                        "SourceID", p.id, "Distance", d));
            }
        }
        return out;
    }

    /** Simple density: weight within the search radius of each cell centre, per area unit. */
    private static List<Feature> density(JsonObject a, List<Feature> src) {
        if (!"0".equals(str(a, "method")) || !"0".equals(str(a, "meshType"))) {
            throw new IllegalArgumentException("only simple density on square meshes (method 0, meshType 0)");
        }
        double r = num(a, "radius", 0) * metres(str(a, "radiusUnit"));
        double[] box = box(str(a, "query"));
        box = box == null ? extent(src) : box;
        double cell = str(a, "resolution").isEmpty() ? Math.max(box[2] - box[0], box[3] - box[1]) / 10
                : num(a, "resolution", 0) * metres(str(a, "meshSizeUnit"));
        String weight = str(a, "fields");
        double searchArea = Math.PI * r * r / squareMetres(str(a, "areaUnit"));
        List<Feature> cells = squares(box, cell);
        for (Feature c : cells) {
            double[][] ring = c.parts[0];
            double cx = (ring[0][0] + ring[2][0]) / 2, cy = (ring[0][1] + ring[2][1]) / 2, sum = 0;
            for (Feature p : points(src)) {
                if (Math.hypot(p.x() - cx, p.y() - cy) <= r) {
                    sum += weight.isEmpty() ? 1 : p.num(weight);
                }
            }
            c.attrs.remove("Mesh");
            c.attrs.put("Density", sum / searchArea);
        }
        return cells;
    }

    private List<Feature> zones(String type, JsonObject a, List<Feature> src, String squareMesh) {
        if ("SUMMARYREGION".equals(type)) {
            List<Feature> out = new ArrayList<>();
            for (Feature r : data(str(a, "regionDataset"))) {
                out.add(copy(r, r.id));
            }
            return out;
        }
        if (!"SUMMARYMESH".equals(type)) {
            throw new IllegalArgumentException("unknown summary type " + type);
        }
        if (!squareMesh.equals(str(a, "meshType"))) {
            throw new IllegalArgumentException("only square meshes (meshType " + squareMesh + ")");
        }
        double[] box = box(str(a, "query"));
        return squares(box == null ? extent(src) : box, num(a, "resolution", 0) * metres(str(a, "meshSizeUnit")));
    }

    /** Points per zone with their statistics; mesh cells without points are left out. */
    private static List<Feature> summarize(List<Feature> zones, List<Feature> src, List<String> fields,
                                           List<String> modes, boolean shape) {
        List<Feature> out = new ArrayList<>();
        for (Feature z : zones) {
            List<Feature> members = new ArrayList<>();
            for (Feature p : points(src)) {
                if (inside(p.x(), p.y(), z)) {
                    members.add(p);
                }
            }
            if (members.isEmpty() && z.attrs.containsKey("Mesh")) {
                continue;
            }
            z.attrs.remove("Mesh");
            z.attrs.put("Count", members.size());
            stats(z, fields, modes, members);
            if (shape) {
                double area = 0;
                for (double[][] ring : z.parts) {
                    area += area(ring);
                }
                z.attrs.put("Area", area);
            }
            out.add(z);
        }
        return out;
    }

    private List<Feature> areas(JsonObject a, String datasetKey, String geometryKey) {
        if (!str(a, datasetKey).isEmpty()) {
            return data(str(a, datasetKey));
        }
        JsonObject g = JsonParser.parseString(str(a, geometryKey)).getAsJsonObject();
        g = g.has("geometry") ? g.getAsJsonObject("geometry") : g;
        JsonArray c = g.getAsJsonArray("coordinates");
        switch (g.get("type").getAsString()) {
            case "Point": return Collections.singletonList(Feature.point(0, c.get(0).getAsDouble(), c.get(1).getAsDouble()));
            case "LineString": return Collections.singletonList(Feature.line(0, xy(c)));
            case "Polygon": return Collections.singletonList(new Feature(0, "REGION", new double[][][]{xy(c.get(0).getAsJsonArray())}));
            default: throw new IllegalArgumentException("geometry type " + g.get("type") + " is not supported");
        }
    }

    /** The buffer around a clip or query geometry: its left distance (a round buffer). */
    private static double bufferDistance(JsonObject a) {
        if (!a.has("bufferAnalystParameter")) {
            return 0;
        }
        JsonObject b = a.getAsJsonObject("bufferAnalystParameter");
        return num(b.getAsJsonObject("leftDistance"), "value", 0) * metres(str(b, "radiusUnit"));
    }

    /** Points within distance d of any area (inside a region counts as 0), or, with matching false, the others. */
    private static List<Feature> select(List<Feature> src, List<Feature> areas, double d, boolean matching) {
        List<Feature> out = new ArrayList<>();
        for (Feature p : points(src)) {
            boolean hit = false;
            for (Feature area : areas) {
                hit |= distance(p.x(), p.y(), area) <= d;
            }
            if (hit == matching) {
                out.add(copy(p, p.id));
            }
        }
        return out;
    }

    private List<Feature> overlay(JsonObject a, List<Feature> src) {
        String mode = str(a, "mode").toLowerCase();
        if (!Arrays.asList("clip", "erase", "intersect").contains(mode)) {
            throw new IllegalArgumentException("overlay mode " + mode + " is not supported");
        }
        List<String> keep = list(a.get("srcFields"));
        List<Feature> out = new ArrayList<>();
        for (Feature p : points(src)) {
            List<Feature> hits = new ArrayList<>();
            for (Feature r : data(str(a, "datasetOverlay"))) {
                if (inside(p.x(), p.y(), r)) {
                    hits.add(r);
                }
            }
            Feature f = Feature.point(p.id, p.x(), p.y());
            for (Map.Entry<String, Object> e : p.attrs.entrySet()) {
                if (keep.isEmpty() || keep.contains(e.getKey())) {
                    f.attrs.put(e.getKey(), e.getValue());
                }
            }
            if (mode.equals("clip") && !hits.isEmpty() || mode.equals("erase") && hits.isEmpty()) {
                out.add(f);
            } else if (mode.equals("intersect")) {
                for (Feature r : hits) {
                    Feature g = copy(f, out.size() + 1);
                    g.attrs.putAll(r.attrs);
                    out.add(g);
                }
            }
        }
        return out;
    }

    private static List<Feature> summaryAttributes(JsonObject a, List<Feature> src) {
        String group = str(a, "groupField");
        Map<Object, List<Feature>> groups = new LinkedHashMap<>();
        for (Feature f : src) {
            groups.computeIfAbsent(group.isEmpty() ? "" : f.attrs.get(group), k -> new ArrayList<>()).add(f);
        }
        List<Feature> out = new ArrayList<>();
        for (Map.Entry<Object, List<Feature>> g : groups.entrySet()) {
            Feature row = Feature.row(out.size() + 1, group, g.getKey(), "Count", g.getValue().size());
            stats(row, list(a.get("attributeField")), list(a.get("statisticModes")), g.getValue());
            out.add(row);
        }
        return out;
    }

    private static List<Feature> topology(JsonObject a, List<Feature> src) {
        String rule = str(a, "rule");
        double tolerance = num(a, "tolerance", 0);
        List<Feature> out = new ArrayList<>();
        for (int i = 0; i < src.size(); i++) {
            for (int j = i + 1; j < src.size(); j++) {
                Feature f = src.get(i), g = src.get(j);
                if (rule.equals("POINTNOIDENTICAL") && "POINT".equals(f.type) && "POINT".equals(g.type)) {
                    if (Math.hypot(f.x() - g.x(), f.y() - g.y()) <= tolerance) {
                        out.add(Feature.point(out.size() + 1, f.x(), f.y(), "SourceID1", f.id, "SourceID2", g.id));
                    }
                } else if (rule.equals("REGIONNOOVERLAP") && "REGION".equals(f.type) && "REGION".equals(g.type)) {
                    for (double[][] pf : f.parts) {
                        for (double[][] pg : g.parts) {
                            double[][] overlap = clip(pf, pg);
                            if (overlap.length >= 3 && area(overlap) > tolerance) {
                                out.add(new Feature(out.size() + 1, "REGION", new double[][][]{overlap},
                                        "SourceID1", f.id, "SourceID2", g.id, "Area", area(overlap)));
                            }
                        }
                    }
                } else if (!rule.equals("POINTNOIDENTICAL") && !rule.equals("REGIONNOOVERLAP")) {
                    throw new IllegalArgumentException("topology rule " + rule + " is not supported");
                }
            }
        }
        return out;
    }

    /** Spatial joins (INTERSECT or NEAR) where one side is points. */
    private List<Feature> featureJoin(JsonObject a, List<Feature> targets) {
        if (a.has("temporalRelationship") || a.has("attributeMode")) {
            throw new IllegalArgumentException("only spatial feature joins are supported");
        }
        String rel = str(a, "spatialRelationship");
        double near = a.has("spatialNearDistance")
                ? num(a, "spatialNearDistance", 0) * metres(str(a, "spatialNearDistanceUnit")) : 0;
        if (!rel.equals("INTERSECT") && !rel.equals("NEAR")) {
            throw new IllegalArgumentException("spatial relationship " + rel + " is not supported");
        }
        String op = str(a, "joinOperation");
        List<String> joinFields = list(a.get("joinFields"));
        List<Feature> out = new ArrayList<>();
        for (Feature t : targets) {
            List<Feature> matches = new ArrayList<>();
            for (Feature j : data(str(a, "datasetFeatureJoin"))) {
                double d = "POINT".equals(t.type) ? distance(t.x(), t.y(), j)
                        : "POINT".equals(j.type) ? distance(j.x(), j.y(), t) : Double.NaN;
                if (Double.isNaN(d)) {
                    throw new IllegalArgumentException("one side of a join must be points");
                }
                if (d <= near) {
                    matches.add(j);
                }
            }
            if (op.equals("JOINONETOONE")) {
                Feature f = copy(t, t.id);
                f.attrs.put("Join_Count", matches.size());
                for (String field : joinFields) {
                    f.attrs.put(field, matches.isEmpty() ? null : matches.get(0).attrs.get(field));
                }
                stats(f, list(a.get("summaryFields")), list(a.get("summaryMode")), matches);
                out.add(f);
            } else if (op.equals("JOINONETOMANY")) {
                for (Feature m : matches) {
                    Feature f = copy(t, out.size() + 1);
                    for (String field : joinFields) {
                        f.attrs.put(field, m.attrs.get(field));
                    }
                    out.add(f);
                }
            } else {
                throw new IllegalArgumentException("join operation " + op + " is not supported");
            }
        }
        return out;
    }

    /** Points grouped by the spec field, ordered by the first track field (a time in seconds), split at gaps. */
    private static List<Feature> tracks(JsonObject a, JsonObject input, List<Feature> src) {
        String spec = str(input, "specField");
        String time = list(a.get("trackFields")).get(0);
        double split = num(a, "timeSplit", 0) * seconds(str(a, "timeSplitUnit"));
        Map<Object, List<Feature>> byId = new LinkedHashMap<>();
        for (Feature p : points(src)) {
            byId.computeIfAbsent(p.attrs.get(spec), k -> new ArrayList<>()).add(p);
        }
        List<Feature> out = new ArrayList<>();
        for (Map.Entry<Object, List<Feature>> e : byId.entrySet()) {
            List<Feature> pts = e.getValue();
            pts.sort(Comparator.comparingDouble(p -> p.num(time)));
            int start = 0;
            for (int i = 1; i <= pts.size(); i++) {
                if (i == pts.size() || pts.get(i).num(time) - pts.get(i - 1).num(time) > split) {
                    List<Feature> seg = pts.subList(start, i);
                    if (seg.size() >= 2) { // a single point makes no track
                        double[][] xy = new double[seg.size()][];
                        for (int k = 0; k < xy.length; k++) {
                            xy[k] = new double[]{seg.get(k).x(), seg.get(k).y()};
                        }
                        Feature line = Feature.line(out.size() + 1, xy, spec, e.getKey(), "StartTime",
                                seg.get(0).num(time), "EndTime", seg.get(seg.size() - 1).num(time), "PointCount", seg.size());
                        stats(line, list(a.get("summaryFields")), list(a.get("summaryStatisticModes")), seg);
                        out.add(line);
                    }
                    start = i;
                }
            }
        }
        return out;
    }

    /** Cols x rows cells over the bounds (or the cells of an index file), with the ids of the points in each; kept at the output path. */
    private List<Feature> gridIndex(JsonObject a, JsonObject output, List<Feature> src) {
        List<Feature> cells = new ArrayList<>();
        if (!str(a, "indexFile").isEmpty()) {
            for (Feature c : data(str(a, "indexFile"))) {
                cells.add(new Feature(c.id, c.type, c.parts));
            }
        } else {
            double[] box = box(str(a, "bounds"));
            box = box == null ? extent(src) : box;
            int cols = (int) num(a, "cols", 0), rows = (int) num(a, "rows", 0);
            cells = grid(box[0], box[1], (box[2] - box[0]) / cols, (box[3] - box[1]) / rows, cols, rows);
        }
        for (Feature c : cells) {
            StringBuilder ids = new StringBuilder();
            int n = 0;
            for (Feature p : points(src)) {
                if (inside(p.x(), p.y(), c)) {
                    ids.append(n++ == 0 ? "" : ",").append(p.id);
                }
            }
            c.attrs.remove("Mesh");
            c.attrs.put("Count", n);
            c.attrs.put("IDs", ids.toString());
        }
        datasets.put(str(output, "datasourcePath"), cells);
        return cells;
    }

    // ---- statistics ----

    /** One field with several modes, or fields and modes paired in order; named like sum_v. */
    private static void stats(Feature out, List<String> fields, List<String> modes, List<Feature> members) {
        for (int i = 0; i < Math.max(fields.size(), modes.size()) && !fields.isEmpty(); i++) {
            String field = fields.get(fields.size() == 1 ? 0 : i), mode = modes.get(modes.size() == 1 ? 0 : i).toUpperCase();
            List<Double> v = new ArrayList<>();
            for (Feature m : members) {
                v.add(m.num(field));
            }
            double sum = 0, sq = 0;
            for (double x : v) {
                sum += x;
                sq += x * x;
            }
            double mean = v.isEmpty() ? 0 : sum / v.size(), variance = v.isEmpty() ? 0 : sq / v.size() - mean * mean;
            Object value;
            switch (mode) {
                case "COUNT": value = v.size(); break;
                case "SUM": value = sum; break;
                case "MAX": value = v.isEmpty() ? null : Collections.max(v); break;
                case "MIN": value = v.isEmpty() ? null : Collections.min(v); break;
                case "AVERAGE": value = v.isEmpty() ? null : mean; break;
                case "VARIANCE": value = variance; break;
                case "STDDEVIATION": value = Math.sqrt(variance); break;
                default: throw new IllegalArgumentException("statistic mode " + mode + " is not supported");
            }
            out.attrs.put(mode.toLowerCase() + "_" + field, value);
        }
    }

    // ---- geometry ----

    private static List<Feature> points(List<Feature> src) {
        for (Feature f : src) {
            if (!"POINT".equals(f.type)) {
                throw new IllegalArgumentException("a point dataset is needed");
            }
        }
        return src;
    }

    private static Feature copy(Feature f, int id) {
        Feature c = new Feature(id, f.type, f.parts);
        c.attrs.putAll(f.attrs);
        return c;
    }

    private static List<Feature> squares(double[] box, double cell) {
        int cols = (int) Math.ceil((box[2] - box[0]) / cell), rows = (int) Math.ceil((box[3] - box[1]) / cell);
        return grid(box[0], box[1], cell, cell, Math.max(cols, 1), Math.max(rows, 1));
    }

    private static List<Feature> grid(double left, double bottom, double w, double h, int cols, int rows) {
        List<Feature> cells = new ArrayList<>();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                cells.add(Feature.rect(cells.size() + 1, left + c * w, bottom + r * h, left + (c + 1) * w,
                        bottom + (r + 1) * h, "Mesh", true));
            }
        }
        return cells;
    }

    /** Crossing test; a point on a lower or left edge counts as inside. */
    static boolean inside(double x, double y, Feature region) {
        boolean in = false;
        for (double[][] ring : "REGION".equals(region.type) ? region.parts : new double[0][][]) {
            for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
                if ((ring[i][1] > y) != (ring[j][1] > y)
                        && x < ring[j][0] + (y - ring[j][1]) * (ring[i][0] - ring[j][0]) / (ring[i][1] - ring[j][1])) {
                    in = !in;
                }
            }
        }
        return in;
    }

    static double distance(double x, double y, Feature f) {
        if (inside(x, y, f)) {
            return 0;
        }
        double d = Double.MAX_VALUE;
        for (double[][] part : f.parts) {
            int n = "REGION".equals(f.type) ? part.length : part.length - 1;
            for (int i = 0; i < Math.max(n, 1); i++) {
                double[] p = part[i], q = part[Math.min((i + 1) % part.length, part.length - 1)];
                double dx = q[0] - p[0], dy = q[1] - p[1], len = dx * dx + dy * dy;
                double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - p[0]) * dx + (y - p[1]) * dy) / len));
                d = Math.min(d, Math.hypot(x - p[0] - t * dx, y - p[1] - t * dy));
            }
        }
        return d;
    }

    static double area(double[][] ring) {
        double s = 0;
        for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
            s += ring[j][0] * ring[i][1] - ring[i][0] * ring[j][1];
        }
        return Math.abs(s) / 2;
    }

    private static double[][] circle(double x, double y, double r) {
        double[][] ring = new double[72][];
        for (int i = 0; i < ring.length; i++) {
            double t = 2 * Math.PI * i / ring.length;
            ring[i] = new double[]{x + r * Math.cos(t), y + r * Math.sin(t)};
        }
        return ring;
    }

    /** Sutherland-Hodgman: the part of subject inside the convex ring clipper. */
    private static double[][] clip(double[][] subject, double[][] clipper) {
        double orient = 0;
        for (int i = 0, j = clipper.length - 1; i < clipper.length; j = i++) {
            orient += clipper[j][0] * clipper[i][1] - clipper[i][0] * clipper[j][1];
        }
        List<double[]> out = new ArrayList<>(Arrays.asList(subject));
        for (int e = 0; e < clipper.length && !out.isEmpty(); e++) {
            double[] a = clipper[e], b = clipper[(e + 1) % clipper.length];
            List<double[]> in = out;
            out = new ArrayList<>();
            for (int i = 0; i < in.size(); i++) {
                double[] p = in.get(i), q = in.get((i + 1) % in.size());
                double sp = Math.signum(orient) * ((b[0] - a[0]) * (p[1] - a[1]) - (b[1] - a[1]) * (p[0] - a[0]));
                double sq = Math.signum(orient) * ((b[0] - a[0]) * (q[1] - a[1]) - (b[1] - a[1]) * (q[0] - a[0]));
                if (sp >= 0) {
                    out.add(p);
                }
                if (sp * sq < 0) {
                    double t = sp / (sp - sq);
                    out.add(new double[]{p[0] + t * (q[0] - p[0]), p[1] + t * (q[1] - p[1])});
                }
            }
        }
        return out.toArray(new double[0][]);
    }

    private static double[] extent(List<Feature> src) {
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (Feature f : src) {
            for (double[][] part : f.parts) {
                for (double[] p : part) {
                    box = new double[]{Math.min(box[0], p[0]), Math.min(box[1], p[1]), Math.max(box[2], p[0]), Math.max(box[3], p[1])};
                }
            }
        }
        return box;
    }

    private static boolean inBox(double x, double y, double[] box) {
        return x >= box[0] && y >= box[1] && x <= box[2] && y <= box[3];
    }

    private static double[][] xy(JsonArray coords) {
        double[][] xy = new double[coords.size()][];
        for (int i = 0; i < xy.length; i++) {
            JsonArray c = coords.get(i).getAsJsonArray();
            xy[i] = new double[]{c.get(0).getAsDouble(), c.get(1).getAsDouble()};
        }
        return xy;
    }

    // ---- parameters ----

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double num(JsonObject o, String key, double def) {
        String s = str(o, key);
        return s.isEmpty() ? def : Double.parseDouble(s);
    }

    /** A JSON array of names or a comma-separated text. */
    private static List<String> list(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(x.getAsString());
            }
        } else if (e != null && !e.isJsonNull()) {
            for (String s : e.getAsString().split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    private static double[] box(String s) {
        if (s.isEmpty()) {
            return null;
        }
        String[] v = s.split(",");
        return new double[]{Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]), Double.parseDouble(v[3])};
    }

    private static double metres(String unit) {
        switch (unit.toUpperCase()) {
            case "": case "METER": return 1;
            case "KILOMETER": return 1000;
            case "MILE": return 1609.344;
            case "FOOT": return 0.3048;
            default: throw new IllegalArgumentException("length unit " + unit + " is not supported");
        }
    }

    private static double squareMetres(String unit) {
        switch (unit.toUpperCase()) {
            case "SQUAREMETER": return 1;
            case "HECTARE": return 1e4;
            case "SQUAREKILOMETER": return 1e6;
            case "SQUAREMILE": return 2589988.110336;
            default: throw new IllegalArgumentException("area unit " + unit + " is not supported");
        }
    }

    private static double seconds(String unit) {
        switch (unit.toUpperCase()) {
            case "MILLISECOND": return 0.001;
            case "SECOND": return 1;
            case "MINUTE": return 60;
            case "HOUR": return 3600;
            case "DAY": return 86400;
            default: throw new IllegalArgumentException("time unit " + unit + " is not supported");
        }
    }
}
