/*
 * Fetches the images of one gallery over HTTPS, sending the client bearer token, and reads the
 * whole response body on a worker thread in doInBackground. onPostExecute then runs on the main
 * thread and parses the JSON. It appends one aGridImage per array entry both to the list the
 * caller passed in and to the static BaseActivity.profileImgALL. The constructor replaces that
 * static list, so creating another task starts a fresh shared list, and tasks still running then
 * add into the new one.
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aGridImage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the images of one gallery, adds them to the caller's list and to
 * BaseActivity.profileImgALL, and counts the latch down once the response has been handled, whatever the outcome.
 */
public class GetMemberGalleryImages extends AsyncTask<Void, Void, String> {

    /**
     * The caller owns the list, activity and latch; they are changed or signalled only from
     * onPostExecute on the main thread.
     */
    String GalleryId;
    ArrayList<aGridImage> MemberGalleryImagesArrayList;
    ViewProfileActivity mContext;
    CountDownLatch Latch;

    /**
     * The context must be a ViewProfileActivity, or the cast throws ClassCastException while the
     * task is being built.
     */
    public GetMemberGalleryImages(String GalleryId, ArrayList<aGridImage> galleryImages, Context context, CountDownLatch latch){
        this.GalleryId = GalleryId;
        this.MemberGalleryImagesArrayList = galleryImages;
        this.mContext = (ViewProfileActivity) context;
        this.Latch = latch;
        // Any earlier contents of the shared list are dropped here, before the request is even
        // started.
        BaseActivity.profileImgALL = new ArrayList<>();

    }

    @Override
    protected void onPreExecute(){ }

    @Override
    protected String doInBackground(Void... arg0){
        URL url;
        HttpsURLConnection urlConnection = null;
        BufferedReader reader = null;
        String GalleryImageURL = URLHelper.getPixelsGalleryImagesUrl();
        try{
            // Example: a GalleryId of 42 appends "?&galleryid=42" to the base URL.
            GalleryImageURL += "?&galleryid=" + GalleryId;
            url = new URL(GalleryImageURL);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Authorization", "Bearer "+ DataStore.getClientToken());
            // An error HTTP status makes getInputStream throw, so a failed request ends in the
            // catch blocks rather than returning an error body.
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine strips line breaks, so the lines are joined directly; the JSON parser does
            // not need them.
            while((line = reader.readLine()) != null){
                sb.append(line);
            }
            reader.close();
            return sb.toString();

        }catch(MalformedURLException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }finally {
            // Runs on every path, including after the return inside try, so the reader and
            // connection are always handed to closeQuietly.
            HelperFunctions.closeQuietly(reader, urlConnection);
        }
        // Any failure ends here with null, and parsing null below throws an exception that is
        // caught there. The latch is still counted down.
        return null;
    }

    @Override
    protected void onPostExecute(String result){
        try{

            JSONObject jobj = new JSONObject(result);
            // A missing "result" key throws; the latch is still counted down in finally.
            if(jobj.getString("result").equalsIgnoreCase("success")){

                // A missing or non-array "image" value throws JSONException here, so nothing is
                // added to either list.
                JSONArray jsonarray = jobj.getJSONArray("image");
                for(int i=0; i<jsonarray.length(); i++){
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    String MemberImageId =  jsonobject.getString("id");
                    String MemberId = jsonobject.getString("memberid");
                    String SquareUrl = jsonobject.getString("imagesquareurl");
                    // optString yields an empty string for an absent field, while the getString
                    // calls above make id, memberid and imagesquareurl mandatory. A missing one
                    // ends the loop, but the items already added stay in both lists.
                    String SmallUrl = jsonobject.optString("imagesmallurl");
                    String LargeUrl = jsonobject.optString("imagelargeurl");
                    String ImageTitle = jsonobject.optString("title");
                    String ArtistName = jsonobject.optString("artistname");
                    // Every image is built with false, 0 and an empty last argument; the three
                    // counts below are kept as strings and are empty when absent.
                    aGridImage gridImagesParsed = new aGridImage(false,MemberImageId,SquareUrl ,0,SmallUrl,LargeUrl,ImageTitle,ArtistName,"");
                    gridImagesParsed.numComments = jsonobject.optString("numcomments");
                    gridImagesParsed.numLikes = jsonobject.optString("numlikes");
                    gridImagesParsed.numFavorites = jsonobject.optString("numfavorites");
                    MemberGalleryImagesArrayList.add(gridImagesParsed);
                    // The same object goes into both lists, so any later change to it shows in
                    // each.
                    BaseActivity.profileImgALL.add(gridImagesParsed);
                }
            }
            else{
                // If errormessage is absent, getString throws, no toast is shown, and the latch is
                // still released in finally.
                String errormsg = jobj.getString("errormessage");
                Toast.makeText(mContext, (errormsg), Toast.LENGTH_SHORT).show();
            }
        }
        catch(JSONException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Counted down on every path, so a thread waiting on it is always released.
            Latch.countDown();
        }
    }

}
