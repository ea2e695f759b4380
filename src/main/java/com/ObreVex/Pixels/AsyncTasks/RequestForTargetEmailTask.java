/*
 * Asks the server to email the wall target to a given address and reports the outcome with a
 * dialog. doInBackground posts the address as a form field with the client token as a bearer
 * header. It reads the JSON reply and encodes the outcome as the string "true" or "false", keeping
 * any server error message in the error field. onPostExecute then shows either the success dialog
 * built by showSuccessEmail or an error box, on BaseActivity.mContext rather than the activity
 * passed in. A request is made only when a user token is stored.
 */
package com.ObreVex.Pixels.AsyncTasks;

import Utils.HelperFunctions;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.Ixrizo.R;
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

public class RequestForTargetEmailTask extends AsyncTask<Void, Void, String> {
	private Activity mContext;
	private String TargetEmail="";
    /**
     * Set only when the server answers with a non-success result that carries errormessage.
     * onPostExecute reads it after doInBackground finishes, so network or parse failures show no
     * error dialog.
     */
    private String error;
	public RequestForTargetEmailTask(Activity context,String targetEmail)
	{
		mContext=context;
		TargetEmail=targetEmail;
	}
	@Override
	protected void onPreExecute()
	{
        super.onPreExecute();

	}
   @Override
   protected String doInBackground(Void... params)
   {

       // Without a stored user token no request is made: the task reports "false" with error left
       // null, so nothing is shown.
       if(!DataStore.getUserToken().equals(""))//check
       {
           HttpClient httpclient=new DefaultHttpClient();
           List <NameValuePair> nvps=new ArrayList<NameValuePair>(2);
           nvps.add(new BasicNameValuePair("email", TargetEmail));
           HttpPost httppost=new HttpPost(URLHelper.getEmailWallTargeURL());
           httppost.setHeader("Authorization", "Bearer "+DataStore.getClientToken());
           Boolean result=true;
           BufferedReader reader = null;
           try{
               httppost.setEntity(new UrlEncodedFormEntity(nvps));
               HttpResponse response=httpclient.execute(httppost);
               String responseString="";
               // The body is joined line by line without separators before parsing; a reply with
               // no result key counts as failure.
               reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
               StringBuilder builder = new StringBuilder();
               String line;
               while ((line = reader.readLine()) != null) {
                   builder.append(line);
               }
               reader.close();
               responseString = builder.toString();

               JSONObject json_response=new JSONObject(responseString);
               //CHECK IF RESPONSE WORKED
               if(json_response.has("result"))
               {
                   // Returning from inside try still runs the finally block, so the reader and the
                   // connection manager are released on success as well.
                   if(json_response.getString("result").equalsIgnoreCase("success")){
                       return ""+true;
                   }
                   else
                   {
                       result=false;
                       if (json_response.has("errormessage"))
                       {
                           error = json_response.optString("errormessage");
                       }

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
           catch(Exception e)
           {
               result=false;
           }
           finally {
               // The finally block is reached on every path, including those where an exception
               // skipped the reader.close() above.
               HelperFunctions.closeQuietly(reader, null);
               // A new DefaultHttpClient is created on each run, and shutting down its connection
               // manager ends it.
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

       //if all was ok - show the success dialog
       if(result != null && result.equals("true"))
       {
           // The activity is checked first because a dialog cannot be shown on a null or finishing
           // activity.
           if (BaseActivity.mContext != null && !BaseActivity.mContext.isFinishing())
               showSuccessEmail(BaseActivity.mContext);
       }//end of if
       else
       {
           if (error != null && !error.isEmpty()) {
               if (BaseActivity.mContext != null && !BaseActivity.mContext.isFinishing())
                   BaseActivity.showErrorBox(BaseActivity.mContext, error);
           }
       }
   }

    /**
     * Builds and shows a one-button confirmation dialog from the email_target_success layout. Its
     * parameter shadows the field of the same name, so the dialog attaches to whichever activity
     * the caller passes in.
     */
    public void showSuccessEmail(Activity mContext)
    {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        final View layout = inflater.inflate(R.layout.email_target_success, null);
        final Dialog successDialog = new Dialog(mContext, R.style.CustomTransparentDialog);
        successDialog.setContentView(layout, params);

        Window window = successDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Blur-behind is added to the dialog window; the attributes are read and written back
        // unchanged.
        window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        window.setAttributes(wlp);



        TextView SuccessContent = (TextView) layout.findViewById(R.id.email_success_content);
        TextView okBtn = (TextView) layout.findViewById(R.id.email_success_ok);


        SuccessContent.setText("Check your inbox.You will receive\nthe wall target shortly.");


        // The OK text view acts as the button and only dismisses the dialog.
        okBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                if (successDialog != null)
                    if (successDialog.isShowing())
                        successDialog.dismiss();
            }
        });

        successDialog.show();

    }
}
