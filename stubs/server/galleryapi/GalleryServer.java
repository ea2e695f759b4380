/*
 * The replacement of the gallery API that can't be had (stubs/server): an HTTPS server on
 * 127.0.0.1 (JDK com.sun.net.httpserver) that does the API's work over an in-memory store seeded
 * from seed.json, serves the images its replies name, and stands in for the three Twitter
 * endpoints twitter4j calls for find-friends. Tests and the app's start call start(); it points
 * the app (system property pixels.base.url, read by URLHelper) and twitter4j (its own
 * twitter4j.* properties) at itself.
 */
package galleryapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GalleryServer {

    private static GalleryServer instance;

    private final Store store = new Store();
    private final GalleryApi api;
    private final TwitterStandIn twitter;
    private HttpsServer server;
    private String baseUrl;
    /** The path and query of each request since the last reset, as the app sent them. */
    private final List<String> received = new ArrayList<>();

    private GalleryServer() {
        api = new GalleryApi(store, this);
        twitter = new TwitterStandIn(store, this);
    }

    /**
     * Starts the server once (per class loader, which Robolectric keeps one of here) on a free
     * port of 127.0.0.1, with the key in the PKCS12 keystore named by javax.net.ssl.trustStore,
     * and points pixels.base.url and twitter4j's URLs at it. Later calls return the same server.
     */
    public static synchronized GalleryServer start() {
        if (instance == null) {
            GalleryServer s = new GalleryServer();
            try {
                s.store.load();
                s.listen();
            } catch (Exception e) {
                throw new IllegalStateException("gallery API replacement could not start", e);
            }
            instance = s;
        }
        instance.setProperties();
        return instance;
    }

    /** Reloads the store from the seed: tokens, uploads and every change are dropped. */
    public synchronized void reset() {
        synchronized (store) {
            try {
                store.load();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            received.clear();
        }
    }

    /** The raw path and query of each call of this API endpoint since the last reset, oldest first. */
    public List<String> requests(String endpoint) {
        synchronized (store) {
            List<String> found = new ArrayList<>();
            for (String r : received)
                if (r.startsWith("/api/" + endpoint))
                    found.add(r);
            return found;
        }
    }

    /** "https://localhost:<port>/" */
    public String baseUrl() {
        return baseUrl;
    }

    /** Issues a user token for a member (or a client token for ""), as signing in would. */
    public String issueToken(String memberId) {
        synchronized (store) {
            return store.newToken(memberId);
        }
    }

    public boolean isTokenValid(String token) {
        synchronized (store) {
            return store.tokens.containsKey(token);
        }
    }

    public boolean likes(String memberId, String imageId) {
        synchronized (store) {
            return Store.find(store.likes, memberId, imageId) != null;
        }
    }

    public boolean favorites(String memberId, String imageId) {
        synchronized (store) {
            return Store.find(store.favorites, memberId, imageId) != null;
        }
    }

    public boolean follows(String memberId, String followedMemberId) {
        synchronized (store) {
            return Store.find(store.follows, memberId, followedMemberId) != null;
        }
    }

    /** The texts of an image's comments and replies, oldest first. */
    public List<String> comments(String imageId) {
        synchronized (store) {
            List<String> texts = new ArrayList<>();
            for (Store.Comment c : store.comments.values())
                if (c.image.equals(imageId))
                    texts.add(c.text);
            return texts;
        }
    }

    /** The ids of a member's images, in upload order. */
    public List<String> memberImages(String memberId) {
        synchronized (store) {
            List<String> ids = new ArrayList<>();
            for (Store.Image i : store.images.values())
                if (i.member.equals(memberId))
                    ids.add(i.id);
            return ids;
        }
    }

    /** An image's title, or null when there is no such image. */
    public String imageTitle(String imageId) {
        synchronized (store) {
            Store.Image image = store.images.get(imageId);
            return image == null ? null : image.title;
        }
    }

    /** The member with this email, or null. */
    public String memberIdByEmail(String email) {
        synchronized (store) {
            Store.Member m = store.memberByEmail(email);
            return m == null ? null : m.id;
        }
    }

    /** A profile field as getuserinfo names it (firstname, city, email, biography, ...). */
    public String memberField(String memberId, String field) {
        synchronized (store) {
            Store.Member m = store.members.get(memberId);
            return m == null ? null : api.userInfo(m).optJSONObject(field).optString("value");
        }
    }

    /** A notification setting (newlikes, newcomments, ...) of a member's device. */
    public boolean notificationSetting(String memberId, String deviceId, String key) {
        synchronized (store) {
            return api.notificationSettings(memberId, deviceId).optBoolean(key);
        }
    }

    /** Sets a notification setting of a member's device, as a change made elsewhere would. */
    public void setNotificationSetting(String memberId, String deviceId, String key, boolean value) {
        synchronized (store) {
            try {
                store.notificationSettings.put(memberId + "|" + deviceId,
                        api.notificationSettings(memberId, deviceId).put(key, value));
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /** Whether the member's device (its push registration id) asked for its notification settings. */
    public boolean knowsPushDevice(String memberId, String deviceId) {
        synchronized (store) {
            return store.pushDevices.contains(memberId + "|" + deviceId);
        }
    }

    String url(String path) {
        return baseUrl + path;
    }

    String imageUrl(String file) {
        return baseUrl + "images/" + file;
    }

    private void setProperties() {
        System.setProperty("pixels.base.url", baseUrl);
        System.setProperty("twitter4j.restBaseURL", baseUrl + "twitter/1.1/");
        System.setProperty("twitter4j.oauth.requestTokenURL", baseUrl + "twitter/oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", baseUrl + "twitter/oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", baseUrl + "twitter/oauth/access_token");
    }

    private void listen() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore", "target/server.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gallery-api");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        // Started from a daemon thread, so that the server's own thread is one too and does not
        // keep the JVM alive once the tests or the app's start are done.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        baseUrl = "https://localhost:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            synchronized (store) {
                received.add(exchange.getRequestURI().getRawPath()
                        + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
                if (request.path.startsWith("/images/"))
                    reply = image(request.path.substring(8));
                else if (request.path.startsWith("/api/"))
                    reply = api.handle(request.path.substring(5), request);
                else if (request.path.startsWith("/twitter/"))
                    reply = twitter.handle(request.path.substring(9), request);
                else
                    reply = Reply.status(404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error("Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    Reply image(String name) throws IOException {
        name = name.replace("_normal.", "."); // Twitter's small profile picture
        byte[] data = store.uploads.get(name);
        if (data == null && name.matches("[A-Za-z0-9_.-]+")) {
            try (InputStream in = GalleryServer.class.getResourceAsStream("images/" + name)) {
                if (in != null)
                    data = Request.readAll(in);
            }
        }
        if (data == null)
            return Reply.status(404, "text/plain", "No such image");
        boolean jpeg = data.length > 1 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8;
        return new Reply(200, jpeg ? "image/jpeg" : "image/png", data);
    }

    /** One reply: status, content type and body. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(JSONObject json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** The API's error reply, {"result":"error","errormessage":...}, which the app shows. */
        static Reply error(String message) {
            JSONObject json = new JSONObject();
            try {
                json.put("result", "error");
                json.put("errormessage", message);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return json(json);
        }

        static Reply status(int status, String type, String text) {
            return new Reply(status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
