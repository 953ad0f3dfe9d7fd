/*
 * Part of the stand-in server (see Server): the city-bus journey planner (map_api/transport/jp).
 * From data/bus.json it tries every ride on one line, and on two lines changing at a shared stop,
 * between the two points, and answers the direct (one line), nearest (closest boarding stop) and
 * fastest journeys, each as walk and drive components.
 */
package quadazo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Plans bus journeys by brute force over data/bus.json. It tries every boarding stop within
 * MAX_WALK (2000 m) of the start, every alighting stop on the same line in either direction, and
 * every onward ride on another line from that stop, and add keeps a journey only if its last stop
 * is also within 2000 m of the destination. A journey's seconds are both walks at walk_speed plus,
 * for each ride, wait_seconds and the stop-to-stop length at speed_kmh/3.6. plan keeps the
 * quickest one-ride journey, the one with the shortest walk in (ties broken by seconds) and the
 * quickest overall, and leaves a kind out when no journey qualifies.
 */
final class Journeys {

    private static final double MAX_WALK = 2000;

    private Journeys() {
    }

    /** One ride on a line from stop index `from` to `to` (either direction). */
    private static class Ride {
        final JsonObject line;
        final List<JsonObject> stops = new ArrayList<>();

        Ride(JsonObject line, List<JsonObject> all, int from, int to) {
            this.line = line;
            for (int i = from; i != to; i += from < to ? 1 : -1) {
                stops.add(all.get(i));
            }
            stops.add(all.get(to));
        }

        List<double[]> points() {
            List<double[]> points = new ArrayList<>();
            for (JsonObject stop : stops) {
                points.add(point(stop));
            }
            return points;
        }
    }

    private static class Journey {
        final List<Ride> rides = new ArrayList<>();
        double walkIn;
        double seconds;
    }

    static List<JsonObject> stopsOf(JsonObject bus, JsonObject line) {
        List<JsonObject> stops = new ArrayList<>();
        for (JsonElement id : line.getAsJsonArray("stops")) {
            for (JsonElement stop : bus.getAsJsonArray("stops")) {
                if (MapApi.s(stop.getAsJsonObject(), "id").equals(id.getAsString())) {
                    stops.add(stop.getAsJsonObject());
                }
            }
        }
        return stops;
    }

    private static double[] point(JsonObject stop) {
        return new double[]{stop.get("lat").getAsDouble(), stop.get("lng").getAsDouble()};
    }

    private static double walk(double[] a, double[] b) {
        return Geo.distance(a[0], a[1], b[0], b[1]);
    }

    static JsonObject plan(JsonObject bus, double[] from, double[] to, String lang) {
        double walkSpeed = bus.get("walk_speed").getAsDouble();
        double wait = bus.get("wait_seconds").getAsDouble();
        List<Journey> journeys = new ArrayList<>();
        List<JsonObject> lines = new ArrayList<>();
        List<List<JsonObject>> stops = new ArrayList<>();
        for (JsonElement line : bus.getAsJsonArray("lines")) {
            lines.add(line.getAsJsonObject());
            stops.add(stopsOf(bus, line.getAsJsonObject()));
        }
        for (int a = 0; a < lines.size(); a++) {
            List<JsonObject> stopsA = stops.get(a);
            for (int i = 0; i < stopsA.size(); i++) {
                if (walk(from, point(stopsA.get(i))) > MAX_WALK) {
                    continue;
                }
                for (int k = 0; k < stopsA.size(); k++) {
                    if (k == i) {
                        continue;
                    }
                    Ride first = new Ride(lines.get(a), stopsA, i, k);
                    add(journeys, from, to, walkSpeed, wait, first, null);
                    for (int b = 0; b < lines.size(); b++) {
                        int change = stops.get(b).indexOf(stopsA.get(k));
                        for (int j = 0; change >= 0 && b != a && j < stops.get(b).size(); j++) {
                            if (j != change) {
                                add(journeys, from, to, walkSpeed, wait, first, new Ride(lines.get(b), stops.get(b), change, j));
                            }
                        }
                    }
                }
            }
        }
        Journey direct = null, nearest = null, fastest = null;
        for (Journey journey : journeys) {
            if (journey.rides.size() == 1 && (direct == null || journey.seconds < direct.seconds)) {
                direct = journey;
            }
            if (fastest == null || journey.seconds < fastest.seconds) {
                fastest = journey;
            }
            if (nearest == null || journey.walkIn < nearest.walkIn
                    || (journey.walkIn == nearest.walkIn && journey.seconds < nearest.seconds)) {
                nearest = journey;
            }
        }
        JsonObject out = new JsonObject();
        if (direct != null) {
            out.add("direct_route", components(bus, direct, from, to, lang));
        }
        if (nearest != null) {
            out.add("nearest_route", components(bus, nearest, from, to, lang));
        }
        if (fastest != null) {
            out.add("fastest_route", components(bus, fastest, from, to, lang));
        }
        return out;
    }

    private static void add(List<Journey> journeys, double[] from, double[] to, double walkSpeed, double wait, Ride first, Ride second) {
        Ride last = second == null ? first : second;
        double walkOut = walk(point(last.stops.get(last.stops.size() - 1)), to);
        if (walkOut > MAX_WALK) {
            return;
        }
        Journey journey = new Journey();
        journey.rides.add(first);
        if (second != null) {
            journey.rides.add(second);
        }
        journey.walkIn = walk(from, point(first.stops.get(0)));
        journey.seconds = (journey.walkIn + walkOut) / walkSpeed;
        for (Ride ride : journey.rides) {
            journey.seconds += wait + Geo.length(ride.points()) / (ride.line.get("speed_kmh").getAsDouble() / 3.6);
        }
        journeys.add(journey);
    }

    private static JsonArray components(JsonObject bus, Journey journey, double[] from, double[] to, String lang) {
        double walkSpeed = bus.get("walk_speed").getAsDouble();
        JsonArray out = new JsonArray();
        Ride first = journey.rides.get(0);
        Ride last = journey.rides.get(journey.rides.size() - 1);
        out.add(walkComponent(from, point(first.stops.get(0)), walkSpeed));
        for (Ride ride : journey.rides) {
            List<double[]> points = ride.points();
            double length = Geo.length(points);
            JsonObject c = new JsonObject();
            c.addProperty("criteria", "drive");
            c.addProperty("length", Math.round(length));
            c.addProperty("time", Math.round(length / (ride.line.get("speed_kmh").getAsDouble() / 3.6)));
            c.addProperty("fare", (int) Math.max(ride.line.get("base_fare").getAsDouble(),
                    Math.round(length / 1000 * ride.line.get("fare_per_km").getAsDouble())));
            c.addProperty("geometry", Geo.polyline6(points));
            JsonArray stoppage = new JsonArray();
            for (JsonObject stop : ride.stops) {
                JsonObject name = new JsonObject();
                name.addProperty("name", MapApi.s(stop, "name_" + lang));
                stoppage.add(name);
            }
            c.add("stoppage", stoppage);
            JsonArray details = new JsonArray();
            for (JsonElement e : bus.getAsJsonArray("lines")) {
                List<JsonObject> stops = stopsOf(bus, e.getAsJsonObject());
                if (!stops.contains(ride.stops.get(0)) || !stops.contains(ride.stops.get(ride.stops.size() - 1))) {
                    continue;
                }
                JsonObject parallel = new JsonObject();
                parallel.addProperty("name", MapApi.s(e.getAsJsonObject(), "name_" + lang));
                JsonArray buses = new JsonArray();
                for (JsonElement busName : e.getAsJsonObject().getAsJsonArray("buses_" + lang)) {
                    JsonObject name = new JsonObject();
                    name.add("name", busName);
                    buses.add(name);
                }
                parallel.add("bus", buses);
                details.add(parallel);
            }
            c.add("route_details", details);
            out.add(c);
        }
        out.add(walkComponent(point(last.stops.get(last.stops.size() - 1)), to, walkSpeed));
        return out;
    }

    private static JsonObject walkComponent(double[] a, double[] b, double walkSpeed) {
        List<double[]> points = new ArrayList<>();
        points.add(a);
        points.add(b);
        double length = walk(a, b);
        JsonObject c = new JsonObject();
        c.addProperty("criteria", "walk");
        c.addProperty("length", Math.round(length));
        c.addProperty("time", Math.round(length / walkSpeed));
        c.addProperty("fare", 0);
        c.addProperty("geometry", Geo.polyline6(points));
        return c;
    }
}
