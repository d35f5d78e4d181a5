/*
 * Wraps logging, time formatting and one preference file named "setting". Every preference call
 * resolves its context through getContext, which remembers the last non-null application context,
 * so later calls may pass null. Writes use commit, which writes synchronously on the calling
 * thread.
 */
package com.lorvaren;

import android.content.Context;
import android.content.SharedPreferences;

import com.player.SystemPlayer;

/** 日志、时间格式和设置的存取。 */
public class utility {

	public static int DEBUG_MODE = 2;

	static utility _instance = null;

	/**
	 * Null until some call passes a context, so a context must be passed at least once before any
	 * call with null.
	 */
	Context mContext = null;

	public static utility Instance()
	{
		if (_instance == null)
		{
			_instance = new utility();
		}
		return _instance;
	}

	public static void Log(String tag, String msg)
	{
		android.util.Log.d(tag, msg);
	}

	public static String getFormatTime(int time)
	{
		// Formatting is delegated to SystemPlayer.
		return SystemPlayer.getFileTime(time);
	}

	/** The application context of ctx, or of the last caller that gave one when ctx is null. */
	Context getContext(Context ctx)
	{
		// The application context is kept rather than ctx itself, so the saved reference does not
		// tie itself to one activity.
		if (ctx != null)
		{
			mContext = ctx.getApplicationContext();
		}
		return mContext;
	}

	SharedPreferences getPreferences(Context ctx)
	{
		return getContext(ctx).getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	public int getIntPreferencesValue(Context ctx, String key, int def)
	{
		return getPreferences(ctx).getInt(key, def);
	}

	public boolean getBoolPreferencesValue(Context ctx, String key, boolean def)
	{
		return getPreferences(ctx).getBoolean(key, def);
	}

	public String getPreferencesValue(Context ctx, String key, String def)
	{
		return getPreferences(ctx).getString(key, def);
	}

	public void SaveIntPreference(Context ctx, String key, int value)
	{
		getPreferences(ctx).edit().putInt(key, value).commit();
	}

	public void SaveBoolPreference(Context ctx, String key, boolean value)
	{
		getPreferences(ctx).edit().putBoolean(key, value).commit();
	}

	public void SaveStringPreference(Context ctx, String key, String value)
	{
		getPreferences(ctx).edit().putString(key, value).commit();
	}
}
