/*
 * Shows an online purchase page in a full-screen WebView, loading the URL passed in the launching
 * intent's "url" extra. The action bar is set up again on every resume, with one layout for
 * tablets and another for phones. Page load errors appear as a short toast carrying the WebView's
 * description.
 */
package com.ObreVex.Pixels;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Controller.DataStore;

public class BuyOnlineActivity extends BaseActivity {

    WebView buyOnlineWebview;
    String url;

    @Override
    public void onResume(){
        super.onResume();

        if (getIsTablet()) {

            setupActionBar(1, "");
            barNavigationTxt.setText("Back");
            barTitle.setText("Buy online");

        } else {

            setupActionBar(2, "");
            barNavigationTxt.setText("");
            barTitle.setText("Buy online");

            // On phones with no stored user token, the title is aligned to the end of the bar.
            if(!DataStore.hasUserToken()){
                barTitle.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            }

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.buy_online_layout);

        buyOnlineWebview = (WebView) findViewById(R.id.buy_webview);
        // The intent must carry extras; getExtras() returns null otherwise, and this line would
        // then throw.
        url = getIntent().getExtras().getString("url");

        WebSettings webSettings = buyOnlineWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Setting a client keeps link navigation inside this WebView instead of handing it to
        // another app.
        buyOnlineWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(BuyOnlineActivity.this, description, Toast.LENGTH_SHORT).show();
            }
        });

        buyOnlineWebview.loadUrl(url);

    }
}
