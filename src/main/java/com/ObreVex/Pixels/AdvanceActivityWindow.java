package com.ObreVex.Pixels;

import Utils.HelperFunctions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Ixrizo.R;
import com.ObreVex.Pixels.APIUrls.URLHelper;
import com.ObreVex.Pixels.Adapters.ProfileCommentsListAdapter;
import com.ObreVex.Pixels.AsyncTasks.DeleteActivityComment;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.Fragments.ActivityFragment;
import com.ObreVex.Pixels.model.aComment;
import com.ObreVex.Pixels.model.aRepliedCommentDTO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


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
import org.json.JSONTokener;

/**
 * Full-screen window for one activity feed image, opened from ActivityFragment: the image with
 * its title and artist, all its comments with their replies, and a comment box. Once a comment is
 * posted or deleted the window's result is RESULT_OK with "item_pos", the feed row it was opened
 * for, so the feed reloads.
 */
public class AdvanceActivityWindow extends Activity {

	/**
	 * The window on screen, reached by the static triggers that the comments adapter calls.
	 */
	private static AdvanceActivityWindow currentWindow;

	private int listPosition;
	private String imageID, imageTitle, userName;
	private String imageURL;

	private ImageView windowImageView;
	private TextView titleTextView, artistTextView;
	private ListView commentListView;
	private TextView emptyCommentsView;
	private LinearLayout commentBox, replyLayout;
	private TextView replyMemberName, replyComment;
	private EditText commentEditText;
	private Button postCommentButton;

	private boolean isReplying = false;
	private String replyCommentId = "";

	private ImageLoader il;
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advance_activity_window);
		currentWindow = this;

		Intent intent = getIntent();
		listPosition = intent.getIntExtra("TargetWindowListPOS", 0);
		userName = intent.getStringExtra("TargetUserName");
		imageID = intent.getStringExtra("TargetImageID");
		imageTitle = intent.getStringExtra("TargetImageTitle");
		// The large image when the feed has one, else the medium one.
		imageURL = intent.getStringExtra("TargetImageURL-L");
		if(imageURL == null || imageURL.length() == 0)
			imageURL = intent.getStringExtra("TargetImageURL-M");
		boolean isComment = intent.getBooleanExtra("Phone-Specific-IsComment", false);

		windowImageView = (ImageView) findViewById(R.id.advance_window_image);
		titleTextView = (TextView) findViewById(R.id.advance_window_title);
		artistTextView = (TextView) findViewById(R.id.advance_window_artist);
		commentListView = (ListView) findViewById(R.id.comment_listview);
		emptyCommentsView = (TextView) findViewById(R.id.empty_comments);
		commentBox = (LinearLayout) findViewById(R.id.advance_window_comment_box);
		replyLayout = (LinearLayout) findViewById(R.id.reply_layout);
		replyMemberName = (TextView) findViewById(R.id.reply_membername);
		replyComment = (TextView) findViewById(R.id.reply_comment);
		commentEditText = (EditText) findViewById(R.id.comment_edittext);
		postCommentButton = (Button) findViewById(R.id.post_comment_button);

		il = BaseActivity.imageLoader;
		if(il==null)
		{
			il = ImageLoader.getInstance();
			il.init(ImageLoaderConfiguration.createDefault(this));
		}
		il.displayImage(imageURL, windowImageView, options);
		titleTextView.setText(imageTitle);
		artistTextView.setText(userName);

		// Only a signed-in user gets the comment box. Opened to comment without a token, the
		// window sends the user to sign in first.
		if(DataStore.hasUserToken())
		{
			commentBox.setVisibility(View.VISIBLE);
			setupCommentBox();
			if(isComment)
				showKeyboard();
		}
		else
		{
			commentBox.setVisibility(View.GONE);
			if(isComment)
			{
				startActivity(new Intent(this, PixelsLoginActivity.class));
			}
		}

		new GetComments().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(currentWindow == this)
			currentWindow = null;
	}

	/**
	 * Called by the reply button of a comment: the next post goes out as a reply to that comment,
	 * which is shown above the comment box.
	 */
	public static void triggerPostComment(aRepliedCommentDTO comment)
	{
		if(currentWindow == null || !DataStore.hasUserToken())
			return;

		currentWindow.isReplying = true;
		currentWindow.replyCommentId = comment.TargetCommentID;
		currentWindow.replyMemberName.setText(comment.TargetUserName);
		currentWindow.replyComment.setText(comment.TargetUserComment);
		currentWindow.replyLayout.setVisibility(View.VISIBLE);
		currentWindow.showKeyboard();
	}

	/**
	 * Called by the delete button of a comment or reply. The feed row's copy of the comment is
	 * pointed out to the delete task, which removes it there on success; the window then reloads
	 * its comments.
	 */
	public static void triggerDeleteComment(String commentId)
	{
		if(currentWindow == null || commentId == null)
			return;

		final AdvanceActivityWindow window = currentWindow;
		// The feed row shows at most three comments; -1 when the deleted one is not among them.
		int commentPosition = -1;
		try {
			List<aComment> shownComments = ActivityFragment.parsedContent.get(window.listPosition).targetInfo.TargetImageComments;
			for(int i = 0; i < shownComments.size(); i++)
			{
				if(commentId.equals(shownComments.get(i).CommentID))
					commentPosition = i;
			}
		} catch (Exception e) {

		}
		ActivityFragment.TargetItemPos = window.listPosition;
		ActivityFragment.TargetItemCommentPos = commentPosition;

		new DeleteActivityComment(window, commentId) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				window.setChangedResult();
				window.new GetComments().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void setupCommentBox()
	{
		commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Done action posts in the same way as the button.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if(postCommentButton.getVisibility() == View.VISIBLE)
						postCommentButton.performClick();
					return true;
				}
				return false;
			}
		});

		// The post button is shown only while the box holds at least one character.
		commentEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().length()>0)
					postCommentButton.setVisibility(View.VISIBLE);
				else
					postCommentButton.setVisibility(View.INVISIBLE);
			}
		});

		postCommentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				new PostCommentToImage(isReplying, commentEditText.getText().toString(), replyCommentId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

	private void showKeyboard()
	{
		commentEditText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(commentEditText, InputMethodManager.SHOW_IMPLICIT);
	}

	private void hideKeyboard()
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
	}

	/**
	 * Tells ActivityFragment which feed row to reload when the window closes.
	 */
	private void setChangedResult()
	{
		Intent data = new Intent();
		data.putExtra("item_pos", listPosition);
		setResult(RESULT_OK, data);
	}

	/**
	 * Fetches every comment of the image and lists them through ProfileCommentsListAdapter:
	 * comments with childof 0 are rows, the others replies shown under their parent. The result is
	 * null on any failure or when the reply has no "comment" array.
	 */
	private class GetComments extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		ArrayList<HashMap<String, String>> CommentList = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> ReplyList = new ArrayList<HashMap<String, String>>();

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			if(imageID == null)
				return null;
			try {
				String url = URLHelper.getPixelsBaseURL() + URLHelper.getPixelsCommentsUrl()
						+ "?imageid=" + imageID;

				JSONObject struct = (JSONObject) new JSONTokener(URLHelper.getJSONDataFromUrl(url)).nextValue();
				JSONArray json_array = struct.optJSONArray("comment");
				if (json_array == null) {
					// there are none..
					return null;
				}

				for (int i = 0; i < json_array.length(); i++) {
					JSONObject commentJson = json_array.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("id", commentJson.optString("id"));
					map.put("membername", commentJson.optString("membername"));
					map.put("comment", commentJson.optString("comment"));
					map.put("memberidtype", commentJson.optString("memberidtype"));
					map.put("memberid", commentJson.optString("memberid"));
					map.put("headshoturl", commentJson.optString("headshoturl"));
					map.put("timestamp", commentJson.optString("timestamp"));
					// A missing childof counts as 0, that is, a top-level comment.
					if (Integer.parseInt(commentJson.optString("childof", "0")) == 0) {
						CommentList.add(map);
					} else {
						map.put("childof", commentJson.optString("childof"));
						ReplyList.add(map);
					}
				}
				return CommentList;

			} catch (JSONException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			if(isFinishing())
				return;

			// A failed fetch lists nothing and shows the empty view, like an image without comments.
			if(result == null) {
				CommentList.clear();
				ReplyList.clear();
			}
			// The feed item names who acted, not the image's owner, so the adapter gets no owner:
			// Delete shows only on the signed-in member's own comments.
			ProfileCommentsListAdapter mAdapter = new ProfileCommentsListAdapter(AdvanceActivityWindow.this, CommentList, ReplyList, null);
			commentListView.setAdapter(mAdapter);
			if (CommentList.size() > 0) {
				emptyCommentsView.setVisibility(View.GONE);
				commentListView.setVisibility(View.VISIBLE);
			} else {
				commentListView.setVisibility(View.GONE);
				emptyCommentsView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Posts one comment, or a reply when isReplying is set. On success the box is cleared, the
	 * window's result is set and the comments are reloaded; a refused post shows the server's
	 * errormessage.
	 */
	private class PostCommentToImage extends AsyncTask<Void, Void, String> {

		private boolean isReplying;
		private String pendingMSG;
		private String replyID;

		public PostCommentToImage(boolean isReplying, String pendingMSG, String replyID)
		{
			this.isReplying=isReplying;
			this.pendingMSG=pendingMSG;
			this.replyID=replyID;
		}

		@Override
		protected void onPreExecute() {
			BaseActivity.ShowLoadingDialog(AdvanceActivityWindow.this);
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
			nameValuePair.add(new BasicNameValuePair("imageid", imageID));
			nameValuePair.add(new BasicNameValuePair("comment", pendingMSG));
			// childof is sent only for replies.
			if(isReplying)
				nameValuePair.add(new BasicNameValuePair("childof", replyID));
			HttpPost httpPost = new HttpPost(URLHelper.getPixelsPostCommentUrl());
			httpPost.setHeader("Authorization", "Bearer "+DataStore.getUserToken());
			BufferedReader reader = null;
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
				HttpResponse response = httpclient.execute(httpPost);
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuilder builder = new StringBuilder();
				for (String line = null; (line = reader.readLine()) != null;) {
					builder.append(line);
				}
				reader.close();
				return builder.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e){

			} finally {
				HelperFunctions.closeQuietly(reader, null);
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			BaseActivity.HideLoadingDialog();
			try {
				// A null body throws here and shows an error box; the box keeps its text.
				JSONObject responseJson = new JSONObject(result);
				if(responseJson.getString("result").equalsIgnoreCase("success"))
				{
					commentEditText.setText("");
					AdvanceActivityWindow.this.isReplying = false;
					replyCommentId = "";
					replyLayout.setVisibility(View.GONE);
					setChangedResult();
					new GetComments().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else if(responseJson.optString("errormessage")!=null && !responseJson.optString("errormessage").isEmpty())
				{
					BaseActivity.showErrorBox(AdvanceActivityWindow.this, responseJson.optString("errormessage", "Error encountered"));
				}
			} catch (JSONException e) {
				Log.d("AAW-JE->", ""+e);
				BaseActivity.showErrorBox(AdvanceActivityWindow.this, "Error encountered");
			} catch (Exception e){
				BaseActivity.showErrorBox(AdvanceActivityWindow.this, "Error encountered");
			}
		}
	}
}
