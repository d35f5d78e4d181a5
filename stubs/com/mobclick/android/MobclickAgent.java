package com.mobclick.android;

import android.content.Context;

/** Stand-in for the analytics service, which can't be had here: it records nothing. */
public class MobclickAgent {
	public static void onResume(Context ctx) {
	}

	public static void onPause(Context ctx) {
	}
}
