/*
 * Runs each distributed-analysis job type against a local AnalystServer on loopback, then checks
 * the features of the single map that the job publishes. The server and its three datasets ("pts",
 * "zones", "cars") are created once and shared by every test. Each test configures a job, and
 * execute() logs in, registers an Outcome listener and starts the job. await then polls, idling
 * the Robolectric main looper so that callbacks posted there run, and result() fetches the
 * published features from the server by URL. The data-flow tests use a separate DataFlowServer and
 * a Flow listener that collects geometries or GeoJSON strings in arrival order.
 */
package com.torrerio.distributeanalystservices;

import static com.torrerio.host.analyst.Feature.point;
import static com.torrerio.host.analyst.Feature.rect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Geometry;
import com.torrerio.data.Rectangle2D;
import com.torrerio.host.analyst.AnalystServer;
import com.torrerio.host.analyst.DataFlowServer;
import com.torrerio.host.analyst.Feature;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each analysis job against the analysis-server stand-in on loopback, and the data flow. */
@RunWith(RobolectricTestRunner.class)
public class DistributeAnalystTest {
    /**
     * Shared by every test and created once; its port is what each job's login is pointed at.
     */
    private static AnalystServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // "analyst"/"secret" are the credentials that execute() and subscribe() send, so any other
        // password is refused.
        server = new AnalystServer("analyst", "secret");
        // Four points: ids 1 and 2 at (10,10) and (12,10) of kind "a" with v 1 and 3, ids 3 and 4
        // at (50,50) and (90,10) of kind "b" with v 5 and 7. Most expected sums derive from these,
        // e.g. kind a sums to 4.
        server.put("pts", point(1, 10, 10, "kind", "a", "v", 1), point(2, 12, 10, "kind", "a", "v", 3),
                point(3, 50, 50, "kind", "b", "v", 5), point(4, 90, 10, "kind", "b", "v", 7));
        // Squares 0..20 and 40..60 (area 400 each) and 15..45 (area 900); the third overlaps each
        // of the others in a 5 x 5 square.
        server.put("zones", rect(1, 0, 0, 20, 20), rect(2, 40, 40, 60, 60), rect(3, 15, 15, 45, 45));
        // Car A has times 0, 1, 2, 10, 11 and car B has 0, 1; A's gap from 2 to 10 is what a time
        // split of 5 cuts.
        server.put("cars", point(1, 0, 0, "car", "A", "t", 0, "speed", 5), point(2, 3, 4, "car", "A", "t", 1, "speed", 6),
                point(3, 6, 8, "car", "A", "t", 2, "speed", 4), point(4, 6, 9, "car", "A", "t", 10, "speed", 1),
                point(5, 6, 10, "car", "A", "t", 11, "speed", 1), point(6, 1, 1, "car", "B", "t", 0, "speed", 2),
                point(7, 1, 2, "car", "B", "t", 1, "speed", 3));
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    /**
     * Records whichever callback arrives; the fields are volatile so that a write from another
     * thread is seen by await's polling.
     */
    private static final class Outcome implements DistributeAnalystListener {
        volatile String error;
        volatile ArrayList<String> urls;

        @Override
        public void onExecuteFailed(String errorMsg) {
            // A non-null error ends the wait in execute().
            error = errorMsg;
        }

        @Override
        public void onPostExecute(boolean succeed, ArrayList<String> mapUrls) {
            // Only the URL list is kept; a non-null list ends the wait.
            urls = mapUrls;
        }
    }

    /**
     * Gives up after 500 rounds of about 10 ms each; each round first runs the tasks queued on the
     * main looper, so listener calls posted there are delivered.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Re-checks once more, so a condition that never became true fails with this message.
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /**
     * The listener is added before execute() so that no early callback is lost; the port is passed
     * as a string.
     */
    private static Outcome execute(DistributeAnalyst job, String password) throws InterruptedException {
        job.login("127.0.0.1", String.valueOf(server.port()), "analyst", password);
        Outcome o = new Outcome();
        job.addListener(o);
        job.execute();
        // Either outcome ends the wait: a failure message or the list of map URLs.
        await(() -> o.error != null || o.urls != null);
        return o;
    }

    /** Runs the job; returns the features of the one map it published. */
    private static List<Feature> result(DistributeAnalyst job) throws InterruptedException {
        // Requires success and exactly one published map, then asks the server for the features
        // stored under that URL.
        Outcome o = execute(job, "secret");
        assertNull(o.error);
        assertEquals(1, o.urls.size());
        return server.result(o.urls.get(0));
    }

    private static List<Object> values(List<Feature> features, String field) {
        List<Object> out = new ArrayList<>();
        for (Feature f : features) {
            // "id" reads the feature id; any other name is looked up in the attributes, and the
            // join test expects null where an attribute is absent.
            out.add(field.equals("id") ? (Object) f.id : f.attrs.get(field));
        }
        return out;
    }

    @Test
    public void bufferHonoursTheRadius() throws Exception {
        BufferAnalystOnline job = new BufferAnalystOnline();
        job.setDatasetSource("pts");
        job.setDistance(5);
        List<Feature> r = result(job);
        assertEquals(4, r.size());
        // r.get(2) is the buffer of point 3 at (50,50); every vertex of its first ring must lie 5
        // units from that centre.
        for (double[] v : r.get(2).parts[0]) {
            assertEquals(5, Math.hypot(v[0] - 50, v[1] - 50), 1e-9);
        }
    }

    @Test
    public void densityCountsPointsWithinTheRadius() throws Exception {
        DensityAnalystOnline job = new DensityAnalystOnline();
        job.setDatasetSource("pts");
        job.setBounds(new Rectangle2D(0, 0, 20, 20));
        job.setResolution(20);
        job.setRadius(5);
        job.setAreaUnit("SquareMeter");
        List<Feature> r = result(job);
        assertEquals(1, r.size());
        // The bounds 0..20 at resolution 20 give one cell centred on (10,10); points 1 and 2 lie
        // within radius 5, so density = 2 / (π·5²) ≈ 0.0255.
        assertEquals(2 / (Math.PI * 25), (Double) r.get(0).attrs.get("Density"), 1e-12);
    }

    @Test
    public void aggregatePointsSumsWeightsPerMeshCell() throws Exception {
        AggregatePointsOnline job = new AggregatePointsOnline();
        job.setDatasetSource("pts");
        job.setBounds(new Rectangle2D(0, 0, 100, 100));
        // A 50-unit mesh over 0..100 gives 2 x 2 cells. Points 1 and 2 share a cell (count 2, v
        // sum 4), while point 4 (sum 7) and point 3 (sum 5) each sit alone.
        job.setResolution(50);
        job.setWeight("v");
        job.setStatisticModes("SUM");
        List<Feature> r = result(job);
        assertEquals(Arrays.asList(2, 1, 1), values(r, "Count"));
        assertEquals(Arrays.asList(4.0, 7.0, 5.0), values(r, "sum_v"));
    }

    @Test
    public void summaryAttributesGroupsValues() throws Exception {
        SummaryAttributesOnline job = new SummaryAttributesOnline();
        job.setDatasetSource("pts");
        job.setGroupedField("kind");
        job.setAttributeField("v");
        // Modes are comma-separated. Kind a has v 1 and 3, giving sum 4 and average 2; kind b has
        // 5 and 7, giving 12 and 6.
        job.setStatisticModes("SUM,AVERAGE");
        List<Feature> r = result(job);
        assertEquals(Arrays.asList("a", "b"), values(r, "kind"));
        assertEquals(Arrays.asList(4.0, 12.0), values(r, "sum_v"));
        assertEquals(Arrays.asList(2.0, 6.0), values(r, "average_v"));
    }

    @Test
    public void summaryRegionSumsPointsPerRegion() throws Exception {
        SummaryRegionOnline job = new SummaryRegionOnline();
        job.setDatasetSource("pts");
        job.setSummaryType("SUMMARYREGION");
        job.setRegionDataset("zones");
        job.setStandardFields("v", "SUM");
        List<Feature> r = result(job);
        // Zone 1 holds points 1 and 2 (sum 4) and zone 2 holds point 3 (sum 5); zone 3 holds none,
        // since point 1 at x = 10 is left of 15. Areas are 20², 20² and 30².
        assertEquals(Arrays.asList(2, 1, 0), values(r, "Count"));
        assertEquals(Arrays.asList(4.0, 5.0, 0.0), values(r, "sum_v"));
        assertEquals(Arrays.asList(400.0, 400.0, 900.0), values(r, "Area"));
    }

    @Test
    public void featureJoinCountsIntersectingPoints() throws Exception {
        FeatureJoinOnline job = new FeatureJoinOnline();
        job.setDatasetSource("zones");
        job.setDatasetFeatureJoin("pts");
        job.setSpatialFeatureJoin(true, "INTERSECT", "METER");
        job.setJoinFields("kind");
        job.setSummaryFields("v");
        job.setSummaryMode("SUM");
        List<Feature> r = result(job);
        // Same counts as the region summary; zone 3 joins no point, so its "kind" is absent and
        // its sum is 0.0.
        assertEquals(Arrays.asList(2, 1, 0), values(r, "Join_Count"));
        assertEquals(Arrays.asList("a", "b", null), values(r, "kind"));
        assertEquals(Arrays.asList(4.0, 5.0, 0.0), values(r, "sum_v"));
    }

    @Test
    public void gridIndexListsPointsPerCell() throws Exception {
        GridIndexOnline job = new GridIndexOnline();
        job.setDatasetSource("pts");
        job.setConfigMode(GridIndexOnline.IndexConfigMode.PARAM_CONFIG);
        job.setBounds(new Rectangle2D(0, 0, 100, 100));
        job.setCols(2);
        job.setRows(2);
        job.setOutputHDFSAddress("hdfs:///index/pts");
        List<Feature> r = result(job);
        // Cells 50 units wide, in the order lower-left, lower-right, upper-left, upper-right; ids
        // are comma-joined, an empty cell gives "", and point 3 at (50,50) is counted in the
        // upper-right cell.
        assertEquals(Arrays.asList("1,2", "4", "", "3"), values(r, "IDs"));
    }

    @Test
    public void queryByDatasetKeepsPointsInTheZones() throws Exception {
        QueryOnline job = new QueryOnline();
        job.setDatasetSource("pts");
        job.setQueryType(QueryOnline.QueryType.DATASET_QUERY);
        job.setDataset("zones");
        job.setQueryMode("INTERSECT");
        // Points 1 and 2 fall in zone 1 and point 3 in zone 2; point 4 at (90,10) is in no zone.
        assertEquals(Arrays.asList(1, 2, 3), values(result(job), "id"));
    }

    @Test
    public void overlayClipKeepsInsidePointsAndChosenFields() throws Exception {
        OverlayAnalystOnline job = new OverlayAnalystOnline();
        job.setDatasetSource("pts");
        job.setDatasetOverlay("zones");
        job.setSrcFields("v");
        List<Feature> r = result(job);
        assertEquals(Arrays.asList(1, 2, 3), values(r, "id"));
        // Only the field named in setSrcFields survives as an attribute.
        assertEquals(Arrays.asList("v"), new ArrayList<>(r.get(0).attrs.keySet()));
    }

    @Test
    public void reconstructTracksSplitsAtTimeGaps() throws Exception {
        ReconstructtracksOnline job = new ReconstructtracksOnline();
        job.setDatasetSource("cars");
        job.setSpecField("car");
        job.setTrackFields(new String[]{"t"});
        job.setTimeSplit(5);
        job.setSummaryFields(new String[]{"speed"});
        job.setStatisticModes(new String[]{"MAX"});
        List<Feature> r = result(job);
        assertEquals(Arrays.asList("A", "A", "B"), values(r, "car"));
        assertEquals(Arrays.asList(3, 2, 2), values(r, "PointCount"));
        // Car A splits into t 0..2 (speeds 5, 6, 4, max 6) and t 10..11 (speeds 1, 1, max 1); car
        // B has speeds 2 and 3, max 3.
        assertEquals(Arrays.asList(6.0, 1.0, 3.0), values(r, "max_speed"));
    }

    @Test
    public void topologyFindsRegionOverlaps() throws Exception {
        TopologyValidatorOnline job = new TopologyValidatorOnline();
        job.setDatasetSource("zones");
        job.setRule(TopologyValidatorOnline.RuleType.REGIONNOOVERLAP);
        List<Feature> r = result(job);
        assertEquals(Arrays.asList(1, 2), values(r, "SourceID1"));
        assertEquals(Arrays.asList(3, 3), values(r, "SourceID2"));
        // Zone 3 overlaps zone 1 in [15,20]² and zone 2 in [40,45]², 25 each.
        assertEquals(Arrays.asList(25.0, 25.0), values(r, "Area"));
    }

    @Test
    public void vectorClipByBufferedLineKeepsPointsWithinTheBuffer() throws Exception {
        VectorClipAnalystOnline job = new VectorClipAnalystOnline();
        job.setDatasetSource("pts");
        job.setClipType(VectorClipAnalystOnline.ClipType.GEOMETRY_CLIP);
        // A line along y = 0 from x 0 to 100; with a left distance of 10, the points at y = 10
        // (ids 1, 2, 4) are kept and point 3 at y = 50 is dropped.
        job.setGeometryClip("{\"type\":\"LineString\",\"coordinates\":[[0,0],[100,0]]}", true);
        job.setLeftDistance(10);
        job.setAnalystMode("clip");
        assertEquals(Arrays.asList(1, 2, 4), values(result(job), "id"));
    }

    @Test
    public void wrongPasswordOrUnknownDatasetFails() throws Exception {
        BufferAnalystOnline job = new BufferAnalystOnline();
        job.setDatasetSource("pts");
        // The refused login surfaces as the HTTP status text.
        assertEquals("HttpStatusCode is 401", execute(job, "wrong").error);
        BufferAnalystOnline missing = new BufferAnalystOnline();
        missing.setDatasetSource("nosuch");
        // An unknown dataset yields the server's message with ",Params maybe error" appended.
        assertEquals("dataset nosuch not found,Params maybe error", execute(missing, "secret").error);
        // The poll count must not change in 300 ms, so a failed job has stopped polling the
        // server.
        int polls = server.polls();
        Thread.sleep(300);
        assertEquals(polls, server.polls());
    }

    /**
     * Geometries and GeoJSON strings share one list in arrival order, so the tests index it by
     * position.
     */
    private static final class Flow implements DataFlowOnline.OnDataFlowListener {
        final List<Object> received = new ArrayList<>();
        volatile String failure;

        @Override
        public void onDataFlowReceive(Geometry geometry) {
            received.add(geometry);
        }

        @Override
        public void onDataFlowReceiveGeoJson(String geoJson) {
            received.add(geoJson);
        }

        @Override
        public void onDataFlowDidFailed(String errMsg) {
            failure = errMsg;
        }
    }

    private static Flow subscribe(String address) throws Exception {
        return subscribe(address, "secret");
    }

    /**
     * As in execute(), the listener is set before execute() starts the subscription.
     */
    private static Flow subscribe(String address, String password) throws Exception {
        DataFlowOnline flow = new DataFlowOnline();
        flow.login("127.0.0.1", String.valueOf(server.port()), "analyst", password);
        flow.setAddress(address);
        Flow f = new Flow();
        flow.setOnDataFlowListener(f);
        flow.execute();
        return f;
    }

    @Test
    public void dataFlowDeliversGeometriesAndGeoJson() throws Exception {
        // A point, a 3-4-5 line of length 5, a 2 x 2 square of area 4, and a region of two
        // triangular parts.
        DataFlowServer stream = new DataFlowServer(point(1, 116.4, 39.9), Feature.line(2, new double[][]{{0, 0}, {3, 4}}),
                rect(3, 0, 0, 2, 2), new Feature(4, "REGION", new double[][][]{{{0, 0}, {1, 0}, {1, 1}}, {{5, 5}, {6, 5}, {6, 6}}}));
        try {
            // The stream address is joined with the DATA_FLOW_URL path from a DistributeAnalyst
            // instance.
            Flow f = subscribe(stream.address() + new DistributeAnalyst().DATA_FLOW_URL);
            await(() -> f.received.size() == 4);
            // The first three arrive as Geometry objects; the two-part region arrives only as a
            // GeoJSON string containing "MultiPolygon".
            assertTrue(f.received.get(0).toString(), ((Geometry) f.received.get(0)).toJson().contains("116.4"));
            assertEquals(5, ((GeoLine) f.received.get(1)).getLength(), 1e-9);
            assertEquals(4, ((GeoRegion) f.received.get(2)).getArea(), 1e-9);
            assertTrue((String) f.received.get(3), ((String) f.received.get(3)).contains("\"MultiPolygon\""));
            assertNull(f.failure);
        } finally {
            stream.stop();
        }
    }

    @Test
    public void dataFlowRefusedConnectionIsReported() throws Exception {
        // Binds an ephemeral loopback port and closes it at once, so nothing should be listening
        // there when the subscription connects.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        Flow f = subscribe("ws://127.0.0.1:" + closed.getLocalPort() + new DistributeAnalyst().DATA_FLOW_URL);
        await(() -> f.failure != null);
        assertTrue(f.failure, f.failure.contains("ConnectException"));

        // With a wrong password to the same closed port, the expected report is the login failure
        // rather than the refused connection.
        Flow refused = subscribe("ws://127.0.0.1:" + closed.getLocalPort() + new DistributeAnalyst().DATA_FLOW_URL, "wrong");
        await(() -> refused.failure != null);
        assertEquals("Login failed", refused.failure);
    }
}
