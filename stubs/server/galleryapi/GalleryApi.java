/*
 * Part of the replacement of the gallery API that can't be had (stubs/server): the api/...
 * endpoints the app calls, each doing its work over the Store and answering with the keys the
 * app's parsing code reads. Products and prices are in Shop.
 */
package galleryapi;

import galleryapi.GalleryServer.Reply;
import galleryapi.Store.Action;
import galleryapi.Store.Comment;
import galleryapi.Store.Image;
import galleryapi.Store.Member;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Answers one API call by name over the shared Store and turns each request into a Reply. Most
 * failures come back as Reply.error values. JSONException and IOException are passed on to the
 * caller of handle.
 */
class GalleryApi {

    /**
     * Images per page of search results. Page n covers indices (n-1)*16 up to n*16, so page 2
     * holds results 16 to 31.
     */
    static final int PAGE_SIZE = 16;
    /**
     * Error text sent when neither the bearer token nor the accesstoken parameter is a known
     * token.
     */
    static final String NO_TOKEN = "Invalid or missing access token.";
    /**
     * Error text for a call in USER_CALLS made without a bearer token that maps to a stored
     * member.
     */
    static final String SIGN_IN = "Please sign in first.";
    /** The calls that act for a signed-in member and need their user token. */
    static final java.util.Set<String> USER_CALLS = new java.util.HashSet<>(java.util.Arrays.asList(
            "deleteaccesstoken", "getuserinfo", "setuserinfo", "getuserimagelikestatus", "getuserimagefavoritestatus",
            "userlikeimage", "userfavoriteimage", "useraddcomment", "userdeletecomment", "getusermemberfollowstatus",
            "userfollowmember", "findfriends", "getuserpushnotificationsettings", "setuserpushnotificationsettings",
            "getnewimageuploadparameters", "useruploadimage", "userdeleteimage"));

    /**
     * Shared with Shop, which is built over the same store and server, so both see the same
     * members, images and tokens.
     */
    private final Store store;
    private final GalleryServer server;
    private final Shop shop;

    GalleryApi(Store store, GalleryServer server) {
        this.store = store;
        this.server = server;
        this.shop = new Shop(store, server);
    }

    /**
     * Dispatch runs in three stages. First come the calls that need no token, then the calls open
     * to any known token (where user may be null), then the member calls. Every name in the last
     * switch is in USER_CALLS, so each of those methods receives a non-null member.
     */
    Reply handle(String name, Request r) throws JSONException, IOException {
        // Pages opened in a WebView carry no Authorization header.
        if (name.equals("vieworderpage"))
            return shop.orderPage(r);
        // Token issuing: client credentials need no token, the others a client token.
        if (name.equals("getclientaccesstoken"))
            return clientToken(r);
        // The option lists carry their token in ?accesstoken=, with a bearer that may be empty.
        if (!store.tokens.containsKey(r.bearer()) && !store.tokens.containsKey(r.param("accesstoken")))
            return Reply.error(NO_TOKEN);
        // Null when the bearer is unknown or its token does not map to a stored member; every call
        // in the next switch accepts that.
        Member user = store.members.get(store.tokens.get(r.bearer()));
        switch (name) {
            // Sign-in and sign-up sit behind the token check, so the app needs the token from
            // getclientaccesstoken first.
            case "getuseraccesstoken": return userToken(r);
            case "getuseraccesstokenfacebook": return facebookToken(r);
            case "createnewmember": return signUp(r);
            case "gettagtypes": return list("tagtype", "tagtypes");
            case "getmediumoptions": return list("medium", "mediums");
            case "getcollectionoptions": return list("collection", "collections");
            case "getsortoptions": return list("sort", "sorts");
            case "getcurrencycodes": return list("currency", "currencies");
            case "getmemberactivityfilteroptionsincoming": return filters("incoming");
            case "getmemberactivityfilteroptionsoutgoing": return filters("outgoing");
            case "search": return search(r);
            // Of the calls in this switch, only image reads the caller, to fill in the like and
            // favourite status.
            case "getimage": return image(r, user);
            case "getimagecomments": return comments(r);
            case "getimagelikes": return members(r, store.likes, "like");
            case "getimagefavorites": return members(r, store.favorites, "favorite");
            case "getmemberinfo": return memberInfo(r);
            case "getmembergalleries": return galleries(r);
            case "getgalleryimages": return galleryImages(r);
            case "getmemberimages": return memberImages(r);
            case "getmemberfavoriteimages": return favoriteImages(r);
            case "getmemberfollowers": return followList(r, true);
            case "getmemberfollowing": return followList(r, false);
            case "getmemberactivityincoming": return activity(r, true);
            case "getmemberactivityoutgoing": return activity(r, false);
            case "getimageproducts": return shop.products(r);
            case "getimageproductsizes": return shop.sizes(r);
            case "getproductframes": return shop.frames(r);
            case "getproductmats": return shop.mats(r);
            case "getproductmatwidths": return shop.matWidths(r);
            case "getcustomimage": return shop.customImage(r);
            case "getcustomimageprice": return shop.customImagePrice(r);
            default: break;
        }
        // A name that is neither handled above nor in USER_CALLS passes this check and reaches the
        // 404 below.
        if (user == null && USER_CALLS.contains(name))
            return Reply.error(SIGN_IN);
        switch (name) {
            // Signs out by dropping the bearer token that user was resolved from, so later calls
            // with it fail the token check.
            case "deleteaccesstoken": store.tokens.remove(r.bearer()); return Reply.json(success());
            case "getuserinfo": return Reply.json(userInfo(user));
            case "setuserinfo": return setUserInfo(r, user);
            case "getuserimagelikestatus": return status(r, user, store.likes);
            case "getuserimagefavoritestatus": return status(r, user, store.favorites);
            case "userlikeimage": return mark(r, user, store.likes);
            case "userfavoriteimage": return mark(r, user, store.favorites);
            case "useraddcomment": return addComment(r, user);
            case "userdeletecomment": return deleteComment(r, user);
            case "getusermemberfollowstatus": return followStatus(r, user);
            case "userfollowmember": return follow(r, user);
            case "findfriends": return findFriends(r, user);
            case "getuserpushnotificationsettings": return getNotifications(r, user);
            case "setuserpushnotificationsettings": return setNotifications(r, user);
            case "getnewimageuploadparameters": return uploadParameters(r, user);
            case "useruploadimage": return upload(r, user);
            case "userdeleteimage": return deleteImage(r, user);
            // Unknown names answer with HTTP status 404 and a fixed JSON error body.
            default: return Reply.status(404, "application/json", "{\"result\":\"error\",\"errormessage\":\"Unknown API call\"}");
        }
    }

    // ---------------------------------------------------------------- tokens and accounts

    private Reply clientToken(Request r) {
        // The client id and secret come from the seed data. The grant type is checked first, so a
        // wrong grant type is reported even when the credentials are also wrong.
        JSONObject client = store.seed.optJSONObject("client");
        if (!r.param("granttype").equals("client_credentials"))
            return Reply.error("Unsupported grant type.");
        if (!r.param("username").equals(client.optString("id")) || !r.param("password").equals(client.optString("secret")))
            return Reply.error("Unknown client.");
        // Client tokens are stored with an empty member id, whereas tokenReply stores the member's
        // id.
        return Reply.json(success("oauthaccesstoken", store.newToken("")));
    }

    private Reply userToken(Request r) {
        if (!r.param("granttype").equals("password"))
            return Reply.error("Unsupported grant type.");
        // The email is trimmed before lookup, but the password is compared exactly as sent, so
        // spaces in it count.
        Member m = store.memberByEmail(r.param("username").trim());
        if (m == null || !m.password.equals(r.param("password")))
            return Reply.error("Incorrect email or password.");
        return Reply.json(tokenReply(m));
    }

    private Reply facebookToken(Request r) {
        String fbToken = r.param("facebookaccesstoken");
        // An empty Facebook token is refused inside the loop, so it never matches the empty
        // facebooktoken that signUp gives new members. The first member in map order with an equal
        // token wins.
        for (Member m : store.members.values())
            if (!fbToken.isEmpty() && m.facebooktoken.equals(fbToken))
                return Reply.json(tokenReply(m));
        return Reply.error("This Facebook account is not linked to a member.");
    }

    private Reply signUp(Request r) {
        Member m = new Member();
        m.firstname = r.param("firstname").trim();
        m.lastname = r.param("lastname").trim();
        m.email = r.param("email").trim();
        m.password = r.param("password");
        // Names and email were trimmed above, so whitespace alone is refused for them. The
        // password is not trimmed, so one made of spaces passes.
        if (m.firstname.isEmpty() || m.lastname.isEmpty() || m.email.isEmpty() || m.password.isEmpty())
            return Reply.error("Please enter your first name, last name, email and password.");
        if (!validEmail(m.email))
            return Reply.error("Please enter a valid email address.");
        // The duplicate test runs only after the address has passed validEmail.
        if (store.memberByEmail(m.email) != null)
            return Reply.error("An account with this email already exists.");
        m.id = store.newId();
        m.type = "member";
        m.city = r.param("city");
        m.state = r.param("state");
        m.country = r.param("country");
        // The fields not collected at sign-up start as empty strings. This lets facebookToken's
        // equals and findFriends' isEmpty read them without a null check.
        m.address1 = m.address2 = m.postalcode = m.biography = m.facebookid = m.facebooktoken = m.twitterid = "";
        // New members get the headshot named in the seed data until they change it.
        m.headshot = store.seed.optString("defaultheadshot");
        m.since = Store.now();
        store.members.put(m.id, m);
        // Sign-up signs the new member in at once and answers with a fresh token, just as a
        // password sign-in does.
        return Reply.json(tokenReply(m));
    }

    private JSONObject tokenReply(Member m) {
        // Issues a new token bound to the member id and returns it with the member's type, id and
        // display name.
        return success("oauthaccesstoken", store.newToken(m.id), "memberidtype", m.type, "memberid", m.id, "membername", m.name());
    }

    JSONObject userInfo(Member m) {
        JSONObject info = success();
        // Each of these fields is answered as {"value", "writeenabled": true}; they are the fields
        // setUserInfo lets the member change.
        String[][] fields = {{"firstname", m.firstname}, {"lastname", m.lastname}, {"address1", m.address1},
                {"address2", m.address2}, {"city", m.city}, {"state", m.state}, {"postalcode", m.postalcode},
                {"country", m.country}, {"email", m.email}, {"biography", m.biography}};
        for (String[] f : fields)
            put(info, f[0], obj("value", f[1], "writeenabled", true));
        // The creation time is sent as a string and marked read-only; setUserInfo never changes
        // since.
        put(info, "timestampcreated", obj("value", String.valueOf(m.since), "writeenabled", false));
        return info;
    }

    private Reply setUserInfo(Request r, Member m) {
        // The changes arrive in the JSON body under "user". A request with no JSON body gets the
        // same error as one without that key.
        JSONObject user = r.json == null ? null : r.json.optJSONObject("user");
        if (user == null)
            return Reply.error("No user information was sent.");
        // optString gives "" for a missing key, so a missing name fails the check below and a
        // missing email fails validEmail.
        String first = user.optString("firstname").trim(), last = user.optString("lastname").trim();
        String email = user.optString("email").trim();
        if (first.isEmpty() || last.isEmpty())
            return Reply.error("Please enter your first and last name.");
        if (!validEmail(email))
            return Reply.error("Please enter a valid email address.");
        Member other = store.memberByEmail(email);
        // Comparing by identity lets the member keep their own email while refusing one held by
        // anyone else.
        if (other != null && other != m)
            return Reply.error("An account with this email already exists.");
        m.firstname = first;
        m.lastname = last;
        m.email = email;
        // Fields absent from the body are set to "", so a partial update clears the rest of the
        // record.
        m.address1 = user.optString("address1");
        m.address2 = user.optString("address2");
        m.city = user.optString("city");
        m.state = user.optString("state");
        m.postalcode = user.optString("postalcode");
        m.country = user.optString("country");
        m.biography = user.optString("biography");
        return Reply.json(success());
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    JSONObject notificationSettings(String memberId, String deviceId) {
        // Settings are kept per member and device under the key "memberId|deviceId", so one member
        // can hold different settings on two devices.
        JSONObject settings = store.notificationSettings.get(memberId + "|" + deviceId);
        // Until settings are saved for that pair, every kind of notification is on. A fresh
        // default object is built on each call, so the default is never shared.
        if (settings == null)
            settings = obj("newlikes", true, "newcomments", true, "newfavorites", true,
                    "newimagesfromfollowing", true, "newfollowers", true);
        return settings;
    }

    private Reply getNotifications(Request r, Member m) {
        // Reading the settings also records the device in pushDevices, under the same
        // "memberId|deviceId" key as the settings.
        store.pushDevices.add(m.id + "|" + r.param("deviceid"));
        return Reply.json(success("setting", notificationSettings(m.id, r.param("deviceid"))));
    }

    private Reply setNotifications(Request r, Member m) throws JSONException {
        JSONObject sent = r.json == null ? null : r.json.optJSONObject("setting");
        if (sent == null)
            return Reply.error("No settings were sent.");
        // Starts from the stored settings, or the all-on default, so that keys not sent keep their
        // values. Sending {"newlikes": false} turns off likes alone.
        JSONObject settings = notificationSettings(m.id, r.param("deviceid"));
        // Only these five keys are copied. getBoolean throws JSONException when a sent value
        // cannot be read as a boolean, and that exception leaves handle.
        for (String key : new String[]{"newlikes", "newcomments", "newfavorites", "newimagesfromfollowing", "newfollowers"})
            if (sent.has(key))
                settings.put(key, sent.getBoolean(key));
        // Stored again under the key, which matters in the default case, where the object was new.
        store.notificationSettings.put(m.id + "|" + r.param("deviceid"), settings);
        return Reply.json(success());
    }

    // ---------------------------------------------------------------- option lists and search

    private Reply list(String key, String seedKey) {
        // For each catalogue entry, only the fields whose names start with key are copied. With
        // key "sort", an entry {"sortid", "sortname", "order"} would answer as {"sortid",
        // "sortname"}.
        JSONArray entries = new JSONArray();
        for (JSONObject o : store.catalogue(seedKey)) {
            JSONObject entry = new JSONObject();
            for (java.util.Iterator<String> k = o.keys(); k.hasNext(); ) {
                String name = k.next();
                if (name.startsWith(key))
                    put(entry, name, o.opt(name));
            }
            entries.put(entry);
        }
        // The list goes out under the singular key, such as "sort", not under the plural seed key.
        return Reply.json(success(key, entries));
    }

    private Reply filters(String direction) {
        // The incoming and outgoing lists come straight from the seed data, and activity checks
        // filter ids against those same lists.
        return Reply.json(success("activityfilter", store.seed.optJSONObject("activityfilters").optJSONArray(direction)));
    }

    private Reply search(Request r) {
        // An absent sort means "featured". A sort id missing from the sorts catalogue is refused
        // before any filtering.
        String sort = r.param("sortid").isEmpty() ? "featured" : r.param("sortid");
        if (store.find("sorts", "sortid", sort) == null)
            return Reply.error("Unknown sort option.");
        int page;
        try {
            // Page defaults to 1. Non-numbers and values below 1 are refused, while a page past
            // the end gives an empty page rather than an error.
            page = Integer.parseInt(r.param("page").isEmpty() ? "1" : r.param("page"));
        } catch (NumberFormatException e) {
            return Reply.error("Bad page number.");
        }
        if (page < 1)
            return Reply.error("Bad page number.");
        String tag = r.param("tag").trim();
        // The app turns spaces into "%20" before encoding the whole value.
        if (tag.contains("%")) {
            try {
                tag = URLDecoder.decode(tag, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Words are split on runs of whitespace, so "Blue  Harbour" gives ["blue", "harbour"].
        String[] words = tag.toLowerCase(Locale.ROOT).trim().split("\\s+");
        String tagType = r.param("tagtype").isEmpty() ? "all" : r.param("tagtype");

        List<Image> found = new ArrayList<>();
        for (Image i : store.images.values()) {
            // An empty value or "all" for any of these parameters means no filter. Otherwise the
            // value must equal the image's medium, owner id or owner type exactly.
            if (!matches(r.param("mediumid"), i.medium) || !matches(r.param("memberid"), i.member)
                    || !matches(r.param("memberidtype"), store.members.get(i.member).type))
                continue;
            // Collections and product types are lists on the image, so membership is tested
            // instead of equality.
            if (!isAll(r.param("collectionid")) && !i.collections.contains(r.param("collectionid")))
                continue;
            if (!isAll(r.param("producttype")) && !i.products.contains(r.param("producttype")))
                continue;
            // An empty tag skips the text test, so a search with no tag lists every image left by
            // the other filters.
            if (!tag.isEmpty() && !tagMatches(i, tagType, words))
                continue;
            found.add(i);
        }
        // Negating the upload time puts the newest first; every sort below uses this as its
        // tie-breaker.
        Comparator<Image> newest = Comparator.comparingLong(i -> -i.uploaded);
        switch (sort) {
            // Sorting on !featured puts featured images (false) before the rest, newest first
            // within each group.
            case "featured": found.sort(Comparator.comparing((Image i) -> !i.featured).thenComparing(newest)); break;
            // The count is negated for descending order, and images with equal counts fall back to
            // newest first.
            case "mostliked": found.sort(Comparator.comparingInt((Image i) -> -Store.count(store.likes, i.id)).thenComparing(newest)); break;
            case "mostfavorited": found.sort(Comparator.comparingInt((Image i) -> -Store.count(store.favorites, i.id)).thenComparing(newest)); break;
            case "mostcommented": found.sort(Comparator.comparingInt((Image i) -> -store.commentCount(i.id)).thenComparing(newest)); break;
            // A sort id that is in the catalogue but not handled here sorts newest first.
            default: found.sort(newest);
        }
        JSONArray images = new JSONArray();
        // Takes the page's slice. With 20 matches, page 1 gives indices 0 to 15 and page 2 gives
        // 16 to 19; for page 3 the start passes the end and nothing is added.
        for (int k = (page - 1) * PAGE_SIZE; k < Math.min(found.size(), page * PAGE_SIZE); k++)
            images.put(imageEntry(found.get(k)));
        // numimagestotal counts every match across all pages, while numimagesthispage counts only
        // this slice.
        return Reply.json(success("numimagestotal", found.size(), "numimagesthispage", images.length(), "images", images));
    }

    private static boolean isAll(String value) {
        // Both the empty string and "all" mean no filter was asked for.
        return value.isEmpty() || value.equals("all");
    }

    private static boolean matches(String wanted, String value) {
        return isAll(wanted) || wanted.equals(value);
    }

    /**
     * Builds one lower-cased text from the fields the tag type selects. Every word must appear in
     * it as a substring, in any order, so "sea boat" matches the title "Boats at Sea".
     */
    private boolean tagMatches(Image i, String tagType, String[] words) {
        StringBuilder text = new StringBuilder();
        if (tagType.equals("all") || tagType.equals("title"))
            text.append(i.title).append(' ');
        if (tagType.equals("all") || tagType.equals("artist"))
            text.append(i.artist).append(' ');
        if (tagType.equals("all") || tagType.equals("keywords"))
            text.append(String.join(" ", i.keywords)).append(' ');
        // The description is searched only for "all". An unknown tag type builds an empty text,
        // which no non-empty word can match.
        if (tagType.equals("all"))
            text.append(i.description);
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        for (String w : words)
            if (!haystack.contains(w))
                return false;
        return true;
    }

    // ---------------------------------------------------------------- images, comments, likes

    /** The keys of an image in the grid and in the member lists. */
    JSONObject imageEntry(Image i) {
        // The owner is expected to be a stored member, since m.type is read without a null check.
        Member m = store.members.get(i.member);
        // A single URL is sent for every size key, since each image keeps one file.
        String url = server.imageUrl(i.file);
        // The counts go out as strings. The id is repeated under "id" and "imageid", and the title
        // under "title" and "artworkname".
        return obj("id", i.id, "imageid", i.id, "memberid", i.member, "memberidtype", m.type,
                "imagesquareurl", url, "imagesmallurl", url, "imagemediumurl", url, "imagelargeurl", url,
                "imagemediumlargeurl", url, "title", i.title, "artworkname", i.title, "artistname", i.artist,
                "memberheadshoturl", headshot(m), "numcomments", String.valueOf(store.commentCount(i.id)),
                "numlikes", String.valueOf(Store.count(store.likes, i.id)),
                "numfavorites", String.valueOf(Store.count(store.favorites, i.id)));
    }

    String headshot(Member m) {
        // Headshots are kept as file names and turned into URLs the same way image files are.
        return server.imageUrl(m.headshot);
    }

    private Reply image(Request r, Member user) {
        Image i = store.images.get(r.param("imageid"));
        if (i == null)
            return Reply.error("No such image.");
        // Each fetch counts as a view, and the count is raised before the reply is built, so
        // numviews includes this request.
        i.views++;
        Member owner = store.members.get(i.member);
        JSONObject medium = store.find("mediums", "mediumid", i.medium);
        JSONObject reply = imageEntry(i);
        put(reply, "result", "success");
        // Falls back to the raw medium id when the mediums catalogue has no entry for it.
        put(reply, "medium", medium == null ? i.medium : medium.optString("mediumname"));
        put(reply, "description", i.description);
        put(reply, "timestampuploaded", String.valueOf(i.uploaded));
        put(reply, "numviews", String.valueOf(i.views));
        put(reply, "colors", new JSONArray(i.colors));
        put(reply, "keywords", new JSONArray(i.keywords));
        put(reply, "headshoturl", headshot(owner));
        // With no signed-in caller, both statuses are false.
        put(reply, "likestatus", user != null && Store.find(store.likes, user.id, i.id) != null);
        put(reply, "favoritestatus", user != null && Store.find(store.favorites, user.id, i.id) != null);
        put(reply, "width", i.width);
        put(reply, "height", i.height);
        return Reply.json(reply);
    }

    private JSONObject commentEntry(Comment c) {
        Member m = store.members.get(c.member);
        return obj("id", c.id, "membername", m.name(), "membercity", m.city, "memberstate", m.state,
                "membercountry", m.country, "comment", c.text, "memberidtype", m.type, "memberid", m.id,
                "headshoturl", headshot(m), "timestamp", String.valueOf(c.time), "childof", c.childof);
    }

    private Reply comments(Request r) {
        if (!store.images.containsKey(r.param("imageid")))
            return Reply.error("No such image.");
        JSONArray list = new JSONArray();
        // Lists every comment on the image, replies included with their childof, in the comment
        // map's iteration order.
        for (Comment c : store.comments.values())
            if (c.image.equals(r.param("imageid")))
                list.put(commentEntry(c));
        return Reply.json(success("comment", list));
    }

    /** The members who liked (or favourited) an image. */
    private Reply members(Request r, List<Action> actions, String key) {
        if (!store.images.containsKey(r.param("imageid")))
            return Reply.error("No such image.");
        JSONArray list = new JSONArray();
        // One entry per recorded like or favourite on the image, in the order the actions were
        // added to the list.
        for (Action a : actions) {
            if (!a.target.equals(r.param("imageid")))
                continue;
            Member m = store.members.get(a.member);
            list.put(obj("memberidtype", m.type, "memberid", m.id, "membername", m.name(), "headshoturl", headshot(m)));
        }
        return Reply.json(success(key, list));
    }

    private Reply status(Request r, Member user, List<Action> actions) {
        if (!store.images.containsKey(r.param("imageid")))
            return Reply.error("No such image.");
        // The status goes out as a boolean: true when the caller has an action on this image in
        // the given list.
        return Reply.json(success("status", Store.find(actions, user.id, r.param("imageid")) != null));
    }

    /** Likes or unlikes (favourites or unfavourites) an image: {"imageid", "targetstatus"}. */
    private Reply mark(Request r, Member user, List<Action> actions) {
        String imageId = r.param("imageid");
        if (!store.images.containsKey(imageId))
            return Reply.error("No such image.");
        // The body must carry targetstatus; a missing key is refused rather than read as false.
        if (r.json == null || !r.json.has("targetstatus"))
            return Reply.error("No target status was sent.");
        boolean target = r.json.optBoolean("targetstatus");
        Action existing = Store.find(actions, user.id, imageId);
        // Asking for a state the image already has changes nothing, so repeating a like does not
        // add a second one.
        if (target && existing == null)
            actions.add(new Action(user.id, imageId, Store.now()));
        if (!target && existing != null)
            actions.remove(existing);
        // The reply echoes the requested state under both keys, whether or not anything changed.
        return Reply.json(success("status", target, "newstatus", target));
    }

    private Reply addComment(Request r, Member user) {
        String imageId = r.param("imageid"), text = r.param("comment").trim();
        // "0" marks a top-level comment. Any other value must be the id of a comment on the same
        // image.
        String childof = r.param("childof").isEmpty() ? "0" : r.param("childof");
        if (!store.images.containsKey(imageId))
            return Reply.error("No such image.");
        if (text.isEmpty())
            return Reply.error("Please enter a comment.");
        Comment parent = store.comments.get(childof);
        // A parent that sits on another image is refused as if it were missing.
        if (!childof.equals("0") && (parent == null || !parent.image.equals(imageId)))
            return Reply.error("The comment you replied to no longer exists.");
        Comment c = new Comment();
        // Comment ids come from the same store.newId used for members and images.
        c.id = store.newId();
        c.image = imageId;
        c.member = user.id;
        c.text = text;
        c.childof = childof;
        c.time = Store.now();
        store.comments.put(c.id, c);
        return Reply.json(success("commentid", c.id));
    }

    private Reply deleteComment(Request r, Member user) {
        Comment c = store.comments.get(r.param("commentid"));
        if (c == null)
            return Reply.error("No such comment.");
        // The author may delete a comment, and so may the member whose image it is on.
        if (!c.member.equals(user.id) && !store.images.get(c.image).member.equals(user.id))
            return Reply.error("You can only delete your own comments.");
        // Removes the comment and the comments whose childof is its id, that is, its direct
        // replies.
        store.comments.remove(c.id);
        store.comments.values().removeIf(reply -> reply.childof.equals(c.id));
        return Reply.json(success());
    }

    // ---------------------------------------------------------------- members

    private Member member(Request r) {
        Member m = store.members.get(r.param("memberid"));
        // memberidtype is optional. When it is sent, it must equal the member's type, so a correct
        // id with the wrong type finds nobody.
        return m != null && (r.param("memberidtype").isEmpty() || m.type.equals(r.param("memberidtype"))) ? m : null;
    }

    private Reply memberInfo(Request r) {
        Member m = member(r);
        if (m == null)
            return Reply.error("No such member.");
        // numfollowers comes from Store.count over follows with the member id, as likes are
        // counted per image id. The join time goes out as its raw value, while other timestamps
        // here are strings.
        return Reply.json(success("memberidtype", m.type, "memberid", m.id, "firstname", m.firstname,
                "lastname", m.lastname, "numfollowers", String.valueOf(Store.count(store.follows, m.id)),
                "biography", m.biography, "headshoturl", headshot(m), "timestamp", m.since));
    }

    private Reply galleries(Request r) {
        Member m = member(r);
        if (m == null)
            return Reply.error("No such member.");
        JSONArray list = new JSONArray();
        for (Store.Gallery g : store.galleries.values()) {
            if (!g.member.equals(m.id))
                continue;
            // A gallery's cover is its first image. An empty gallery shows the owner's headshot
            // instead.
            Image first = g.images.isEmpty() ? null : store.images.get(g.images.get(0));
            list.put(obj("id", g.id, "title", g.title,
                    "imagesquareurl", first == null ? server.imageUrl(m.headshot) : server.imageUrl(first.file)));
        }
        return Reply.json(success("gallery", list));
    }

    private Reply galleryImages(Request r) {
        Store.Gallery g = store.galleries.get(r.param("galleryid"));
        if (g == null)
            return Reply.error("No such gallery.");
        JSONArray list = new JSONArray();
        // Images come in the gallery's own order; each id is expected to exist in store.images.
        for (String id : g.images)
            list.put(imageEntry(store.images.get(id)));
        return Reply.json(success("image", list));
    }

    private Reply memberImages(Request r) {
        Member m = member(r);
        if (m == null)
            return Reply.error("No such member.");
        List<Image> own = new ArrayList<>();
        for (Image i : store.images.values())
            if (i.member.equals(m.id))
                own.add(i);
        // The member's own images, newest upload first.
        own.sort(Comparator.comparingLong(i -> -i.uploaded));
        JSONArray list = new JSONArray();
        for (Image i : own)
            list.put(imageEntry(i));
        return Reply.json(success("image", list));
    }

    private Reply favoriteImages(Request r) {
        Member m = member(r);
        if (m == null)
            return Reply.error("No such member.");
        JSONArray list = new JSONArray();
        // Favourites come in the order they were recorded, not by upload time.
        for (Action a : store.favorites)
            if (a.member.equals(m.id))
                list.put(imageEntry(store.images.get(a.target)));
        return Reply.json(success("image", list));
    }

    /** Followers or followed members; both lists come under the key "follower". */
    private Reply followList(Request r, boolean followers) {
        Member m = member(r);
        if (m == null)
            return Reply.error("No such member.");
        JSONArray list = new JSONArray();
        for (Action a : store.follows) {
            // For followers, the member is the action's target and the other side is its member.
            // For following, it is the reverse. Actions of neither kind give null and are skipped.
            String other = followers ? (a.target.equals(m.id) ? a.member : null) : (a.member.equals(m.id) ? a.target : null);
            if (other == null)
                continue;
            Member o = store.members.get(other);
            JSONArray images = new JSONArray();
            List<Image> theirs = new ArrayList<>();
            for (Image i : store.images.values())
                if (i.member.equals(o.id))
                    theirs.add(i);
            theirs.sort(Comparator.comparingLong(i -> -i.uploaded));
            // Up to four of the other member's newest images are attached as previews.
            for (Image i : theirs.subList(0, Math.min(4, theirs.size())))
                images.put(obj("url", server.imageUrl(i.file)));
            list.put(obj("memberidtype", o.type, "memberid", o.id, "firstname", o.firstname, "lastname", o.lastname,
                    "headshoturl", headshot(o), "numfollowers", String.valueOf(Store.count(store.follows, o.id)),
                    "image", images));
        }
        return Reply.json(success("follower", list));
    }

    private Reply followStatus(Request r, Member user) {
        Member m = member(r);
        if (m == null)
            return Reply.error("No such member.");
        // This status goes out as the string "true" or "false", while the like and favourite
        // statuses are booleans.
        return Reply.json(success("status", String.valueOf(Store.find(store.follows, user.id, m.id) != null)));
    }

    /** Follows the member, or stops following them when already following. */
    private Reply follow(Request r, Member user) {
        Member m = member(r);
        if (m == null)
            return Reply.error("No such member.");
        // Compared by identity, since member(r) and the signed-in user both come from
        // store.members.
        if (m == user)
            return Reply.error("You cannot follow yourself.");
        // Toggles: an existing follow is removed, and otherwise a new one is recorded with the
        // current time.
        Action existing = Store.find(store.follows, user.id, m.id);
        if (existing == null)
            store.follows.add(new Action(user.id, m.id, Store.now()));
        else
            store.follows.remove(existing);
        // newstatus is "true" when this call started a follow and "false" when it ended one.
        return Reply.json(success("newstatus", String.valueOf(existing == null)));
    }

    private Reply findFriends(Request r, Member user) {
        // With no body the network is "" and the error below is returned, so r.json is non-null
        // past the check.
        String network = r.json == null ? "" : r.json.optString("socialnetworkid");
        if (!network.equals("facebook") && !network.equals("twitter"))
            return Reply.error("Unknown social network.");
        // The friend ids are the caller's contacts on that network, compared with each member's
        // stored id for it.
        List<String> ids = Store.strings(r.json.optJSONArray("friendid"));
        JSONArray friends = new JSONArray();
        for (Member m : store.members.values()) {
            String socialId = network.equals("facebook") ? m.facebookid : m.twitterid;
            // The caller is left out, and so are members with no id on that network, so an empty
            // id in the list matches nobody.
            if (m == user || socialId.isEmpty() || !ids.contains(socialId))
                continue;
            friends.put(obj("memberidtype", m.type, "memberid", m.id, "firstname", m.firstname, "lastname", m.lastname,
                    "urlheadshot", headshot(m), "followstatus", String.valueOf(Store.find(store.follows, user.id, m.id) != null)));
        }
        // The API's empty lists are null, which the app reads as "no friends".
        return Reply.json(success("friend", friends.length() == 0 ? JSONObject.NULL : friends));
    }

    // ---------------------------------------------------------------- activity

    private Reply activity(Request r, boolean incoming) {
        Member m = member(r);
        if (m == null)
            return Reply.error("No such member.");
        // Defaults to "all". The id must be listed in the seed's filter list for that direction,
        // and "all" is checked the same way.
        String filter = r.param("activityfilterid").isEmpty() ? "all" : r.param("activityfilterid");
        boolean known = false;
        // |= keeps scanning, but the result stays true once any listed id matches.
        for (JSONObject f : Store.objects(store.seed.optJSONObject("activityfilters").optJSONArray(incoming ? "incoming" : "outgoing")))
            known |= f.optString("activityfilterid").equals(filter);
        if (!known)
            return Reply.error("Unknown activity filter.");

        // Each item is {time, description, source member, image}. The time is boxed as a Long so
        // the sort below can cast it back.
        List<Object[]> items = new ArrayList<>(); // {time, description, source member, image}
        // Comments, likes and favourites each go through addActivity, which decides for the
        // direction whether the action belongs to this member.
        if (filter.equals("all") || filter.equals("imagecomments"))
            for (Comment c : store.comments.values())
                addActivity(items, m, incoming, c.member, store.images.get(c.image), c.time, "commented on");
        if (filter.equals("all") || filter.equals("imagelikes"))
            for (Action a : store.likes)
                addActivity(items, m, incoming, a.member, store.images.get(a.target), a.time, "liked");
        if (filter.equals("all") || filter.equals("imagefavorites"))
            for (Action a : store.favorites)
                addActivity(items, m, incoming, a.member, store.images.get(a.target), a.time, "favorited");
        // Incoming uploads are those by members this member follows; outgoing uploads are the
        // member's own.
        if (filter.equals("all") || filter.equals("imageuploads"))
            for (Image i : store.images.values())
                if (incoming ? Store.find(store.follows, m.id, i.member) != null : i.member.equals(m.id))
                    items.add(new Object[]{i.uploaded, "uploaded", store.members.get(i.member), i});
        // Negated times sort every kind of activity together, newest first.
        items.sort(Comparator.comparingLong(o -> -(Long) o[0]));

        JSONArray list = new JSONArray();
        for (Object[] item : items) {
            Member source = (Member) item[2];
            Image i = (Image) item[3];
            JSONArray comments = new JSONArray();
            for (Comment c : store.comments.values()) {
                // Up to three top-level comments (childof "0") go with each item: the first three
                // met in the comment map's order.
                if (c.image.equals(i.id) && c.childof.equals("0") && comments.length() < 3) {
                    Member cm = store.members.get(c.member);
                    comments.put(obj("id", c.id, "membername", cm.name(), "comment", c.text, "memberidtype", cm.type,
                            "memberid", cm.id, "headshoturl", headshot(cm), "timestamp", String.valueOf(c.time)));
                }
            }
            String url = server.imageUrl(i.file);
            // Here the comment, like, view and favourite counts go out as numbers, while sizes and
            // the timestamp are strings.
            list.put(obj("actiondescription", item[1], "sourcememberidtype", source.type, "sourcememberid", source.id,
                    "sourcemembername", source.name(), "sourcememberheadshoturl", headshot(source),
                    "targetimageid", i.id, "targetimagetitle", i.title, "targetimageartistname", i.artist,
                    "targetimagesquareurl", url, "targetimagesmallurl", url, "targetimagemediumurl", url,
                    "targetimagelargeurl", url, "targetimagelargewidth", String.valueOf(i.width),
                    "targetimagelargeheight", String.valueOf(i.height), "timestamp", String.valueOf(item[0]),
                    "targetimagenumcomments", store.commentCount(i.id), "targetimagenumlikes", Store.count(store.likes, i.id),
                    "targetimagenumviews", i.views, "targetimagenumfavorites", Store.count(store.favorites, i.id),
                    "targetimagecomments", comments));
        }
        return Reply.json(success("activity", list));
    }

    /** Incoming: others acting on the member's images. Outgoing: the member's own actions. */
    private void addActivity(List<Object[]> items, Member m, boolean incoming, String actor, Image image, long time, String what) {
        // Skips actions whose image is no longer in the store.
        if (image == null)
            return;
        // Incoming keeps actions by someone else on the member's images, so liking one's own image
        // is not listed. Outgoing keeps every action the member took, on anyone's image.
        boolean mine = incoming ? image.member.equals(m.id) && !actor.equals(m.id) : actor.equals(m.id);
        if (mine)
            items.add(new Object[]{time, what, store.members.get(actor), image});
    }

    // ---------------------------------------------------------------- uploads

    private Reply uploadParameters(Request r, Member user) {
        String imageId = r.param("imageid");
        Image image = null;
        // "newupload" asks for a blank form. Any other id must be one of the caller's images,
        // whose current values fill the form.
        if (imageId.equals("newupload")) {
            int w, h;
            try {
                w = Integer.parseInt(r.param("imagewidth"));
                h = Integer.parseInt(r.param("imageheight"));
            } catch (NumberFormatException e) {
                return Reply.error("The image size is missing.");
            }
            if (w <= 0 || h <= 0)
                return Reply.error("The image size is missing.");
            // The declared size is held per member until upload consumes it. Asking again replaces
            // it, so only the latest size is used.
            store.pendingUploads.put(user.id, new int[]{w, h});
        } else {
            image = store.images.get(imageId);
            if (image == null || !image.member.equals(user.id))
                return Reply.error("You can only edit your own images.");
        }
        // Toggles are read back from the JSON of the last upload, kept in image.options. A new
        // image starts empty, so each toggle shows its default.
        JSONObject o = image == null ? new JSONObject() : image.options;
        JSONArray mediums = new JSONArray();
        String mediumName = "";
        for (JSONObject md : store.catalogue("mediums")) {
            // The "all" entry is a search filter, not a medium that can be chosen.
            if (md.optString("mediumid").equals("all"))
                continue;
            mediums.put(md.optString("mediumname"));
            if (image != null && md.optString("mediumid").equals(image.medium))
                mediumName = md.optString("mediumname");
        }
        JSONArray yesNo = new JSONArray().put("Yes").put("No");
        JSONArray fields = new JSONArray();
        fields.put(field("Title", "Title", "textbox", "", image == null ? "" : image.title, true, "Blue Harbour"));
        fields.put(field("artistname", "Artist name", "textbox", "", image == null ? user.name() : image.artist, true, user.name()));
        // The select options are the medium names as JSON array text. The value is the current
        // medium's name, or "" for a new image.
        fields.put(field("medium", "Medium", "select", mediums.toString(), mediumName, true, "Oil"));
        fields.put(field("keywords", "Keywords", "textbox", "", image == null ? "" : String.join(", ", image.keywords), false, "sea, boats, harbour"));
        fields.put(field("description", "Description", "textarea", "", image == null ? "" : image.description, false, "Tell the story of this work."));
        String[][] toggles = {{"enablewatermark", "Watermark", "Yes"}, {"enablefullresolutionpreview", "Full resolution preview", "No"},
                {"worksafe", "Safe for work", "Yes"}, {"posttofacebook", "Post to Facebook", "No"}, {"posttotwitter", "Post to Twitter", "No"}};
        // Each toggle shows "Yes" or "No" from the stored options, or its default in t[2] when the
        // key was never sent.
        for (String[] t : toggles)
            fields.put(field(t[0], t[1], "select", yesNo.toString(), o.has(t[0]) ? (o.optBoolean(t[0]) ? "Yes" : "No") : t[2], false, ""));
        // Only a new image asks for a file; an edit keeps the file it has.
        if (image == null)
            fields.put(field("uploadimage", "Image file", "file", "", "", true, ""));
        // The hidden imageid field carries "newupload" or the image id back to upload, which
        // decides between a new image and an edit by it.
        fields.put(field("imageid", "", "hidden", "", imageId, true, ""));
        // The price groupings come from the seed data, and the price fields for this image come
        // from Shop.
        return Reply.json(success("imagedata", fields, "pricegroupings", store.seed.optJSONObject("uploadprices"),
                "prices", shop.priceFields(image)));
    }

    static JSONObject field(String name, String description, String type, String options, String value, boolean required, String example) {
        return obj("fieldname", name, "fielddescription", description, "inputtype", type, "selectoptions", options,
                "defaultvalue", value, "required", required, "example", example);
    }

    /** A new image (multipart: "data" JSON and the "uploadimage" file) or an edit of one's own. */
    private Reply upload(Request r, Member user) {
        // The form fields come as parsed JSON in r.json; the file arrives as a separate part.
        JSONObject data = r.json;
        if (data == null)
            return Reply.error("No image information was sent.");
        String imageId = data.optString("imageid");
        boolean isNew = imageId.equals("newupload");
        Image image = isNew ? new Image() : store.images.get(imageId);
        // An edit must name an existing image owned by the caller; a new upload always passes this
        // check.
        if (image == null || (!isNew && !image.member.equals(user.id)))
            return Reply.error("You can only edit your own images.");
        Request.Part file = r.parts.get("uploadimage");
        // Only a new upload needs a non-empty file; an edit may omit it.
        if (isNew && (file == null || file.data.length == 0))
            return Reply.error("Please choose an image to upload.");
        if (data.optString("title").trim().isEmpty())
            return Reply.error("Please enter a title.");
        String medium = null;
        // The medium is matched by name or id, trimmed and case-insensitively, so "oil" and "Oil"
        // both work. The "all" entry never matches, and a later match replaces an earlier one.
        for (JSONObject md : store.catalogue("mediums"))
            if (!md.optString("mediumid").equals("all") && (md.optString("mediumname").equalsIgnoreCase(data.optString("medium").trim())
                    || md.optString("mediumid").equalsIgnoreCase(data.optString("medium").trim())))
                medium = md.optString("mediumid");
        if (medium == null)
            return Reply.error("Please choose a medium.");

        if (isNew) {
            image.id = store.newId();
            image.member = user.id;
            image.uploaded = Store.now();
            // A new image offers every product type from the store.
            image.products = store.productTypes();
            String name = file.filename == null ? "" : file.filename.toLowerCase(Locale.ROOT);
            // The stored name is "upload" plus the id. The ".jpg" extension is kept only for .jpg
            // or .jpeg files; any other file is named .png.
            image.file = "upload" + image.id + (name.endsWith(".jpg") || name.endsWith(".jpeg") ? ".jpg" : ".png");
            store.uploads.put(image.file, file.data);
            // Takes the size declared in getnewimageuploadparameters and removes it; without one,
            // the image is recorded as 0 by 0.
            int[] size = store.pendingUploads.remove(user.id);
            image.width = size == null ? 0 : size[0];
            image.height = size == null ? 0 : size[1];
            store.images.put(image.id, image);
        }
        // Runs for edits too, so an edit replaces the title, artist, medium, description, keywords
        // and options as a whole.
        image.title = data.optString("title").trim();
        // A blank artist name falls back to the uploading member's display name.
        image.artist = data.optString("artistname").trim().isEmpty() ? user.name() : data.optString("artistname").trim();
        image.medium = medium;
        image.description = data.optString("description");
        image.keywords = new ArrayList<>();
        // Keywords are split on commas, trimmed and stripped of empty entries, so "sea, , boats"
        // becomes ["sea", "boats"].
        for (String k : data.optString("keywords").split(","))
            if (!k.trim().isEmpty())
                image.keywords.add(k.trim());
        // The whole request JSON is kept, so uploadParameters can read the toggles back from it.
        image.options = data;
        return Reply.json(success("imageid", image.id));
    }

    private Reply deleteImage(Request r, Member user) {
        Image image = store.images.get(r.param("imageid"));
        if (image == null)
            return Reply.error("No such image.");
        if (!image.member.equals(user.id))
            return Reply.error("You can only delete your own images.");
        // The removal itself is done by store.deleteImage once ownership has been checked.
        store.deleteImage(image.id);
        return Reply.json(success());
    }

    // ---------------------------------------------------------------- JSON helpers

    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            // org.json drops a key that is put with null, so null is stored as JSONObject.NULL to
            // keep the key and send an explicit null.
            o.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // Turns the checked exception into an unchecked one so that builders such as obj can
            // be used inline.
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        // Reads the arguments as key, value pairs. An odd trailing key is ignored, and a key that
        // is not a String throws ClassCastException.
        for (int k = 0; k + 1 < keysAndValues.length; k += 2)
            put(o, (String) keysAndValues[k], keysAndValues[k + 1]);
        return o;
    }

    static JSONObject success(Object... keysAndValues) {
        // Puts "result": "success" first and then the pairs, so a pair with the key "result" would
        // replace it.
        JSONObject o = obj("result", "success");
        for (int k = 0; k + 1 < keysAndValues.length; k += 2)
            put(o, (String) keysAndValues[k], keysAndValues[k + 1]);
        return o;
    }
}
