/*
 * Parses the camera list asset once into a map from "province|city" to that city's cameras,
 * keeping file order. getData fills the map lazily under the instance lock and returns the same
 * map on every later call. Opening a city's cameras also appends its key to a newline-separated
 * preference, whose line count is the number of cities loaded so far.
 */
package com.lorvaren;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cameras of every city, read once from assets/rtsp.txt: one camera a line,
 * province|city|title|url|thumbnail-url (the thumbnail may be empty).
 */
public class RtspData {

	static RtspData _instance = null;

	/** 已加载过的城市，每行一个 "省|市" */
	static final String LOADED_CITYS = "loadedcitys";

	/** 按文件中的顺序，每个城市的摄像头 */
	Map<String, List<TitleInfo>> mCitys = null;

	public static RtspData Instance()
	{
		if (_instance == null)
		{
			_instance = new RtspData();
		}
		return _instance;
	}

	synchronized Map<String, List<TitleInfo>> getData(Context ctx)
	{
		if (mCitys != null)
			return mCitys;
		mCitys = new LinkedHashMap<String, List<TitleInfo>>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.getAssets().open("rtsp.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
			{
				// The -1 limit keeps trailing empty fields, so a line ending in "|" still yields
				// five fields with an empty thumbnail.
				String[] fields = line.split("\\|", -1);
				// Lines without at least a url field, blank lines included, are skipped.
				if (fields.length < 4)
					continue;
				TitleInfo info = new TitleInfo();
				info.mStrProvince = fields[0];
				info.mStrCity = fields[1];
				info.mStrTitle = fields[2];
				info.mStrUrl = fields[3];
				info.mStrThumbPic = fields.length > 4 ? fields[4] : "";
				String key = info.mStrProvince + "|" + info.mStrCity;
				if (!mCitys.containsKey(key))
					mCitys.put(key, new ArrayList<TitleInfo>());
				mCitys.get(key).add(info);
			}
			reader.close();
		} catch (IOException e) {
			// A read failure is only logged; the map keeps the cities read so far and, being
			// non-null, is not read again.
			utility.Log("RtspData", "rtsp.txt: " + e.getMessage());
		}
		return mCitys;
	}

	/** 该城市的摄像头，每次都是同一个列表；同时记下这个城市已加载。 */
	public List<TitleInfo> getTitleDataOfCity(Context ctx, String strProvince, String strCity)
	{
		String key = strProvince + "|" + strCity;
		List<TitleInfo> infos = getData(ctx).get(key);
		// An unknown city gives a fresh empty list and is not recorded as loaded.
		if (infos == null)
			return new ArrayList<TitleInfo>();
		String loaded = utility.Instance().getPreferencesValue(ctx, LOADED_CITYS, "");
		// Wrapping both sides in newlines matches whole lines only, so a stored "广东|广州" does not
		// count as a load of "广东|广".
		if (!("\n" + loaded + "\n").contains("\n" + key + "\n"))
		{
			utility.Instance().SaveStringPreference(ctx, LOADED_CITYS, loaded.length() > 0 ? loaded + "\n" + key : key);
		}
		return infos;
	}

	/** 所有城市，每项是 {省, 市}，按文件中的顺序。 */
	public List<String[]> getCitys(Context ctx)
	{
		List<String[]> citys = new ArrayList<String[]>();
		for (List<TitleInfo> infos : getData(ctx).values())
		{
			// A list is created only when a camera is added to it, so every list has an element 0.
			citys.add(new String[]{infos.get(0).mStrProvince, infos.get(0).mStrCity});
		}
		return citys;
	}

	/** 已加载过的城市个数 */
	public int getLoadedCityCount(Context ctx)
	{
		String loaded = utility.Instance().getPreferencesValue(ctx, LOADED_CITYS, "");
		// Checked first because splitting an empty string still gives one element, which would
		// count as one city.
		return loaded.length() == 0 ? 0 : loaded.split("\n").length;
	}
}
