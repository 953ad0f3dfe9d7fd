/*
 * Part of the stand-in server (see Server): the services API (…/service/api/ on app.example and
 * api.provider.example): categories, coverage areas, providers by category and location, a
 * provider's details, reviews (paged, POST, PATCH), service creation (multipart), usage and its
 * history, availability. Providers, categories, areas and first reviews come from data/; the rest
 * from what is posted.
 */
package quadazo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Answers the services API for two hosts, returning null for any other host or path so Server can
 * offer the call elsewhere. Types and coverage areas stay as read from data/, while services,
 * reviews and usage live in Server's shared in-memory collections, which the constructor seeds and
 * later posts extend. Provider, detail and history routes localize names through MapApi.lang and
 * fall back to the other language when a text is empty, computing ratings, counts and order from
 * the current reviews on each request. Every write route identifies the caller through Users, and
 * creations set call.created so Server answers 201.
 */
class Services implements Server.Area {

    /**
     * Prefix of every route here; answer strips it before matching the rest, while the call.is
     * checks compare the full path.
     */
    private static final String API = "/service/api/";

    private final Server mServer;
    private final Users mUsers;
    /**
     * Read once from service_types.json; each entry's "type" field groups types for the
     * service_type/ filter.
     */
    private final JsonArray mTypes;
    private final JsonArray mAreas;

    Services(Server server, Users users) throws IOException {
        mServer = server;
        mUsers = users;
        mTypes = server.data("service_types.json");
        mAreas = server.data("areas.json");
        // Seeded services go straight into the list, keeping the ids given in services.json, and
        // get owner 0, an empty owner picture and no images.
        for (JsonElement e : server.data("services.json")) {
            JsonObject service = e.getAsJsonObject();
            service.addProperty("owner", 0);
            service.addProperty("owner_image", "");
            service.add("images", new JsonArray());
            server.list("services").add(service);
        }
        // Seed reviews move their author names into a nested user object, the shape review()
        // exposes, get user_id 0 and receive ids through Server.add, counting up from the last
        // stored review.
        for (JsonElement e : server.data("service_reviews.json")) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject author = new JsonObject();
            author.add("first_name", seed.remove("first_name"));
            author.add("last_name", seed.remove("last_name"));
            author.addProperty("image", "");
            seed.add("user", author);
            seed.addProperty("user_id", 0);
            server.add("service_reviews", seed);
        }
    }

    @Override
    public JsonElement answer(Call call) {
        // Returning null lets Server try its next area, and Server answers 404 when no area claims
        // the call.
        if (!(call.host.equals("app.example") || call.host.equals("api.provider.example")) || !call.path.startsWith(API)) {
            return null;
        }
        String path = call.path.substring(API.length());
        String lang = MapApi.lang(call);
        // Lists the types whose "type" field equals the query's type, with both language names
        // because lang is passed as null.
        if (call.method.equals("GET") && path.equals("service_type/")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : mTypes) {
                if (e.getAsJsonObject().get("type").getAsString().equals(call.q("type"))) {
                    out.add(type(e.getAsJsonObject(), null));
                }
            }
            return out;
        }
        if (call.method.equals("GET") && path.equals("coverage_area/")) {
            JsonArray out = new JsonArray();
            for (JsonElement e : mAreas) {
                JsonObject area = e.getAsJsonObject();
                // An area is kept when its level is among the requested levels and, if any parent
                // is requested, its parent is among those too; e.g. levels [2] and parents [5]
                // keep only level-2 areas whose parent is 5.
                if (call.qs("level").contains(area.get("level").getAsString())
                        && (call.qs("parent").isEmpty() || call.qs("parent").contains(area.get("parent").getAsString()))) {
                    JsonObject item = new JsonObject();
                    item.add("id", area.get("id"));
                    item.add("name", area.get("name_" + lang));
                    out.add(item);
                }
            }
            return out;
        }
        if (call.method.equals("GET") && path.equals("service/")) {
            return providers(call, lang);
        }
        if (call.method.equals("GET") && path.matches("service/\\d+/")) {
            // The caller may be anonymous here; userOrNull lets details leave out the per-user
            // fields.
            return details(service(path.split("/")[1]), mUsers.userOrNull(call), lang);
        }
        if (call.method.equals("GET") && path.equals("review/")) {
            // Reviews come newest first; offset defaults to 0 and limit to all of them, e.g. 5
            // reviews with offset 2 and limit 2 give items 2 and 3 with a count of 5, and an
            // offset past the end gives an empty page.
            List<JsonObject> reviews = reviews(service(call.q("service")).get("id").getAsInt());
            int offset = call.has("offset") ? (int) call.num("offset") : 0;
            int limit = call.has("limit") ? (int) call.num("limit") : reviews.size();
            JsonArray results = new JsonArray();
            for (int i = offset; i < Math.min(reviews.size(), offset + limit); i++) {
                results.add(review(reviews.get(i)));
            }
            return Contributions.page(results, reviews.size());
        }
        // && binds tighter than ||, so this takes POST review/ or PATCH review/<id>/.
        if (call.method.equals("POST") && path.equals("review/") || call.method.equals("PATCH") && path.matches("review/\\d+/")) {
            return postReview(call, path);
        }
        if (call.is("POST", API + "service_create/")) {
            return create(call);
        }
        // Each POST records one use of a service by the caller with a timestamp; details counts
        // these as taken and history lists them.
        if (call.is("POST", API + "service_usage/")) {
            JsonObject usage = new JsonObject();
            usage.add("service", service(call.required("service")).get("id"));
            usage.add("user_id", mUsers.user(call).get("id"));
            usage.addProperty("date_created", Instant.now().toString());
            call.created = true;
            return mServer.add("service_usage", usage);
        }
        if (call.is("GET", API + "service_usage/")) {
            return history(call);
        }
        if (call.is("POST", API + "service/availability/")) {
            JsonObject service = service(call.required("service"));
            JsonObject user = mUsers.user(call);
            // Only the service's owner may switch it; seeded services carry owner 0.
            if (service.get("owner").getAsInt() != user.get("id").getAsInt()) {
                throw new Call.Status(403, "This service is someone else's.");
            }
            String status = call.required("status");
            if (!status.equals("online") && !status.equals("offline")) {
                throw new Call.Status(400, "status: online or offline.");
            }
            // The flag goes both to the service, where providers and details read it, and to the
            // caller's user record.
            service.addProperty("online", status.equals("online"));
            user.addProperty("online", status.equals("online"));
            JsonObject out = new JsonObject();
            out.add("service", service.get("id"));
            out.addProperty("status", status);
            return out;
        }
        return null;
    }

    /**
     * Compares ids as strings, so a path segment or form value "7" matches the stored number 7; no
     * match ends the call with 404.
     */
    private JsonObject service(String id) {
        for (JsonObject service : mServer.list("services")) {
            if (service.get("id").getAsString().equals(id)) {
                return service;
            }
        }
        throw new Call.Status(404, "Not found.");
    }

    /**
     * With lang null both names are returned, as service_type/ needs; otherwise only the one for
     * lang, under "name". The icon is always empty.
     */
    private JsonObject type(JsonObject type, String lang) {
        JsonObject out = new JsonObject();
        out.add("id", type.get("id"));
        if (lang == null) {
            out.add("name_bn", type.get("name_bn"));
            out.add("name_en", type.get("name_en"));
        } else {
            out.add("name", type.get("name_" + lang));
        }
        out.addProperty("icon", "");
        return out;
    }

    /**
     * Gives the field in lang, or, when that is empty, in the other language: en falls back to bn
     * and any other lang falls back to en.
     */
    private static String text(JsonObject o, String key, String lang) {
        String value = MapApi.s(o, key + "_" + lang);
        return value.isEmpty() ? MapApi.s(o, key + "_" + (lang.equals("en") ? "bn" : "en")) : value;
    }

    /**
     * Inserting at the front reverses stored order, so the newest review comes first, which
     * paging, own_review and the latest three in details rely on.
     */
    private List<JsonObject> reviews(int service) {
        List<JsonObject> reviews = new ArrayList<>();
        for (JsonObject review : mServer.list("service_reviews")) {
            if (review.get("service").getAsInt() == service) {
                reviews.add(0, review);
            }
        }
        return reviews;
    }

    /**
     * Exposes only id, rating, comment and author; service and user_id are not copied.
     */
    private static JsonObject review(JsonObject review) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "rating", "comment", "user"}) {
            out.add(key, review.get(key));
        }
        return out;
    }

    /**
     * Expands a service's type ids into type objects in the order listed; an id matching no type
     * is dropped.
     */
    private JsonArray services(JsonObject service, String lang) {
        JsonArray out = new JsonArray();
        for (JsonElement id : service.getAsJsonArray("service_types")) {
            for (JsonElement type : mTypes) {
                if (type.getAsJsonObject().get("id").equals(id)) {
                    out.add(type(type.getAsJsonObject(), lang));
                }
            }
        }
        return out;
    }

    /**
     * Mean rating to one decimal, 0 with no reviews: ratings 4, 5 and 5 give 14/3 = 4.666…, times
     * 10 rounds to 47, so 4.7.
     */
    private double rating(List<JsonObject> reviews) {
        double sum = 0;
        for (JsonObject review : reviews) {
            sum += review.get("rating").getAsDouble();
        }
        return reviews.isEmpty() ? 0 : Math.round(sum / reviews.size() * 10) / 10.0;
    }

    /**
     * Requires lat and lng; each service offering the requested type becomes one item carrying its
     * rounded distance from that point, its rating and review count, all computed on this request.
     */
    private JsonArray providers(Call call, String lang) {
        double lat = call.num("lat"), lng = call.num("lng");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject service : mServer.list("services")) {
            for (JsonElement type : service.getAsJsonArray("service_types")) {
                if (type.getAsString().equals(call.q("type"))) {
                    JsonObject item = new JsonObject();
                    item.add("id", service.get("id"));
                    item.addProperty("name", text(service, "name", lang));
                    item.add("online", service.get("online"));
                    item.addProperty("distance", Math.round(Geo.distance(lat, lng, service.get("lat").getAsDouble(), service.get("lng").getAsDouble())));
                    List<JsonObject> reviews = reviews(service.get("id").getAsInt());
                    item.addProperty("rating", rating(reviews));
                    item.addProperty("reviews", reviews.size());
                    item.add("owner_image", service.get("owner_image"));
                    item.add("services", services(service, lang));
                    found.add(item);
                }
            }
        }
        // Default order is nearest first; order=rating sorts by rating descending, by negating it,
        // and breaks ties by distance.
        Comparator<JsonObject> nearest = Comparator.comparingDouble(o -> o.get("distance").getAsDouble());
        found.sort("rating".equals(call.q("order"))
                ? Comparator.comparingDouble((JsonObject o) -> -o.get("rating").getAsDouble()).thenComparing(nearest) : nearest);
        JsonArray out = new JsonArray();
        found.forEach(out::add);
        return out;
    }

    /**
     * Builds the full view of one service; without a signed-in caller taken stays 0 and own_review
     * is stored as JSON null.
     */
    private JsonObject details(JsonObject service, JsonObject user, String lang) {
        int id = service.get("id").getAsInt();
        List<JsonObject> reviews = reviews(id);
        JsonObject out = new JsonObject();
        out.add("id", service.get("id"));
        out.addProperty("name", text(service, "name", lang));
        out.addProperty("address", text(service, "address", lang));
        out.add("phone", service.get("phone"));
        out.add("online", service.get("online"));
        out.add("owner_image", service.get("owner_image"));
        out.add("images", service.get("images"));
        out.add("services", services(service, lang));
        out.addProperty("rating", rating(reviews));
        out.addProperty("review_count", reviews.size());
        int taken = 0;
        JsonObject own = null;
        // taken counts the caller's uses of this service; own_review keeps the first match in
        // newest-first order, so the caller's latest review.
        if (user != null) {
            for (JsonObject usage : mServer.list("service_usage")) {
                taken += usage.get("service").getAsInt() == id && usage.get("user_id").equals(user.get("id")) ? 1 : 0;
            }
            for (JsonObject review : reviews) {
                own = own == null && review.get("user_id").equals(user.get("id")) ? review(review) : own;
            }
        }
        out.addProperty("taken", taken);
        out.add("own_review", own);
        // At most three newest reviews are embedded; the rest come from review/ paging.
        JsonArray latest = new JsonArray();
        for (int i = 0; i < Math.min(3, reviews.size()); i++) {
            latest.add(review(reviews.get(i)));
        }
        out.add("reviews", latest);
        return out;
    }

    /**
     * The caller is resolved first; PATCH then needs an existing review by the caller (404, then
     * 403), while POST needs an existing service and builds a new review tied to the caller.
     */
    private JsonObject postReview(Call call, String path) {
        JsonObject user = mUsers.user(call);
        JsonObject review;
        if (call.method.equals("PATCH")) {
            review = mServer.find("service_reviews", Long.parseLong(path.split("/")[1]));
            if (review == null) {
                throw new Call.Status(404, "Not found.");
            }
            if (!review.get("user_id").equals(user.get("id"))) {
                throw new Call.Status(403, "This review is someone else's.");
            }
        } else {
            review = new JsonObject();
            review.add("service", service(call.required("service")).get("id"));
            review.add("user_id", user.get("id"));
            review.add("user", Users.author(user));
        }
        // Rating must parse and lie in 1 to 5 inclusive; an out-of-range value reuses the
        // parse-failure path so both give the same 400, and in that case nothing is stored or
        // changed.
        try {
            float rating = Float.parseFloat(call.required("rating"));
            if (rating < 1 || rating > 5) {
                throw new NumberFormatException();
            }
            review.addProperty("rating", rating);
        } catch (NumberFormatException e) {
            throw new Call.Status(400, "rating: a number from 1 to 5.");
        }
        // A missing comment is stored as empty, so a PATCH without one clears the earlier comment.
        review.addProperty("comment", call.field("comment") == null ? "" : call.field("comment"));
        // Only a review without an id is new: it is added, getting the next id, and answered with
        // 201; a PATCH edits the stored object in place.
        if (!review.has("id")) {
            call.created = true;
            mServer.add("service_reviews", review);
        }
        // The answer drops the author object, leaving id, rating and comment.
        JsonObject out = review(review);
        out.remove("user");
        return out;
    }

    /**
     * Builds a service from a multipart form: single fields are copied as their first value, the
     * two list fields become integer arrays and uploaded files become media URLs.
     */
    private JsonObject create(Call call) {
        JsonObject user = mUsers.user(call);
        JsonObject service = new JsonObject();
        for (Map.Entry<String, List<String>> field : call.fields.entrySet()) {
            if (!field.getKey().equals("service_types") && !field.getKey().equals("coverage_areas")) {
                service.addProperty(field.getKey(), field.getValue().get(0));
            }
        }
        // Name is checked through text, so name_en or, failing that, name_bn satisfies it; phone
        // must be present.
        if (text(service, "name", "en").isEmpty() || call.field("phone") == null) {
            throw new Call.Status(400, "name and phone are required.");
        }
        // type, lat and lng must be present; a non-numeric value throws NumberFormatException,
        // which Server's handler answers with 500.
        String type = call.required("type");
        service.addProperty("type", Integer.parseInt(type));
        service.addProperty("lat", Double.parseDouble(call.required("lat").trim()));
        service.addProperty("lng", Double.parseDouble(call.required("lng").trim()));
        for (String key : new String[]{"service_types", "coverage_areas"}) {
            JsonArray ids = new JsonArray();
            for (String id : call.fieldList(key)) {
                ids.add(Integer.parseInt(id));
            }
            service.add(key, ids);
        }
        JsonArray images = new JsonArray();
        service.addProperty("owner_image", "");
        // A file part named owner_image becomes the owner picture and any other becomes a gallery
        // image; owner_image is set empty first so a form without it still has the field.
        for (Map.Entry<String, Call.Part> file : call.files.entrySet()) {
            String url = mServer.keepMedia(call.host, file.getValue().fileName, file.getValue().bytes);
            if (file.getKey().equals("owner_image")) {
                service.addProperty("owner_image", url);
            } else {
                images.add(url);
            }
        }
        service.add("images", images);
        service.addProperty("online", false);
        service.add("owner", user.get("id"));
        // add assigns the id, the last listed service's id plus one, so linking it to the user has
        // to come after this line.
        mServer.add("services", service);
        user.add("service_id", service.get("id"));
        call.created = true;
        return service;
    }

    /**
     * Lists the caller's uses newest first, paged like review/, each with the service's name and
     * address in the request language.
     */
    private JsonObject history(Call call) {
        JsonObject user = mUsers.user(call);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject usage : mServer.list("service_usage")) {
            if (usage.get("user_id").equals(user.get("id"))) {
                mine.add(0, usage);
            }
        }
        int offset = call.has("offset") ? (int) call.num("offset") : 0;
        int limit = call.has("limit") ? (int) call.num("limit") : mine.size();
        JsonArray results = new JsonArray();
        for (int i = offset; i < Math.min(mine.size(), offset + limit); i++) {
            JsonObject service = service(mine.get(i).get("service").getAsString());
            JsonObject row = new JsonObject();
            row.add("service", service.get("id"));
            row.addProperty("service_name", text(service, "name", MapApi.lang(call)));
            row.addProperty("service_address", text(service, "address", MapApi.lang(call)));
            row.add("date_created", mine.get(i).get("date_created"));
            results.add(row);
        }
        return Contributions.page(results, mine.size());
    }
}
