/*
 * One camera or download record as public fields that RtspData and DownloadData fill and read.
 */
package com.lorvaren;

/** 一个摄像头（或一个下载）的信息。 */
public class TitleInfo {
	public String mStrProvince;
	public String mStrCity;
	public String mStrTitle;
	public String mStrUrl;
	public String mStrThumbPic;
	public String mStrLocalUrl;
	/**
	 * As stored in the isfinish column: DownloadData lists 0 and 10 as unfinished, 1 as finished
	 * and 6 as a local mp3.
	 */
	public int mnIsFinish;
	public int mnTotalSize;
	public int mnFinishSize;
	public int mnConnectError;

	/**
	 * Copies every field into a new object; the copy shares the same String references.
	 */
	public TitleInfo Clone()
	{
		TitleInfo info = new TitleInfo();
		info.mStrProvince = mStrProvince;
		info.mStrCity = mStrCity;
		info.mStrTitle = mStrTitle;
		info.mStrUrl = mStrUrl;
		info.mStrThumbPic = mStrThumbPic;
		info.mStrLocalUrl = mStrLocalUrl;
		info.mnIsFinish = mnIsFinish;
		info.mnTotalSize = mnTotalSize;
		info.mnFinishSize = mnFinishSize;
		info.mnConnectError = mnConnectError;
		return info;
	}
}
