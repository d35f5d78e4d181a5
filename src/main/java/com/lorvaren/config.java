/*
 * Supplies the storage paths and two display settings. Paths are built on the external storage
 * root; the shot interval is picked in a dialog and saved as a preference.
 */
package com.lorvaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;

/** 路径和显示方式的配置。 */
public class config {

	static config _instance = null;

	/** 连拍间隔可选的秒数 */
	static final int[] SECONDS_FOR_SHOT = new int[]{1, 2, 3, 5, 10};

	public static config Instance()
	{
		if (_instance == null)
		{
			_instance = new config();
		}
		return _instance;
	}

	public static String getSdcardPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** 录像目录，不存在就创建。 */
	public static String getRecordPath()
	{
		String strPath = getSdcardPath() + "/record/";
		// mkdirs returns false when the folder exists or cannot be made; the result is ignored and
		// the path is returned either way.
		new File(strPath).mkdirs();
		return strPath;
	}

	/** Bit 2 of "showyoumimod" puts the ad strip under the content; the players read bits 4 and 64. */
	public boolean IsNeedShowUnder(Activity ctx)
	{
		// The default 1 has bit 2 clear, so this returns false until the preference sets that bit.
		int showmode = utility.Instance().getIntPreferencesValue(ctx, "showyoumimod", 1);
		return (showmode & 2) != 0;
	}

	/** 选择连拍的间隔秒数，保存在 "SecondForShot" 中。 */
	public void setSecondForShot(final Activity ctx)
	{
		String[] items = new String[SECONDS_FOR_SHOT.length];
		for (int i = 0; i < items.length; i++)
		{
			items[i] = SECONDS_FOR_SHOT[i] + "秒";
		}
		new AlertDialog.Builder(ctx).setTitle("连拍间隔")
			.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped row and matches the index in SECONDS_FOR_SHOT, so
					// tapping "5秒" saves 5.
					utility.Instance().SaveIntPreference(ctx, "SecondForShot", SECONDS_FOR_SHOT[which]);
				}
			}).show();
	}
}
