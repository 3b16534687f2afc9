/*
 * Shows a full-screen splash layout without a title bar and waits for the user to tap its text
 * image, which then opens the landing page activity; the tap is the only way this code offers to
 * move on.
 */
package com.brivavik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.brivavik.activities.LandingPageActivity;

public class SplashScreenActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because the framework rejects window feature
		// requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_screen);
		
		ImageView brivaVikText = (ImageView) findViewById(R.id.vanity_cube_text);
		brivaVikText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vanity_cube_text:
			Intent nextActivity = new Intent(this, LandingPageActivity.class);
			startActivity(nextActivity);
			break;

		default:
			break;
		}
	}
}
