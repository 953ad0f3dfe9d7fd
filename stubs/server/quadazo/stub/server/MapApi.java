/*
 * Part of the stand-in server (see Server): the map API under Constants.baseURL
 * (app.mapservice.example/map_api/...) and the map style at Constants.STYLE_URL, answered from
 * data/places.json, regions.json, addresses.json, bus.json, traffic.json and style.json. The
 * style's "places" source holds the places, addresses and regions as points and the roads of
 * traffic.json as lines.
 */
package quadazo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds one list, mEntries, at construction: each entry gets a source and type, an address gets
 * names made from its house number and road, and a region gets a point at the mean of its outline
 * rounded to six decimals. answer serves the style on the tiles host and GET-only routes under
 * /map_api/ on the main host, so other methods get 405 and unknown paths get null. Search needs
 * every query word in the lower-cased English name or in the Bangla name. It orders results by
 * distance when lat and lng are given, otherwise prefix matches come first and then the rest by
 * name. lang is bn unless lang=en.
 */
class MapApi implements Server.Area {

    private static final String HOST = "app.mapservice.example";
    private static final String TILES = "tilesv3.mapservice.example";

    private final Server mServer;
    /** Places, addresses and regions alike: id, source, type, names, address, lat, lng. */
    private final List<JsonObject> mEntries = new ArrayList<>();
    private final JsonArray mTraffic;
    private final JsonObject mBus;

    MapApi(Server server) throws IOException {
        mServer = server;
        for (JsonElement e : server.data("places.json")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("source", "place");
            mEntries.add(o);
        }
        for (JsonElement e : server.data("addresses.json")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("source", "address");
            o.addProperty("type", "address");
            for (String lang : new String[]{"en", "bn"}) {
                o.addProperty("name_" + lang, s(o, "house_number_" + lang) + ", " + s(o, "road_" + lang));
                o.addProperty("addr_" + lang, s(o, "road_" + lang) + ", " + s(o, "area_" + lang));
            }
            mEntries.add(o);
        }
        for (JsonElement e : server.data("regions.json")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("source", "region");
            o.addProperty("type", s(o, "class"));
            o.addProperty("addr_en", s(o, "parent_en"));
            o.addProperty("addr_bn", s(o, "parent_bn"));
            double lat = 0, lng = 0;
            JsonArray outline = o.getAsJsonArray("outline");
            for (JsonElement p : outline) {
                lat += p.getAsJsonArray().get(0).getAsDouble() / outline.size();
                lng += p.getAsJsonArray().get(1).getAsDouble() / outline.size();
            }
            o.addProperty("lat", Math.round(lat * 1e6) / 1e6);
            o.addProperty("lng", Math.round(lng * 1e6) / 1e6);
            mEntries.add(o);
        }
        mTraffic = server.data("traffic.json");
        mBus = server.dataObject("bus.json");
    }

    @Override
    public JsonElement answer(Call call) throws IOException {
        if (call.host.equals(TILES) && call.is("GET", "/styles/Combined/style.json")) {
            return style();
        }
        if (!call.host.equals(HOST) || !call.path.startsWith("/map_api/")) {
            return null;
        }
        if (!call.method.equals("GET")) {
            throw new Call.Status(405, "Method \"" + call.method + "\" not allowed.");
        }
        switch (call.path) {
            case "/map_api/search/all":
                return search(call);
            case "/map_api/search/amenity":
                return nearby(call);
            case "/map_api/place":
                return details(entry(call.q("id")), call);
            case "/map_api/geocode/reverse":
                return reverse(call);
            case "/map_api/address/get":
                JsonObject result = new JsonObject();
                JsonObject address = entry(call.q("id"));
                if (!s(address, "source").equals("address")) {
                    throw new Call.Status(404, "Not found.");
                }
                result.add("result", details(address, call));
                return result;
            case "/map_api/traffic":
                return traffic(call);
            case "/map_api/transport/loadroute":
                return lines();
            case "/map_api/transport/nearby_stop":
                return nearbyStops(call);
            case "/map_api/transport/jp":
                return Journeys.plan(mBus, new double[]{call.num("from_lat"), call.num("from_lng")},
                        new double[]{call.num("to_lat"), call.num("to_lng")}, lang(call));
            default:
                return null;
        }
    }

    static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String lang(Call call) {
        return "en".equals(call.q("lang")) ? "en" : "bn";
    }

    private static double distance(JsonObject o, double lat, double lng) {
        return Geo.distance(lat, lng, o.get("lat").getAsDouble(), o.get("lng").getAsDouble());
    }

    private static JsonArray location(JsonObject o) {
        JsonArray location = new JsonArray();
        location.add(o.get("lat").getAsDouble());
        location.add(o.get("lng").getAsDouble());
        return location;
    }

    private JsonObject entry(String id) {
        for (JsonObject o : mEntries) {
            if (s(o, "id").equals(id)) {
                return o;
            }
        }
        throw new Call.Status(404, "Not found.");
    }

    private JsonArray results(List<JsonObject> entries, String lang) {
        JsonArray out = new JsonArray();
        for (JsonObject o : entries) {
            JsonObject item = new JsonObject();
            item.addProperty("id", s(o, "id"));
            item.addProperty("source", s(o, "source"));
            item.addProperty("type", s(o, "type"));
            item.addProperty("name", s(o, "name_" + lang));
            item.addProperty("address", s(o, "addr_" + lang));
            item.add("location", location(o));
            out.add(item);
        }
        return out;
    }

    private JsonArray search(Call call) {
        String q = call.q("q") == null ? "" : call.q("q").trim().toLowerCase();
        if (q.isEmpty()) {
            throw new Call.Status(400, "q: this field is required.");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : mEntries) {
            boolean all = true;
            for (String word : q.split("\\s+")) {
                all &= s(o, "name_en").toLowerCase().contains(word) || s(o, "name_bn").contains(word);
            }
            if (all) {
                found.add(o);
            }
        }
        if (call.has("lat") && call.has("lng")) {
            double lat = call.num("lat"), lng = call.num("lng");
            if (call.has("distance")) {
                found.removeIf(o -> distance(o, lat, lng) > call.num("distance") * 1000);
            }
            found.sort(Comparator.comparingDouble(o -> distance(o, lat, lng)));
        } else {
            String lang = lang(call);
            found.sort(Comparator.comparing((JsonObject o) -> !s(o, "name_" + lang).toLowerCase().startsWith(q))
                    .thenComparing(o -> s(o, "name_" + lang)));
        }
        return results(found, lang(call));
    }

    private JsonArray nearby(Call call) {
        String type = call.q("type");
        double lat = call.num("lat"), lng = call.num("lng");
        double range = call.has("range") ? call.num("range") * 1000 : 2000;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : mEntries) {
            if (s(o, "type").equals(type) && distance(o, lat, lng) <= range) {
                found.add(o);
            }
        }
        found.sort(Comparator.comparingDouble(o -> distance(o, lat, lng)));
        return results(found, lang(call));
    }

    private JsonObject details(JsonObject o, Call call) {
        JsonObject d = o.deepCopy();
        d.remove("lat");
        d.remove("lng");
        d.add("location", location(o));
        if (d.has("outline")) {
            JsonArray ring = lngLats(d.getAsJsonArray("outline"));
            ring.add(ring.get(0));
            JsonArray rings = new JsonArray();
            rings.add(ring);
            d.addProperty("geometry", Server.GSON.toJson(feature("Polygon", rings, new JsonObject())));
            d.remove("outline");
        }
        if (call.has("lat") && call.has("lng")) {
            d.addProperty("distance", Math.round(distance(o, call.num("lat"), call.num("lng"))));
        }
        return d;
    }

    private JsonObject reverse(Call call) {
        double lat = call.num("lat"), lng = call.num("lng");
        JsonObject nearest = null;
        for (JsonObject o : mEntries) {
            if (s(o, "source").equals("address") && (nearest == null || distance(o, lat, lng) < distance(nearest, lat, lng))) {
                nearest = o;
            }
        }
        JsonObject d = details(nearest, call);
        d.addProperty("distance", Math.round(distance(nearest, lat, lng)));
        if (call.has("from_lat") && call.has("from_lng")) {
            d.addProperty("distance_from_you", Math.round(Geo.distance(lat, lng, call.num("from_lat"), call.num("from_lng"))));
        }
        return d;
    }

    private JsonObject traffic(Call call) {
        double minLat = Math.min(call.num("tl_lat"), call.num("br_lat"));
        double maxLat = Math.max(call.num("tl_lat"), call.num("br_lat"));
        double minLng = Math.min(call.num("tl_lng"), call.num("br_lng"));
        double maxLng = Math.max(call.num("tl_lng"), call.num("br_lng"));
        double zoom = call.num("zoom");
        JsonArray segments = new JsonArray();
        for (JsonElement e : mTraffic) {
            JsonObject segment = e.getAsJsonObject();
            List<double[]> points = points(segment.getAsJsonArray("points"));
            boolean inside = false;
            for (double[] p : points) {
                inside |= p[0] >= minLat && p[0] <= maxLat && p[1] >= minLng && p[1] <= maxLng;
            }
            if (!inside || zoom < segment.get("min_zoom").getAsDouble()) {
                continue;
            }
            double ratio = segment.get("speed_kmh").getAsDouble() / segment.get("free_kmh").getAsDouble();
            JsonArray tuple = new JsonArray();
            tuple.add(Geo.polyline6(points));
            tuple.add(ratio >= 0.75 ? "green" : ratio >= 0.5 ? "orange" : ratio >= 0.25 ? "red" : "#641E16");
            segments.add(tuple);
        }
        JsonObject out = new JsonObject();
        out.add("traffic", segments);
        return out;
    }

    static List<double[]> points(JsonArray array) {
        List<double[]> points = new ArrayList<>();
        for (JsonElement p : array) {
            points.add(new double[]{p.getAsJsonArray().get(0).getAsDouble(), p.getAsJsonArray().get(1).getAsDouble()});
        }
        return points;
    }

    private JsonArray lines() {
        JsonArray out = new JsonArray();
        for (JsonElement e : mBus.getAsJsonArray("lines")) {
            JsonObject line = e.getAsJsonObject();
            List<JsonObject> stops = Journeys.stopsOf(mBus, line);
            List<double[]> points = new ArrayList<>();
            for (JsonObject stop : stops) {
                points.add(new double[]{stop.get("lat").getAsDouble(), stop.get("lng").getAsDouble()});
            }
            JsonArray ends = new JsonArray();
            ends.add(s(stops.get(0), "name_bn"));
            ends.add(s(stops.get(stops.size() - 1), "name_bn"));
            JsonArray tuple = new JsonArray();
            tuple.add(s(line, "name_bn"));
            tuple.add(s(line, "color"));
            tuple.add(ends);
            tuple.add(Geo.polyline6(points));
            out.add(tuple);
        }
        return out;
    }

    private JsonArray nearbyStops(Call call) {
        double lat = call.num("lat"), lng = call.num("lng");
        double range = call.has("range") ? call.num("range") * 1000 : 2000;
        String lang = lang(call);
        List<JsonObject> stops = new ArrayList<>();
        for (JsonElement e : mBus.getAsJsonArray("stops")) {
            if (distance(e.getAsJsonObject(), lat, lng) <= range) {
                stops.add(e.getAsJsonObject());
            }
        }
        stops.sort(Comparator.comparingDouble(o -> distance(o, lat, lng)));
        JsonArray out = new JsonArray();
        for (JsonObject stop : stops) {
            int count = 0;
            Set<String> destinations = new LinkedHashSet<>();
            for (JsonElement e : mBus.getAsJsonArray("lines")) {
                List<JsonObject> lineStops = Journeys.stopsOf(mBus, e.getAsJsonObject());
                if (!lineStops.contains(stop)) {
                    continue;
                }
                count++;
                for (JsonObject end : new JsonObject[]{lineStops.get(0), lineStops.get(lineStops.size() - 1)}) {
                    if (end != stop) {
                        destinations.add(s(end, "name_" + lang));
                    }
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("title", s(stop, "name_" + lang));
            item.addProperty("bus_count", count);
            item.addProperty("distance", Math.round(distance(stop, lat, lng)));
            JsonArray names = new JsonArray();
            destinations.forEach(names::add);
            item.add("destinations", names);
            item.add("location", location(stop));
            out.add(item);
        }
        return out;
    }

    private JsonObject style() throws IOException {
        JsonObject style = mServer.dataObject("style.json");
        JsonArray features = new JsonArray();
        for (JsonObject o : mEntries) {
            JsonObject properties = new JsonObject();
            properties.addProperty("_id", s(o, "id"));
            properties.addProperty("n", s(o, "name_en"));
            if (o.has("b")) {
                // Regions carry their Bangla name only in the Bijoy encoding of the map's tiles.
                properties.addProperty("b", s(o, "b"));
            } else {
                properties.addProperty("u", s(o, "name_bn"));
            }
            properties.addProperty("class", s(o, "type"));
            if (s(o, "source").equals("address")) {
                properties.addProperty("housenumber", s(o, "house_number_en"));
                properties.addProperty("housenumber_bn", s(o, "house_number_bn"));
            }
            JsonArray coordinates = new JsonArray();
            coordinates.add(o.get("lng").getAsDouble());
            coordinates.add(o.get("lat").getAsDouble());
            features.add(feature("Point", coordinates, properties));
        }
        for (JsonElement e : mTraffic) {
            JsonObject road = e.getAsJsonObject();
            JsonObject properties = new JsonObject();
            properties.addProperty("class", "road");
            properties.addProperty("n", s(road, "road"));
            properties.add("oneway", road.get("oneway"));
            features.add(feature("LineString", lngLats(road.getAsJsonArray("points")), properties));
        }
        JsonObject collection = new JsonObject();
        collection.addProperty("type", "FeatureCollection");
        collection.add("features", features);
        JsonObject source = new JsonObject();
        source.addProperty("type", "geojson");
        source.add("data", collection);
        style.getAsJsonObject("sources").add("places", source);
        return style;
    }

    /** GeoJSON positions ([lng, lat]) of the data files' [lat, lng] pairs. */
    private static JsonArray lngLats(JsonArray latLngs) {
        JsonArray out = new JsonArray();
        for (JsonElement p : latLngs) {
            JsonArray lngLat = new JsonArray();
            lngLat.add(p.getAsJsonArray().get(1));
            lngLat.add(p.getAsJsonArray().get(0));
            out.add(lngLat);
        }
        return out;
    }

    private static JsonObject feature(String type, JsonArray coordinates, JsonObject properties) {
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", type);
        geometry.add("coordinates", coordinates);
        JsonObject feature = new JsonObject();
        feature.addProperty("type", "Feature");
        feature.add("geometry", geometry);
        feature.add("properties", properties);
        return feature;
    }
}
