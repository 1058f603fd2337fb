// Stand-in for the Mobclix SDK's 320x50 banner view, which no registry here serves. It is a
// plain view that a layout can inflate; getAd() requests nothing.
package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MobclixMMABannerXLAdView extends View {

	public MobclixMMABannerXLAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void getAd() {
	}
}
