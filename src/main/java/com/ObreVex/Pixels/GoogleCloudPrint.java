/*
 * Shows the Google Cloud Print web dialog in a WebView and supplies it with a PDF bundled in the
 * app's assets. onCreate sizes the window and loads the dialog page. When that page finishes,
 * PrintDialogWebClient runs script that reads the type, title, content and encoding from
 * PrintDialogJavaScriptInterface and forwards page messages back to it. A link to the ZXing site
 * launches a QR scanner, and a scanned URL is loaded only if its host matches the dialog's. A
 * close message from the page finishes the activity.
 */
package com.ObreVex.Pixels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Ixrizo.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GoogleCloudPrint extends Activity
{
	private WebView dialogWebView;
	
	Intent cloudPrintIntent;
	
	/**
	 * Request code that lets onActivityResult pick out the scanner's result.
	 */
	private static final int ZXING_SCAN_REQUEST = 65743;
	
	private static final String PRINT_DIALOG_URL = "https://www.google.com/cloudprint/dialog.html";
	private static final String JS_INTERFACE = "AndroidPrintDialog";
	
	private static final String ZXING_URL = "http://zxing.appspot.com";
	private static final String CONTENT_TRANSFER_ENCODING = "base64";
	
	private static final String CLOSE_POST_MESSAGE_NAME = "cp-dialog-on-close";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(
		                WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.print_dialog);
		
		
		Window window = getWindow();
	    DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
	    int width = displayMetrics.widthPixels;
	    int height = displayMetrics.heightPixels;
	    
	    // Checks the orientation of the screen
 	   Configuration config = getResources().getConfiguration();    
 	   // Both orientations give the same sizes: tablets get 80% of the display in each direction,
 	   // and phones get the full display.
 	   if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
 	   {
 		   if( BaseActivity.getIsTablet())
 		   {
 			   window.setLayout((int)(width * 0.8), (int)(height * 0.8));
 		   }
 		   else
 		   {
 			   window.setLayout(width, height);
 		   }
 	   }
 	   else
 	   {
		   if( BaseActivity.getIsTablet())
		   {
			   window.setLayout((int)(width * 0.8), (int)(height * 0.8));
		   }
		   else
		   {
			   window.setLayout(width, height);
		   }
 	   }
	    
	    dialogWebView = (WebView) findViewById(R.id.webview);
		cloudPrintIntent = getIntent();
		
		dialogWebView.getSettings().setJavaScriptEnabled(true);
		dialogWebView.setWebViewClient(new PrintDialogWebClient());
		dialogWebView.addJavascriptInterface(new PrintDialogJavaScriptInterface(), JS_INTERFACE);
		dialogWebView.loadUrl(PRINT_DIALOG_URL);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only a successful scan from this request is used; anything else is ignored.
		if (requestCode == ZXING_SCAN_REQUEST && resultCode == RESULT_OK)
		{
			String scanResult = intent != null ? intent.getStringExtra("SCAN_RESULT") : null;
			if (isPrintDialogHost(scanResult))
			{
				dialogWebView.loadUrl(scanResult);
			}
		}
	}
	
	private static boolean isPrintDialogHost(String url)
	{
		if (url == null)
		{
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
				&& host != null
				&& host.equalsIgnoreCase(Uri.parse(PRINT_DIALOG_URL).getHost());
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        	Window window = GoogleCloudPrint.this.getWindow();
            DisplayMetrics displayMetrics = GoogleCloudPrint.this.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // After a configuration change the window is always set to 80% of the new display
            // size, on phones as well.
            window.setLayout((int)(width * 0.8), (int)(height * 0.8));
        }
        
        
    
	private final class PrintDialogWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Tries a scanner app in QR mode. If none is installed, the ZXing page is loaded in
			// the WebView instead; other errors are ignored. Returning true tells the WebView not
			// to load the URL itself.
			if (url.startsWith(ZXING_URL))
			{
				Intent intent = new Intent("com.google.zxing.client.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				try
				{
					startActivityForResult(intent, ZXING_SCAN_REQUEST);
				}
				catch (ActivityNotFoundException e)
				{
					view.loadUrl(url);
				}
				catch (Exception e) {}
				return true;
			}
			else
			{
				// Any other URL is loaded explicitly through loadUrl before false is returned.
				view.loadUrl(url);
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Runs only for the exact dialog URL. The first script builds the print document from
			// the bridge's values; the second forwards postMessage data to onPostMessage.
			if (PRINT_DIALOG_URL.equals(url))
			{
				view.loadUrl("javascript:printDialog.setPrintDocument(printDialog.createPrintDocument(" +
					"window." + JS_INTERFACE + ".getType()," + 
					"window." + JS_INTERFACE + ".getTitle()," +
					"window." + JS_INTERFACE + ".getContent()," +
					"window." + JS_INTERFACE + ".getEncoding()))");
				view.loadUrl("javascript:window.addEventListener('message',function(evt)" + 
					"{window." + JS_INTERFACE + ".onPostMessage(evt.data)}, false)");
			}
		}
	}

	final class PrintDialogJavaScriptInterface
	{
		@JavascriptInterface
		public String getType()
		{
			return "application/pdf";
		}

		@JavascriptInterface
		public String getTitle()
		{
			// The title comes from the "title" extra of the intent that launched this activity.
			return cloudPrintIntent.getExtras().getString("title");
		}

		@JavascriptInterface
		public String getContent() {

			// Reads the whole asset in 4096-byte chunks until read returns -1, then Base64-encodes
			// it. On any error the result is an empty string.
			InputStream inputStream;
			String returnValue = "";
			
			try
			{
				inputStream = getAssets().open("walltarget.pdf");
	
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
	
				int bytesRead = inputStream.read(buffer);
				
				while (bytesRead >= 0)
				{
					outputStream.write(buffer, 0, bytesRead);
					bytesRead = inputStream.read(buffer);
				}
	
				inputStream.close();
				outputStream.flush();
	
				returnValue = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
				
			}
			catch (FileNotFoundException fnfe)
			{
				Log.d("GCP-FNF-ERROR", fnfe + "");
			}
			catch (IOException ioe)
			{
				Log.d("GCP-IOE-ERROR", ioe + "");
			}
			catch (Exception e) {}
			
			return returnValue;
		}

		@JavascriptInterface
		public String getEncoding()
		{
			return CONTENT_TRANSFER_ENCODING;
		}

		@JavascriptInterface
		public void onPostMessage(String message)
		{
			// A message that starts with the close name finishes the activity and so closes the
			// dialog.
			if (message.startsWith(CLOSE_POST_MESSAGE_NAME))
			{
				finish();
			}
		}
	}
}
