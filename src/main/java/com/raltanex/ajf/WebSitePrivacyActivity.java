/*
 * Opens a fixed privacy-policy web address in whatever app handles ACTION_VIEW and finishes at
 * once, showing no screen of its own.
 */
package com.raltanex.ajf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class WebSitePrivacyActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent (Intent.ACTION_VIEW, Uri.parse("http://app-home.example/privacy.html")));    
		finish();
	}

}
