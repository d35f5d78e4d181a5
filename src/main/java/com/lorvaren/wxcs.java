/*
 * Main screen: a gallery of cities drives a thumbnail gallery and a title list, and tapping either
 * opens that camera in a player or a web page. onCreate reads the city list from RtspData, wires
 * the views and selects the first city; SelectCity replaces mInfos, which the thumbnail adapter,
 * the list click handler and OpenCamera all index into. Thumbnails are filled by LoadImgThread,
 * whose finish callback redraws the gallery. The back key goes first to the download list and
 * closes the activity only when that list does not handle it.
 */
package com.lorvaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitec.gxmh.R;
import com.player.SystemPlayer;
import com.talvizo.YoumiAd;
import com.ui.PlayListView;

import java.util.ArrayList;
import java.util.List;

/** 主界面：选城市，看该城市摄像头的缩略图和列表，打开摄像头；下面是下载列表。 */
public class wxcs extends Activity {

	/** true 是不带广告的版本 */
	public static boolean sbIsNormal = false;
	/** 服务器配置的版本，这里没有服务器设置它 */
	public static String sVersionConfig = null;

	Handler mHandler = new Handler();
	/**
	 * {province, city} pairs in file order; a position in the city gallery indexes this list.
	 */
	List<String[]> mCitys = null;
	/**
	 * Selected city, read by CityAdapter to highlight it.
	 */
	int mnCityPos = 0;
	/**
	 * The selected city's cameras, the same list object RtspData keeps, so changing it would
	 * change RtspData's copy too.
	 */
	List<TitleInfo> mInfos = new ArrayList<TitleInfo>();
	Gallery mCityGallery = null;
	Gallery mThumbGallery = null;
	ListView mListView = null;
	TitleAdapter mTitleAdapter = null;
	ThumbAdapter mThumbAdapter = new ThumbAdapter();
	PlayListView mPlayListView = null;
	/**
	 * mViewList and mBitmapList are handed to LoadImgThread.setImage with each thumbnail view.
	 */
	List<View> mViewList = new ArrayList<View>();
	List<Bitmap> mBitmapList = new ArrayList<Bitmap>();

	/** 省、市的显示文字 */
	public static String getVisalString(String name)
	{
		return name == null ? "" : name;
	}

	public static void CleanDB(Activity ctx)
	{
		DownloadData.Instance().DeleteAll(ctx);
		Toast.makeText(ctx, "本地数据库已清除", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Called with this activity and its handler before any view is wired.
		YoumiAd.instance().InitAd(this, mHandler);

		mCitys = RtspData.Instance().getCitys(this);
		mCityGallery = (Gallery) findViewById(R.id.Gallery02);
		mCityGallery.setAdapter(new CityAdapter());
		mCityGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				SelectCity(pos);
			}
		});

		mThumbGallery = (Gallery) findViewById(R.id.Gallery01);
		mThumbGallery.setAdapter(mThumbAdapter);
		mThumbGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				OpenCamera(pos);
			}
		});
		// The loader reports finished images through this callback, and refreshing the adapter
		// rebuilds the thumbnail views.
		LoadImgThread.instance().setLister(new LoadImgThread.FinishLister() {
			public void OnFinish() {
				mThumbAdapter.notifyDataSetChanged();
			}
		});

		mListView = (ListView) findViewById(R.id.ListView01);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// TitleAdapter leaves some titles out, so the camera is found in the city's full list.
				OpenCamera(mInfos.indexOf(mTitleAdapter.mListTitle.get(pos)));
			}
		});

		findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(wxcs.this, SettingActivity.class));
			}
		});
		mPlayListView = (PlayListView) findViewById(R.id.downloadlist);

		// A missing or empty camera list yields no cities; nothing is selected then and both lists
		// stay empty.
		if (mCitys.size() > 0)
			SelectCity(0);
	}

	void SelectCity(int pos)
	{
		// Set before the notify so the city gallery redraws with the new highlight.
		mnCityPos = pos;
		String[] city = mCitys.get(pos);
		// Loading a city also records it in the loaded-city preference that MyCoder.CanLoadCity
		// counts.
		mInfos = RtspData.Instance().getTitleDataOfCity(this, city[0], city[1]);
		((BaseAdapter) mCityGallery.getAdapter()).notifyDataSetChanged();
		mThumbAdapter.notifyDataSetChanged();
		// A new adapter for each city; the list click handler reads its mListTitle.
		mTitleAdapter = new TitleAdapter(mInfos, this);
		mListView.setAdapter(mTitleAdapter);
	}

	/** 视频地址用播放器打开，其他地址用网页打开。 */
	void OpenCamera(int pos)
	{
		TitleInfo info = mInfos.get(pos);
		String url = info.mStrUrl;
		Intent intent;
		if (url.startsWith("rtsp://") || url.endsWith(".mp4") || url.endsWith(".3gp") || url.endsWith(".mp3"))
		{
			// Default false, which picks Mp4VideoPlayer; true picks SystemPlayer.
			boolean bOther = utility.Instance().getBoolPreferencesValue(this, "otherplayer", false);
			intent = new Intent(this, bOther ? SystemPlayer.class : Mp4VideoPlayer.class);
			intent.putExtra("url", url);
		}
		else
		{
			intent = new Intent(this, WebPlayer.class);
			// The web page gets the position in the city's list, not the URL.
			intent.putExtra("pos", pos);
		}
		intent.putExtra("province", info.mStrProvince);
		intent.putExtra("city", info.mStrCity);
		intent.putExtra("title", info.mStrTitle);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// back() returning false means the download list had nothing to go back from, so the
			// activity finishes; the key is consumed either way.
			if (!mPlayListView.back())
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Stops the thumbnail loader before the activity goes.
		LoadImgThread.instance().OnDestoy();
		super.onDestroy();
	}

	class CityAdapter extends BaseAdapter
	{
		public int getCount() {
			return mCitys.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int pos, View view, ViewGroup parent) {
			// Views are never reused: each call builds a new TextView, so after
			// notifyDataSetChanged the highlight follows mnCityPos.
			TextView t = new TextView(wxcs.this);
			t.setText(getVisalString(mCitys.get(pos)[1]));
			t.setTextSize(18);
			t.setPadding(16, 8, 16, 8);
			// 选中的城市用另一种颜色
			t.setBackgroundColor(pos == mnCityPos ? 0xFF2060A0 : 0xFFE0E0E0);
			t.setTextColor(pos == mnCityPos ? 0xFFFFFFFF : 0xFF202020);
			return t;
		}
	}

	class ThumbAdapter extends BaseAdapter
	{
		public int getCount() {
			return mInfos.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int pos, View view, ViewGroup parent) {
			ImageView iv = new ImageView(wxcs.this);
			// Every thumbnail is 160 by 120 pixels, stretched to fit.
			iv.setLayoutParams(new Gallery.LayoutParams(160, 120));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(R.drawable.camera);
			// The placeholder shows first; LoadImgThread puts this camera's picture in later.
			LoadImgThread.instance().setImage(iv, mViewList, mBitmapList, mInfos.get(pos), R.drawable.camera);
			return iv;
		}
	}
}
