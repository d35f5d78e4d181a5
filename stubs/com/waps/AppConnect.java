package com.waps;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the points/offer-wall service, which can't be had here. It answers unpaid: the
 * balance is 0, no offer is shown and no points are granted; only a test's own setPoints call
 * changes the balance.
 */
public class AppConnect {
	static AppConnect _instance = null;
	int mPoints = 0;

	public static AppConnect getInstance(String appId, String channel, Activity ctx) {
		return getInstance(ctx);
	}

	public static AppConnect getInstance(Context ctx) {
		if (_instance == null) {
			_instance = new AppConnect();
		}
		return _instance;
	}

	/** For tests only: the service here never grants points. */
	public void setPoints(int points) {
		mPoints = points;
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("", mPoints);
	}

	public void spendPoints(int points, UpdatePointsNotifier notifier) {
		if (points > mPoints) {
			notifier.getUpdatePointsFailed("积分余额不足");
			return;
		}
		mPoints -= points;
		notifier.getUpdatePoints("", mPoints);
	}

	public void awardPoints(int points, UpdatePointsNotifier notifier) {
		notifier.getUpdatePointsFailed("no points service here");
	}

	public void showOffers(Activity ctx) {
	}
}
