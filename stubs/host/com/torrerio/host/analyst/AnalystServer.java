// Stand-in for the distributed analysis server on loopback: login, jobs run on its datasets, results as map services.
package com.torrerio.host.analyst;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class AnalystServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** Paths below the root the caller's URLs name. */
    private static final String LOGIN = "/services/security/login.json";
    private static final String JOBS = "/services/distributedanalyst/rest/v1/jobs/";

    private final String user;
    private final String password;
    private final HttpServer http;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "analyst-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, List<Feature>> datasets = new ConcurrentHashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final Map<String, List<Feature>> maps = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger polls = new AtomicInteger();

    private static final class Job {
        final String id;
        volatile String state = "RUNNING";
        volatile String error;
        volatile String service;

        Job(String id) {
            this.id = id;
        }
    }

    public AnalystServer(String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(workers);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void put(String dataset, Feature... features) {
        datasets.put(dataset, new ArrayList<>(Arrays.asList(features)));
    }

    /** A dataset, including those that jobs wrote (e.g. a grid index at its output path). */
    public List<Feature> dataset(String name) {
        return datasets.get(name);
    }

    /** The features of a published result map, by the map's URL. */
    public List<Feature> result(String mapUrl) {
        return maps.get(mapUrl);
    }

    /** How many times jobs have been polled. */
    public int polls() {
        return polls.get();
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int services = path.indexOf("/services/");
        String root = services < 0 ? "" : path.substring(0, services);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + root;
        path = path.substring(root.length());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals(LOGIN)) {
                JsonObject login = JsonParser.parseString(body).getAsJsonObject();
                if (!user.equals(Analyses.str(login, "username")) || !password.equals(Analyses.str(login, "password"))) {
                    error(ex, 401, "wrong username or password");
                    return;
                }
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.add(session);
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=" + root + "; HttpOnly");
                send(ex, 200, map("succeed", true));
            } else if (path.startsWith(JOBS) && ex.getRequestMethod().equals("POST")) {
                submit(ex, base, path.substring(JOBS.length(), path.length() - ".json".length()), body);
            } else if (path.startsWith(JOBS) && path.endsWith(".json") && jobs.containsKey(path.substring(0, path.length() - 5))) {
                polls.incrementAndGet();
                Job job = jobs.get(path.substring(0, path.length() - 5));
                Object serviceInfo = job.service == null ? null : map("targetServiceInfos", Arrays.asList(
                        map("serviceType", "RESTDATA", "serviceAddress", job.service.replace("/map-", "/data-")),
                        map("serviceType", "RESTMAP", "serviceAddress", job.service)));
                send(ex, 200, map("id", job.id, "state", map("runState", job.state, "errorMsg", job.error),
                        "setting", map("serviceInfo", serviceInfo)));
            } else if (path.endsWith("/rest/maps.json")) {
                String prefix = base + path.substring(0, path.length() - ".json".length()) + "/";
                List<Object> list = new ArrayList<>();
                for (String url : maps.keySet()) {
                    if (url.startsWith(prefix)) {
                        list.add(map("name", url.substring(prefix.length()), "path", url));
                    }
                }
                if (list.isEmpty()) {
                    error(ex, 404, "no maps at " + path);
                } else {
                    send(ex, 200, list);
                }
            } else if (path.endsWith(".json") && maps.containsKey(base + path.substring(0, path.length() - 5))) {
                JsonArray features = new JsonArray();
                for (Feature f : maps.get(base + path.substring(0, path.length() - 5))) {
                    features.add(f.toGeoJson());
                }
                JsonObject collection = new JsonObject();
                collection.addProperty("type", "FeatureCollection");
                collection.add("features", features);
                send(ex, 200, map("name", path.substring(path.lastIndexOf('/') + 1, path.length() - 5), "features", collection));
            } else {
                error(ex, 404, "resource not found: " + path);
            }
        } catch (RuntimeException e) {
            error(ex, 400, String.valueOf(e.getMessage()));
        }
    }

    private void submit(HttpExchange ex, String base, String kind, String body) throws IOException {
        String cookie = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        boolean session = false;
        for (String part : cookie.split(";")) {
            session |= part.trim().startsWith("JSESSIONID=") && sessions.contains(part.trim().substring(11));
        }
        if (!session) {
            error(ex, 401, "not logged in");
            return;
        }
        if (!Analyses.KINDS.contains(kind)) {
            error(ex, 404, "unknown job type " + kind);
            return;
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        Job job = new Job(String.valueOf(ids.incrementAndGet()));
        String location = JOBS + kind + "/" + job.id;
        jobs.put(location, job);
        workers.execute(() -> {
            try {
                List<Feature> result = new Analyses(datasets).run(kind, request);
                String name = kind.substring(kind.lastIndexOf('/') + 1) + "_" + job.id;
                String service = base + "/services/map-" + name + "/rest";
                maps.put(service + "/maps/" + name, result);
                job.service = service;
                job.state = "FINISHED";
            } catch (RuntimeException e) {
                job.error = String.valueOf(e.getMessage());
                job.state = "FAILED";
            }
        });
        send(ex, 200, map("succeed", true, "newResourceLocation", base + location));
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        send(ex, code, map("succeed", false, "error", map("code", code, "errorMsg", message)));
    }

    private static void send(HttpExchange ex, int code, Object body) throws IOException {
        byte[] bytes = (body instanceof JsonObject ? body.toString() : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
