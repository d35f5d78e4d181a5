/*
 * Popup listing the titles of one city's cameras; tapping a row reports its province, city, title
 * and position to the listener set with SetOnSelectListener. Reflah reloads the list from RtspData
 * and scrolls to a position, and the constructor calls it once for the first camera.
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
import com.lorvaren.RtspData;
import com.lorvaren.TitleInfo;

import java.util.ArrayList;
import java.util.List;

/** 弹出本城市的摄像头列表，点一行就选中该摄像头。 */
public class CityVideoWindow extends PopupWindow {

	public interface OnFileSelect {
		/**
		 * The returned int is not used by this window.
		 */
		int OnFileSelect(String strProvince, String strCity, String strTitle, int nPos);
	}

	public View m_popuView;
	Activity mContext;
	ListView mListView;
	List<TitleInfo> mInfos = new ArrayList<TitleInfo>();
	OnFileSelect mListener = null;

	public CityVideoWindow(Activity ctx, String strProvince, String strCity) {
		super(ctx.getLayoutInflater().inflate(R.layout.selectvideo, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mContext = ctx;
		m_popuView = getContentView();
		mListView = (ListView) m_popuView.findViewById(R.id.listView1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// pos indexes mInfos because the adapter's titles are built from it in the same
				// order.
				TitleInfo info = mInfos.get(pos);
				if (mListener != null)
					mListener.OnFileSelect(info.mStrProvince, info.mStrCity, info.mStrTitle, pos);
			}
		});
		Reflah(strProvince, strCity, 0);
	}

	/** 重新加载该城市的摄像头，并选中第 nPos 个。 */
	public void Reflah(String strProvince, String strCity, int nPos) {
		// Loading also records the city as loaded, just as the main screen does.
		mInfos = RtspData.Instance().getTitleDataOfCity(mContext, strProvince, strCity);
		List<String> titles = new ArrayList<String>();
		for (TitleInfo info : mInfos)
			titles.add(info.mStrTitle);
		mListView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.titleitem, R.id.TextView01, titles));
		// nPos is the row scrolled to; the constructor passes 0.
		mListView.setSelection(nPos);
	}

	public void SetOnSelectListener(OnFileSelect listener) {
		mListener = listener;
	}
}
