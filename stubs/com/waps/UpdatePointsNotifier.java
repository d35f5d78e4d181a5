package com.waps;

/**
 * Stand-in for the callback of the points/offer-wall service, which can't be had here.
 * AppConnect reports each points request through it.
 */
public interface UpdatePointsNotifier {
	void getUpdatePoints(String message, int points);

	void getUpdatePointsFailed(String message);
}
