/*
 * Asks the server for the wall target URL, authorised with the client token rather than a user
 * token, and stores it in DataStore. doInBackground performs the GET and parses the reply into the
 * walltargeturl field; onPostExecute copies that field to DataStore only when the result was
 * "true".
 */
package com.ObreVex.Pixels.AsyncTasks;

import android.os.AsyncTask;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWallTargetUrlTask extends AsyncTask<Void, Void, String>
{
    String error;
    /**
     * Set on the background thread and read on the UI thread in onPostExecute; it stays null
     * unless the reply reports success and contains the walltargeturl key.
     */
    String walltargeturl;

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids)
    {
        // Without a client token no request is made and the task reports "false".
        if (!DataStore.getClientToken().equals(""))
        {
            boolean success = true;

            HttpClient client = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(URLHelper.getWallTargetURL());
            httpget.setHeader("Authorization", "Bearer " + DataStore.getClientToken());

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
                    // Case-insensitive, so "Success" also counts as success.
                    if (reply.getString("result").equalsIgnoreCase("success") == true)
                    {

                        // walltargeturl
                        if (reply.has("walltargeturl"))
                        {
                            walltargeturl = reply.optString("walltargeturl");
                        }
                        else
                        {
                            // A success reply without the URL key counts as failure; the finally
                            // block still shuts the client down before "false" is returned.
                            return "false";
                        }
                    }
                    else
                    {
                        success = false;

                        reply.has("errormessage");
                    }
                }
                else
                {
                    // A reply without a result key is also a failure.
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
                success = false;
            }
            finally
            {
                // Each run creates its own client, so its connection manager is shut down here on
                // every path.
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

        if (result != null && result.equals("true"))
        {
            // Even with "true", the URL is stored only when it was actually parsed.
            if (walltargeturl != null)
            {
                DataStore.setWallTargetURL(walltargeturl);
            }
        }
        else if (error != null && !error.isEmpty())
        {
        }

    }

}
