/*
 * Part of the replacement of the gallery API that can't be had (stubs/server): a plain stand-in
 * for the Twitter endpoints twitter4j calls for find-friends (OAuth request token, authorize page,
 * access token, users/show, friends/ids), over the Twitter users of seed.json. OAuth signatures
 * are not checked; tokens and the verifier are.
 */
package galleryapi;

import static galleryapi.GalleryApi.obj;

import galleryapi.GalleryServer.Reply;
import galleryapi.Store.TwitterUser;

import org.json.JSONArray;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

class TwitterStandIn {

    /** Where the authorize page sends the browser back; FindFriendsActivity watches for it. */
    static final String CALLBACK = "http://oauth-callback.example/twitter";

    private final Store store;
    private final GalleryServer server;

    TwitterStandIn(Store store, GalleryServer server) {
        this.store = store;
        this.server = server;
    }

    Reply handle(String path, Request r) {
        Map<String, String[]> requestTokens = store.twitterRequests;
        Map<String, TwitterUser> accessTokens = store.twitterTokens;
        Map<String, String> oauth = oauthHeader(r);
        switch (path) {
            case "oauth/request_token": {
                if (oauth.getOrDefault("oauth_consumer_key", "").isEmpty())
                    return Reply.status(401, "text/plain", "Missing consumer key");
                String token = newToken(), secret = newToken();
                // The verifier is made here together with the request token and stays fixed.
                // Twitter hands out a verifier only once the user authorizes. The oauth_callback
                // parameter is not read.
                requestTokens.put(token, new String[]{secret, newToken(), null});
                return Reply.status(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret
                        + "&oauth_callback_confirmed=true");
            }
            case "oauth/authorize": {
                // The sign-in page: it signs in as the first seeded Twitter user unless
                // ?screen_name= names another, and links back to the app with the verifier.
                String[] request = requestTokens.get(r.param("oauth_token"));
                TwitterUser user = r.param("screen_name").isEmpty() ? store.twitterUsers.get(0) : user(r.param("screen_name"));
                if (request == null || user == null)
                    return Reply.status(400, "text/html", "<html><body>Unknown request token.</body></html>");
                request[2] = user.screenname;
                String back = CALLBACK + "?oauth_token=" + r.param("oauth_token") + "&oauth_verifier=" + request[1];
                return Reply.status(200, "text/html", "<html><body><p>Authorize the app to read your friends as @"
                        + user.screenname + "?</p><p><a id=\"allow\" href=\"" + back + "\">Authorize app</a></p>"
                        + "<p><a href=\"" + CALLBACK + "?denied=" + r.param("oauth_token") + "\">Cancel</a></p></body></html>");
            }
            case "oauth/access_token": {
                String[] request = requestTokens.get(oauth.getOrDefault("oauth_token", ""));
                String verifier = oauth.getOrDefault("oauth_verifier", r.param("oauth_verifier"));
                if (request == null || request[2] == null || !request[1].equals(verifier))
                    return Reply.status(401, "text/plain", "Invalid request token or verifier");
                requestTokens.remove(oauth.get("oauth_token"));
                TwitterUser user = user(request[2]);
                String token = user.id + "-" + newToken();
                accessTokens.put(token, user);
                return Reply.status(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + newToken()
                        + "&user_id=" + user.id + "&screen_name=" + user.screenname);
            }
            default:
                break;
        }
        if (!accessTokens.containsKey(oauth.getOrDefault("oauth_token", "")))
            return Reply.status(401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        switch (path) {
            case "1.1/users/show.json": {
                TwitterUser user = r.param("user_id").isEmpty() ? user(r.param("screen_name")) : user(Long.parseLong(r.param("user_id")));
                if (user == null)
                    return Reply.status(404, "application/json", "{\"errors\":[{\"code\":50,\"message\":\"User not found.\"}]}");
                // Twitter names the small picture <name>_normal.<ext>; twitter4j strips the suffix.
                String picture = server.imageUrl(store.seed.optString("defaultheadshot").replace(".", "_normal."));
                // The user object carries only these fields. Every user gets the seed's default
                // headshot as picture, unlike Twitter, which returns a full user object with the
                // user's own picture.
                return Reply.json(obj("id", user.id, "id_str", String.valueOf(user.id), "name", user.name,
                        "screen_name", user.screenname, "profile_image_url", picture, "profile_image_url_https", picture,
                        "friends_count", user.friends.size()));
            }
            case "1.1/friends/ids.json": {
                TwitterUser user = r.param("screen_name").isEmpty() ? accessTokens.get(oauth.get("oauth_token")) : user(r.param("screen_name"));
                if (user == null)
                    return Reply.status(404, "application/json", "{\"errors\":[{\"code\":50,\"message\":\"User not found.\"}]}");
                // All friend ids come back in one page with both cursors at 0, and any cursor or
                // count parameter is ignored. Twitter instead pages the ids and follows the cursor
                // it is given.
                return Reply.json(obj("ids", new JSONArray(user.friends), "next_cursor", 0, "next_cursor_str", "0",
                        "previous_cursor", 0, "previous_cursor_str", "0"));
            }
            default:
                return Reply.status(404, "application/json", "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
        }
    }

    private TwitterUser user(String screenName) {
        for (TwitterUser u : store.twitterUsers)
            if (u.screenname.equalsIgnoreCase(screenName))
                return u;
        return null;
    }

    private TwitterUser user(long id) {
        for (TwitterUser u : store.twitterUsers)
            if (u.id == id)
                return u;
        return null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The parameters of an "Authorization: OAuth k="v", ..." header. */
    private static Map<String, String> oauthHeader(Request r) {
        Map<String, String> params = new HashMap<>();
        String auth = r.header("authorization");
        if (!auth.startsWith("OAuth "))
            return params;
        for (String pair : auth.substring(6).split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0)
                continue;
            String value = pair.substring(eq + 1).trim();
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() > 1)
                value = value.substring(1, value.length() - 1);
            params.put(pair.substring(0, eq).trim(), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
