/*
 * Posts a comment, or a reply to a comment, on an image shown in DetailsViewActivity, then reloads
 * that screen's comment list. The constructor copies one of the shared image lists, chosen by
 * from, and doInBackground takes the image id at Position from that copy. It reads the comment
 * text and reply state from the activity, posts them form-encoded in UTF-8 with a bearer token,
 * and returns the raw body or null. A loading dialog is shown before the request and hidden after
 * it, whatever the outcome.
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.DetailsViewActivity;
import com.ObreVex.Pixels.ViewProfileActivity;
import com.ObreVex.Pixels.model.aGridImage;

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

public class PostCommentToImage extends AsyncTask<Void, Void, String> {
	
	int Position = 0;
	DetailsViewActivity mContext;
	
	ArrayList<aGridImage> AGridItemArray;
	
	/**
	 * from is matched case-insensitively for "search" and exactly for "profile" and "activity".
	 * Any other value, or a null activity list, leaves the copy empty. Position must index into
	 * the chosen list for doInBackground to find an image id.
	 */
	public PostCommentToImage(int position, Activity context, String from){
		Position = position;
		mContext = (DetailsViewActivity)context;
		
		// The list is copied at construction, so later changes to the shared lists do not change
		// which image gets the comment.
		AGridItemArray = new ArrayList<aGridImage>();
		if(from.equalsIgnoreCase("search")){
			AGridItemArray.addAll(BaseActivity.imgALL);	
			int length = BaseActivity.imgALL.size();
		}
		else if(from.equals("profile")){
			AGridItemArray.addAll(BaseActivity.profileImgALL);	
			int length = BaseActivity.profileImgALL.size();
		}
		else if(from.equals("activity")){
			if(ViewProfileActivity.currentActivityList != null){
				AGridItemArray.addAll(ViewProfileActivity.currentActivityList);
				int length = ViewProfileActivity.currentActivityList.size();
			}
		}
	}
	
	@Override
	protected void onPreExecute() {
		BaseActivity.ShowLoadingDialog(mContext);
	}
	
	@Override
	protected String doInBackground(Void... params) {
		
		HttpClient client = new DefaultHttpClient();
		List<NameValuePair> nameValuePairs=new ArrayList<NameValuePair>(2); 
		
		nameValuePairs.add(new BasicNameValuePair("imageid", AGridItemArray.get(Position).imageID));
		// The comment text and reply state are read when the task runs, not when it is
		// constructed.
		nameValuePairs.add(new BasicNameValuePair("comment", mContext.CommentEditText.getText().toString()));
		if(mContext.isReplying){
			// A reply adds childof, set to the id of the comment being answered; a top-level
			// comment omits it.
			nameValuePairs.add(new BasicNameValuePair("childof", mContext.ReplyCommentId));
		}
		
		String url = URLHelper.getPixelsPostCommentUrl();
		
		HttpPost post = new HttpPost(url);
		BufferedReader rd = null;
		try {
			// UTF-8 keeps non-ASCII comment text intact; without an explicit charset, HttpClient's
			// form entity defaults to ISO-8859-1.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			post.setHeader("Authorization", "Bearer "+DataStore.getUserToken());
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = client.execute(post);
			rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			String line = "";
			StringBuilder total = new StringBuilder();
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
			rd.close(); 
			// Returns the raw body; the finally block still closes the reader and shuts down the
			// client.
			return total.toString();
		} 
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			
			return null;
		}
		finally {
			HelperFunctions.closeQuietly(rd, null);
			client.getConnectionManager().shutdown();
		}
		// Reached after encoding, protocol or IO failures, so the caller sees null for all of
		// them.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("TEST","I GOT HERE IN POST EXECUTE");
		BaseActivity.HideLoadingDialog();

		// A null result only hides the dialog; the comment box and reply state stay as they were.
		if(result != null){
			try {
				JSONObject json = new JSONObject(result);

				// A reply without a "result" key throws JSONException, which is caught, so nothing
				// is refreshed.
				if(json.getString("result").equalsIgnoreCase("success")){		
					// The comments page is found by its "comments" tag. If it is not currently in
					// the pager, the keyboard, reply state and list are left untouched.
					if(mContext.ProductInfoPager.findViewWithTag("comments") != null){
						final View commentsContainer = mContext.ProductInfoPager.findViewWithTag("comments");
						mContext.hideKeyboard();
						mContext.isReplying = false;
						// GetComments is an inner class of the activity and reloads the list for
						// the same Position. It runs on the thread pool so it does not queue
						// behind tasks on the serial executor.
						mContext.new GetComments(commentsContainer).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Position);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			catch (Exception e) {

			}
		}
	
	}
}
