/*
 * Part of the replacement of the gallery API that can't be had (stubs/server): its in-memory
 * store of members, tokens, artworks, galleries, comments, likes, favourites, follows, uploads
 * and settings, loaded from seed.json (next to this file) and reloaded by GalleryServer.reset().
 */
package galleryapi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Store {

    static class Member {
        String id, type, email, password, firstname, lastname, address1, address2, city, state,
                postalcode, country, biography, headshot, facebookid, facebooktoken, twitterid;
        long since;

        String name() {
            return (firstname + " " + lastname).trim();
        }
    }

    static class Image {
        String id, member, title, artist, medium, description, file;
        List<String> collections = new ArrayList<>(), keywords = new ArrayList<>(),
                colors = new ArrayList<>(), products = new ArrayList<>();
        long uploaded;
        int width, height, views;
        boolean featured;
        /** The uploader's settings and prices, as the upload form sent them. */
        JSONObject options = new JSONObject();
    }

    static class Gallery {
        String id, member, title;
        List<String> images = new ArrayList<>();
    }

    static class Comment {
        String id, image, member, text, childof;
        long time;
    }

    /** A like, favourite or follow: who, what (image or member id) and when. */
    static class Action {
        String member, target;
        long time;

        Action(String member, String target, long time) {
            this.member = member;
            this.target = target;
            this.time = time;
        }
    }

    static class TwitterUser {
        long id;
        String screenname, name;
        List<Long> friends = new ArrayList<>();
    }

    JSONObject seed;
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, Image> images = new LinkedHashMap<>();
    final Map<String, Gallery> galleries = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final List<Action> likes = new ArrayList<>(), favorites = new ArrayList<>(), follows = new ArrayList<>();
    final List<TwitterUser> twitterUsers = new ArrayList<>();
    /** Token -> member id; "" for a client token. */
    final Map<String, String> tokens = new HashMap<>();
    /** Member id + "|" + device id -> notification settings. */
    final Map<String, JSONObject> notificationSettings = new HashMap<>();
    /** Member id + "|" + device id of each device that asked for its notification settings. */
    final Set<String> pushDevices = new HashSet<>();
    /** Uploaded image files by name. */
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Member id -> {width, height} of the image they announced for upload. */
    final Map<String, int[]> pendingUploads = new HashMap<>();
    /** Twitter stand-in: request token -> {secret, verifier, screen name once authorized}. */
    final Map<String, String[]> twitterRequests = new HashMap<>();
    /** Twitter stand-in: access token -> user. */
    final Map<String, TwitterUser> twitterTokens = new HashMap<>();
    private int nextId;

    void load() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(Request.readAll(in), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        members.clear();
        images.clear();
        galleries.clear();
        comments.clear();
        likes.clear();
        favorites.clear();
        follows.clear();
        twitterUsers.clear();
        tokens.clear();
        notificationSettings.clear();
        pushDevices.clear();
        uploads.clear();
        pendingUploads.clear();
        twitterRequests.clear();
        twitterTokens.clear();
        nextId = 10000;

        for (JSONObject o : objects(seed.optJSONArray("members"))) {
            Member m = new Member();
            m.id = o.optString("id");
            m.type = o.optString("type");
            m.email = o.optString("email");
            m.password = o.optString("password");
            m.firstname = o.optString("firstname");
            m.lastname = o.optString("lastname");
            m.address1 = o.optString("address1");
            m.address2 = o.optString("address2");
            m.city = o.optString("city");
            m.state = o.optString("state");
            m.postalcode = o.optString("postalcode");
            m.country = o.optString("country");
            m.biography = o.optString("biography");
            m.headshot = o.optString("headshot");
            m.since = o.optLong("since");
            m.facebookid = o.optString("facebookid");
            m.facebooktoken = o.optString("facebooktoken");
            m.twitterid = o.optString("twitterid");
            members.put(m.id, m);
        }
        for (JSONObject o : objects(seed.optJSONArray("images"))) {
            Image i = new Image();
            i.id = o.optString("id");
            i.member = o.optString("member");
            i.title = o.optString("title");
            i.artist = o.optString("artist", members.get(i.member).name());
            i.medium = o.optString("medium");
            i.description = o.optString("description");
            i.file = o.optString("file");
            i.collections = strings(o.optJSONArray("collections"));
            i.keywords = strings(o.optJSONArray("keywords"));
            i.colors = strings(o.optJSONArray("colors"));
            i.products = o.has("products") ? strings(o.optJSONArray("products")) : productTypes();
            i.uploaded = o.optLong("uploaded");
            i.width = o.optInt("width");
            i.height = o.optInt("height");
            i.views = o.optInt("views");
            i.featured = o.optBoolean("featured");
            images.put(i.id, i);
        }
        for (JSONObject o : objects(seed.optJSONArray("galleries"))) {
            Gallery g = new Gallery();
            g.id = o.optString("id");
            g.member = o.optString("member");
            g.title = o.optString("title");
            g.images = strings(o.optJSONArray("images"));
            galleries.put(g.id, g);
        }
        for (JSONObject o : objects(seed.optJSONArray("comments"))) {
            Comment c = new Comment();
            c.id = o.optString("id");
            c.image = o.optString("image");
            c.member = o.optString("member");
            c.text = o.optString("comment");
            c.childof = o.optString("childof", "0");
            c.time = o.optLong("time");
            comments.put(c.id, c);
        }
        for (JSONObject o : objects(seed.optJSONArray("likes")))
            likes.add(new Action(o.optString("member"), o.optString("image"), o.optLong("time")));
        for (JSONObject o : objects(seed.optJSONArray("favorites")))
            favorites.add(new Action(o.optString("member"), o.optString("image"), o.optLong("time")));
        for (JSONObject o : objects(seed.optJSONArray("follows")))
            follows.add(new Action(o.optString("member"), o.optString("follows"), o.optLong("time")));
        for (JSONObject o : objects(seed.optJSONArray("twitterusers"))) {
            TwitterUser t = new TwitterUser();
            t.id = o.optLong("id");
            t.screenname = o.optString("screenname");
            t.name = o.optString("name");
            JSONArray friends = o.optJSONArray("friends");
            for (int k = 0; friends != null && k < friends.length(); k++)
                t.friends.add(friends.optLong(k));
            twitterUsers.add(t);
        }
    }

    String newId() {
        return String.valueOf(++nextId);
    }

    String newToken(String memberId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, memberId);
        return token;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The seed's list under key, as objects; e.g. catalogue("products"). */
    List<JSONObject> catalogue(String key) {
        return objects(seed.optJSONArray(key));
    }

    JSONObject find(String key, String idKey, String id) {
        for (JSONObject o : catalogue(key))
            if (o.optString(idKey).equals(id))
                return o;
        return null;
    }

    List<String> productTypes() {
        List<String> types = new ArrayList<>();
        for (JSONObject p : catalogue("products"))
            if (p.optBoolean("offered", true))
                types.add(p.optString("producttype"));
        return types;
    }

    static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int k = 0; array != null && k < array.length(); k++)
            if (array.optJSONObject(k) != null)
                list.add(array.optJSONObject(k));
        return list;
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int k = 0; array != null && k < array.length(); k++)
            list.add(array.optString(k));
        return list;
    }

    static Action find(List<Action> actions, String member, String target) {
        for (Action a : actions)
            if (a.member.equals(member) && a.target.equals(target))
                return a;
        return null;
    }

    static int count(List<Action> actions, String target) {
        int n = 0;
        for (Action a : actions)
            if (a.target.equals(target))
                n++;
        return n;
    }

    int commentCount(String imageId) {
        int n = 0;
        for (Comment c : comments.values())
            if (c.image.equals(imageId))
                n++;
        return n;
    }

    Member memberByEmail(String email) {
        for (Member m : members.values())
            if (m.email.equalsIgnoreCase(email))
                return m;
        return null;
    }

    /** Removes an image with its comments, likes, favourites and gallery places. */
    void deleteImage(String imageId) {
        Image image = images.remove(imageId);
        comments.values().removeIf(c -> c.image.equals(imageId));
        likes.removeIf(a -> a.target.equals(imageId));
        favorites.removeIf(a -> a.target.equals(imageId));
        for (Gallery g : galleries.values())
            g.images.remove(imageId);
        if (image != null)
            uploads.remove(image.file);
    }
}
