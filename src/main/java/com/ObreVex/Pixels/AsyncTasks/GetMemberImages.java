/*
 * Fetches all images of one member over HTTPS, chosen by member id and id type, and parses the
 * reply on the main thread into aGridImage objects. Each parsed image is appended to the caller's
 * list and to the static BaseActivity.profileImgALL, which the constructor replaces with a new
 * empty list. A thread waiting on the latch is released after success, after a server error
 * message, or after any exception in parsing. Each of these paths counts the latch down exactly
 * once.
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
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
 * Counts the latch down separately in each branch and catch rather than in finally. An image value
 * of JSON null or an empty string is treated as an empty result.
 */
public class GetMemberImages extends AsyncTask<Void, Void, String> {

    String memberId;
    String memberType;
    ArrayList<aGridImage> MemberImagesArrayList;
    Context mContext;
    CountDownLatch Latch;

    /**
     * Any Context is accepted; it is used only to show the error toast.
     */
    public GetMemberImages(String memberId, String memberType, ArrayList<aGridImage> GridImagesArrayList, Context mContext, CountDownLatch latch){
        this.memberId = memberId;
        this.memberType = memberType;
        this.MemberImagesArrayList = GridImagesArrayList;
        this.mContext = mContext;
        this.Latch = latch;
        BaseActivity.profileImgALL = new ArrayList<>();
    }

    @Override
    protected String doInBackground(Void... arg0){
        URL url;
        HttpsURLConnection urlConnection = null;
        String MemberImageURL = URLHelper.getPixelsMemberImagesUrl();
        try{
            // Example: memberType "X" and memberId 7 append "?&memberidtype=X&memberid=7" to the
            // base URL.
            MemberImageURL += "?&memberidtype=" + memberType + "&memberid=" + memberId;
            url = new URL(MemberImageURL);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Authorization", "Bearer "+ DataStore.getClientToken());
            // An error HTTP status makes getInputStream throw, which leads to the null return
            // below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line = null;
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
            HelperFunctions.closeQuietly(null, urlConnection);
        }
        // Null is returned on any failure. Parsing it below throws an exception that is caught, and
        // the latch is then counted down.
        return null;
    }

    @Override
    protected void onPostExecute(String result){
        try{

            // Logs the raw body before parsing; when the request failed, the concatenation logs
            // the text "null".
            Log.d("TESTIGN", "JSONDATA IS: " + result);
            JSONObject jobj = new JSONObject(result);

            if(jobj.getString("result").equalsIgnoreCase("success")){
                // getString turns whatever the image value is into text: JSON null becomes "null",
                // an array becomes its JSON text, and a missing key throws.
                String imageString = jobj.getString("image");

                // Example: "image": null or "image": "" skips parsing and leaves both lists
                // unchanged, while "image": [] passes this check and loops zero times.
                if(!imageString.equals("null") && (imageString.length()>0)){
                    JSONArray jsonarray = jobj.getJSONArray("image");
                    for(int i=0; i<jsonarray.length(); i++){
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        // A missing id, memberid or imagesquareurl stops the loop and the latch is
                        // counted down in the catch, but the items already added stay in both lists.
                        String MemberImageId =  jsonobject.getString("id");
                        String MemberId = jsonobject.getString("memberid");
                        String SquareUrl = jsonobject.getString("imagesquareurl");
                        String SmallUrl = jsonobject.optString("imagesmallurl");
                        String LargeUrl = jsonobject.optString("imagelargeurl");
                        String ImageTitle = jsonobject.optString("title");
                        String ArtistName = jsonobject.optString("artistname");
                        aGridImage gridImagesParsed = new aGridImage(false,MemberImageId,SquareUrl ,0,SmallUrl,LargeUrl,ImageTitle,ArtistName,"");
                        gridImagesParsed.numComments = jsonobject.optString("numcomments");
                        gridImagesParsed.numLikes = jsonobject.optString("numlikes");
                        gridImagesParsed.numFavorites = jsonobject.optString("numfavorites");
                        MemberImagesArrayList.add(gridImagesParsed);
                        BaseActivity.profileImgALL.add(gridImagesParsed);
                    }
                }

                // Reached after the loop completes, or when the check above skipped it.
                Latch.countDown();
            }
            else{
                // If errormessage is absent, getString throws before the countDown below, so only
                // the catch counts the latch down and it is never counted twice.
                String errormsg = jobj.getString("errormessage");
                Toast.makeText(mContext, (errormsg), Toast.LENGTH_SHORT).show();
                Latch.countDown();
            }
        }
        catch(JSONException e){
            e.printStackTrace();
            Latch.countDown();
        }catch(Exception e){
            e.printStackTrace();
            Latch.countDown();
        }
    }

}
