package com.ObreVex.Pixels;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.Ixrizo.R;

/**
 * Static About page opened from the menu: shows the app's name and its version.
 */
public class AboutActivity extends Activity
{

	private TextView appNameTextView;
	private TextView appVersionTextView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		appNameTextView = (TextView) findViewById(R.id.about_app_name);
		appVersionTextView = (TextView) findViewById(R.id.about_app_version);

		// The name is the application label and the version the manifest's versionName.
		appNameTextView.setText(getApplicationInfo().loadLabel(getPackageManager()));
		try {
			appVersionTextView.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
