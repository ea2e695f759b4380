/*
 * Loads a member's incoming activity feed over HTTP on a background thread and turns the JSON into
 * activity items, de-duplicated grid images and two parallel boolean lists. onPreExecute creates
 * empty local collections, doInBackground fills them and returns "true" or "false" as a string,
 * and onPostExecute copies them into static state on ActivityFragment and ViewProfileActivity,
 * writes them to disk under "incoming" and counts down an optional latch. Publishing happens only
 * when ViewProfileActivity.TagValidator accepts the tag given at construction. A server error
 * message, if one was captured, is shown in an error box whenever the result is not "true".
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.LocalPersistence;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.Fragments.ActivityFragment;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aComment;
import com.ObreVex.Pixels.model.aGridImage;
import com.ObreVex.Pixels.model.aTargetImageInfo;
import com.ObreVex.Pixels.model.anActivityItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no input parameters and reports no progress; the String result is the text of a Boolean,
 * "true" or "false".
 */
public class GetIncomingActivityContent extends AsyncTask<Void, Void, String> {

    /**
     * These three values are copied verbatim into the query string as memberidtype, memberid and
     * activityfilterid.
     */
    private String TargetMemberType, TargetMemberID, TargetFilterID;
    private Activity mContext;
    /**
     * One activity item is added for each non-null feed entry that is parsed without an exception.
     */
    private ArrayList<anActivityItem> localParsedContent;
    /**
     * Holds the image ids already seen, so each distinct targetimageid adds only one grid image.
     */
    private HashSet<String> localsingleID;
    /**
     * Each non-null entry appends one false to both lists, before its item is built. Example:
     * three entries where two share image id "a" give three items, three flags in each list, the
     * id set {a, b} and two grid images.
     */
    private ArrayList<Boolean> localfavList, locallikeList;
    private ArrayList<aGridImage> localGridImage;
    /**
     * May be null; it is counted down only after a publish that passes the tag check.
     */
    private CountDownLatch CNTlatch;
    /**
     * error is set only from the server's errormessage on a non-success result; currentTag is
     * checked before any data is published.
     */
    private String error,currentTag;
    /**
     * Cast to ActivityFragment in onPostExecute, so it must be one whenever the tag check passes.
     */
    private Fragment mFragContext;


    public GetIncomingActivityContent(String currentTag, Activity mContext, CountDownLatch CNTlatch,
                                       String TargetMemberType,
                                       String TargetMemberID, String TargetFilterID,Fragment mFragContext) {
        super();
        this.mContext = mContext;
        this.TargetMemberType = TargetMemberType;
        this.TargetMemberID = TargetMemberID;
        this.TargetFilterID = TargetFilterID;
        this.CNTlatch = CNTlatch;
        this.currentTag=currentTag;
        this.mFragContext=mFragContext;
    }

    /**
     * Runs on the UI thread before doInBackground, so every execution starts with empty
     * collections that the later steps can fill without null checks.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        localParsedContent=new ArrayList<>();
        localsingleID=new HashSet<>();
        localfavList=new ArrayList<>();
        locallikeList=new ArrayList<>();
        localGridImage=new ArrayList<>();
    }

    @Override
    protected String doInBackground(Void... content) {

        // A new client is made for each run, and its connection manager is shut down in the
        // finally block.
        HttpClient httpclient = new DefaultHttpClient();

        HttpGet httpget = new HttpGet(URLHelper.getIncomingActivityURL() + "?memberidtype="
                + TargetMemberType + "&memberid="
                + TargetMemberID + "&activityfilterid=" + TargetFilterID);
        // A user token is used when one is present; otherwise the request falls back to the client
        // token.
        if (DataStore.hasUserToken()) {
            httpget.setHeader("Authorization", "Bearer " + DataStore.getUserToken());
        } else {
            httpget.setHeader("Authorization", "Bearer " + DataStore.getClientToken());
        }



        // Starts true and is set to false on each failure path. A success reply with no "activity"
        // array therefore still returns "true" with empty lists.
        Boolean resp = true;

        try {

            HttpResponse response = httpclient.execute(httpget);

            String line;
            StringBuilder total = new StringBuilder();

            // readLine drops line terminators, which makes no difference to JSON parsing because
            // JSON strings cannot hold raw newlines.
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            try {
                while ((line = rd.readLine()) != null) {
                    total.append(line);
                }
            } finally {
                rd.close();
            }

            String res = total.toString();
            Log.d("RES->", res);
            JSONObject jobject = null;

            // A body that is not a JSON object throws a JSONException, which the outer catch turns
            // into "false".
            jobject = new JSONObject(res);

            // A reply without a "result" key counts as a failure. The value is compared to
            // "success" without regard to case.
            if (jobject.has("result")) {
                String result = jobject.getString("result");

                if (result.equalsIgnoreCase("success")) {

                    if (jobject.has("activity")) {

                        try {
                            // optJSONArray returns null when "activity" is not an array, so
                            // nothing is parsed and the result stays "true".
                            JSONArray jarray = jobject.optJSONArray("activity");
                            if (jarray != null) {
                                int length = jarray.length();
                                //Adding items to the main array list
                                for (int i = 0; i < jarray.length(); i++) {

                                    JSONObject json = jarray.optJSONObject(i);

                                    if (json != null) {


                                        // optString gives "" and optInt gives 0 for missing keys,
                                        // so a sparse entry does not throw here.
                                        String actiondescription = json.optString("actiondescription");
                                        String sourcememberidtype = json.optString("sourcememberidtype");
                                        String sourcememberid = json.optString("sourcememberid");
                                        String sourcemembername = json.optString("sourcemembername");
                                        String sourcememberheadshoturl = json.optString("sourcememberheadshoturl");
                                        String targetimageid = json.optString("targetimageid");
                                        String targetimagetitle = json.optString("targetimagetitle");
                                        String targetimageartistname = json.optString("targetimageartistname");
                                        String targetimagesquareurl = json.optString("targetimagesquareurl");
                                        String targetimagesmallurl = json.optString("targetimagesmallurl");
                                        String targetimagemediumurl = json.optString("targetimagemediumurl");
                                        String targetimagelargeurl = json.optString("targetimagelargeurl");
                                        String targetimagelargeheight = json.optString("targetimagelargeheight");
                                        String targetimagelargewidth = json.optString("targetimagelargewidth");
                                        String timestamp = json.optString("timestamp");
                                        int targetimagenumcomments = json.optInt("targetimagenumcomments");
                                        int targetimagenumlikes = json.optInt("targetimagenumlikes");
                                        int targetimagenumviews = json.optInt("targetimagenumviews");
                                        int targetimagenumfavorites = json.optInt("targetimagenumfavorites");
                                        boolean isActivity = true;

                                        //Constructing aGridImage here
                                        if(localsingleID!=null && !localsingleID.contains(targetimageid)){
                                            localsingleID.add(targetimageid);
                                            // The grid entry keeps the counts as raw strings from
                                            // the same keys that aTargetImageInfo receives as ints
                                            // below.
                                            aGridImage gridImage = new aGridImage(false, targetimageid, targetimagelargeurl,
                                                    0, targetimagesmallurl, targetimagelargeurl, targetimagetitle, targetimageartistname, sourcememberheadshoturl);
                                            gridImage.numComments = json.optString("targetimagenumcomments");
                                            gridImage.numLikes = json.optString("targetimagenumlikes");
                                            gridImage.numFavorites = json.optString("targetimagenumfavorites");
                                            localGridImage.add(gridImage);
                                        }








                                        //Adding Boolean to List here
                                        localfavList.add(false);
                                        // Flags are added for every entry, including repeated
                                        // image ids, so index i in both lists matches item i in
                                        // localParsedContent.
                                        locallikeList.add(false);

                                        //constructing all the Comments in ArrayList
                                        ArrayList<aComment> itemComments = new ArrayList<>();
                                        // A malformed comment list is caught here and replaced
                                        // with an empty one, so only that entry's comments are
                                        // lost and the rest of the feed is still parsed.
                                        try {
                                            JSONArray jarray_Comments = json.optJSONArray("targetimagecomments");
                                            if (jarray_Comments != null) {
                                                //Adding items to the comment list
                                                for (int commentIndex = 0; commentIndex < jarray_Comments.length(); commentIndex++) {

                                                    // Array elements that are not objects are skipped,
                                                    // so the comment count can be lower than the array
                                                    // length.
                                                    JSONObject json_Comment = jarray_Comments.optJSONObject(commentIndex);

                                                    if (json_Comment != null) {
                                                        String id = json_Comment.optString("id");
                                                        String memberName = json_Comment.optString("membername");
                                                        String comment = json_Comment.optString("comment");
                                                        String memberidtype = json_Comment.optString("memberidtype");
                                                        String memberid = json_Comment.optString("memberid");
                                                        String headshoturl = json_Comment.optString("headshoturl");
                                                        String commentTimestamp = json_Comment.optString("timestamp");

                                                        aComment singleComment = new aComment(id, memberName, comment, memberidtype, memberid, headshoturl, commentTimestamp);
                                                        itemComments.add(singleComment);
                                                    }

                                                }
                                            } else {
                                                itemComments = new ArrayList<aComment>();
                                            }

                                        } catch (Exception exX) {

                                            itemComments = new ArrayList<aComment>();
                                        }

                                        //Creating an new anActivityItem Object here
                                        anActivityItem activityItem = null;
                                        // Both branches build the same item. An entry with no
                                        // comments still gets an item, and its comment list is
                                        // empty.
                                        if (!itemComments.isEmpty()) {
                                            aTargetImageInfo info = new aTargetImageInfo(targetimageid, targetimagetitle, targetimageartistname,
                                                    targetimagesquareurl, targetimagesmallurl, targetimagemediumurl, targetimagelargeurl, targetimagelargewidth, targetimagelargeheight,
                                                    timestamp, targetimagenumcomments,
                                                    targetimagenumlikes, targetimagenumviews,
                                                    targetimagenumfavorites, itemComments);

                                            activityItem = new anActivityItem(isActivity, actiondescription, sourcememberidtype,
                                                    sourcememberid, sourcemembername, sourcememberheadshoturl, info);
                                            localParsedContent.add(activityItem);
                                        } else {
                                            aTargetImageInfo info = new aTargetImageInfo(targetimageid, targetimagetitle, targetimageartistname,
                                                    targetimagesquareurl, targetimagesmallurl, targetimagemediumurl, targetimagelargeurl, targetimagelargewidth, targetimagelargeheight,
                                                    timestamp, targetimagenumcomments,
                                                    targetimagenumlikes, targetimagenumviews,
                                                    targetimagenumfavorites, itemComments);
                                            activityItem = new anActivityItem(isActivity, actiondescription, sourcememberidtype,
                                                    sourcememberid, sourcemembername, sourcememberheadshoturl, info);
                                            localParsedContent.add(activityItem);
                                        }

                                    }

                                }

                            }

                        } catch (Exception exM) {

                            // Aborts the remaining entries. Items, flags and grid images parsed so
                            // far stay in the local collections, and onPostExecute still publishes
                            // them if the tag check passes.
                            resp = false;
                            return "false";

                        }

                    }

                } else {

                    // The server's error message is captured only on this path, and onPostExecute
                    // shows it.
                    resp = false;

                    if (jobject.has("errormessage")) {
                        error = jobject.optString("errormessage");
                    }

                }
            } else {
                resp = false;
            }

        } catch (UnsupportedEncodingException e) {
            // Each checked failure is logged and mapped to "false".
            resp = false;
            e.printStackTrace();

        } catch (ClientProtocolException e) {
            resp = false;
            e.printStackTrace();

        } catch (IOException e) {
            resp = false;
            e.printStackTrace();

        } catch (JSONException e) {
            resp = false;
            e.printStackTrace();

        } catch (Exception ex) {
            // Any other exception is also mapped to "false", with no stack trace printed.
            resp = false;

        } finally {
            // This also runs on the early return of "false" from the activity loop.
            httpclient.getConnectionManager().shutdown();
        }
        return resp.toString();
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // If TagValidator rejects currentTag, nothing is published or persisted and the latch is
        // not counted down, but the error check below still runs.
        if (ViewProfileActivity.TagValidator(currentTag)) {

            // Shared state is reset before the new content is set. The flags are then appended to
            // the lists returned by getBooleanList(1) and getBooleanList(2).
            ActivityFragment.resetData();
            ActivityFragment.setParsedContentData(localParsedContent);
            ActivityFragment.setSingleID(localsingleID);
            ActivityFragment.getBooleanList(1).addAll(localfavList);
            ActivityFragment.getBooleanList(2).addAll(locallikeList);

            // Grid images are appended with addAll, so this method does not remove entries already
            // in the list.
            ViewProfileActivity.currentActivityList.addAll(localGridImage);
            //Refresh the current listView
            ((ActivityFragment)mFragContext).refreshActivitiesView();

            //Code to store all the values to Disk
            ArrayList<Object> tempStorage = new ArrayList<>(5);
            // The order of the five entries is fixed: content, id set, favourite flags, like
            // flags, grid images. Whatever reads the file must use indexes 0 to 4 in this same
            // order.
            tempStorage.add(localParsedContent);
            tempStorage.add(localsingleID);
            tempStorage.add(localfavList);
            tempStorage.add(locallikeList);
            tempStorage.add(localGridImage);
            // Written under the "incoming" key, using mContext.
            LocalPersistence.writeObjectToFileActivity(mContext, tempStorage, "incoming");

            // Rebinding these fields does not change the lists already placed in tempStorage or
            // the elements copied into the fragment's lists.
            localfavList=new ArrayList<>();
            locallikeList=new ArrayList<>();

            // The latch is optional; a null latch means no caller is waiting on it.
            if (CNTlatch != null) {
                CNTlatch.countDown();
            }
        }
        // Any result other than exactly "true" counts as a failure, but the box appears only when
        // a non-empty server message was captured; network and parse failures show nothing.
        if (!(result != null && result.equals("true"))) {
            if (error != null && !error.isEmpty()) {
                BaseActivity.showErrorBox(mContext, error);
            }
        }

    }

}
