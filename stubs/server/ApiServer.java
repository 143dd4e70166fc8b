/*
 * Stand-in for the app's server, which can't be had here: the HTTP API the app and its SDK call
 * (NSL /nsl/..., MSP /v1.0/me/... and /v2.0/me/..., /plus/v3/apps, /url/shorten, the settings file
 * with the latest version code, the social login pages), answering from what it stores in memory.
 * It listens on 127.0.0.1 only. Run it on its own with
 *
 *     java -cp target/classes server.ApiServer <port> [latest version code]
 *
 * (port 0 takes a free port); it prints the address it listens on. Sign-in is a plain stand-in:
 * the users below sign in with their e-mail and the password SIGN_IN_PASSWORD.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {

    public static final String SIGN_IN_EMAIL = "runner@plus.example";
    public static final String SIGN_IN_PASSWORD = "run4fun";
    /** The version code of the app in this tree, so the start finds itself up to date. */
    public static final long DEFAULT_VERSION_CODE = 1506241515L;

    /** One group of calls: it answers the routes it registered, by the name it gave them. */
    interface Api {
        Reply handle(String route, Call call) throws Exception;
    }

    private static final class Route {
        String method;
        Pattern pattern;
        boolean signedIn;
        String name;
        Api api;
    }

    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<Route>();
    private HttpServer httpServer;
    private ExecutorService executor;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        ApiServer server = start(port);
        if (args.length > 1) {
            server.store.latestVersionCode = Long.parseLong(args[1]);
        }
        System.out.println("Server stand-in listening on http://127.0.0.1:" + server.getPort()
                + " (sign in as " + SIGN_IN_EMAIL + " / " + SIGN_IN_PASSWORD + ")");
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer();
        server.store.latestVersionCode = DEFAULT_VERSION_CODE;
        server.store.addUser(SIGN_IN_EMAIL, SIGN_IN_PASSWORD, "Robin", "Runner", "robinr", "f");
        server.store.addUser("pacer@plus.example", SIGN_IN_PASSWORD, "Pat", "Pacer", "patp", "m");
        server.store.addUser("sprinter@plus.example", SIGN_IN_PASSWORD, "Sam", "Sprinter", "sams", "m");
        SignInApi.register(server);
        RunsApi.register(server);
        FriendsApi.register(server);
        GamesApi.register(server);
        server.listen(port);
        return server;
    }

    private void listen(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "server-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        httpServer.setExecutor(executor);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        httpServer.start();
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    Store store() {
        return store;
    }

    void route(String method, String pattern, boolean signedIn, String name, Api api) {
        Route route = new Route();
        route.method = method;
        route.pattern = Pattern.compile(pattern);
        route.signedIn = signedIn;
        route.name = name;
        route.api = api;
        routes.add(route);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange, store);
            reply = dispatch(call);
        } catch (Exception e) {
            reply = Reply.json(500, Json.obj("code", "serverError", "message", String.valueOf(e)));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean noBody = "HEAD".equals(exchange.getRequestMethod()) || reply.status == 204 || reply.status == 304;
        exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        }
        exchange.close();
    }

    private Reply dispatch(Call call) throws Exception {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(call.path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(call.method)) {
                continue;
            }
            call.groups = new String[matcher.groupCount()];
            for (int i = 0; i < call.groups.length; i++) {
                call.groups[i] = matcher.group(i + 1);
            }
            synchronized (store) {
                if (route.signedIn) {
                    call.user = store.userFor(call.query.get("access_token"));
                    if (call.user == null) {
                        return Reply.json(401, Json.obj("error", "invalid_token",
                                "error_description", "The access token is missing, unknown or expired"));
                    }
                }
                try {
                    return route.api.handle(route.name, call);
                } catch (ApiError error) {
                    return error.reply(call);
                }
            }
        }
        return new ApiError(pathKnown ? 405 : 404, pathKnown ? "methodNotAllowed" : "notFound",
                call.method + " " + call.path).reply(call);
    }

    /** A failed call; NSL paths answer it inside the service envelope, the others as a JSON error. */
    static final class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        Reply reply(Call call) {
            if (call.path.startsWith("/nsl/") && !call.path.startsWith("/nsl/v1.0/comments")) {
                Map<String, Object> header = Json.obj("success", "false",
                        "errorCodes", listOf(Json.obj("code", code, "message", getMessage())));
                return Reply.json(status, Json.obj("serviceResponse", Json.obj("header", header)));
            }
            return Reply.json(status, Json.obj("code", code, "message", getMessage(), "errorCode", code,
                    "errorMessage", getMessage()));
        }
    }

    static List<Object> listOf(Object... items) {
        List<Object> list = new ArrayList<Object>();
        for (Object item : items) {
            list.add(item);
        }
        return list;
    }

    static final class Reply {
        int status = 200;
        String contentType = "application/json; charset=UTF-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        static Reply json(int status, Object value) {
            Reply reply = new Reply();
            reply.status = status;
            reply.body = Json.write(value).getBytes(StandardCharsets.US_ASCII);
            return reply;
        }

        static Reply ok(Object value) {
            return json(200, value);
        }

        /** An NSL answer: the body inside {"serviceResponse":{"header":{"success":"true"},"body":...}}. */
        static Reply nsl(Object body) {
            return ok(Json.obj("serviceResponse", Json.obj("header", Json.obj("success", "true"), "body", body)));
        }

        static Reply html(int status, String page) {
            Reply reply = new Reply();
            reply.status = status;
            reply.contentType = "text/html; charset=UTF-8";
            reply.body = page.getBytes(StandardCharsets.UTF_8);
            return reply;
        }

        static Reply redirect(String location) {
            Reply reply = html(302, "<a href=\"" + location + "\">continue</a>");
            reply.headers.put("Location", location);
            return reply;
        }

        static Reply bytes(String contentType, byte[] data) {
            Reply reply = new Reply();
            reply.contentType = contentType;
            reply.body = data;
            return reply;
        }
    }

    /** One request: method, path, query, headers and the body read as a form, JSON or multipart. */
    static final class Call {
        final String method;
        final String path;
        final String host;
        final Map<String, String> query;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        final byte[] body;
        String[] groups = new String[0];
        Store.User user;
        private Map<String, String> form;
        private Map<String, Part> parts;

        Call(HttpExchange exchange, Store store) throws IOException {
            method = exchange.getRequestMethod().toUpperCase(Locale.ENGLISH);
            path = exchange.getRequestURI().getRawPath();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(Locale.ENGLISH), header.getValue().get(header.getValue().size() - 1));
            }
            String hostHeader = headers.get("host");
            host = hostHeader != null ? hostHeader : "127.0.0.1:" + exchange.getLocalAddress().getPort();
            body = readAll(exchange.getRequestBody());
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ENGLISH));
        }

        String base() {
            return "http://" + host;
        }

        String contentType() {
            String type = header("Content-Type");
            return type == null ? "" : type.toLowerCase(Locale.ENGLISH);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** A query parameter, else a form field of the body. */
        String param(String name) {
            String value = query.get(name);
            return value != null ? value : form().get(name);
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        String required(String name) {
            String value = param(name);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(400, "missingParameter", "Parameter " + name + " is required");
            }
            return value;
        }

        Map<String, String> form() {
            if (form == null) {
                form = contentType().startsWith("multipart/") || contentType().contains("json")
                        ? new LinkedHashMap<String, String>() : parseForm(text());
            }
            return form;
        }

        /** The form field "object" that the NSL calls carry their JSON in. */
        Map<String, Object> object() {
            String object = param("object");
            if (object == null) {
                throw new ApiError(400, "missingParameter", "Parameter object is required");
            }
            return parseObject(object);
        }

        Map<String, Object> json() {
            return parseObject(text());
        }

        Map<String, Part> parts() throws UnsupportedEncodingException {
            if (parts == null) {
                String type = header("Content-Type");
                parts = parseMultipart(body, type == null ? "" : type);
            }
            return parts;
        }

        private static Map<String, Object> parseObject(String text) {
            try {
                return Json.parseObject(text);
            } catch (RuntimeException e) {
                throw new ApiError(400, "invalidJson", e.getMessage());
            }
        }
    }

    static final class Part {
        String fileName;
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /**
     * Reads name=value pairs joined by '&'. The app posts some forms with raw JSON values
     * (object={...}&sessionId=...), so a value that starts with '{' runs to its closing brace.
     */
    static Map<String, String> parseForm(String text) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (text == null) {
            return result;
        }
        int at = 0;
        while (at < text.length()) {
            int equals = text.indexOf('=', at);
            int amp = text.indexOf('&', at);
            if (equals < 0 || (amp >= 0 && amp < equals)) {
                int end = amp < 0 ? text.length() : amp;
                if (end > at) {
                    result.put(decode(text.substring(at, end)), "");
                }
                at = end + 1;
                continue;
            }
            String name = decode(text.substring(at, equals));
            int valueStart = equals + 1;
            int end;
            if (valueStart < text.length() && text.charAt(valueStart) == '{') {
                end = closingBrace(text, valueStart) + 1;
                result.put(name, text.substring(valueStart, end));
            } else {
                end = text.indexOf('&', valueStart);
                end = end < 0 ? text.length() : end;
                result.put(name, decode(text.substring(valueStart, end)));
            }
            at = end + 1;
        }
        return result;
    }

    private static int closingBrace(String text, int start) {
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i;
            }
        }
        return text.length() - 1;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** Splits a multipart/form-data body at its boundary into named parts. */
    static Map<String, Part> parseMultipart(byte[] body, String contentType) throws UnsupportedEncodingException {
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        int at = contentType.toLowerCase(Locale.ENGLISH).indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String partHeaders = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Part part = new Part();
            String name = null;
            for (String line : partHeaders.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ENGLISH);
                if (lower.startsWith("content-disposition:")) {
                    name = headerField(line, "name");
                    part.fileName = headerField(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            int dataEnd = next - 2;
            part.data = new byte[Math.max(0, dataEnd - (headersEnd + 4))];
            System.arraycopy(body, headersEnd + 4, part.data, 0, part.data.length);
            if (name != null) {
                parts.put(name, part);
            }
            start = next;
        }
        return parts;
    }

    private static String headerField(String line, String field) {
        Matcher matcher = Pattern.compile("[; ]" + field + "=\"([^\"]*)\"").matcher(line);
        return matcher.find() ? matcher.group(1) : null;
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
