/*
 * Part of the stand-in server (see Server): one request as the server's areas read it — host,
 * path, query, and the form or multipart body (text fields and files).
 */
package quadazo.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses one HttpExchange into what the areas read: the method, the host (the Host header
 * lower-cased with any trailing :port cut off, or empty when the header is absent), the path, the
 * Authorization header and the decoded query pairs. A url-encoded body goes into fields, and a
 * multipart body is split into text fields and files, while any other content type leaves both
 * empty. A repeated key keeps every value in order, and q and field return the first. num and
 * required report bad input by throwing Status with code 400.
 */
class Call {

    static class Status extends RuntimeException {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Part {
        final String fileName;
        final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    final String method;
    final String host;
    final String path;
    final String authorization;
    final Map<String, List<String>> query = new HashMap<>();
    final Map<String, List<String>> fields = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();
    /** Set by an area that made a record: the answer goes out as 201. */
    boolean created;

    Call(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        String hostHeader = exchange.getRequestHeaders().getFirst("Host");
        host = hostHeader == null ? "" : hostHeader.replaceAll(":\\d+$", "").toLowerCase();
        path = exchange.getRequestURI().getPath();
        authorization = exchange.getRequestHeaders().getFirst("Authorization");
        decode(exchange.getRequestURI().getRawQuery(), query);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).trim());
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(new String(body, StandardCharsets.UTF_8), fields);
        }
    }

    boolean is(String method, String path) {
        return this.method.equals(method) && this.path.equals(path);
    }

    String q(String name) {
        List<String> values = query.get(name);
        return values == null ? null : values.get(0);
    }

    List<String> qs(String name) {
        return query.getOrDefault(name, new ArrayList<>());
    }

    double num(String name) {
        try {
            return Double.parseDouble(q(name));
        } catch (RuntimeException e) {
            throw new Status(400, name + ": a number is required.");
        }
    }

    boolean has(String name) {
        return q(name) != null && !q(name).isEmpty() && !q(name).equals("null");
    }

    String field(String name) {
        List<String> values = fields.get(name);
        return values == null ? null : values.get(0);
    }

    List<String> fieldList(String name) {
        return fields.getOrDefault(name, new ArrayList<>());
    }

    String required(String name) {
        String value = field(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Status(400, name + ": this field is required.");
        }
        return value;
    }

    /** The token after "jwt " or "JWT ", or null. */
    String token() {
        if (authorization == null) {
            return null;
        }
        String[] parts = authorization.trim().split("\\s+");
        return parts.length == 2 && parts[0].equalsIgnoreCase("jwt") ? parts[1] : null;
    }

    private static void decode(String text, Map<String, List<String>> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0 || partStart >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null && fileName != null) {
                files.put(name, new Part(fileName, content));
            } else if (name != null) {
                fields.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
