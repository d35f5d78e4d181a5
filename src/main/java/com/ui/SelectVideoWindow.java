/*
 * Popup listing the files of a folder, by default the recording folder; tapping one passes its
 * absolute path to the listener. The list starts empty and is filled only by Reflah, which also
 * restores the first visible row that SaveLastSelect saved under one preference shared by every
 * folder.
 */
package com.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravitec.gxmh.R;
import com.lorvaren.config;
import com.lorvaren.utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 弹出录像目录中的文件，点一个就打开它。 */
public class SelectVideoWindow extends PopupWindow {

	public interface OnFileSelect {
		int OnFileSelect(String strFile);
	}

	public View m_popuView;
	Activity mContext;
	String mStrFolder;
	ListView mListView;
	File[] mFiles = new File[0];
	OnFileSelect mListener = null;

	public SelectVideoWindow(Activity ctx, String strFolder) {
		super(ctx.getLayoutInflater().inflate(R.layout.selectvideo, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mContext = ctx;
		mStrFolder = strFolder != null ? strFolder : config.getRecordPath();
		m_popuView = getContentView();
		mListView = (ListView) m_popuView.findViewById(R.id.listView1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// pos indexes mFiles because the names are built from it in the same order.
				if (mListener != null)
					mListener.OnFileSelect(mFiles[pos].getAbsolutePath());
			}
		});
	}

	/** 重新列出目录中的文件，并回到上次看到的位置。 */
	public void Reflah() {
		File[] files = new File(mStrFolder).listFiles();
		// listFiles gives null when the folder is missing or unreadable; an empty array keeps the
		// list empty instead.
		mFiles = files != null ? files : new File[0];
		// File sorts by path name as text, so "a10" comes before "a2".
		Arrays.sort(mFiles);
		List<String> names = new ArrayList<String>();
		for (File file : mFiles)
			names.add(file.getName());
		mListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.titleitem, R.id.TextView01, names));
		mListView.setSelection(utility.Instance().getIntPreferencesValue(mContext, "LastSelectVideo", 0));
	}

	public void SaveLastSelect() {
		// Saves the first visible row, not the tapped one.
		utility.Instance().SaveIntPreference(mContext, "LastSelectVideo", mListView.getFirstVisiblePosition());
	}

	public void SetOnSelectListener(OnFileSelect listener) {
		mListener = listener;
	}
}
