/*
 * Downloads one member's outgoing activity feed on a worker thread and turns each JSON activity
 * into an activity item, a de-duplicated grid image and a pair of favourite/like flags.
 * onPreExecute allocates the collections, doInBackground fills them and reports the outcome as the
 * string "true" or "false", and onPostExecute on the UI thread publishes them into static
 * ActivityFragment and ViewProfileActivity state, refreshes the fragment, persists them and
 * releases the latch. The publishing steps run only while ViewProfileActivity.TagValidator accepts
 * the tag captured at construction, so a task whose tag no longer validates leaves the shared
 * state untouched. An error dialog appears only when the server sent an error message.
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;
import Utils.LocalPersistence;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;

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
 * Fetches the outgoing activity of one member in the background, parses it into parallel lists
 * and, if the tag still validates, hands them to ActivityFragment and writes them to the
 * "outgoing" file.
 */
public class GetOutgoingActivityContent extends AsyncTask<Void, Void, String> {
    /**
     * Set only when the server answers with a result other than success and includes
     * "errormessage"; onPostExecute shows it only if it is non-empty.
     */
    private String error;
    private Activity mContext;
    /**
     * May be null; counted down at most once, and only inside the tag-validated branch, so a task
     * whose tag fails validation never releases it.
     */
    private CountDownLatch CNTlatch;
    /**
     * localParsedContent, localfavList and locallikeList get one entry per activity object and
     * stay the same length, while localsingleID and localGridImage grow once per distinct image
     * ID: three activities, two on image "A" and one on "B", give 3 items, 3 flags in each list
     * and 2 grid images.
     */
    private ArrayList<anActivityItem> localParsedContent;
    private HashSet<String> localsingleID;
    private ArrayList<Boolean> localfavList;
    private ArrayList<Boolean> locallikeList;
    private ArrayList<aGridImage> localGridImage;
    private String currentTag;
    /**
     * Cast to ActivityFragment in onPostExecute, so it must be an ActivityFragment instance or
     * that cast throws ClassCastException.
     */
    private Fragment mFragContext;
    private String TargetMemberType;
    private String TargetMemberID;
    private String TargetFilterID;

    /**
     * The three target strings are appended as-is to the query string in doInBackground.
     */
    public GetOutgoingActivityContent(String currentTag, Activity mContext, CountDownLatch latch, String targetType, String targetID, String filterID, Fragment mFragContext) {
        this.mContext = mContext;
        this.TargetMemberType = targetType;
        this.TargetMemberID = targetID;
        this.TargetFilterID = filterID;
        this.CNTlatch = latch;
        this.currentTag = currentTag;
        this.mFragContext = mFragContext;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so every collection exists before the
        // worker adds to it, and each execution starts from empty lists.
        super.onPreExecute();
        localParsedContent = new ArrayList<>();
        localsingleID = new HashSet<>();
        localfavList = new ArrayList<>();
        locallikeList = new ArrayList<>();
        localGridImage = new ArrayList<>();
    }

    @Override
    protected String doInBackground(Void... params) {
        Boolean result = true;
        HttpClient httpclient = new DefaultHttpClient();
        // For type "1", ID "42" and filter "0" the query becomes
        // "?memberidtype=1&memberid=42&activityfilterid=0".
        HttpGet httpget = new HttpGet(URLHelper.getOutgoingActivityURL() + "?memberidtype=" + TargetMemberType + "&memberid=" + TargetMemberID + "&activityfilterid=" + TargetFilterID);

        // A signed-in user's token takes precedence; the client token is the fallback.
        if (DataStore.hasUserToken()) httpget.setHeader("Authorization", "Bearer " + DataStore.getUserToken());
        else httpget.setHeader("Authorization", "Bearer " + DataStore.getClientToken());

        BufferedReader reader = null;
        try {
            HttpResponse response = httpclient.execute(httpget);
            reader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent())
            );

            StringBuilder builder = new StringBuilder();
            // readLine drops line terminators, so the lines are joined with no separator, which
            // JSON parsing tolerates.
            for (String line = null; (line = reader.readLine()) != null; ) {
                builder.append(line);
            }
            reader.close();
            String jsonResult = builder.toString();
            // A body that is not a JSON object throws JSONException, caught below as a failure.
            JSONObject reply = new JSONObject(jsonResult);

            // A reply without a "result" key counts as a failure with no error message.
            if (reply.has("result"))
            {
                String res = reply.getString("result");
                if (res.equalsIgnoreCase("success"))
                {
                    // A success reply without an "activity" key still yields "true" with empty
                    // lists.
                    if (reply.has("activity")) {
                        try {
                            JSONArray jsonArray = reply.optJSONArray("activity");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Entries that are not JSON objects come back null and are
                                    // skipped entirely, adding no item and no flags.
                                    JSONObject activityJson = jsonArray.optJSONObject(i);
                                    if (activityJson != null) {
                                        // optString returns "" for a missing key, so absent fields
                                        // become empty strings rather than errors.
                                        String actionDescription = activityJson.optString("actiondescription");
                                        String sourceMemberIDType = activityJson.optString("sourcememberidtype");
                                        String sourceMemberID = activityJson.optString("sourcememberid");
                                        String sourceMemberName = activityJson.optString("sourcemembername");
                                        String sourceMemberHeadshotURL = activityJson.optString("sourcememberheadshoturl");
                                        String targetImageID = activityJson.optString("targetimageid");
                                        String targetImageTitle = activityJson.optString("targetimagetitle");
                                        String targetImageArtistName = activityJson.optString("targetimageartistname");
                                        String targetImageSquareURL = activityJson.optString("targetimagesquareurl");
                                        String targetImageSmallURL = activityJson.optString("targetimagesmallurl");
                                        String targetImageMediumURL = activityJson.optString("targetimagemediumurl");
                                        String targetImageLargeURL = activityJson.optString("targetimagelargeurl");
                                        String targetImageLargeHeight = activityJson.optString("targetimagelargeheight");
                                        String targetImageLargeWidth = activityJson.optString("targetimagelargewidth");
                                        String timestamp = activityJson.optString("timestamp");
                                        // Only the first activity for an image ID creates a grid
                                        // image; activities lacking "targetimageid" all share the
                                        // ID "", so they produce a single grid image between them.
                                        if (localsingleID != null && !localsingleID.contains(targetImageID)) {
                                            localsingleID.add(targetImageID);
                                            aGridImage gridImage = new aGridImage(false, targetImageID, targetImageLargeURL, 0, targetImageSmallURL, targetImageLargeURL, targetImageTitle, targetImageArtistName, sourceMemberHeadshotURL);

                                            // The grid image keeps these counts as raw strings,
                                            // whereas the same fields are read below as ints for
                                            // the target info.
                                            gridImage.numComments = activityJson.optString("targetimagenumcomments");
                                            gridImage.numLikes = activityJson.optString("targetimagenumlikes");
                                            gridImage.numFavorites = activityJson.optString("targetimagenumfavorites");
                                            localGridImage.add(gridImage);
                                        }

                                        // Flags are added for every activity, including repeats of
                                        // an image, and always start as false.
                                        localfavList.add(false);
                                        locallikeList.add(false);
                                        // optInt converts "12" to 12 and yields 0 when the key is
                                        // missing or not numeric.
                                        int targetImageNumComments = activityJson.optInt("targetimagenumcomments");
                                        int targetImageNumLikes = activityJson.optInt("targetimagenumlikes");
                                        int targetImageNumViews = activityJson.optInt("targetimagenumviews");
                                        int targetImageNumFavorites = activityJson.optInt("targetimagenumfavorites");
                                        ArrayList<aComment> targetImageComments = new ArrayList<>();


                                        // Comment parsing is isolated so a malformed comment list
                                        // drops only the comments, not the whole activity.
                                        try {
                                            JSONArray jsonComments = activityJson.optJSONArray("targetimagecomments");
                                            if (jsonComments != null)
                                                for (int j = 0; j < jsonComments.length(); j++) {
                                                    JSONObject commentJson = jsonComments.optJSONObject(j);
                                                    if (commentJson != null) {
                                                        String commentID = commentJson.optString("id");
                                                        String commentMemberName = commentJson.optString("membername");
                                                        String commentTxt = commentJson.optString("comment");
                                                        String commentMemberIDType = commentJson.optString("memberidtype");
                                                        String commentMemberID = commentJson.optString("memberid");
                                                        String commentMemberHeadshotURL = commentJson.optString("headshoturl");
                                                        String commentTimestamp = commentJson.optString("timestamp");
                                                        aComment newComment = new aComment(commentID, commentMemberName, commentTxt, commentMemberIDType, commentMemberID, commentMemberHeadshotURL, commentTimestamp);
                                                        targetImageComments.add(newComment);
                                                    }
                                                }
                                        } catch (Exception e) {
                                            // unreadable comments: keep the item without any
                                            targetImageComments = new ArrayList<aComment>();
                                        }

                                        aTargetImageInfo targetInfo = new aTargetImageInfo(targetImageID, targetImageTitle, targetImageArtistName, targetImageSquareURL, targetImageSmallURL, targetImageMediumURL, targetImageLargeURL, targetImageLargeWidth, targetImageLargeHeight, timestamp, targetImageNumComments, targetImageNumLikes, targetImageNumViews, targetImageNumFavorites, targetImageComments);
                                        anActivityItem activity = new anActivityItem(true, actionDescription, sourceMemberIDType, sourceMemberID, sourceMemberName, sourceMemberHeadshotURL, targetInfo);
                                        localParsedContent.add(activity);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Items and flags added before the failure stay in the lists, and
                            // onPostExecute still publishes them if the tag validates; the finally
                            // block below still runs on this return.
                            return "" + false;
                        }
                    }
                    result = true;
                } else {
                    result = false;
                    // This is the only place that sets the error text shown to the user.
                    if (reply.has("errormessage"))
                        error = reply.optString("errormessage");
                }
            } else {
                result = false;
            }
        } catch (UnsupportedEncodingException e) {
            result = false;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            result = false;
            e.printStackTrace();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        } catch (JSONException e) {
            result = false;
            e.printStackTrace();
        } catch (Exception e) {
            result = false;
        } finally {
            // Runs on every exit, including the early return inside the loop, and shuts down the
            // connection manager so the client's connections are released.
            HelperFunctions.closeQuietly(reader, null);
            httpclient.getConnectionManager().shutdown();
        }
        // Concatenation turns the boolean into "true" or "false", the exact strings onPostExecute
        // compares against.
        return "" + result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread, so touching the fragment and static lists here is on the main
        // thread.
        super.onPostExecute(result);

        if (ViewProfileActivity.TagValidator(currentTag)) {
            // The fragment's data is reset before the new lists are installed, so the boolean
            // lists are filled from empty and line up with the parsed content by position.
            ActivityFragment.resetData();
            ActivityFragment.setParsedContentData(localParsedContent);
            ActivityFragment.setSingleID(localsingleID);

            // List 1 takes the favourite flags and list 2 the like flags, matching the fields they
            // come from.
            ActivityFragment.getBooleanList(1).addAll(localfavList);
            ActivityFragment.getBooleanList(2).addAll(locallikeList);
            // Appends to the activity's current list without clearing it first in this method.
            ViewProfileActivity.currentActivityList.addAll(localGridImage);
            ((ActivityFragment) mFragContext).refreshActivitiesView();

            // The position of each list in finalList is the layout stored in the file. Whatever
            // reads "outgoing" depends on this order.
            ArrayList<Object> finalList = new ArrayList<>(5);
            finalList.add(localParsedContent);
            finalList.add(localsingleID);
            finalList.add(localfavList);
            finalList.add(locallikeList);
            finalList.add(localGridImage);

            // The same list objects just handed to the fragment are written, in the index order
            // built above.
            LocalPersistence.writeObjectToFileActivity(mContext, finalList, "outgoing");
            // Replaces only this task's flag fields; the fragment received the elements through
            // addAll and finalList still holds the earlier lists, so neither loses its contents.
            localfavList = new ArrayList<>();
            locallikeList = new ArrayList<>();
            if (CNTlatch != null)
                CNTlatch.countDown();
        }

        // Checked independently of the tag, so the error dialog can appear even when the tag no
        // longer validates.
        if (result == null || !result.equals("true")) {
            if (error != null && !error.isEmpty())
                BaseActivity.showErrorBox(mContext, error);
        }
    }
}
