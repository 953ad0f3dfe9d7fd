/*
 * Part of the stand-in server (see Server): what users contribute about places — POI reviews
 * (…/poireview/api/review/ on app.mapservice.example, app.poimap.example and
 * api.mapreviews.example: list by poi, by user (or the caller's own), create, edit by PUT, delete),
 * the place photos they uploaded (…/poireview/api/verifiedpoiimage/?poi=), and feedback and road
 * reports (…/feedback/api/feedback/ on app.example and app.roadreport.example, multipart with
 * images).
 */
package quadazo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.List;
import java.util.Map;

/**
 * Answers feedback posts on the feedback hosts and the review and place-photo routes on the review
 * hosts, and returns null for anything else. Records are kept in the server's "poi_reviews" and
 * "feedback" lists, and the user record comes from mUsers.user(call). A review listing filters by
 * poi when one is given, otherwise by the user query or the caller's own id; it walks the list
 * from its end and drops user_id. Only a review's owner may edit or delete it, and anyone else
 * gets 403. Place photos are built from stored feedback whose data_id equals the poi, one numbered
 * entry per stored image.
 */
class Contributions implements Server.Area {

    private static final String REVIEW = "/poireview/api/review/";

    private final Server mServer;
    private final Users mUsers;

    Contributions(Server server, Users users) {
        mServer = server;
        mUsers = users;
    }

    @Override
    public JsonElement answer(Call call) {
        boolean reviewHost = call.host.equals("app.mapservice.example") || call.host.equals("app.poimap.example")
                || call.host.equals("api.mapreviews.example");
        boolean feedbackHost = call.host.equals("app.example") || call.host.equals("app.roadreport.example");
        if (feedbackHost && call.is("POST", "/feedback/api/feedback/")) {
            return feedback(call);
        }
        if (!reviewHost) {
            return null;
        }
        if (call.is("GET", "/poireview/api/verifiedpoiimage/")) {
            JsonArray images = images(call.q("poi"));
            return page(images, images.size());
        }
        if (call.is("GET", REVIEW)) {
            JsonArray reviews = new JsonArray();
            Integer mine = call.has("poi") ? null : call.has("user") ? (int) call.num("user") : mUsers.user(call).get("id").getAsInt();
            List<JsonObject> all = mServer.list("poi_reviews");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject r = all.get(i);
                if (mine == null ? r.get("poi").getAsString().equals(call.q("poi")) : r.get("user_id").getAsInt() == mine) {
                    JsonObject out = r.deepCopy();
                    out.remove("user_id");
                    reviews.add(out);
                }
            }
            return page(reviews, reviews.size());
        }
        if (call.is("POST", REVIEW)) {
            JsonObject review = new JsonObject();
            review.addProperty("poi", call.required("poi"));
            review.addProperty("poi_name_en", call.field("poi_name_en"));
            review.addProperty("poi_name_bn", call.field("poi_name_bn"));
            write(review, call);
            review.addProperty("date_created", Instant.now().toString());
            JsonObject user = mUsers.user(call);
            review.add("user_id", user.get("id"));
            review.add("user", Users.author(user));
            call.created = true;
            return mServer.add("poi_reviews", review);
        }
        if (call.path.matches(REVIEW + "\\d+/") && (call.method.equals("PUT") || call.method.equals("DELETE"))) {
            long id = Long.parseLong(call.path.split("/")[4]);
            JsonObject review = mServer.find("poi_reviews", id);
            if (review == null) {
                throw new Call.Status(404, "Not found.");
            }
            if (review.get("user_id").getAsInt() != mUsers.user(call).get("id").getAsInt()) {
                throw new Call.Status(403, "This review is someone else's.");
            }
            if (call.method.equals("DELETE")) {
                mServer.list("poi_reviews").remove(review);
                return JsonNull.INSTANCE;
            }
            write(review, call);
            return review;
        }
        return null;
    }

    private static void write(JsonObject review, Call call) {
        try {
            review.addProperty("rating", Float.parseFloat(call.required("rating")));
        } catch (NumberFormatException e) {
            throw new Call.Status(400, "rating: a number is required.");
        }
        review.addProperty("content", call.required("content"));
    }

    static JsonObject page(JsonArray results, int count) {
        JsonObject out = new JsonObject();
        out.addProperty("count", count);
        out.add("results", results);
        return out;
    }

    private JsonArray images(String poi) {
        JsonArray images = new JsonArray();
        for (JsonObject feedback : mServer.list("feedback")) {
            if (feedback.has("images") && feedback.has("data_id") && feedback.get("data_id").getAsString().equals(poi)) {
                for (JsonElement url : feedback.getAsJsonArray("images")) {
                    JsonObject image = new JsonObject();
                    image.addProperty("id", images.size() + 1);
                    image.add("image", url);
                    image.add("date_created", feedback.get("date_created"));
                    image.add("user", feedback.get("user"));
                    images.add(image);
                }
            }
        }
        return images;
    }

    private JsonObject feedback(Call call) {
        JsonObject user = mUsers.user(call);
        JsonObject feedback = new JsonObject();
        feedback.addProperty("host", call.host);
        for (Map.Entry<String, List<String>> field : call.fields.entrySet()) {
            feedback.addProperty(field.getKey(), field.getValue().get(0));
        }
        if (!call.files.isEmpty()) {
            JsonArray images = new JsonArray();
            for (Map.Entry<String, Call.Part> file : call.files.entrySet()) {
                images.add(mServer.keepMedia(call.host, file.getValue().fileName, file.getValue().bytes));
            }
            feedback.add("images", images);
        }
        feedback.addProperty("date_created", Instant.now().toString());
        feedback.add("user_id", user.get("id"));
        feedback.add("user", Users.author(user));
        call.created = true;
        return mServer.add("feedback", feedback);
    }
}
