/*
 * The province, city, title and last refresh time of the video being played.
 */
package com.lorvaren;

/** 正在播放的视频。 */
class videodata {
	String mStrProvince;
	String mStrCity;
	String mStrTitle;
	long mLastReflashTime;
}
