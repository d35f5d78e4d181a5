package com.base;

import android.app.Activity;

/** 把播放队列中的地址解析成真正的视频源。 */
public class VideoDataParser {

	static VideoDataParser _instance = null;

	public static VideoDataParser Instance()
	{
		if (_instance == null)
		{
			_instance = new VideoDataParser();
		}
		return _instance;
	}

	/** The addresses this app queues are already playable, so the source is the address itself. */
	public String getVideoSrc(Activity ctx, String url)
	{
		// ctx is not used, and url comes back unchanged, null included.
		return url;
	}
}
