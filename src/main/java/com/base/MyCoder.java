package com.base;

import android.content.Context;

import com.lorvaren.RtspData;
import com.lorvaren.utility;

/**
 * The rights bought with points: the ad-free end time, the free-city allowance and the
 * camera-control end time, kept as plain preferences (times in seconds).
 */
public class MyCoder {

	static MyCoder _instance = null;

	/**
	 * MONTH is 30 days in seconds: 30 × 24 × 3600 = 2,592,000, and being long it keeps nMonths *
	 * MONTH from overflowing int.
	 */
	static final long MONTH = 30L * 24 * 3600;

	public static MyCoder instance()
	{
		if (_instance == null)
		{
			_instance = new MyCoder();
		}
		return _instance;
	}

	static long now()
	{
		return System.currentTimeMillis() / 1000;
	}

	static long getTime(Context ctx, String key)
	{
		// The end time is kept as a string of seconds; an absent key reads as "0", which is
		// earlier than any now().
		return Long.parseLong(utility.Instance().getPreferencesValue(ctx, key, "0"));
	}

	/** Extends the end time under key by nMonths, from now or from the current end, the later. */
	static void extendTime(Context ctx, String key, int nMonths)
	{
		// Example: an end 10 days ahead plus 1 month ends 40 days ahead. An end already past
		// counts from now, so the lapsed time is not given back.
		long end = Math.max(now(), getTime(ctx, key)) + nMonths * MONTH;
		utility.Instance().SaveStringPreference(ctx, key, String.valueOf(end));
	}

	/** 免广告 nMonths 个月；只有积分消费成功后才调用。 */
	public void getKey(Context ctx, int nMonths)
	{
		extendTime(ctx, "freeadend", nMonths);
	}

	public boolean isKeyValid(Context ctx)
	{
		return getTime(ctx, "freeadend") > now();
	}

	/** 免广告剩余的秒数 */
	public int getFreeTime(Context ctx)
	{
		return (int) Math.max(0, getTime(ctx, "freeadend") - now());
	}

	public void getFreeCity(Context ctx, int nCitys)
	{
		// Replaces the allowance rather than adding to it.
		utility.Instance().SaveIntPreference(ctx, "freecitys", nCitys);
	}

	public int getFreeCitys(Context ctx)
	{
		// Never set means 3 free cities.
		return utility.Instance().getIntPreferencesValue(ctx, "freecitys", 3);
	}

	public boolean CanLoadCity(Context ctx)
	{
		// Counts every city ever opened. With the default 3, a fourth distinct city is refused.
		return RtspData.Instance().getLoadedCityCount(ctx) < getFreeCitys(ctx);
	}

	public void gotControl(Context ctx, int nMonths)
	{
		extendTime(ctx, "controlend", nMonths);
	}
}
