/*
 * Stand-in for the Bing Maps REST service (Elevation/List, Elevation/Polyline, Routes/Driving),
 * which cannot be reached from here. A small HTTP server on 127.0.0.1 that answers in the JSON
 * shapes that GeoCalculate reads. Elevations are interpolated from elevation_grid.csv beside this
 * file (whole metres, as Bing gives them); a route is the straight legs between the waypoints,
 * with points along each leg.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BingStandIn {
    /** Points along each leg of a route, its end included. */
    static final int LEG_STEPS = 10;

    private final double[] lats, lons;
    private final double[][] heights;
    private final HttpServer server;

    private BingStandIn() throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BingStandIn.class.getResourceAsStream("elevation_grid.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                rows.add(line.split(","));
            }
        }
        lons = new double[rows.get(0).length - 1];
        for (int j = 0; j < lons.length; j++) {
            lons[j] = Double.parseDouble(rows.get(0)[j + 1]);
        }
        lats = new double[rows.size() - 1];
        heights = new double[lats.length][lons.length];
        for (int i = 0; i < lats.length; i++) {
            lats[i] = Double.parseDouble(rows.get(i + 1)[0]);
            for (int j = 0; j < lons.length; j++) {
                heights[i][j] = Double.parseDouble(rows.get(i + 1)[j + 1]);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // No key is needed and any key or heights parameter is ignored, while Bing rejects
        // requests without a valid key.
        server.createContext("/REST/v1/Elevation/List", exchange -> {
            double[] p = numbers(query(exchange).get("points"));
            StringBuilder values = new StringBuilder();
            for (int i = 0; i + 1 < p.length; i += 2) {
                values.append(i == 0 ? "" : ",").append(elevation(p[i], p[i + 1]));
            }
            answer(exchange, "{\"elevations\":[" + values + "]}");
        });
        server.createContext("/REST/v1/Elevation/Polyline", exchange -> {
            Map<String, String> q = query(exchange);
            double[] p = numbers(q.get("points"));
            int samples = Integer.parseInt(q.get("samples"));
            StringBuilder values = new StringBuilder();
            for (int s = 0; s < samples; s++) {
                double f = samples == 1 ? 0 : (double) s / (samples - 1);
                // Only the first two points are sampled, though Bing's Polyline request takes a
                // path of any number of points.
                values.append(s == 0 ? "" : ",").append(elevation(p[0] + f * (p[2] - p[0]), p[1] + f * (p[3] - p[1])));
            }
            answer(exchange, "{\"elevations\":[" + values + "]}");
        });
        server.createContext("/REST/V1/Routes/Driving", exchange -> {
            Map<String, String> q = query(exchange);
            List<double[]> waypoints = new ArrayList<>();
            for (int i = 0; q.containsKey("wp." + i); i++) {
                waypoints.add(numbers(q.get("wp." + i)));
            }
            StringBuilder path = new StringBuilder("[" + waypoints.get(0)[0] + "," + waypoints.get(0)[1] + "]");
            for (int w = 1; w < waypoints.size(); w++) {
                double[] a = waypoints.get(w - 1), b = waypoints.get(w);
                for (int s = 1; s <= LEG_STEPS; s++) {
                    double f = (double) s / LEG_STEPS;
                    path.append(",[").append(a[0] + f * (b[0] - a[0])).append(",").append(a[1] + f * (b[1] - a[1])).append("]");
                }
            }
            // The route path is always sent and is the only field, whereas Bing sends it only when
            // routeAttributes asks for it, alongside distance, duration and legs.
            answer(exchange, "{\"routePath\":{\"line\":{\"type\":\"LineString\",\"coordinates\":[" + path + "]}}}");
        });
        server.start();
    }

    /** Starts a stand-in on a free port of 127.0.0.1 and gives its base address. */
    public static String start() throws IOException {
        return "http://127.0.0.1:" + new BingStandIn().server.getAddress().getPort();
    }

    /** Bilinear interpolation in the grid; points outside it take the nearest edge. */
    long elevation(double lat, double lon) {
        int i = cell(lats, lat), j = cell(lons, lon);
        double u = clamp((lat - lats[i]) / (lats[i + 1] - lats[i]));
        double v = clamp((lon - lons[j]) / (lons[j + 1] - lons[j]));
        double top = heights[i][j] * (1 - v) + heights[i][j + 1] * v;
        double bottom = heights[i + 1][j] * (1 - v) + heights[i + 1][j + 1] * v;
        return Math.round(top * (1 - u) + bottom * u);
    }

    private static int cell(double[] axis, double value) {
        int k = 0;
        while (k < axis.length - 2 && (axis[k + 1] - value) * Math.signum(axis[1] - axis[0]) <= 0) {
            k++;
        }
        return k;
    }

    private static double clamp(double f) {
        return Math.max(0, Math.min(1, f));
    }

    private static double[] numbers(String csv) {
        String[] parts = csv.split(",");
        double[] values = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Double.parseDouble(parts[i]);
        }
        return values;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void answer(HttpExchange exchange, String resource) throws IOException {
        byte[] body = ("{\"statusCode\":200,\"resourceSets\":[{\"estimatedTotal\":1,\"resources\":[" + resource + "]}]}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
