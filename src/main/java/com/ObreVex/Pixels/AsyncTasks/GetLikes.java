/*
 * Fetches the members who liked one image and shows them in a grid on the likes page of
 * DetailsViewActivity. The constructor uses a tag to choose which image list the position refers
 * to. onPreExecute hands the likes layouts to the activity, and doInBackground requests the like
 * list for the image at the given position and parses it into maps of member fields. onPostExecute
 * fills a grid with those maps and opens a member's profile when a cell is tapped. For two of the
 * tags the list is a shared static list in BaseActivity, so its contents at run time decide which
 * image is looked up.
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Adapters.FavLikesGridAdapter;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.DetailsViewActivity;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aGridImage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetLikes extends AsyncTask<Integer, Void, ArrayList<HashMap<String, String>>>
{
	ArrayList<HashMap<String, String>> LikesList = new ArrayList<HashMap<String, String>>();
	TextView DrawerArtNameTextview,DrawerLikesCountTextview;
	View mainView;
	DetailsViewActivity mContext;
	ArrayList<aGridImage> AGridItemArray;
	int count;
	GridView LikesGridView;
	TextView EmptyLikesView;

	public GetLikes(View view, Activity context, String tag)
	{
		this.mainView = view;
		// The context must be a DetailsViewActivity; any other Activity makes this cast throw.
		this.mContext = (DetailsViewActivity) context;
		AGridItemArray = new ArrayList<aGridImage>();

		// "search" is matched ignoring case, the other two tags exactly. For "search" and
		// "profile" the shared static list itself is used, not a copy; for "activity" its items
		// are copied into the new list. An unknown tag, or a null activity list, leaves the list
		// empty, so doInBackground returns null for any position.
		if(tag.equalsIgnoreCase("search")) {
			AGridItemArray = BaseActivity.imgALL;
			count = BaseActivity.imgALL.size();

		}else if(tag.equals("profile")){
			AGridItemArray = BaseActivity.profileImgALL;
			count = BaseActivity.profileImgALL.size();
		}else if(tag.equals("activity")) {
			if (ViewProfileActivity.currentActivityList != null) {
				AGridItemArray.addAll(ViewProfileActivity.currentActivityList);
				count = ViewProfileActivity.currentActivityList.size();
			}
		}



	}
		
	/**
	 * Index into AGridItemArray of the image whose likes are fetched; set from the first execute
	 * argument.
	 */
	int position;
	protected void onPreExecute()
	{
		LinearLayout LikesLeftWeightViewParent = (LinearLayout) this.mainView.findViewById(R.id.likes_left_weight);
		LinearLayout LikesRightWeightViewParent = (LinearLayout) this.mainView.findViewById(R.id.likes_right_weight);	
		this.EmptyLikesView = (TextView)this.mainView.findViewById(R.id.empty_likes);
		// The activity keeps these layouts in its own fields, so its code can reach them after
		// this task ends.
		this.mContext.LikesLeftWeight = LikesLeftWeightViewParent;
		this.mContext.LikesRightWeight = LikesRightWeightViewParent;
		this.DrawerLikesCountTextview = (TextView) this.mContext.findViewById(R.id.drawer_like_count_textview);
		this.DrawerArtNameTextview = (TextView) this.mContext.findViewById(R.id.drawer_artname_textview);

		int orientation = this.mContext.getResources().getConfiguration().orientation;
		// On phones the side layouts show only in portrait; on tablets their visibility is left as
		// the layout sets it.
		if (BaseActivity.getIsTablet() == false) 
		{
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				LikesLeftWeightViewParent.setVisibility(View.VISIBLE);
				LikesRightWeightViewParent.setVisibility(View.VISIBLE);
			}
			else
			{
				LikesLeftWeightViewParent.setVisibility(View.GONE);
				LikesRightWeightViewParent.setVisibility(View.GONE);
			}
		}
		LikesRightWeightViewParent.setOnClickListener(this.mContext.new MyOnClickListener());	
		LikesLeftWeightViewParent.setOnClickListener(this.mContext.new MyOnClickListener());
		this.EmptyLikesView.setOnClickListener(this.mContext.new MyOnClickListener());
	}

	@Override
	protected ArrayList<HashMap<String, String>> doInBackground(Integer... params)
	{
		// execute must be given at least one argument; with none, params[0] throws before any
		// check.
		this.position = params[0];
		String returnedJsonString = null;

		if(AGridItemArray == null)
		{
			return null;
		}
		// A position past the end, an empty slot or a stub item ends the task with null, and
		// onPostExecute then leaves the page unchanged. Example: with three items, position 3
		// fails the size check.
		if(AGridItemArray.size() <= this.position || AGridItemArray.get(this.position) == null || AGridItemArray.get(this.position).isStub)
		{
			return null;
		}

		HttpsURLConnection urlConnection = null;
		BufferedReader reader = null;
		try
		{
			String LikesURL = URLHelper.getPixelsBaseURL() + URLHelper.getPixelsLikesUrl() + "?imageid=" + this.AGridItemArray.get(this.position).imageID;
			URL url = new URL(LikesURL);
			urlConnection  = (HttpsURLConnection) url.openConnection();
			urlConnection.setUseCaches(false);
			urlConnection.setRequestProperty("Authorization", "Bearer " + DataStore.getClientToken());

			reader = new BufferedReader(new InputStreamReader(urlConnection .getInputStream()));

			StringBuilder sb = new StringBuilder();
			String line =null;
			// Lines are joined without separators, which does not change the meaning of the JSON.
			while((line =reader.readLine()) != null)
			{
				sb.append(line);
			}

			reader.close();
			returnedJsonString = sb.toString();
			JSONObject json = null;
			if(returnedJsonString!= null)
			{	
				// nextValue returns whatever value the text starts with. A top-level array fails
				// the cast and falls to the generic catch, and an empty body throws JSONException;
				// both give null.
				json = (JSONObject) new JSONTokener(returnedJsonString).nextValue();
			}

			if(json != null && json.has("like"))
			{
				JSONArray likeJSONArray = json.optJSONArray("like");	
				if(likeJSONArray != null)
				{
					// optString fills a missing key with an empty string, so every map has all
					// four keys. Example: {"like":[{"memberid":"7","membername":"A"}]} yields one
					// map with memberid 7, membername A and the other two keys empty.
					for(int i=0; i< likeJSONArray.length(); i++)
					{
						JSONObject likeJSON = likeJSONArray.getJSONObject(i);
						HashMap<String, String> likeDetails = new HashMap<String, String>();
						likeDetails.put("memberidtype", likeJSON.optString("memberidtype"));
						likeDetails.put("memberid", likeJSON.optString("memberid"));
						likeDetails.put("membername", likeJSON.optString("membername"));
						likeDetails.put("headshoturl", likeJSON.optString("headshoturl"));
						LikesList.add(likeDetails);
					}
				}
			}
			// A response without a "like" array still returns the empty list, which onPostExecute
			// shows as the empty-likes view instead of skipping.
			return LikesList;	
		}

		catch(MalformedURLException e)
		{
			e.printStackTrace();
			return null;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			return null;
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			return null;
		}
		catch(Exception e)
		{
			return null;
		}
		finally
		{
			// Runs after every return above, so the reader and connection are handed to
			// closeQuietly on success and failure alike.
			HelperFunctions.closeQuietly(reader, urlConnection);
		}
	}

	protected void onPostExecute(final ArrayList<HashMap<String, String>> likes)
	{
		// The likes page may have left the pager while the request ran; with no view tagged
		// "likes" there is nothing to fill.
		if(likes == null || this.mContext.ProductInfoPager.findViewWithTag("likes") == null)
		{
			return;
		}

		FavLikesGridAdapter likesGridAdapter = new FavLikesGridAdapter(this.mContext, likes);
		this.LikesGridView = (GridView) this.mainView.findViewById(R.id.likes_gridview);
		this.mContext.LikesGridView = this.LikesGridView;
		LinearLayout SpinnerViewLayoutParent = (LinearLayout) this.mainView.findViewById(R.id.likes_spinner_view);
		SpinnerViewLayoutParent.setVisibility(View.GONE);

		// Only one of the grid and the empty view is visible at a time; the spinner is hidden in
		// both cases.
		if(likes.size() > 0)
		{
			this.EmptyLikesView.setVisibility(View.GONE);
			this.LikesGridView.setVisibility(View.VISIBLE);
		}
		else
		{
			this.LikesGridView.setVisibility(View.GONE);
			this.EmptyLikesView.setVisibility(View.VISIBLE);
		}
		this.LikesGridView.setAdapter(likesGridAdapter);

		int orientation = this.mContext.getResources().getConfiguration().orientation;
		// Landscape uses six columns on any device; portrait uses three on phones and four on
		// tablets.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			if(BaseActivity.getIsTablet() == false)
			{ 
				this.LikesGridView.setNumColumns(6);   // orientation change
			}
			else
			{
				this.LikesGridView.setNumColumns(6); // orientation change
			}
		}
		else
		{
			if(BaseActivity.getIsTablet() == false)
			{ 
				this.LikesGridView.setNumColumns(3);  // orientation change
			}
			else
			{
				this.LikesGridView.setNumColumns(4);  // orientation change
			}
		}
		// The orientation passed here is the same one used to pick the column count, and the
		// "likes" tag names this page within the pager.
		HelperFunctions.CenterGridView(this.LikesGridView, this.mContext.ProductInfoPager, "likes", this.mContext, orientation);


		LikesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				// Opens the tapped member's profile, passing the member id and type, the drawer's
				// art name as preNavText and the member name.
				Bundle bundle = new Bundle();
				bundle.putBoolean("isActivityDirect", false);
				// LikesList and likes are the same list, so either gives the row at the tapped
				// position.
				bundle.putString("memberid", LikesList.get(position).get("memberid"));
				bundle.putString("membertype", LikesList.get(position).get("memberidtype"));
				bundle.putString("preNavText", DrawerArtNameTextview.getText().toString());
				bundle.putString("userNameText",likes.get(position).get("membername"));

				Intent profile = new Intent(mContext, ViewProfileActivity.class);	
				profile.putExtras(bundle);
				mContext.startActivity(profile);

				mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		});
	}
}
