package quadazo.test;

import java.lang.reflect.Method;

/**
 * Starts the replacement server (stubs/server) once per JVM. It is loaded by the system class
 * loader, not by Robolectric's sandbox, so every test class talks to the same server and sees the
 * same records.
 */
public final class LocalServer {

    private LocalServer() {
    }

    private static Object call(String method, String... args) {
        try {
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("quadazo.stub.server.Server");
            server.getMethod("start").invoke(null);
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            Method m = server.getMethod(method, types);
            return m.invoke(null, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the replacement server failed: " + method, e);
        }
    }

    public static void start() {
        call("start");
    }

    /** What the server keeps under one collection ("feedback", "poi_reviews", "services", ...) as JSON text. */
    public static String records(String name) {
        return (String) call("records", name);
    }

    /** Signs up as the app does (provider, provider token); the server's answer as JSON text. */
    public static String signUp(String provider, String providerToken) {
        return (String) call("signUp", provider, providerToken);
    }
}
