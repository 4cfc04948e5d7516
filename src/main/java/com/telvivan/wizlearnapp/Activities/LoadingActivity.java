package com.telvivan.wizlearnapp.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.telvivan.wizlearnapp_nuhs.R;

/**
 * Splash screen: it fades in, then opens the menu if a puid is stored or the school page if not,
 * and closes itself.
 */
public class LoadingActivity extends Activity {
	private RelativeLayout loadingBg;

	// ********************* onCreate ************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		loadingBg = (RelativeLayout) findViewById(R.id.loading_bg);

		// Navigation runs in this animation's end callback, so it depends on the animation being
		// attached and played.
		loadingBg.setAnimation(setBackgroundAnim());
		// set the useragent
		System.setProperty("http.agent", "Wizlearn-Android");
	}// end of onCreate.

	@Override
	protected void onStart() {
		super.onStart();
	}

	// ******************* Utility methods ****************************

	// set background animation
	public Animation setBackgroundAnim() {
		// Fades from 20% to full opacity over 2000 ms, so routing happens 2 seconds after the
		// animation starts.
		Animation al = new AlphaAnimation(0.2f, 1.0f);
		al.setDuration(2000);
		al.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// after animation, check the puid, if puid is not null, then
				// entry the menu, else, entry the school page
				SharedPreferences sp = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
				String puid = sp.getString("puid", null);
				if (puid != null) {
					Intent intent = new Intent();
					intent.setClass(LoadingActivity.this, MenuActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(LoadingActivity.this,
							SchoolActivity.class);
					startActivity(intent);
				}
				// finish after select the login way
				finish();
			}
		});
		return al;
	}
	// ********************* End of the Utility methods *********************
}
