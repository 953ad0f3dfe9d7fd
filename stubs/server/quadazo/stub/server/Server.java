/*
 * Stand-in for the app's servers (map API, map style, users, reviews, feedback, road reports,
 * services): their hosts can't be reached here, so stubs/hosts points the names at 127.0.0.1 and
 * this one process answers for all of them, http on :80 and https on :443, computing every answer
 * from the request, the data files in stubs/server/data and what the app posted (kept in memory).
 * Run on its own: java -cp <test class path> quadazo.stub.server.Server (see README.md).
 */
package quadazo.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Server {

    static final Gson GSON = new Gson();

    private static Server sInstance;

    private final String mDataDir;
    private final Map<String, List<JsonObject>> mRecords = new HashMap<>();
    private final Map<String, byte[]> mMedia = new HashMap<>();
    private final Users mUsers;
    private final Area[] mAreas;

    interface Area {
        /** The answer, or null when the call isn't this area's. */
        JsonElement answer(Call call) throws IOException;
    }

    private Server(String dataDir) throws IOException {
        mDataDir = dataDir;
        mUsers = new Users(this);
        mAreas = new Area[]{new MapApi(this), mUsers, new Contributions(this, mUsers), new Services(this, mUsers)};
    }

    /** Starts the server once per JVM (later calls return the running one). */
    public static synchronized Server start() throws Exception {
        if (sInstance == null) {
            Server server = new Server(System.getProperty("quadazo.stub.data", "stubs/server/data"));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", server::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
            }
            sInstance = server;
        }
        return sInstance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on 127.0.0.1:80 and :443");
    }

    /** The server's certificate: the key store the build makes (the test JVM's trust store). */
    private static SSLContext tls() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "target/stub-tls.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "quadazo").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** What was posted to (or is kept under) one collection, as JSON text: for tests. */
    public static String records(String name) {
        synchronized (sInstance) {
            return GSON.toJson(sInstance.list(name));
        }
    }

    /** Signs up as the app does (provider and its token) and gives the answer as JSON text: for tests. */
    public static String signUp(String provider, String providerToken) {
        synchronized (sInstance) {
            return GSON.toJson(sInstance.mUsers.signUp(provider, providerToken));
        }
    }

    List<JsonObject> list(String name) {
        return mRecords.computeIfAbsent(name, k -> new ArrayList<>());
    }

    JsonObject add(String name, JsonObject record) {
        List<JsonObject> list = list(name);
        record.addProperty("id", list.isEmpty() ? 1 : list.get(list.size() - 1).get("id").getAsInt() + 1);
        list.add(record);
        return record;
    }

    JsonObject find(String name, long id) {
        for (JsonObject o : list(name)) {
            if (o.get("id").getAsLong() == id) {
                return o;
            }
        }
        return null;
    }

    JsonArray data(String file) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(mDataDir, file)), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonArray();
        }
    }

    JsonObject dataObject(String file) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(mDataDir, file)), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    /** Keeps posted bytes and gives the URL they are served back from. */
    String keepMedia(String host, String fileName, byte[] bytes) {
        String name = (mMedia.size() + 1) + "-" + fileName.replaceAll("[^A-Za-z0-9._-]", "");
        mMedia.put(name, bytes);
        return "https://" + host + "/media/" + name;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Call call = new Call(exchange);
            JsonElement answer = null;
            synchronized (this) {
                if (call.method.equals("GET") && call.path.startsWith("/media/")) {
                    String name = call.path.substring(7);
                    body = name.matches("avatar-\\d+\\.png") ? avatar(Integer.parseInt(name.replaceAll("\\D", ""))) : mMedia.get(name);
                    if (body == null) {
                        throw new Call.Status(404, "Not found.");
                    }
                    type = "image/" + call.path.substring(call.path.lastIndexOf('.') + 1).replace("jpg", "jpeg");
                } else {
                    for (Area area : mAreas) {
                        answer = area.answer(call);
                        if (answer != null) {
                            break;
                        }
                    }
                    if (answer == null) {
                        throw new Call.Status(404, "Not found.");
                    }
                    body = answer.isJsonNull() ? new byte[0] : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                    status = answer.isJsonNull() ? 204 : call.created ? 201 : 200;
                }
            }
        } catch (Call.Status e) {
            status = e.code;
            JsonObject error = new JsonObject();
            error.addProperty("detail", e.getMessage());
            body = GSON.toJson(error).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        send(exchange, status, type, body);
    }

    /** A user's picture: a square in a colour of its own. */
    private static byte[] avatar(int userId) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(userId * 0.618f % 1, 0.5f, 0.8f));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
