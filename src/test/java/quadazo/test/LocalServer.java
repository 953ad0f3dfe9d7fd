package quadazo.test;

/**
 * Starts the replacement server (stubs/server) once per JVM. It is loaded by the system class
 * loader, not by Robolectric's sandbox, so every test class talks to the same server.
 */
public final class LocalServer {

    private LocalServer() {
    }

    public static void start() {
        try {
            ClassLoader.getSystemClassLoader().loadClass("quadazo.stub.server.Server").getMethod("start").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the replacement server did not start", e);
        }
    }
}
