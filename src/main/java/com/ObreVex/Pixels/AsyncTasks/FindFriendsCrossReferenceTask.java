/*
 * Cross-references a user's Facebook or Twitter friend IDs against the Pixels server on a
 * background thread and reports the matching members through a callback. The constructor copies
 * the network flag and the ID list, onPreExecute turns the flag into a network name,
 * doInBackground posts the IDs and fills friendList while parsing the reply, and onPostExecute
 * picks the callback from the returned string. doInBackground returns only "RESULT_OKAY" or null,
 * and only "RESULT_OKAY" leads to hasFriends. errorMsg_ and friendList are written in the
 * background step and read afterwards in onPostExecute.
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.model.aPersonFriendList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendsCrossReferenceTask extends AsyncTask<Void, Void, String> {
	
	/**
	 * Each completed run calls exactly one of hasFriends or hasNoFriends; hasError, when it is
	 * called, comes just before hasNoFriends.
	 */
	public interface CallbackInterface{
		void hasFriends(ArrayList<HashMap<String,String>> friendList);
		void hasNoFriends();
		void hasError(String errorMsg);
	}
	

	private Context _context;
	/**
	 * Read in onPreExecute: true selects "facebook" and false selects "twitter".
	 */
	private boolean isFB_;
	private  List<Long> listofFriendID_;
	/**
	 * This default is overwritten in onPreExecute before doInBackground reads it, so only isFB_
	 * decides the value that is sent.
	 */
	private String socialnetworkID="facebook";
	
	/**
	 * Filled only in doInBackground after a successful reply and handed as-is to hasFriends; each
	 * entry holds the six keys set in the parsing loop.
	 */
	private ArrayList<HashMap<String,String>> friendList=  new ArrayList<HashMap<String,String>>();
	private  CallbackInterface _callback;
	/**
	 * Stays null unless the server answers with a non-success result and a non-empty errormessage;
	 * onPostExecute uses null to skip hasError.
	 */
	private String errorMsg_ = null;
	
	public FindFriendsCrossReferenceTask(Context context,final aPersonFriendList fFriendList, CallbackInterface ci){
		this._context = context;
		
		
		isFB_ = fFriendList.isFB;
		// Only the list reference is stored, so changes the caller makes to that list before
		// doInBackground runs show up in the request.
		listofFriendID_ = fFriendList.listofFriends;
		_callback = ci;
		
	}
	

	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if(isFB_){
			socialnetworkID ="facebook";
		}else{
			socialnetworkID ="twitter";
		}
		
		
	}

	@Override
	protected String doInBackground(Void... params) {
		
		try {
			
			JSONArray friendIDs = null;	
			
			//Make the friend IDs 
			if(listofFriendID_!=null && listofFriendID_.size()>0){
				  friendIDs = new JSONArray();
				
				
				for(Long fID: listofFriendID_){
					// Each ID is sent as a JSON string rather than a number; for example, IDs 12
					// and 345 become ["12","345"].
					friendIDs.put("" + fID);
				}
			}
			
			
			if(friendIDs!=null ){
				
				//Stays empty if the request fails, so parsing below fails as well
				String result = "";
				
				// Making HTTP request
		        HttpClient httpClient = new DefaultHttpClient();
		        try {
		        	
		        	HttpPost httpPost = new HttpPost(URLHelper.getPixelsFindFriendsURL());
		        
		        	JSONObject obj = new JSONObject();
					 // Each key is added once, so accumulate acts like put, giving a body such as
					 // {"socialnetworkid":"twitter","friendid":["12","345"]}.
					 obj.accumulate("socialnetworkid", socialnetworkID); 
					 obj.accumulate("friendid", friendIDs);
					 
					 String json = obj.toString();
				 	 Log.d("Posted", "" + json);
					 StringEntity se = new StringEntity(  json);					 
					 httpPost.setEntity(se);
					 httpPost.setHeader("Authorization", "Bearer " + DataStore.getUserToken());
					 httpPost.setHeader("Accept", "application/json");
					 httpPost.setHeader("Content-type", "application/json");         

					 
					 // Execute HTTP Post Request
					 HttpResponse response = httpClient.execute(httpPost);

					 InputStream inputStream=null;
					 // receive response as inputStream
					 inputStream = response.getEntity().getContent();
				 
					 
						 if(inputStream!=null){
					       	  result = HelperFunctions.convertInputStreamToString(inputStream);
					      }else{
					    	  // A null stream sets result to null, which skips parsing entirely
					    	  // and falls through to the final return null.
					    	  result = null;
					      }
			        
	        	}
	        catch(Exception e) {
	            Log.d("InputStream",String.valueOf(e.getLocalizedMessage()));
	         }
	        finally {
	            // Runs whether or not the request threw; the response text has already been read
	            // into result, so parsing below does not need the connection.
	            httpClient.getConnectionManager().shutdown();
	        }
			     
			     Log.d("DATA-SENT", "" + result);
	        
			     if(result!=null){
			    	 
			    	 Log.d("DATA-SENT->PROCESS RESULT", "0 RESULT != null" );
			    	 
			    	 try{
				            JSONObject jObj = new JSONObject(result);
				          
				            
				            //IF RESULT OK
				            if(jObj.has("result") && (jObj.getString("result").equals("success")) ){
				            	
				            	//LOGGER
				            	Log.d("DATA-SENT->PROCESS RESULT", "1 SUCCESS " );
				            	
				            	//IF NO FRIEND OBJECT OR NO FRIENDS 
				            	if(!jObj.has("friend")||(jObj.get("friend").toString().equals("null")) || (jObj.getJSONArray("friend")==null) ){
				            		Log.d("DATA-SENT->PROCESS RESULT", "1! SUCCESS - ! HAS FRIENDS" );
				            		return null;
				            	}
				            	
				            	Log.d("DATA-SENT->PROCESS RESULT", "2 HAS FRIENDS" );
				            	
				            	//PARSE DATA
				            	try {
				            		//Parse Friend Array
				            		JSONArray friendArray = null;				            		
				            		friendArray = jObj.optJSONArray("friend");			
				            		
				            		Log.d("DATA-SENT->PROCESS RESULT", "3 SUCCESS - PARSE FRIEND ARRAY" + friendArray );
				            		
				            		
				            		//IF FRIEND IS NULL
				                	if(friendArray == null){ return "RESULT_OKAY";}
				                	
				                
				                	//CREATE LIST OF FRIENDS
				                	
				                	for (int i=0;i< friendArray.length();i++) {

				            			JSONObject friendObject = friendArray.getJSONObject(i);

				            			HashMap<String,String> friend = new HashMap<String,String>();


				            			// adding each child node to HashMap key => value
				            			friend.put("memberidtype", friendObject.optString("memberidtype"));
				            			friend.put("memberid", friendObject.optString("memberid"));
				            			
				            			friend.put("memberFirstname", friendObject.optString("firstname"));
				            			friend.put("memberLastname",friendObject.optString("lastname"));				            			
				            			friend.put("headshoturl",friendObject.optString("urlheadshot"));
				            			friend.put("followstatus",friendObject.optString("followstatus"));
				            			
				            			//Adding friend to list
				            			friendList.add(friend);

				            		}
				         
						                	
						        return "RESULT_OKAY";	                
				            	}catch(Exception e){
				            		
				            		//LOGGER 
				            		Log.d("DATA-SENT->PROCESS RESULT", "2! SUCCESS -  ! PARSE FRIEND ARRAY " + e );
				            		
				            		// A bad element, such as a non-object entry, stops the loop;
				            		// entries already added stay in friendList, but the null
				            		// result means hasFriends is not called with them.
				            		return null;
				            	}

				            }//END OF IF RESULT OK 
				            
				            
				            //RESULT NOT OK
				            else{
				            	
				            	//LOGGER
				            	Log.d("DATA-SENT->PROCESS RESULT", "4 FAILED"  );
				            	
				            	//if any error messages
				            	if(jObj.has("errormessage")){
				            		// An empty errormessage is ignored, so errorMsg_ stays null
				            		// and only hasNoFriends is reported.
				            		if ( (   jObj.getString("errormessage").length()   ) >0){
				            			
				            			Log.d("DATA-SENT->PROCESS RESULT", "5 FAILED - HAS ERROR MSG"  );
				            			// Reported from onPostExecute, before hasNoFriends.
				            			errorMsg_ = jObj.getString("errormessage");
				            			
				            		}
				            	}
				            	
				            	
				            	return null;
				            }
				            	
				          
			    	 }//END OF TRY 
			    	 catch(JSONException e){
							// Also covers the empty result left by a failed request; execution
							// then reaches the final return null.
							Log.d("DATA-SENT->PROCESS RESULT", "0! FAILED - JFAIL" + e);		
						}
					 catch(Exception e){						 
						 return null;
						 
					 }				 
				 
			     
			    }//END OF IF NOT NULL RESULT 
			
	     }else{
	    	 return null;
	     }
	        	        
				
		}catch(Exception e){
			return null;
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
		
		//FRIENDS FOUND
		if(result!=null && result.equals("RESULT_OKAY")){
			Log.d("populating", "R1");
			_callback.hasFriends(friendList);
			
		}
		//NO FRIENDS
		else{
			//ERROR MESSAGE FROM SERVER
			if(errorMsg_!=null){
				_callback.hasError(errorMsg_);
			}
			Log.d("populating", "R2");
			_callback.hasNoFriends();
		}
		
	}

}
