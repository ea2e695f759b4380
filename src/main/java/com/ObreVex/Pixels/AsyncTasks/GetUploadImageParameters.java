/*
 * Fetches, for one image, the metadata fields and price options the upload screen needs. It posts
 * the image id, plus width and height for a new upload, to the server with the user's bearer
 * token. Results go into static fields of UploadImageActivity: the constructor points them at the
 * caller's objects, onPreExecute swaps the four lists for fresh empty ones, doInBackground fills
 * those lists and the three info objects from the JSON reply, and onPostExecute bundles them into
 * a new aUploadParams. The caller learns of success through a CountDownLatch, and server errors
 * surface as a dialog.
 */
package com.ObreVex.Pixels.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.model.aGreetPrice;
import com.ObreVex.Pixels.model.aGreetPriceInfo;
import com.ObreVex.Pixels.model.aPhonePrice;
import com.ObreVex.Pixels.model.aPhonePriceInfo;
import com.ObreVex.Pixels.model.aPrintPrice;
import com.ObreVex.Pixels.model.aPrintPriceInfo;
import com.ObreVex.Pixels.model.aUploadImageData;
import com.ObreVex.Pixels.model.aUploadParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.ObreVex.Pixels.UploadImageActivity.UploadParams;
import static com.ObreVex.Pixels.UploadImageActivity.auidARR;
import static com.ObreVex.Pixels.UploadImageActivity.greetinfo;
import static com.ObreVex.Pixels.UploadImageActivity.greetpriceARR;
import static com.ObreVex.Pixels.UploadImageActivity.phoneinfo;
import static com.ObreVex.Pixels.UploadImageActivity.phonepriceARR;
import static com.ObreVex.Pixels.UploadImageActivity.printinfo;
import static com.ObreVex.Pixels.UploadImageActivity.printpriceARR;

/**
 * doInBackground reports only "true" or "false" as a string; the parsed data itself travels
 * through the static fields, so two of these tasks running at once write into the same shared
 * lists and info objects.
 */
public class GetUploadImageParameters extends AsyncTask<Void, Void, String>
{
    private Activity aContext;
    /**
     * Selects the request body: true sends id, width and height, false sends only the id.
     */
    private boolean isNewUpload = true;
    private String imageID = "";
    private int imageW = 0;
    private int imageH = 0;

    /**
     * Set only when the server answers with a non-success result that carries an errormessage key;
     * onPostExecute shows it only on that failure path.
     */
    private String errorMSG;

    /**
     * Counted down once, on the UI thread, after a successful load; a thread waiting on it is not
     * released by a failed request or an empty token.
     */
    CountDownLatch cntLatch;

    /**
     * Stores the arguments in this task and in UploadImageActivity's static fields; the four list
     * arguments are replaced in onPreExecute before any parsing, so parsed entries are not added
     * to the lists passed in here.
     */
    public GetUploadImageParameters(CountDownLatch tcntLatch, Activity a_context, boolean isNew, int width, int height, String id,
                                    ArrayList<aUploadImageData> auid, ArrayList<aPrintPrice> printPrices, ArrayList<aGreetPrice> greetPrices, ArrayList<aPhonePrice> phonePrices,
                                    aPrintPriceInfo printInfo, aGreetPriceInfo greetInfo, aPhonePriceInfo phoneInfo, aUploadParams params)
    {
        cntLatch = tcntLatch;
        aContext = a_context;
        isNewUpload = isNew;
        imageID = id;
        imageW = width;
        imageH = height;

        auidARR = auid;
        printpriceARR = printPrices;
        greetpriceARR = greetPrices;
        phonepriceARR = phonePrices;

        printinfo = printInfo;
        greetinfo = greetInfo;
        phoneinfo = phoneInfo;

        UploadParams = params;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // Shown on the UI thread before the request starts; HideLoadingDialog in onPostExecute
        // closes it whatever the outcome.
        BaseActivity.ShowLoadingDialog(aContext);

        // Fresh empty lists keep entries from an earlier run out of this one; the three info
        // objects are not reset here and keep their previous values if the reply omits a grouping.
        auidARR = new ArrayList<aUploadImageData>();
        printpriceARR = new ArrayList<aPrintPrice>();
        greetpriceARR = new ArrayList<aGreetPrice>();
        phonepriceARR = new ArrayList<aPhonePrice>();
    }

    @Override
    protected String doInBackground(Void... voids)
    {
        // Without a user token no request is made and the task reports "false"; errorMSG stays
        // unset, so no error box appears either.
        if (!DataStore.getUserToken().equals(""))
        {
            boolean success = true;

            HttpClient httpclient = new DefaultHttpClient();
            // Capacity 2 is only a starting size; a new upload adds three pairs and the list grows
            // as needed.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

            HttpPost httppost = new HttpPost(URLHelper.getPixelsGetUploadImageParamsURL());
            // The server identifies the user by this bearer token rather than by a form field.
            httppost.setHeader("Authorization", "Bearer " + DataStore.getUserToken());

            if (isNewUpload)
            {
                // Example: a new upload with id "abc", width 800 and height 600 posts
                // imageid=abc&imagewidth=800&imageheight=600 as a URL-encoded form body.
                nameValuePairs.add(new BasicNameValuePair("imageid", "" + imageID));
                nameValuePairs.add(new BasicNameValuePair("imagewidth", "" + imageW));
                nameValuePairs.add(new BasicNameValuePair("imageheight", "" + imageH));
            }
            else
            {
                // An existing image is looked up by its id alone.
                nameValuePairs.add(new BasicNameValuePair("imageid", imageID));
            }

            try
            {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse httpresponse = httpclient.execute(httppost);

                // The whole response body is read line by line into one string; line breaks are
                // dropped, which does not change how the JSON parses.
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent()));
                StringBuilder builder = new StringBuilder();
                try
                {
                    for (String line = null; (line = reader.readLine()) != null;)
                    {
                        builder.append(line);
                    }
                }
                finally
                {
                    // Closing in finally releases the stream even when a read fails; that
                    // exception still reaches the catch blocks below.
                    reader.close();
                }

                // JSON Response Read
                String replyText = builder.toString();
                // A body that is not a JSON object throws JSONException, which is logged and turns
                // the result into false.
                JSONObject reply = new JSONObject(replyText);

                JSONArray jArray = null;

                // result
                if (reply.has("result"))
                {
                    // The comparison ignores case, so "Success" also counts; any other value is a
                    // failure.
                    if (reply.getString("result").equalsIgnoreCase("success") == true)
                    {
                        // imagedata
                        if (reply.has("imagedata"))
                        {
                            // optJSONArray gives null when the value is not an array, and
                            // non-object elements are skipped, so malformed entries are dropped
                            // instead of failing the whole reply. Missing string keys become empty
                            // strings and a missing required flag becomes false.
                            jArray = reply.optJSONArray("imagedata");
                            if (jArray != null)
                            {
                                for (int i = 0; i < jArray.length(); i++)
                                {
                                    JSONObject jsonObject = jArray.optJSONObject(i);
                                    if (jsonObject != null)
                                    {

                                        String fieldname_ = jsonObject.optString("fieldname");
                                        String fielddescription_ = jsonObject.optString("fielddescription");
                                        String inputtype_ = jsonObject.optString("inputtype");
                                        String selectoptions_ = jsonObject.optString("selectoptions");
                                        String defaultvalue_ = jsonObject.optString("defaultvalue");
                                        boolean required_ = jsonObject.optBoolean("required");
                                        String example_ = jsonObject.optString("example");

                                        aUploadImageData auid = new aUploadImageData(fieldname_, fielddescription_, inputtype_, selectoptions_, defaultvalue_, required_, example_);
                                        auidARR.add(auid);
                                    }
                                }
                            }
                        }

                        // pricegroupings
                        if (reply.has("pricegroupings"))
                        {
                            // Each grouping replaces the matching static info object only when it
                            // is present as a JSON object; otherwise the object set in the
                            // constructor stays in place.
                            JSONObject object = reply.optJSONObject("pricegroupings");
                            if (object != null)
                            {
                                // printinfo
                                if (object.has("printprices"))
                                {
                                    JSONObject pObject = object.optJSONObject("printprices");
                                    if (pObject != null)
                                    {
                                        String title_ = pObject.optString("title");
                                        String des_ = pObject.optString("description");
                                        String pop_ = pObject.optString("popupinfo");

                                        printinfo = new aPrintPriceInfo(title_, des_, pop_);
                                    }
                                }

                                // greetinfo
                                if (object.has("greetingcardprices"))
                                {
                                    JSONObject gObject = object.optJSONObject("greetingcardprices");
                                    if (gObject != null)
                                    {
                                        String title_ = gObject.optString("title");
                                        String des_ = gObject.optString("description");
                                        String pop_ = gObject.optString("popupinfo");

                                        greetinfo = new aGreetPriceInfo(title_, des_, pop_);
                                    }
                                }

                                // phoneinfo
                                if (object.has("phonecaseprices"))
                                {
                                    JSONObject pObject = object.optJSONObject("phonecaseprices");
                                    if (pObject != null)
                                    {
                                        String title_ = pObject.optString("title");
                                        String des_ = pObject.optString("description");
                                        String pop_ = pObject.optString("popupinfo");

                                        phoneinfo = new aPhonePriceInfo(title_, des_, pop_);
                                    }
                                }
                            }
                        }

                        // prices
                        if (reply.has("prices"))
                        {
                            // The three price arrays are parsed alike, each entry becoming one
                            // price object appended in server order; unlike imagedata entries they
                            // carry no selectoptions.
                            JSONObject object = reply.optJSONObject("prices");
                            if (object != null)
                            {
                                // print prices
                                if (object.has("printprices"))
                                {
                                    // jArray is reused; each optJSONArray call overwrites it, so
                                    // nothing from the imagedata array carries into this section.
                                    jArray = object.optJSONArray("printprices");
                                    if (jArray != null)
                                    {
                                        for (int i = 0; i < jArray.length(); i++)
                                        {
                                            JSONObject jsonObject = jArray.optJSONObject(i);
                                            if (jsonObject != null)
                                            {
                                                String fieldname_ = jsonObject.optString("fieldname");
                                                String fielddescription_ = jsonObject.optString("fielddescription");
                                                String inputtype_ = jsonObject.optString("inputtype");
                                                String defaultvalue_ = jsonObject.optString("defaultvalue");
                                                boolean required_ = jsonObject.optBoolean("required");
                                                String example_ = jsonObject.optString("example");

                                                aPrintPrice printPrice = new aPrintPrice(fieldname_, fielddescription_, inputtype_, defaultvalue_, required_, example_);
                                                printpriceARR.add(printPrice);
                                            }
                                        }
                                    }
                                }

                                // greet prices
                                if (object.has("greetingcardprices"))
                                {
                                    jArray = object.optJSONArray("greetingcardprices");
                                    if (jArray != null)
                                    {
                                        for (int i = 0; i < jArray.length(); i++)
                                        {
                                            JSONObject jsonObject = jArray.optJSONObject(i);
                                            if (jsonObject != null)
                                            {
                                                String fieldname_ = jsonObject.optString("fieldname");
                                                String fielddescription_ = jsonObject.optString("fielddescription");
                                                String inputtype_ = jsonObject.optString("inputtype");
                                                String defaultvalue_ = jsonObject.optString("defaultvalue");
                                                boolean required_ = jsonObject.optBoolean("required");
                                                String example_ = jsonObject.optString("example");

                                                aGreetPrice greetPrice = new aGreetPrice(fieldname_, fielddescription_, inputtype_, defaultvalue_, required_, example_);
                                                greetpriceARR.add(greetPrice);
                                            }
                                        }
                                    }
                                }

                                // phone prices
                                if (object.has("phonecaseprices"))
                                {
                                    jArray = object.optJSONArray("phonecaseprices");
                                    if (jArray != null)
                                    {
                                        for (int i = 0; i < jArray.length(); i++)
                                        {
                                            JSONObject jsonObject = jArray.optJSONObject(i);
                                            if (jsonObject != null)
                                            {
                                                String fieldname_ = jsonObject.optString("fieldname");
                                                String fielddescription_ = jsonObject.optString("fielddescription");
                                                String inputtype_ = jsonObject.optString("inputtype");
                                                String defaultvalue_ = jsonObject.optString("defaultvalue");
                                                boolean required_ = jsonObject.optBoolean("required");
                                                String example_ = jsonObject.optString("example");

                                                aPhonePrice phonePrice = new aPhonePrice(fieldname_, fielddescription_, inputtype_, defaultvalue_, required_, example_);
                                                phonepriceARR.add(phonePrice);
                                            }
                                        }
                                    }
                                }

                            }
                        }


                    }
                    else
                    {
                        // A non-success result leaves the lists empty from onPreExecute and
                        // records the server's message for onPostExecute.
                        success = false;

                        // Error Message
                        if (reply.has("errormessage"))
                        {
                            errorMSG = reply.optString("errormessage");
                        }
                    }
                }
                else
                {
                    // A reply without a result key is a failure with no message, so nothing is
                    // shown to the user.
                    success = false;
                }
            }
            catch (UnsupportedEncodingException e)
            {
                success = false;
                // Each checked exception is logged under its own tag so the failing stage can be
                // told apart: 1 for encoding the form, 2 for the HTTP protocol, 3 for I/O, 4 for
                // JSON parsing.
                Log.d("Get-PARAMS->1", "" + e);
            }
            catch (ClientProtocolException e)
            {
                success = false;
                Log.d("Get-PARAMS->2", "" + e);
            }
            catch (IOException e)
            {
                success = false;
                Log.d("Get-PARAMS->3", "" + e);
            }
            catch (JSONException e)
            {
                success = false;
                Log.d("Get-PARAMS->4", "" + e);
            }
            catch (Exception e)
            {
                // Any other exception is also reported as failure, without logging.
                success = false;
            }
            finally
            {
                // Each run creates its own client, so shutting down its connection manager here
                // frees its connections on every path, including exceptions.
                httpclient.getConnectionManager().shutdown();
            }

            // Turns the flag into the string "true" or "false" that onPostExecute compares
            // against.
            return "" + success;
        }
        else
        {
            return "false";
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);

        BaseActivity.HideLoadingDialog();

        // Only the exact string "true" counts as success.
        if (result != null && result.equals("true"))
        {
            // Bundles the parsed lists and info objects with a true flag, then reassigns each
            // static field from the bundle's fields so the statics and UploadParams agree.
            UploadParams = new aUploadParams(true, auidARR, printinfo, printpriceARR, greetinfo, greetpriceARR, phoneinfo, phonepriceARR);

            if (UploadParams != null)
            {
                // Upload info
                auidARR = UploadParams.auidARR_;
                printinfo = UploadParams.printinfo_;
                greetinfo = UploadParams.greetinfo_;
                phoneinfo = UploadParams.phoneinfo_;

                // Price arrs
                printpriceARR = UploadParams.printpriceARR_;
                greetpriceARR = UploadParams.greetpriceARR_;
                phonepriceARR = UploadParams.phonepriceARR_;

                // unblock calling levels
                if (cntLatch != null)
                {
                    // Counted down only after the statics are set, so the waiting side can read
                    // them as soon as it resumes.
                    cntLatch.countDown();
                }
            }
        }
        else if (errorMSG != null && !errorMSG.isEmpty())
        {
            // A failure with a server message shows it in an error box; other failures end
            // silently and leave the latch untouched.
            BaseActivity.showErrorBox(aContext, errorMSG);
        }
    }
}
