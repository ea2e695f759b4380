/*
 * Asks the Pixels server to follow a friend's member account on a background thread while a
 * loading dialog is shown, then hands the outcome back together with the list position it was
 * created for. doInBackground posts the member ID and ID type as a form, sets the errorMsg and
 * newStatus fields from the JSON reply, and returns "true" or "false" as a string. onPostExecute
 * hides the dialog and passes that string, both fields and the position to onFollowFriendResult.
 */
package com.ObreVex.Pixels.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;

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

public class FollowFriendMemberAsyncTask extends AsyncTask<Void, Void, String>{
	
	//CALLBACK INTERFACE
	public interface CallbackInterface{
		void onPreExecute();
		/**
		 * success arrives as "true" or "false"; POStoUpdate is the value given to the constructor,
		 * returned unchanged.
		 */
		void onFollowFriendResult(String success, String newStatus,String errorMsg, int POStoUpdate);

	}

	//ELEMENTS
	private int POStoUpdate = 0;
	private String friendMemID = "";
	private String friendMemType = "";
	
	//Results 
	String errorMsg = "";
	/**
	 * Remains "false" when the server reports success without a newstatus field, and whenever the
	 * call fails.
	 */
	String newStatus = "false";
	
	//CALL BACK
	private CallbackInterface _callback;
	
	private Activity mContext;

	
	//CONSTRUCTOR
	public FollowFriendMemberAsyncTask(int POStoUpdate_,String friendMemID_, String friendMemType_,CallbackInterface ci,Activity mContext_){
		this.POStoUpdate = POStoUpdate_;
		this.friendMemID = friendMemID_;
		this.friendMemType = friendMemType_;
		this._callback = ci;
		this.mContext = mContext_;
	}
	
	
	
	@Override
	protected void onPreExecute() {
		// The dialog is shown before the request starts and hidden in onPostExecute whatever the
		// outcome.
		BaseActivity.ShowLoadingDialog(mContext);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		String b_response = "";
		Boolean success = false;
		
		// Without a stored token no request is made, and the result is "false" with errorMsg still
		// empty.
		if(!DataStore.getUserToken().equals("")){
					
			HttpClient httpclient = new DefaultHttpClient();

			// Prepare a request object
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
    		HttpPost httppost = new HttpPost(URLHelper.getPixelsFollowFriendURL());
    		httppost.setHeader("Authorization", "Bearer " + DataStore.getUserToken());
    		
    		// Sent as URL-encoded form fields rather than a JSON body.
    		nameValuePairs.add(new BasicNameValuePair("memberidtype", this.friendMemType));
    		nameValuePairs.add(new BasicNameValuePair("memberid", this.friendMemID)); 
    		
    		
    		
    		try {
    			
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						HttpResponse	response = httpclient.execute(httppost);
					
						
			        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			        String currentLine;
			        StringBuilder content = new StringBuilder();

			        // readLine drops line breaks, so the lines are joined with no separator before
			        // parsing.
			        while ((currentLine = rd.readLine()) != null) {
			            content.append(currentLine);
			        }

			        rd.close();
			        b_response = content.toString();
			        
			         							
					
			        JSONObject jObj = new JSONObject(b_response);
			        
			        // A reply without a result key leaves success false and both reply fields at
			        // their defaults.
			        if(jObj.has("result")){
			        	// Any letter case of "success" is accepted here.
			        	if(jObj.getString("result").equalsIgnoreCase("success")){
			        		success=true;
			        		if(jObj.has("newstatus")){
			        			newStatus = jObj.getString("newstatus");
			        		}
			        		
			        	}else{
			        		success=false;
			        		if(jObj.has("errormessage")){
			        			errorMsg = jObj.getString("errormessage");
			        		}
			        	}
			        }
				        
					}catch (UnsupportedEncodingException e) {
            			success=false;
						e.printStackTrace();
					}catch (ClientProtocolException e) {
						success=false;
            			 
						e.printStackTrace();
					}catch (IOException e) {
						success=false;
            			 
						e.printStackTrace();
					}catch(JSONException e){
						 success=false;
            			
						e.printStackTrace();
					}catch(Exception e){
						// Any other exception also produces "false".
						success= false;
						
						
					}finally{
						// Runs after every attempt, including failed ones, to release the client's
						// connections.
						httpclient.getConnectionManager().shutdown();
					}
    	
			
					
		
		}//End of if i am logged in and token
		else{
			return "false";
		}

		
		// String concatenation turns the Boolean into "true" or "false".
		return success + "";
	}

	@Override
	protected void onPostExecute(final String success) {
		super.onPostExecute(success);
		
		BaseActivity.HideLoadingDialog();
		
		this._callback.onFollowFriendResult(success,newStatus , errorMsg,this.POStoUpdate);
	}
	


}
