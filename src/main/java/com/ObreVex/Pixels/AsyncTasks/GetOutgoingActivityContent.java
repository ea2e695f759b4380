package com.ObreVex.Pixels.AsyncTasks;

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
    private String error;
    private Activity mContext;
    private CountDownLatch CNTlatch;
    private ArrayList<anActivityItem> localParsedContent;
    private HashSet<String> localsingleID;
    private ArrayList<Boolean> localfavList;
    private ArrayList<Boolean> locallikeList;
    private ArrayList<aGridImage> localGridImage;
    private String currentTag;
    private Fragment mFragContext;
    private String TargetMemberType;
    private String TargetMemberID;
    private String TargetFilterID;

    /**
     * mFragContext must be an ActivityFragment, because onPostExecute casts it. latch may be null.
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
        super.onPreExecute();
        // New lists are created on every run before the background step, so each run starts from
        // empty lists.
        localParsedContent = new ArrayList<>();
        localsingleID = new HashSet<>();
        localfavList = new ArrayList<>();
        locallikeList = new ArrayList<>();
        localGridImage = new ArrayList<>();
    }

    @Override
    protected String doInBackground(Void... params) {
        // The task reports success as the string "true" or "false", which onPostExecute compares
        // against "true".
        Boolean result = true;
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(URLHelper.getOutgoingActivityURL() + "?memberidtype=" + TargetMemberType + "&memberid=" + TargetMemberID + "&activityfilterid=" + TargetFilterID);

        // A user token takes precedence. The client token is sent only when no user token exists.
        if (DataStore.hasUserToken()) httpget.setHeader("Authorization", "Bearer " + DataStore.getUserToken());
        else httpget.setHeader("Authorization", "Bearer " + DataStore.getClientToken());

        BufferedReader reader = null;
        try {
            HttpResponse response = httpclient.execute(httpget);
            reader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent())
            );

            StringBuilder builder = new StringBuilder();
            // readLine drops line breaks, and the lines are joined without separators, which is
            // harmless for JSON.
            for (String line = null; (line = reader.readLine()) != null; ) {
                builder.append(line);
            }
            reader.close();
            String jsonResult = builder.toString();
            JSONObject Tobj = new JSONObject(jsonResult);

            // A reply without "result" counts as a failure, and no error message is set for it.
            if (Tobj.has("result"))
            {
                String res = Tobj.getString("result");
                if (res.equalsIgnoreCase("success"))
                {
                    // A success reply without "activity" still returns true, with all lists left
                    // empty.
                    if (Tobj.has("activity")) {
                        try {
                            JSONArray jsonArray = Tobj.optJSONArray("activity");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jA = jsonArray.optJSONObject(i);
                                    if (jA != null) {
                                        String actionDescription = jA.optString("actiondescription");
                                        String sourceMemberIDType = jA.optString("sourcememberidtype");
                                        String sourceMemberID = jA.optString("sourcememberid");
                                        String sourceMemberName = jA.optString("sourcemembername");
                                        String sourceMemberHeadshotURL = jA.optString("sourcememberheadshoturl");
                                        String targetImageID = jA.optString("targetimageid");
                                        String targetImageTitle = jA.optString("targetimagetitle");
                                        String targetImageArtistName = jA.optString("targetimageartistname");
                                        String targetImageSquareURL = jA.optString("targetimagesquareurl");
                                        String targetImageSmallURL = jA.optString("targetimagesmallurl");
                                        String targetImageMediumURL = jA.optString("targetimagemediumurl");
                                        String targetImageLargeURL = jA.optString("targetimagelargeurl");
                                        // These read the same keys as targetImageTitle,
                                        // targetImageArtistName and sourceMemberHeadshotURL, so
                                        // the values are equal.
                                        String targetImageTITLE = jA.optString("targetimagetitle");
                                        String targetImageARTIST = jA.optString("targetimageartistname");
                                        String targetImageHEADSHOTURL = jA.optString("sourcememberheadshoturl");
                                        String targetImageLargeHeight = jA.optString("targetimagelargeheight");
                                        String targetImageLargeWidth = jA.optString("targetimagelargewidth");
                                        String timestamp = jA.optString("timestamp");
                                        // Only the first activity on a given image adds a grid
                                        // image, but every activity adds an item and a fav and
                                        // like flag. For example, activities on images A, A and B
                                        // give 3 items, 3 flags of each kind and 2 grid images.
                                        // optString returns "" for a missing id, so all id-less
                                        // items share a single grid entry.
                                        if (localsingleID != null && !localsingleID.contains(targetImageID)) {
                                            localsingleID.add(targetImageID);
                                            aGridImage gridImage = new aGridImage(false, targetImageID, targetImageLargeURL, 0, targetImageSmallURL, targetImageLargeURL, targetImageTITLE, targetImageARTIST, targetImageHEADSHOTURL);

                                            // The grid image keeps the counts as raw strings. The
                                            // optInt calls below turn a missing or non-numeric
                                            // count into 0.
                                            gridImage.numComments = jA.optString("targetimagenumcomments");
                                            gridImage.numLikes = jA.optString("targetimagenumlikes");
                                            gridImage.numFavorites = jA.optString("targetimagenumfavorites");
                                            localGridImage.add(gridImage);
                                        }

                                        // The fav and like lists stay index-aligned with
                                        // localParsedContent and always start as false.
                                        localfavList.add(false);
                                        locallikeList.add(false);
                                        int targetImageNumComments = jA.optInt("targetimagenumcomments");
                                        int targetImageNumLikes = jA.optInt("targetimagenumlikes");
                                        int targetImageNumViews = jA.optInt("targetimagenumviews");
                                        int targetImageNumFavorites = jA.optInt("targetimagenumfavorites");
                                        ArrayList<aComment> targetImageComments = new ArrayList<>();


                                        try {
                                            JSONArray jsonComments = jA.optJSONArray("targetimagecomments");
                                            if (jsonComments != null)
                                                for (int j = 0; j < jsonComments.length(); j++) {
                                                    JSONObject jC = jsonComments.optJSONObject(j);
                                                    if (jC != null) {
                                                        String commentID = jC.optString("id");
                                                        String commentMemberName = jC.optString("membername");
                                                        String commentTxt = jC.optString("comment");
                                                        String commentMemberIDType = jC.optString("memberidtype");
                                                        String commentMemberID = jC.optString("memberid");
                                                        String commentMemberHeadshotURL = jC.optString("headshoturl");
                                                        String commentTimestamp = jC.optString("timestamp");
                                                        aComment newComment = new aComment(commentID, commentMemberName, commentTxt, commentMemberIDType, commentMemberID, commentMemberHeadshotURL, commentTimestamp);
                                                        targetImageComments.add(newComment);
                                                    }
                                                }
                                        } catch (Exception e) {
                                            // unreadable comments: keep the item without any
                                            targetImageComments = new ArrayList<aComment>();
                                        }

                                        aTargetImageInfo ti = new aTargetImageInfo(targetImageID, targetImageTitle, targetImageArtistName, targetImageSquareURL, targetImageSmallURL, targetImageMediumURL, targetImageLargeURL, targetImageLargeWidth, targetImageLargeHeight, timestamp, targetImageNumComments, targetImageNumLikes, targetImageNumViews, targetImageNumFavorites, targetImageComments);
                                        anActivityItem activity = new anActivityItem(true, actionDescription, sourceMemberIDType, sourceMemberID, sourceMemberName, sourceMemberHeadshotURL, ti);
                                        localParsedContent.add(activity);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Items parsed before the failure stay in the lists, and onPostExecute
                            // still publishes them if the tag validates.
                            return "" + false;
                        }
                    }
                    result = true;
                } else {
                    result = false;
                    if (Tobj.has("errormessage"))
                        error = Tobj.optString("errormessage");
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
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            httpclient.getConnectionManager().shutdown();
        }
        return "" + result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // When the tag fails validation, nothing is published or persisted and the latch is not
        // counted down.
        if (ViewProfileActivity.TagValidator(currentTag)) {
            ActivityFragment.resetData();
            ActivityFragment.setParsedContentData(localParsedContent);
            ActivityFragment.setSingleID(localsingleID);

            // Unlike the parsed content and the id set, which are set, these lists and
            // currentActivityList are appended to.
            ActivityFragment.getBooleanList(1).addAll(localfavList);
            ActivityFragment.getBooleanList(2).addAll(locallikeList);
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

            LocalPersistence.writeObjectToFileActivity(mContext, finalList, "outgoing");
            localfavList = new ArrayList<>();
            locallikeList = new ArrayList<>();
            if (CNTlatch != null)
                CNTlatch.countDown();
        }

        // An error box appears only when the server sent a non-empty errormessage. Network and
        // parse failures fail silently. This check runs whether or not the tag validated.
        if (s == null || !s.equals("true")) {
            if (error != null && !error.isEmpty())
                BaseActivity.showErrorBox(mContext, error);
        }
    }
}
