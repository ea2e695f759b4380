/*
 * Registers a new member from name, location, email and password, and passes the outcome to the
 * login screen in the same way as sign-in. doInBackground posts the seven fields as a form
 * authorised with the client token. It copies the token and member details from a successful JSON
 * reply into an aMemberData and returns "true" or "false". onPostExecute switches five DataStore
 * toggles on, then calls PixelsLoginActivity.processSignInUpResult with the data and the result.
 * No loading dialog is shown in onPreExecute.
 */
package com.ObreVex.Pixels.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.PixelsLoginActivity;
import com.ObreVex.Pixels.model.aMemberData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpTask extends AsyncTask<Void, Void, String> {
	private Activity mContext;
	private String firstname_="";
	private String lastname_="";
	private String city_="";
	private String state_="";
	private String country_="";
	private String email_="";
	private String password_="";
	/**
	 * Filled only by doInBackground and read in onPostExecute after it; isForUser is set as soon
	 * as a request is attempted.
	 */
	private aMemberData data=new aMemberData();

	public SignUpTask(Activity context,String firstname,String lastname,String city,String state, String country,String email,String password)
	{
		mContext=context;
		firstname_=firstname;
		lastname_=lastname;
		city_=city;
		state_=state;
		country_=country;
		email_=email;
		password_=password;
	}
	@Override
	protected void onPreExecute()
	{
        super.onPreExecute();
	}
   @Override
   protected String doInBackground(Void... params)
   {
	   
	   // The request is skipped entirely when no client token is stored, and the task returns
	   // "false" with data untouched.
	   if(!DataStore.getClientToken().equals(""))//check
	   {
		   HttpClient httpclient=new DefaultHttpClient();
		   List <NameValuePair> nvps=new ArrayList<NameValuePair>(2);
		   data.isForUser=true;
		   HttpPost httppost=new HttpPost(URLHelper.getPixelsCreateNewMemberURL());
		   httppost.setHeader("Authorization", "Bearer "+DataStore.getClientToken());
		   // Each value is sent under the form key the create-member endpoint reads, exactly as it
		   // was passed to the constructor.
		   nvps.add(new BasicNameValuePair("firstname", firstname_));
	       nvps.add(new BasicNameValuePair("lastname", lastname_));
	       nvps.add(new BasicNameValuePair("city", city_));
	       nvps.add(new BasicNameValuePair("state", state_));
	       nvps.add(new BasicNameValuePair("country", country_));
	       nvps.add(new BasicNameValuePair("email", email_));
	       nvps.add(new BasicNameValuePair("password", password_));
	       Boolean result=true;
		   try{
	        	httppost.setEntity(new UrlEncodedFormEntity(nvps));
		        HttpResponse response=httpclient.execute(httppost);
		        String responseString="";
		        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		        StringBuilder builder = new StringBuilder();
		        String line;
		        // The inner finally closes the reader even if reading fails, and the IOException
		        // then falls to the outer catch.
		        try {
		            while ((line = reader.readLine()) != null) {
		                builder.append(line);
		            }
		        } finally {
		            reader.close();
		        }
		        responseString = builder.toString();
		        Log.d("SIGN UP TASK","TOKEN RESPONSE RECEIVED");
		        JSONObject json_response=new JSONObject(responseString);
		        //CHECK IF RESPONSE WORKED
		        if(json_response.has("result"))
		        {
			        if(json_response.getString("result").equalsIgnoreCase("success")){
			        	//if all went ok then get client details
			        	
			        		if(json_response.has("oauthaccesstoken"))
			        			data.ClientAccessToken=json_response.optString("oauthaccesstoken");
			        		if(json_response.has("memberidtype"))
			        			data.memberType=json_response.getString("memberidtype");
			        		if(json_response.has("memberid"))
			        			data.memberId=json_response.getString("memberid");
			        		if(json_response.has("membername"))
			        			data.memberName=json_response.getString("membername");
			        		// The email and password are saved only after every member field has
			        		// been copied, so a JSONException while copying leaves them unsaved
			        		// and result false.
			        		DataStore.setUserEmail(email_);
                            DataStore.setUserPsw(password_);
			        }
			        else
			        {
			        	// A non-success reply keeps the server's errormessage, if present, in
			        	// data.errorMsg for the login screen.
			        	result=false;
			        	if(json_response.has("errormessage"))
			        		data.errorMsg=json_response.getString("errormessage");
			        	//else do nothing
			        }
		        }
		        else
		        	result=false;
	        }
		    catch(UnsupportedEncodingException e){
		    	result=false;
	        	e.printStackTrace();}
	        catch(ClientProtocolException e){
	        	result=false;
	        	e.printStackTrace();}
	        catch(IOException e){
	        	result=false;
	        	e.printStackTrace();}
	        catch(JSONException e){
	        	result=false;
	        	e.printStackTrace();}
                catch (Exception e)
                {result=false;}
                finally {
                	httpclient.getConnectionManager().shutdown();
                }
		  return ""+result;
	   }
	    return "" + false;
	   
  }

   @Override
   protected void onPostExecute(String result)
   {
	   super.onPostExecute(result);
       // The five toggles are switched on whatever the result, before the login screen processes
       // it.
       DataStore.setLikeToggle(true);
       DataStore.setFavoriteToggle(true);
       DataStore.setCommentToggle(true);
       DataStore.setFollowToggle(true);
       DataStore.setUploadToggle(true);
       // Sign-up shares its result handler with SignInTask, so both must fill aMemberData and the
       // result string the same way.
       PixelsLoginActivity.processSignInUpResult(data, result);//process the result
   }
}
