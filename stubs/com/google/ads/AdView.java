// Stand-in for the AdMob SDK's banner view, which no registry here serves. It is a plain
// view that a layout can inflate; no ad is ever loaded, so isReady() always answers false.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isReady() {
		return false;
	}
}
