/*
 * Deletes one comment on the server and, on success, removes it from the feed row's comment list
 * so the two match. A loading dialog covers the request, which is a form POST of the comment id
 * with the bearer token. The local removal indexes ActivityFragment.parsedContent by TargetItemPos
 * and the row's comments by TargetItemCommentPos, so both must still point at the deleted comment
 * when the reply arrives.
 */
package com.ObreVex.Pixels.AsyncTasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.Fragments.ActivityFragment;
import com.ObreVex.Pixels.model.aComment;
import com.ObreVex.Pixels.model.aTargetImageInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeleteActivityComment extends AsyncTask<Void, Void, String> {

	Activity mContext;
	String DeleteCommentId = "";

	public DeleteActivityComment(Activity contextA, String commentID) {
		mContext = contextA;
		DeleteCommentId = commentID;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is shown only for a live activity; a null or finishing one gets no dialog.
		if (mContext != null && !mContext.isFinishing()) {
			BaseActivity.ShowLoadingDialog(mContext);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpClient httpClient = new DefaultHttpClient();
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(
				2);
		nameValuePairs.add(new BasicNameValuePair("commentid", DeleteCommentId));
		HttpPost httpPost = new HttpPost(
				URLHelper.getPixelsDeleteCommentUrl());
		httpPost.setHeader("Authorization",
				"Bearer " + DataStore.getUserToken());
		try {
			// Encodes the body as commentid=<id>. This call sits inside the try because the
			// encoding step can throw.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(httpPost);
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuilder builder = new StringBuilder();
			for (String line = null; (line = rd.readLine()) != null;) {
				builder.append(line);
			}
			rd.close();
			return builder.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// Reached after any caught exception, so onPostExecute gets null and only hides the
		// dialog.
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// Hidden before parsing so the dialog closes on every outcome, including a null result.
		BaseActivity.HideLoadingDialog();
		try {
			if (result != null) {
				JSONObject json = new JSONObject(result);
				String status = json.getString("result");
				if (status.equalsIgnoreCase("success")) {
					if (ActivityFragment.parsedContent != null) {
						// The index checks skip the removal if the feed or comment list shrank
						// during the request, e.g. TargetItemPos 4 with only 3 rows.
						if (ActivityFragment.parsedContent.size() > ActivityFragment.TargetItemPos) {
							aTargetImageInfo myaTargetImageInfo = ActivityFragment.parsedContent
									.get(ActivityFragment.TargetItemPos).targetInfo;
							if (myaTargetImageInfo != null) {
								List<aComment> TargetCommentItems = myaTargetImageInfo.TargetImageComments;
								if (TargetCommentItems != null) {
									if (TargetCommentItems.size() > ActivityFragment.TargetItemCommentPos) {
										TargetCommentItems
												.remove(ActivityFragment.TargetItemCommentPos);
										// Both positions are reset only after a removal, so a
										// skipped or failed delete leaves them as they were.
										ActivityFragment.TargetItemCommentPos = -1;
										ActivityFragment.TargetItemPos = -1;
										if (ActivityFragment.Aadapter != null) {
											ActivityFragment.Aadapter
													.notifyDataSetChanged();
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {

		}
	}
}
