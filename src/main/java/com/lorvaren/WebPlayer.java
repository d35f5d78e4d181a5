/*
 * Shows a city's list of camera entries in a WebView. onCreate reads the province, city, title and
 * list position from the launching Intent, builds the toolbar and popups, then calls openUrl,
 * which loads the selected entry's URL into a new WebView inside the content container. The
 * previous/next buttons and the city title popup move mnCurPos through mCurInfos, rewrite the
 * title text and call openUrl again, while the WebView clients drive the two progress bars. A
 * PlayerHandler on the main thread runs a 10 s message rotation and a 1 s UI tick, each of which
 * reschedules itself; onDestroy removes each queued message code and tears down the ad view,
 * WebView, dialog and popups.
 */
package com.lorvaren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.ui.ButtonEx;
import com.ui.CityVideoWindow;
import com.ui.SelectVideoWindow;
import com.ui.localAdView;
import com.ui.playMenuWindow;
import com.bravitec.gxmh.R;

import java.util.List;

public class WebPlayer extends Activity {

	/**
	 * Set in onCreate and cleared in both DoBack and onDestroy, so code reading it sees null as
	 * soon as closing starts, before the activity is actually destroyed.
	 */
	static WebPlayer mActivity = null;
	/**
	 * True only between onDestroy and the next onCreate or onResume, both of which reset it to
	 * false.
	 */
	static boolean s_bHasDestroy = false;
	static String Tag = "Videoplayer";

	WebView mWebView = null;
	/**
	 * Read from the "PlayInVideoView" preference in onCreate and forced to false when
	 * utility.DEBUG_MODE is 4 or more.
	 */
	boolean mbIsPlayInVideoView = true;
	TitleInfo mCurVideodata = null;

	ProgressBar mProgressBar = null;
	int ANDROID_WIDTH = 800;
	int ANDROID_HEIGHT = 480;

	String mUrl = null;

	String mStrCity = "";
	String mStrProvince = "";
	String mStrTitle = "";

	TextView mTitleText = null;
	TextView mMessageText = null;
	TextView mShowMessage = null;
	ViewGroup mMainView = null;
	
	boolean mbIsShowUnder = false;
	boolean mbIsShowReturn = false;
	boolean mbIsShowMore = false;

	
	SelectVideoWindow mSelectVideoWindow = null;
	CityVideoWindow mSelecTitleWindow = null;
	playMenuWindow mPopuWindow;
	ViewGroup m_popuMenuView = null;
	TextView mRecordInfo = null;
	int m_nDurTime = 0;
	int m_nCurTime = 0;

	int m_nLastSeekTime = 0;

	/**
	 * 改变时间延迟的常量，默认是1s
	 */
	int CHANGADTIME = 1000;

	int bNeedShowNotify = -1;

	/**
	 * Index into mCurInfos of the entry on screen; starts from the Intent's "pos" extra and is
	 * clamped by openUrl, e.g. pos 7 with 5 entries becomes 4.
	 */
	int mnCurPos = 0;
	List<TitleInfo> mCurInfos = null;
	/**
	 * Message codes for PlayerHandler; handleMessage has cases only for FINISH, TIMER, UPDATEUI,
	 * UIVIDEOEND and UIOPENVIDEO, and the others fall to default.
	 */
	final static int MSG_WAITFORPLAY = 1;
	final static int MSG_WAITFORQUIT = 4;
	final static int MSG_FINISH = 5;
	final static int MSG_TIMER = 8;

	final static int MSG_UPDATEUI = 10;
	final static int MSG_SEEKVIDEO = 11;
	final static int MSG_UIOPENVIDEO = 12;
	final static int MSG_UIVIDEOEND = 13;
	final static int MSG_CHANGEADVIEW = 14;

	static int MSG_OPENVIDEO = 1;
	static int MSG_CLOSEVIDEO = 2;
	ViewGroup mContect = null;
	TextView mTitleTextView = null;
	boolean bIsInit = false;

	localAdView mLocalAdView = null;

	/**
	 * Period in milliseconds (10,000) of the MSG_TIMER loop that rotates the banner text through
	 * ShowMessage.
	 */
	final int TIMERCOUNT = 10 * 1000;

	String mMessage = "";

	LinearLayout mTopGroudLayout = null;
	LinearLayout mBottomGroudLayout = null;
	RelativeLayout mAdViewLayout = null;
	View mBtReflash = null;
	View mBtNext = null;
	View mBtmenu = null;
	ButtonEx mBtReplay = null;
	View mBtPre = null;

	ButtonEx mBtCityVideo = null;

	TitleAdapter mAdapter = null;

	View mMenuBkView = null;

	boolean mbIsAutoRecord = true;
	boolean m_bIsSaveRecordFile = true;
	boolean m_bIsSecondShot = false;

	String mstrLastRecordFileName = "";

	boolean mbSdcardCardError = false;

	ProgressBar mLoadProgressBar = null;

	boolean mbHasRecord = false;
	boolean mbIsNotify = false;
	String m_strLdAddr = "";
	String m_strHdAddr = "";
	int nPauseKeep = 0;

	PlayerHandler mPlayerHandler = new PlayerHandler();

	boolean mbIsActivity = true;

	int mOtherAdShowTime = 0;
	int mQQAdShowTime = 0;
	boolean m_bHasShowOther = false;

	int nCount = 0;
	/**
	 * Filled lazily by the first ShowMessage call; nCount is the index shown and nMaxcount how
	 * many leading strings are usable.
	 */
	String mShowStrings[] = null;
	int nMaxcount = 1;
	int nTimeCount = 0;

	boolean mbIsClosing = false;

	ProgressDialog mProgressDialog = null;
	boolean mbFinishClose = false;

	boolean m_bIsForcePause = false;
	boolean m_bIsClose = false;
	boolean m_bHasOpenFinish = true;
	
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		// Keeps the screen from sleeping while this window is in front.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mActivity = this;
		s_bHasDestroy = false;
		m_bIsForcePause = false;

		// Window features must be requested before setContentView, because the framework rejects
		// feature requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.webplayview);

		mMainView = (ViewGroup) findViewById(R.id.LinearLayout01);
		// Inflated without a parent so it can become the popup's content; InitToolbar looks up
		// mBtCityVideo in this view, so this must run first.
		m_popuMenuView = (ViewGroup) getLayoutInflater().inflate(R.layout.playmenu3, null);
		

		mPopuWindow = new playMenuWindow(this, m_popuMenuView);

		mSelectVideoWindow = new SelectVideoWindow(this, null);

		setProgressBarVisibility(true);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

		ANDROID_WIDTH = d.getWidth();
		ANDROID_HEIGHT = d.getHeight();

		mWebView = null;

		mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar01); // 获得进度条

		mCurVideodata = null;

		// getStringExtra returns null for an absent extra, so these can end up null even though
		// the fields start as "".
		mStrProvince = this.getIntent().getStringExtra("province");
		mStrCity = this.getIntent().getStringExtra("city");
		mStrTitle = this.getIntent().getStringExtra("title");
		mnCurPos = this.getIntent().getIntExtra("pos", 0);

		mTitleText = (TextView) findViewById(R.id.titleText);

		mRecordInfo = (TextView) findViewById(R.id.recordfiletext);

		mTitleText.setTextColor(Color.WHITE);

		mTitleText.setText(wxcs.getVisalString(mStrProvince) + " " + wxcs.getVisalString(mStrCity) + " " + mStrTitle);

		mShowMessage = (TextView) findViewById(R.id.showtext);

		mShowMessage.setHorizontallyScrolling(true);

		mShowMessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		// Must follow the lookup of mShowMessage just above, since ShowMessage changes that view's
		// visibility.
		ShowMessage();

		mbIsPlayInVideoView = utility.Instance().getBoolPreferencesValue(null, "PlayInVideoView", false);

		mMessageText = (TextView) findViewById(R.id.messagetext);

		int value = utility.Instance().getIntPreferencesValue(this, "CLEARADVERT", 0);
		utility.Log("", "value" + value);

		int showmode = utility.Instance().getIntPreferencesValue(this, "showyoumimod", 1);

		mbIsShowUnder = config.Instance().IsNeedShowUnder(this);
		// Bits of the "showyoumimod" preference: bit 64 turns on click limiting, e.g. a stored 68
		// sets both bit 4 and bit 64, so mbIsClickLimited becomes true and onResume applies it.
		mbIsShowReturn = (showmode & 4) != 0;
		mbIsShowReturn = false;
		mbIsClickLimited = (showmode & 64) != 0;

		mLocalAdView = new localAdView(this, 0, 0, false);
		mLocalAdView.SetKey("YOUR_AD_KEY", "YOUR_AD_SECRET", Color.BLACK);

		mTopGroudLayout = (LinearLayout) findViewById(R.id.adView);
		mBottomGroudLayout = (LinearLayout) findViewById(R.id.underadview);
		// A view can have only one parent, so the ad view goes into exactly one strip: the bottom
		// one when config asks for it, otherwise the top one.
		if (config.Instance().IsNeedShowUnder(this)) {

			mBottomGroudLayout.addView(mLocalAdView);
			mBottomGroudLayout.invalidate();

		} else {

			mTopGroudLayout.addView(mLocalAdView);
			mTopGroudLayout.invalidate();

		}

		IsLowLevel();

		if (utility.DEBUG_MODE >= 4)
			mbIsPlayInVideoView = false;

		mSelecTitleWindow = new CityVideoWindow(this, mStrProvince, mStrCity);

		// Must run before openUrl, since the WebView callbacks installed there update
		// mLoadProgressBar, which InitToolbar assigns.
		InitToolbar();

		// With no entry selected, openUrl fetches the city's list and picks the entry at mnCurPos.
		mCurVideodata = null;

		openUrl();

		// Starts the two self-rescheduling loops; MSG_CHANGEADVIEW has no case in PlayerHandler,
		// so it reaches default.
		mPlayerHandler.sendEmptyMessageDelayed(MSG_TIMER, TIMERCOUNT);
		mPlayerHandler.sendEmptyMessageDelayed(MSG_CHANGEADVIEW, CHANGADTIME);

		if (mPlayerHandler != null)
			mPlayerHandler.sendEmptyMessageDelayed(MSG_UPDATEUI, 1000);
	}

	/**
	 * Reloads the current page in the same WebView, unlike openUrl, which builds a new one.
	 */
	void ReflashUrl() {
		if (mWebView != null)
			mWebView.reload();
	}

	void openUrl() {
		if (mContect == null)
			mContect = (ViewGroup) findViewById(R.id.content);

		if (mTitleTextView == null)
			mTitleTextView = (TextView) findViewById(R.id.contexttext);

		// A new WebView is made on every call; the old one is detached from the container before
		// destroy, so a destroyed view never stays in the layout.
		WebView oldWebView = mWebView;
		mWebView = new WebView(this);

		mContect.removeAllViews();
		if (oldWebView != null)
			oldWebView.destroy();
		mContect.addView(mWebView);

		// The list is fetched only when no entry is selected; entries chosen by PlayNext, PlayPre
		// or the title popup are already set, so no fetch is needed then.
		if (mCurVideodata == null) {
			mCurInfos = RtspData.Instance().getTitleDataOfCity(this, mStrProvince, mStrCity);

			if (mCurInfos != null && mCurInfos.size() > 0) {
				// Clamps a stored position that is past the end, e.g. 5 entries and pos 9 gives
				// index 4.
				mnCurPos = Math.min(mnCurPos, mCurInfos.size() - 1);

				mCurVideodata = mCurInfos.get(mnCurPos);
			}
		}

		// Reached for a null or empty list; shows the not-found text, hides the spinner and loads
		// nothing.
		if (mCurVideodata == null) {
			UpdateMessage("找不到该摄像头");
			mProgressBar.setVisibility(View.INVISIBLE);
			return;
		}

		String url = mCurVideodata.mStrUrl;

		mWebView.loadUrl(url);

		mTitleTextView.setText(mCurVideodata.mStrTitle);
		mTitleTextView.setTextColor(Color.BLACK);

		// Settings and clients belong to one WebView instance, so they are applied to the one just
		// created while bIsInit is false.
		if (!bIsInit) {

			WebSettings webSettings = mWebView.getSettings();
			webSettings.setBuiltInZoomControls(true);
			// LOAD_NO_CACHE makes each load and reload fetch from the network instead of showing
			// stored content.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

			mWebView.setWebViewClient(new WebViewClient() {

				@Override

				public void onPageFinished(WebView view, String url) {

					super.onPageFinished(view, url);

					// Forces the bar to full on completion even if the last progress callback
					// reported less than 100.
					mLoadProgressBar.setProgress(100);

					mProgressBar.setVisibility(View.INVISIBLE);

				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					Toast.makeText(WebPlayer.this, "服务器暂时连接不上。", Toast.LENGTH_SHORT).show();
					mProgressBar.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
					// The base WebViewClient cancels the auth request, so the page stops loading
					// before the toast is shown.
					super.onReceivedHttpAuthRequest(view, handler, host, realm);
					Toast.makeText(WebPlayer.this, "摄像头已被加密。", Toast.LENGTH_SHORT).show();
					mProgressBar.setVisibility(View.INVISIBLE);
				}
			});

			mWebView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int newProgress) {

					super.onProgressChanged(view, newProgress);

					// mLoadProgressBar gets the raw percentage (max 100, set in InitToolbar);
					// mProgressBar only changes visibility: shown for 1 to 99, hidden at 100,
					// untouched at 0.
					mLoadProgressBar.setProgress(newProgress);

					if (newProgress > 0 && newProgress < 100) {

						// 开始加载网页时显示进度条

						mProgressBar.setVisibility(View.VISIBLE); // 设置进度可见

					}

					if (newProgress == 100) {

						// 结束加载网页时隐藏进度条

						mProgressBar.setVisibility(View.INVISIBLE); // 设置进度不可见

					}

				}

				@Override
				public void onReceivedTitle(WebView view, String title) {

					super.onReceivedTitle(view, title);

				}

			});

		}

	}

	void PlayVideo() {
		
	}

	boolean IsValidHttp(String url) {

		if (url == null)
			return false;

		return url.contains("http://");

	}

	class OpenInfo {

		OpenInfo(int cmd, String url) {

			mCmd = cmd;
			m_strUrl = url;
		}

		int mCmd;

		String m_strUrl;

	}
	
	/**
	 * GONE also frees the spinner's layout space, unlike the INVISIBLE used by the WebView
	 * callbacks.
	 */
	private void stopOrPauseVideo() {
		mProgressBar.setVisibility(View.GONE);
	}

	private void startOrResume() {
		PlayVideo();
	}

	/**
	 * Wires the toolbar buttons; must run after setContentView and after m_popuMenuView is
	 * inflated, since the city button lives in the popup layout, not the activity layout.
	 */
	void InitToolbar() {

		mMenuBkView = this.findViewById(R.id.menubk);
		mMenuBkView.setVisibility(View.GONE);
		mLoadProgressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		mLoadProgressBar.setMax(100);

		mBtCityVideo = (ButtonEx) m_popuMenuView.findViewById(R.id.cityvideo);

		mBtReplay = (ButtonEx) this.findViewById(R.id.replay);

		mBtPre = this.findViewById(R.id.pre);

		mBtNext = this.findViewById(R.id.next);

		// The back image is hidden but still wired to DoBack, so making it visible restores the
		// same close path as the back key.
		View back = this.findViewById(R.id.titleimg);
		if (back != null) {
			back.setVisibility(View.GONE);
			back.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					DoBack();

				}

			});

		}

		mBtReplay.SetTextColor(Color.WHITE);

		mBtReplay.setVisibility(View.GONE);

		// This background view is shown under every popup; tapping it saves the select window's
		// last choice and then closes all three popups.
		mMenuBkView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				CloseMenu();

				if (mSelectVideoWindow != null)
					mSelectVideoWindow.SaveLastSelect();

				CloseSelectWindow();

				CloseTitleWindow();
			}

		});

		mBtCityVideo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				CloseMenu();

				ShowTitleWindow();
			}

		});

		mBtReflash = this.findViewById(R.id.reflash);
		mBtmenu = this.findViewById(R.id.menu);

		mBtReflash.setClickable(true);

		mBtReflash.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ReflashUrl();

			}

		});

		mBtPre.setClickable(true);

		mBtPre.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				PlayPre();

			}

		});

		mBtNext.setClickable(true);

		mBtNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				PlayNext();

			}

		});

		mbIsShowMore = true;
		mBtmenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (mbIsShowMore) {
					ShowMenu();
				}

			}

		});

	}

	/**
	 * Parses the SDK string, which can throw NumberFormatException on non-numeric text, and
	 * returns false whatever the value, so CheckLoewLevel leaves the message views alone.
	 */
	public static boolean IsLowLevel() {
		Integer.parseInt(Build.VERSION.SDK);

		return false;

	}

	void CheckLoewLevel() {
		if (IsLowLevel()) {
			mMessageText.setVisibility(View.GONE);
			mShowMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the text and posts the view update to the handler, so callers on any thread are
	 * served on the UI thread; the runnable reads mMessage when it runs, so two quick calls both
	 * show the later text.
	 */
	void UpdateMessage(final String strTitle) {
		this.mMessage = strTitle;

		if (mMessageText != null) {

			mPlayerHandler.post(new Runnable() {
				public void run() {
					// onDestroy sets mMessageText to null, so a runnable that runs after teardown
					// does nothing.
					if (mMessage != null && mMessageText != null && mProgressBar != null) {

						// Moves the message below the banner while the banner is visible (margin
						// 20) and up to 2 when it is hidden, e.g. margin 20 with the banner hidden
						// becomes 2.
						if (mShowMessage.getVisibility() != View.VISIBLE) {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMessageText.getLayoutParams();

							if (lp.topMargin > 5) {
								lp.topMargin = 2;
								mMessageText.setLayoutParams(lp);
							}

						} else {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMessageText.getLayoutParams();

							if (lp.topMargin < 5) {
								lp.topMargin = 20;
								mMessageText.setLayoutParams(lp);
							}

						}

						mMessageText.setText(mMessage);
					}
				}
			});

		}

	}

	void UpdateUI()
	{
	}

	/**
	 * Called once from onCreate and again on every MSG_TIMER; the first visible pass loads the
	 * strings, later passes rotate them, and while needShowNotify returns false only the hide
	 * branch runs.
	 */
	void ShowMessage()
	{
		if (!needShowNotify())
		{
			mShowMessage.setVisibility(View.GONE);
		} else {

			if (mShowStrings == null) {

				mShowStrings = new String[3];

				mShowStrings[0] = utility.Instance().getPreferencesValue(this, "showmessage1", "");
				mShowStrings[1] = utility.Instance().getPreferencesValue(this, "showmessage2", "");
				mShowStrings[2] = utility.Instance().getPreferencesValue(this, "showmessage3", "");

				nMaxcount = 3;

				// Counts leading strings of at least 4 characters and stops at the first shorter
				// one, e.g. lengths 10, 2, 12 give nMaxcount 1, so the third string is never
				// shown.
				if (mShowStrings[0].length() < 4)
					nMaxcount = 0;
				else if (mShowStrings[1].length() < 4)
					nMaxcount = 1;
				else if (mShowStrings[2].length() < 4)
					nMaxcount = 2;

				if (nMaxcount <= 0) {
					mShowMessage.setVisibility(View.INVISIBLE);
				} else {
					mShowMessage.setText(mShowStrings[0]);
					// ARGB value: black at alpha 0xa0, so the banner background stays partly
					// see-through.
					mShowMessage.setBackgroundColor(0xa0000000);
					nCount = 0;
				}
			} else {
				if (nMaxcount > 1) {
					// Wraps back to the first string, e.g. with nMaxcount 2 the index goes 0, 1,
					// 0, 1.
					nCount++;
					if (nCount >= nMaxcount)
						nCount = 0;

					mShowMessage.setText(mShowStrings[nCount % nMaxcount]);
				}

			}

		}
	}

	boolean needShowNotify() {
		return false;
	}

	void ShowMenu() {


		// Fixed 120×120 popup shown 10 px below the refresh button, with the dimming background
		// made visible behind it.
		if (mPopuWindow != null && !mPopuWindow.isShowing()) {

			mPopuWindow.setHeight(120);
			mPopuWindow.setWidth(120);
			mPopuWindow.showAsDropDown(mBtReflash, 0, 10);

			mMenuBkView.setVisibility(View.VISIBLE);

		}

	}

	void CloseMenu()

	{

		if (mPopuWindow != null && mPopuWindow.isShowing()) {

			mPopuWindow.dismiss();
			mPopuWindow.setHeight(mPopuWindow.m_popuView.getHeight());
			mPopuWindow.setWidth(mPopuWindow.m_popuView.getWidth());
			mPopuWindow.update(0, 0, -1, -1);

		}

		// Hidden even when no popup was open, since the same background serves all three popups.
		mMenuBkView.setVisibility(View.GONE);

	}

	/**
	 * Moves to the next entry only when one exists, e.g. with 5 entries nothing happens at
	 * position 4; expects mCurInfos to be non-null.
	 */
	void PlayNext() {

		if (mnCurPos < mCurInfos.size() - 1) {

			mCurVideodata = mCurInfos.get(++mnCurPos);
			mStrCity = mCurVideodata.mStrCity;
			mStrTitle = mCurVideodata.mStrTitle;

			if (mCurVideodata != null && mCurVideodata.mStrTitle != null)

			{

				mTitleText.setText(wxcs.getVisalString(mStrProvince) + " " + wxcs.getVisalString(mStrCity) + " " + mCurVideodata.mStrTitle);

			}

			openUrl();

		}

	}

	void PlayPre() {

		// Requires mnCurPos above 0 and at most the list size, so index mnCurPos-1 is valid, e.g.
		// position 3 of 5 loads index 2.
		if (mnCurPos > 0 && mCurInfos != null && mCurInfos.size() >= mnCurPos) {

			mCurVideodata = mCurInfos.get(--mnCurPos);

			if (mCurVideodata != null && mCurVideodata.mStrTitle != null)

			{
				mStrCity = mCurVideodata.mStrCity;
				mStrTitle = mCurVideodata.mStrTitle;
				mTitleText.setText(wxcs.getVisalString(mStrProvince) + " " + wxcs.getVisalString(mStrCity) + " " + mStrTitle);

				openUrl();

			}

		}

	}

	void ShowTitleWindow()

	{

		if (mSelecTitleWindow != null && !mSelecTitleWindow.isShowing()) {

			// A new listener replaces the old one on each show, so the callback always writes into
			// this activity's current fields.
			mSelecTitleWindow.Reflah(mStrProvince, mStrCity, mnCurPos);

			mSelecTitleWindow.SetOnSelectListener(new CityVideoWindow.OnFileSelect() {

				public int OnFileSelect(String strProvince, String strCity, String strTitle, int nPos)

				{

					// Rejects any empty or null name and leaves the current entry and popup
					// untouched.
					if (strProvince == null || strProvince.length() <= 0 ||
							strCity == null || strCity.length() <= 0 || strTitle == null || strTitle.length() <= 0)
						return 0;

					mStrProvince = strProvince;
					mStrCity = strCity;
					mStrTitle = strTitle;

					mnCurPos = nPos;

					// The entry comes from mCurInfos at nPos and is loaded only when nPos is
					// inside that list; the names above are stored either way.
					if (mCurInfos != null && mnCurPos < mCurInfos.size()) {

						mCurVideodata = mCurInfos.get(mnCurPos);

						openUrl();

						mTitleText.setText(wxcs.getVisalString(mStrProvince) + " " + wxcs.getVisalString(mStrCity) + " " + mStrTitle);
						startOrResume();
					}

					if (mCurVideodata != null) {
						CloseTitleWindow();
					}
					return 0;
				}

			});

			// Full screen width, 160 px tall, anchored like the other popups under the refresh
			// button.
			mSelecTitleWindow.setHeight(160);
			mSelecTitleWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

			mSelecTitleWindow.showAsDropDown(mBtReflash, 0, 10);

			mMenuBkView.setVisibility(View.VISIBLE);

		}

	}

	void CloseTitleWindow() {

		if (mSelecTitleWindow != null && mSelecTitleWindow.isShowing()) {
			mSelecTitleWindow.dismiss();

			mSelecTitleWindow.setHeight(mSelecTitleWindow.m_popuView.getHeight());
			mSelecTitleWindow.setWidth(mSelecTitleWindow.m_popuView.getWidth());
			mSelecTitleWindow.update(0, 0, -1, -1);

		}

		mMenuBkView.setVisibility(View.GONE);
	}

	void ShowSelectWindow()

	{

		if (mSelectVideoWindow != null && !mSelectVideoWindow.isShowing()) {

			mSelectVideoWindow.Reflah();

			mSelectVideoWindow.SetOnSelectListener(new SelectVideoWindow.OnFileSelect() {

				public int OnFileSelect(String strFile)

				{

					// Only records the chosen file name; nothing here opens or plays it.
					mstrLastRecordFileName = strFile;
					CloseSelectWindow();

					return 0;
				}

			});

			mSelectVideoWindow.setHeight(120);
			mSelectVideoWindow.setWidth(mMainView.getWidth());
			mSelectVideoWindow.showAsDropDown(mBtReflash, 0, 10);

			mMenuBkView.setVisibility(View.VISIBLE);

		}

	}

	void CloseSelectWindow() {

		if (mSelectVideoWindow != null && mSelectVideoWindow.isShowing()) {
			mSelectVideoWindow.dismiss();

			mSelectVideoWindow.setHeight(mSelectVideoWindow.m_popuView.getHeight());
			mSelectVideoWindow.setWidth(mSelectVideoWindow.m_popuView.getWidth());
			mSelectVideoWindow.update(0, 0, -1, -1);

		}

		mMenuBkView.setVisibility(View.GONE);
	}

	

	void ShowProgressDlg(final String strTitle, final String strMessage) {
		// Dismisses any dialog already shown so that only one is on screen and no open dialog
		// loses its last reference.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		mProgressDialog = ProgressDialog.show(this, strTitle, strMessage);

	}

	/**
	 * Shows a closing dialog and finishes; onDestroy dismisses that dialog, so it stays up only
	 * until teardown.
	 */
	void DoBack() {
		mActivity = null;
		UpdateMessage("正在关闭...");

		ShowProgressDlg("提示", "正在关闭，请稍侯");

		m_bIsClose = true;

		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;

		// Back is consumed and routed through DoBack, and returning true keeps the default
		// handling from also finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			DoBack();

			result = true;

		} else

			result = super.onKeyDown(keyCode, event);

		return result;

	}
	

	@Override
	protected void onDestroy() {

		if (mLocalAdView != null)
			mLocalAdView.onDestroy();

		if (mWebView != null) {
			// Detaches the WebView before destroying it, matching the order used in openUrl.
			mContect.removeAllViews();
			mWebView.destroy();
		}

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		if (mPopuWindow != null) {
			mPopuWindow.dismiss();
			mPopuWindow = null;
		}

		if (mSelecTitleWindow != null) {
			mSelecTitleWindow.dismiss();
			mSelecTitleWindow = null;
		}

		if (mSelectVideoWindow != null) {
			mSelectVideoWindow.dismiss();
			mSelectVideoWindow = null;
		}

		s_bHasDestroy = true;

		mActivity = null;
		m_bIsClose = true;

		mMessageText = null;

		// Removing each code stops the TIMER and UPDATEUI loops, which would otherwise reschedule
		// themselves and touch views after teardown.
		mPlayerHandler.removeMessages(MSG_TIMER);
		mPlayerHandler.removeMessages(MSG_WAITFORPLAY);
		mPlayerHandler.removeMessages(MSG_WAITFORQUIT);
		mPlayerHandler.removeMessages(MSG_FINISH);
		mPlayerHandler.removeMessages(MSG_UPDATEUI);
		mPlayerHandler.removeMessages(MSG_SEEKVIDEO);
		mPlayerHandler.removeMessages(MSG_UIOPENVIDEO);
		mPlayerHandler.removeMessages(MSG_UIVIDEOEND);
		mPlayerHandler.removeMessages(MSG_CHANGEADVIEW);

		super.onDestroy();

	}

	@Override

	protected void onPause() {

		// Stays false until onResume sets it back to true.
		mbIsActivity = false;

		super.onPause();

		if (mLocalAdView != null)
			mLocalAdView.OnPause();

		MobclickAgent.onPause(this);

	}

	/**
	 * Blocks the calling thread for nTime milliseconds; an interruption ends the wait early and
	 * only prints the stack trace.
	 */
	void Delay(int nTime) {

		try {
			Thread.sleep(nTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	void OpenVideo(String strUrl) {
	}

	@Override

	protected void onResume() {
		s_bHasDestroy = false;

		mbIsActivity = true;
		
		// When click limiting is on and nClickCount is at least 1, both ad strips and the banner
		// are hidden on every resume.
		if (mbIsClickLimited) {
			if (nClickCount >= 1 && mBottomGroudLayout != null && mTopGroudLayout != null) {
				mBottomGroudLayout.setVisibility(View.GONE);
				mTopGroudLayout.setVisibility(View.GONE);
				mShowMessage.setVisibility(View.GONE);
			}
		}

		if (mLocalAdView != null)
			mLocalAdView.OnResume();

		super.onResume();

		MobclickAgent.onResume(this);

	}

	/**
	 * Created as a field initializer while the activity is constructed on the main thread, so it
	 * is bound to the main looper and all its cases run on the UI thread.
	 */
	class PlayerHandler extends Handler {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			case MSG_FINISH: {
				finish();
				break;
			}

			case MSG_TIMER: {
				ShowMessage();
				// Rescheduled after ShowMessage runs, so each interval is 10 s plus the handling
				// time.
				mPlayerHandler.sendEmptyMessageDelayed(MSG_TIMER, TIMERCOUNT);
				break;
			}

			case MSG_UPDATEUI: {
				
				UpdateUI();
				
				mPlayerHandler.sendEmptyMessageDelayed(MSG_UPDATEUI, 1000);
				break;
			}

			case MSG_UIVIDEOEND: {

				// The refresh button's selected state marks whether a video is open: cleared here
				// and set by MSG_UIOPENVIDEO, which also hides the replay button.
				mBtReflash.setSelected(false);

				break;
			}

			case MSG_UIOPENVIDEO:

			{

				mBtReflash.setSelected(true);

				mBtReplay.setVisibility(View.GONE);

				break;
			}

			default:
				break;
			}
		}
	}

	/**
	 * Read in onResume together with mbIsClickLimited; declaring them after their use is allowed
	 * because they are fields.
	 */
	int nClickCount = 0;
	boolean mbIsClickLimited = false;

}
