package com.ui;

import android.content.Context;
import android.view.View;

/** Stand-in for the ad banner, whose ad service can't be had here: a plain empty view. */
public class localAdView extends View {
	public localAdView(Context context, int x, int y, boolean bIsTop) {
		super(context);
	}

	/** No ad is ever loaded, so the banner takes no room. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void SetKey(String appKey, String secret, int bgColor) {
	}

	public void OnPause() {
	}

	public void OnResume() {
	}

	public void onDestroy() {
	}
}
