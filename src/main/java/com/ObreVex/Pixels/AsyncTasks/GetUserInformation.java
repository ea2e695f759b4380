/*
 * Loads the signed-in user's profile with a GET request carrying the user's bearer token, copies
 * each returned field into DataStore and this task, and records whether the server allows editing
 * each one. doInBackground does the network and parsing work and reports "true" or "false".
 * onPostExecute then opens EditProfileActivity with the edit flags as extras, but only when the
 * run came from a click and its activity is still BaseActivity's current one. The intent carries
 * only the edit flags; the values themselves are written to DataStore.
 */
package com.ObreVex.Pixels.AsyncTasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.EditProfileActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInformation extends AsyncTask<Void, Void, String>
{
    private Activity aContext;
    /**
     * When false, the task only refreshes DataStore and nothing is shown afterwards.
     */
    private boolean isClickedUserContent = false;

    /**
     * Holds the server's errormessage from a non-success reply; it is read only inside the click
     * branch of onPostExecute.
     */
    String error;

    //Users Information
    String Fname = "";
    /**
     * Each WE flag says whether the matching field may be edited. It starts true and stays true if
     * the reply lacks that field, but becomes false if the field's object has no writeenabled key,
     * since optBoolean defaults to false.
     */
    Boolean FnameWE = true;

    String Lname = "";
    Boolean LnameWE = true;

    String A1 = "";
    Boolean A1WE = true;

    String A2 = "";
    Boolean A2WE = true;

    String City = "";
    Boolean CityWE = true;

    String State = "";
    Boolean StateWE = true;

    String Postalcode = "";
    Boolean PostalcodeWE = true;

    String Country = "";
    Boolean CountryWE = true;

    String Email = "";
    Boolean EmailWE = true;

    String Bio = "";
    Boolean BioWE = true;

    /**
     * The profile page value and flag are kept only on this task; neither is written to DataStore
     * nor put in the intent.
     */
    String ProPage = "";
    Boolean ProPageWE = true;

    /**
     * c is the activity that starts the task and later launches the editor; clickedUserContent
     * decides whether the editor opens at all.
     */
    public GetUserInformation(Activity c, boolean clickedUserContent)
    {
        aContext = c;
        isClickedUserContent = clickedUserContent;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids)
    {
        // Without a user token no request is made and the task reports "false", with error left
        // unset.
        if (!DataStore.getUserToken().equals(""))
        {
            boolean success = true;

            BasicHttpParams tHttpparams = new BasicHttpParams();
            // Timeouts are in milliseconds: 3 seconds to connect and 5 seconds of waiting for
            // data; exceeding either throws an IOException that is caught below.
            HttpConnectionParams.setConnectionTimeout(tHttpparams, 3000);
            HttpConnectionParams.setSoTimeout(tHttpparams, 5000);

            HttpClient client = new DefaultHttpClient(tHttpparams);
            HttpGet httpget = new HttpGet(URLHelper.getPixelsGetUserInfoURL());
            httpget.setHeader("Authorization", "Bearer " + DataStore.getUserToken());

            try
            {
                HttpResponse httpresponse = client.execute(httpget);

                // The response body is joined into one string without line breaks before parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent()));
                StringBuilder builder = new StringBuilder();
                for (String line = null; (line = reader.readLine()) != null;)
                {
                    builder.append(line);
                }
                reader.close();

                // JSON Response Read
                String replyText = builder.toString();
                JSONObject reply = new JSONObject(replyText);

                // result
                if (reply.has("result"))
                {
                    // The comparison ignores case; any other value, or a missing result key, is a
                    // failure.
                    if (reply.getString("result").equalsIgnoreCase("success") == true)
                    {


                        // firstname
                        if (reply.has("firstname"))
                        {
                            // A field that is absent or not a JSON object is skipped, leaving both
                            // its DataStore value and its edit flag untouched.
                            JSONObject firstnamejson = reply.optJSONObject("firstname");

                            if (firstnamejson != null)
                            {
                                //Users first name
                                Fname = firstnamejson.optString("value", DataStore.getUserFirstName());
                                FnameWE = firstnamejson.optBoolean("writeenabled");
                                DataStore.setUserFirstName(Fname);
                            }
                        }

                        // lastname
                        if (reply.has("lastname"))
                        {
                            JSONObject lastnameJSON = reply.optJSONObject("lastname");
                            if (lastnameJSON != null)
                            {
                                //Users last name
                                Lname = lastnameJSON.optString("value", DataStore.getUserLastName());
                                LnameWE = lastnameJSON.optBoolean("writeenabled");
                                DataStore.setUserLastName(Lname);
                            }
                        }

                        // address1
                        if (reply.has("address1"))
                        {
                            JSONObject address1JSON = reply.optJSONObject("address1");
                            if (address1JSON != null)
                            {
                                //Users address line 1
                                A1 = address1JSON.optString("value", DataStore.getUserAddress1());
                                A1WE = address1JSON.optBoolean("writeenabled");
                                DataStore.setUserAddress1(A1);
                            }
                        }

                        // address2
                        if (reply.has("address2"))
                        {
                            JSONObject address2JSON = reply.optJSONObject("address2");
                            if (address2JSON != null)
                            {
                                //Users address line 2
                                A2 = address2JSON.optString("value", DataStore.getUserAddress2());
                                A2WE = address2JSON.optBoolean("writeenabled");
                                DataStore.setUserAddress2(A2);
                            }
                        }

                        // city
                        if (reply.has("city"))
                        {
                            JSONObject cityJSON = reply.optJSONObject("city");
                            if (cityJSON != null)
                            {
                                //Users registered City
                                City = cityJSON.optString("value", DataStore.getUserCity());
                                CityWE = cityJSON.optBoolean("writeenabled");
                                DataStore.setUserCity(City);
                            }
                        }

                        // state
                        if (reply.has("state"))
                        {
                            JSONObject stateJSON = reply.optJSONObject("state");
                            if (stateJSON != null)
                            {
                                //Users registered State
                                State = stateJSON.optString("value", DataStore.getUserState());
                                StateWE = stateJSON.optBoolean("writeenabled");
                                DataStore.setUserState(State);
                            }
                        }

                        // postalcode
                        if (reply.has("postalcode"))
                        {
                            JSONObject postalcodeJSON = reply.optJSONObject("postalcode");
                            if (postalcodeJSON != null)
                            {
                                //Users registered Postalcode
                                Postalcode = postalcodeJSON.optString("value", DataStore.getUserPostal());
                                PostalcodeWE = postalcodeJSON.optBoolean("writeenabled");
                                DataStore.setUserPostal(Postalcode);
                            }
                        }

                        // country
                        if (reply.has("country"))
                        {
                            JSONObject countryJSON = reply.optJSONObject("country");
                            if (countryJSON != null)
                            {
                                //Users registered Country of residence
                                Country = countryJSON.optString("value", DataStore.getUserCountry());
                                CountryWE = countryJSON.optBoolean("writeenabled");
                                DataStore.setUserCountry(Country);
                            }
                        }

                        // email
                        if (reply.has("email"))
                        {
                            JSONObject emailJSON = reply.optJSONObject("email");
                            if (emailJSON != null)
                            {
                                //Users registered Email
                                Email = emailJSON.optString("value", DataStore.getUserEmail());
                                EmailWE = emailJSON.optBoolean("writeenabled");
                                DataStore.setUserEmail(Email);
                            }
                        }

                        // biography
                        if (reply.has("biography"))
                        {
                            JSONObject biographyJSON = reply.optJSONObject("biography");
                            if (biographyJSON != null)
                            {
                                //Users registered Bio
                                Bio = biographyJSON.optString("value", DataStore.getUserBIO());
                                BioWE = biographyJSON.optBoolean("writeenabled");
                                DataStore.setUserBIO(Bio);
                            }
                        }

                        // urlprofilepage
                        if (reply.has("urlprofilepage"))
                        {
                            JSONObject urlprofilepageJSON = reply.optJSONObject("urlprofilepage");
                            if (urlprofilepageJSON != null)
                            {
                                // No fallback here: a missing value gives an empty string.
                                ProPage = urlprofilepageJSON.optString("value");
                                ProPageWE = urlprofilepageJSON.optBoolean("writeenabled");
                            }
                        }

                        // timestampcreated
                        if (reply.has("timestampcreated"))
                        {
                            JSONObject timestampcreatedJSON = reply.optJSONObject("timestampcreated");
                            if (timestampcreatedJSON != null)
                            {
                                String createdValue = timestampcreatedJSON.optString("value");
                                Boolean createdWriteEnabled = timestampcreatedJSON.optBoolean("writeenabled");
                            }
                        }

                        // Success returns straight from the try block; the finally block still
                        // shuts the client down before the value is returned.
                        return "true";
                    }
                    else
                    {
                        // The message recorded here is shown only when the task came from a click.
                        success = false;

                        // Error message
                        if (reply.has("errormessage"))
                        {
                            error = reply.optString("errormessage", null);
                        }
                    }
                }
                else
                {
                    // A reply without a result key is a failure with no message.
                    success = false;
                }
            }
            catch (UnsupportedEncodingException e)
            {
                success = false;
                e.printStackTrace();
            }
            catch (ClientProtocolException e)
            {
                success = false;
                e.printStackTrace();
            }
            catch (IOException e)
            {
                success = false;
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                success = false;
                e.printStackTrace();
            }
            catch (Exception e)
            {
                // Any other exception is also reported as failure, without a stack trace.
                success = false;
            }
            finally
            {
                // Runs on every path, including the early return of "true", so the per-run
                // client's connections are always released.
                client.getConnectionManager().shutdown();
            }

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

        // The editor opens only for a click-triggered run whose activity is still the one
        // BaseActivity.mContext points to, so a result that arrives after the user has moved on
        // starts nothing. The result string is not checked, so after a failed request the editor
        // opens with the flags at their defaults or at whatever was parsed.
        if (isClickedUserContent &&( aContext != null && BaseActivity.mContext != null && aContext.equals(BaseActivity.mContext)))
        {
            Intent userinfo = new Intent(aContext, EditProfileActivity.class);
            // Each extra is a Boolean edit flag keyed by field name; changing a key here needs the
            // same change wherever these extras are read.
            userinfo.putExtra("Firstname", FnameWE);
            userinfo.putExtra("Lastname", LnameWE);
            userinfo.putExtra("AddressOne", A1WE);
            userinfo.putExtra("AddressTwo", A2WE);
            userinfo.putExtra("City", CityWE);
            userinfo.putExtra("State", StateWE);
            userinfo.putExtra("PostalCode", PostalcodeWE);
            userinfo.putExtra("Country", CountryWE);
            userinfo.putExtra("Email", EmailWE);
            userinfo.putExtra("Bio", BioWE);

            aContext.startActivity(userinfo);

            // The error box appears over the just-started editor only when the server sent a
            // message.
            if (error != null && !error.isEmpty())
            {
                BaseActivity.showErrorBox(aContext, error);
                Log.d("GUI-TASK", "!valid");
            }
        }
    }

}
