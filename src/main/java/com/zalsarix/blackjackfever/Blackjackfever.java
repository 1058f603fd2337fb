package com.zalsarix.blackjackfever;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.AdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

/**
 * Launcher activity: shows the table view with the banner slot over it and hands the view its
 * ad views and saved state.
 */
public class Blackjackfever extends Activity {

	private BlackjackfeverView mBlackjackfeverView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mBlackjackfeverView = (BlackjackfeverView) findViewById(R.id.blackjackfever);
		mBlackjackfeverView.setTextView(null, (AdView) findViewById(R.id.ad));
		mBlackjackfeverView.setMobclixView(null, (MobclixMMABannerXLAdView) findViewById(R.id.banner_adview));

		// A fresh start calls doStart; a recreated activity instead gives the thread back the
		// bundle its saveState filled.
		if (savedInstanceState == null) {
			mBlackjackfeverView.getThread().doStart();
		} else {
			mBlackjackfeverView.getThread().restoreState(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This runs after the framework's own save, so the thread's keys go into the same bundle.
		mBlackjackfeverView.getThread().saveState(outState);
	}
}
