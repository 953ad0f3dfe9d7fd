/*
 * Part of the stand-in server (see Server): the users API (…/user/api/ on app.mapservice.example and
 * app.example): sign-up per provider, token refresh, the user's details and the push token. An
 * account belongs to the identity the provider token names ("phone:<number>", an e-mail address,
 * or the token itself); points and level come from what the user has posted.
 */
package quadazo.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class Users implements Server.Area {

    private static final String[] PROVIDERS = {"facebook", "google-oauth2-native", "firebase-phone"};
    private static final String[] BADGES = {"newcomer", "contributor", "guide", "expert"};

    private final Server mServer;
    /** Access token to user id. */
    private final Map<String, Integer> mTokens = new HashMap<>();

    Users(Server server) {
        mServer = server;
    }

    @Override
    public JsonElement answer(Call call) {
        if (!(call.host.equals("app.mapservice.example") || call.host.equals("app.example")) || !call.path.startsWith("/user/api/")) {
            return null;
        }
        if (call.method.equals("POST") && call.path.startsWith("/user/api/signup/backend/")) {
            call.created = true;
            return signUp(call.path.split("/")[5], call.required("access_token"));
        }
        if (call.is("POST", "/user/api/token/refresh/")) {
            Integer id = mTokens.get(call.required("token"));
            if (id == null) {
                throw new Call.Status(400, "Signature has expired or is unknown.");
            }
            JsonObject out = new JsonObject();
            out.addProperty("token", issue(id));
            return out;
        }
        if (call.is("GET", "/user/api/user/")) {
            return details(user(call));
        }
        if (call.is("POST", "/user/api/firebase/token/")) {
            JsonObject record = new JsonObject();
            record.addProperty("user", user(call).get("id").getAsInt());
            record.addProperty("platform", call.required("platform"));
            record.addProperty("token", call.required("token"));
            call.created = true;
            return mServer.add("firebase_tokens", record);
        }
        return null;
    }

    JsonObject signUp(String provider, String providerToken) {
        boolean known = false;
        for (String p : PROVIDERS) {
            known |= p.equals(provider);
        }
        if (!known) {
            throw new Call.Status(404, "Unknown provider " + provider + ".");
        }
        String identity = providerToken.startsWith("phone:") || providerToken.contains("@") ? providerToken : provider + ":" + providerToken;
        JsonObject user = null;
        for (JsonObject u : mServer.list("users")) {
            if (u.get("identity").getAsString().equals(identity)) {
                user = u;
            }
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("identity", identity);
            String email = providerToken.contains("@") ? providerToken.replaceFirst("^email:", "") : "";
            String phone = providerToken.startsWith("phone:") ? providerToken.substring(6) : "";
            user.addProperty("first_name", email.isEmpty() ? phone : email.substring(0, email.indexOf('@')));
            user.addProperty("last_name", "");
            user.addProperty("email", email);
            user.addProperty("phone", phone);
            user.addProperty("service_id", 0);
            user.addProperty("online", false);
            mServer.add("users", user);
            user.addProperty("image", "https://app.mapservice.example/media/avatar-" + user.get("id") + ".png");
        }
        JsonObject out = new JsonObject();
        out.addProperty("access_token", issue(user.get("id").getAsInt()));
        out.addProperty("online", user.get("online").getAsBoolean());
        out.add("user", details(user));
        return out;
    }

    private String issue(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, userId);
        return token;
    }

    /** The signed-in user the call's token names, or null. */
    JsonObject userOrNull(Call call) {
        Integer id = call.token() == null ? null : mTokens.get(call.token());
        return id == null ? null : mServer.find("users", id);
    }

    JsonObject user(Call call) {
        JsonObject user = userOrNull(call);
        if (user == null) {
            throw new Call.Status(401, "Authentication credentials were not provided.");
        }
        return user;
    }

    /** Name and picture, as shown beside what a user wrote. */
    static JsonObject author(JsonObject user) {
        JsonObject author = new JsonObject();
        for (String key : new String[]{"first_name", "last_name", "image"}) {
            author.add(key, user.get(key));
        }
        return author;
    }

    private JsonObject details(JsonObject user) {
        int id = user.get("id").getAsInt();
        int points = 0;
        for (JsonObject review : mServer.list("poi_reviews")) {
            points += review.get("user_id").getAsInt() == id ? 10 : 0;
        }
        for (JsonObject feedback : mServer.list("feedback")) {
            points += feedback.get("user_id").getAsInt() == id ? 5 : 0;
        }
        int level = 1 + points / 100;
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        for (String key : new String[]{"first_name", "last_name", "image", "email", "phone", "service_id"}) {
            out.add(key, user.get(key));
        }
        out.addProperty("contribution_level", level);
        out.addProperty("points", points);
        out.addProperty("badge", BADGES[Math.min(level, BADGES.length) - 1]);
        out.addProperty("get_next_level_point", level * 100 - points);
        return out;
    }
}
