/*
 * Loads one member's profile fields from the member-info endpoint into a caller-supplied
 * aMemberData, then releases a CountDownLatch so a waiting thread knows the data is ready.
 * doInBackground returns the raw response body, or null on any error. onPostExecute parses it on
 * the main thread, formats the timestamp as a readable date and counts the latch down. The caller
 * owns both the aMemberData object and the latch and passes them through the constructor before
 * executing.
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.os.AsyncTask;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.model.aMemberData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMemberData extends AsyncTask<Void, Void, String>{

	String MemberId, MemberType;
	aMemberData AMemberData;
	CountDownLatch mLatch;

	@Override
	protected String doInBackground(Void... params) {
		

		HttpsURLConnection urlConnection = null;
		BufferedReader reader = null;

		String baseUrl = URLHelper.getPixelsMemberInfoURL();

		try{


			// Member id and type go into the query string as given, without URL encoding.
			String getURL = baseUrl + "?" +
					"&memberid="+this.MemberId +
					"&memberidtype="+this.MemberType
					;
			URL url = new URL(getURL);
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setRequestProperty("Authorization", "Bearer " + DataStore.getClientToken());

			reader = new BufferedReader(new InputStreamReader(urlConnection .getInputStream()));
			StringBuilder sb = new StringBuilder();

			String line =null;
			while((line =reader.readLine()) != null)
			{
				sb.append(line);
			}

			reader.close();
			return sb.toString();

		}catch(MalformedURLException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch(Exception e){
			
		}finally{
			HelperFunctions.closeQuietly(reader, urlConnection);
		}

		// Reached only when an exception was caught; onPostExecute then receives null.
		return null;
	}

	@Override
	protected void onPostExecute(String JsonData){
		
		try{

			JSONObject json = new JSONObject(JsonData);

			// memberName is the first and last name joined by one space. getString throws if any
			// of these keys is missing, and any fields set before that point stay set.
			this.AMemberData.memberName = json.getString("firstname") + " " + json.getString("lastname");
			this.AMemberData.numfollowers = json.getString("numfollowers");
			this.AMemberData.biography  = json.getString("biography");
			this.AMemberData.headshoturl  = json.getString("headshoturl");

			int timestamp = json.getInt("timestamp");
			this.AMemberData.timestamp = ConvertTimestamp(timestamp);
			
			// The latch is counted down only after every field is filled, so a thread waiting on
			// it reads a complete record.
			this.mLatch.countDown();

		}catch (JSONException e){
			e.printStackTrace();
		}catch(Exception e){
			
		}
	}

	/**
	 * Turns a count of seconds into a date string by adding them to a calendar set to 1 January
	 * 1970. Example: 86400 adds one day, giving January 02, 1970 in an English locale. If parsing
	 * the start date fails, no seconds are added and the calendar keeps the current time.
	 */
	private String ConvertTimestamp(int time){

		SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM dd',' yyyy");
		// The start date is parsed with US month names so the English literal below parses
		// whatever the device locale is; the output uses the default locale.
		SimpleDateFormat startFormat = new SimpleDateFormat("MMMM dd',' yyyy", Locale.US);

		// seconds since the epoch, added onto Jan 01, 1970
		Calendar calendar = Calendar.getInstance(); 
		try{
			calendar.setTime(startFormat.parse("Jan 01, 1970"));
			calendar.add(Calendar.SECOND, time);
		}catch(ParseException e){
			e.printStackTrace();
		}catch(Exception e){
			
		} 

		return outputFormat.format(calendar.getTime());
	}
	public GetMemberData(String MemberId, String MemberType, aMemberData AMemberData, CountDownLatch latch){
		this.MemberId = MemberId;
		this.MemberType = MemberType;
		this.AMemberData = AMemberData;
		this.mLatch = latch;
	}

}
