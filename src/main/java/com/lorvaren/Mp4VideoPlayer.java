/*
 * Plays one video address from the launching intent in a VideoView, and adds popup menus whose
 * toggles are stored as preferences, a rotating notice banner and an ad view. Requests to play are
 * queued in mOpenInfos by OpenUrlInNativePlayer. A background thread wakes about every 100 ms and
 * posts RunNativePlayCmd to the UI thread, which takes at most one queued request, resolves it
 * through VideoDataParser and hands the result to openVideo to set and start the URI.
 * PlayerHandler runs on the UI thread and drives repeating loops: UpdateUI every second,
 * ShowMessage every TIMERCOUNT ms, plus play-button state and delayed finish. Closing goes through
 * DoBack, which sets m_bIsClose so the thread can wait for the ad and then finish the activity,
 * with a 20-second delayed MSG_FINISH as a backstop.
 */
package com.lorvaren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.base.VideoDataParser;
import com.talvizo.YoumiAd;
import com.mobclick.android.MobclickAgent;
import com.ui.ButtonEx;
import com.ui.CityVideoWindow;
import com.ui.SelectVideoWindow;
import com.ui.localAdView;
import com.ui.playMenuWindow;
import com.bravitec.gxmh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares state with its background thread through the static mActivity and s_bHasDestroy fields
 * and the instance flag m_bIsClose. Anything the thread touches on the UI must go through
 * mPlayerHandler.
 */
public class Mp4VideoPlayer extends Activity {

	/**
	 * These are the msg.what codes dispatched by PlayerHandler. onDestroy removes every one of
	 * them, so no delayed message outlives the activity.
	 */
	static final int MSG_WAITFORPLAY = 1;
	static final int MSG_WAITFORQUIT = 4;
	static final int MSG_FINISH = 5;
	static final int MSG_TIMER = 8;
	static final int MSG_UPDATEUI = 10;
	static final int MSG_SEEKVIDEO = 11;
	static final int MSG_UIOPENVIDEO = 12;
	static final int MSG_UIVIDEOEND = 13;
	static final int MSG_CHANGEADVIEW = 14;
	/**
	 * Set in onCreate and cleared in DoBack and onDestroy. The polling thread and RunNativePlayCmd
	 * act only while it is non-null, so clearing it stops queued opens from running during
	 * shutdown.
	 */
	static Mp4VideoPlayer mActivity = null;
	/**
	 * Set true in onDestroy and back to false in onCreate and onResume. The polling thread checks
	 * it so that it does not post finish() to an activity that is already destroyed.
	 */
	static boolean s_bHasDestroy = false;
	static String Tag = "Videoplayer";
	playMenuWindow mPopuWindow;
	boolean mbIsPlayInVideoView = true;
	MediaController mController = null;
	videodata mCurVideodata = null;
	ProgressBar mProgressBar = null;
	/**
	 * These are only defaults; onCreate overwrites both with the default display size before
	 * anything reads them.
	 */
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
	ViewGroup m_popuMenuView = null;
	TextView mRecordInfo = null;
	ViewGroup mSeekBarGroup = null;
	SeekBar mSeekBar = null;
	TextView mVideoCurTime = null;
	TextView mVideoDurTime = null;
	int m_nDurTime = 0;
	int m_nCurTime = 0;
	int m_nLastSeekTime = 0;
	int CHANGADTIME = 1000;
	/**
	 * A cached result of needShowNotify: -1 means not yet decided, 0 means hide the notice, and 1
	 * means show it. It is decided once per activity instance.
	 */
	int bNeedShowNotify = -1;
	long m_nStartSeekTime = 0;
	/**
	 * Reacts only to changes made by the user. Moving the thumb updates the time label at once,
	 * while the real seek is deferred until the drag ends.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {  
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			if (fromUser) {
				//进度改变时:格式化pos的时间显示
				mVideoCurTime.setText(utility.getFormatTime(progress));
			}
		}  
		// 拖动结束时: 延迟执行定位
		public void onStopTrackingTouch(SeekBar seekBar) {
			m_nStartSeekTime = System.currentTimeMillis();
			// The 500 ms delay pairs with the removeMessages call in the MSG_SEEKVIDEO case to
			// collapse quick drags. For example, releases at t=0 and t=200 queue messages for 500
			// and 700. The first one runs at 500, drops the one due at 700, and DoVideoSeek runs
			// once.
			mPlayerHandler.sendEmptyMessageDelayed(MSG_SEEKVIDEO, 500);
		}
		// 拖动开始时:
		public void onStartTrackingTouch(SeekBar seekBar) {
			m_nStartSeekTime = System.currentTimeMillis();
		}  
	};

	String mStrFileName = null;
	boolean mbfaultFullMode = true;
	MediaController mMediaController = null;
	localAdView mLocalAdView = null;
	/**
	 * The interval in milliseconds between ShowMessage calls, which rotate the notice text.
	 */
	final int TIMERCOUNT = 10000;
	String mMessage = "";
	LinearLayout mTopGroudLayout = null;
	LinearLayout mBottomGroudLayout = null;
	RelativeLayout mAdViewLayout = null;
	ButtonEx mBtPlay = null;
	ButtonEx mBtHdMode = null;
	ButtonEx mBtMore = null;
	ButtonEx mBtOffer = null;
	ButtonEx mBtSaveRecord= null;
	ButtonEx mBtAutoRecord= null;
	ButtonEx mBtSecondShot= null;
	ButtonEx mBtRecord = null;
	ButtonEx mBtVideoRecord = null;
	ButtonEx mBtCityVideo = null;
	ButtonEx mBtAutoLoad = null;
	ButtonEx mBtAutoStop = null;
	ButtonEx mBtfullscream = null;
	TitleAdapter mAdapter = null;

	View mMenuBkView = null;
	boolean mbIsAutoRecord = true;
	boolean m_bIsSaveRecordFile = true;
	boolean m_bIsSecondShot = false;
	String mstrLastRecordFileName = "";
	boolean mbSdcardCardError = false;
	boolean mbHasRecord = false;
	ViewGroup mControlView = null;
	boolean mbIsNotify = false;
	String m_strLdAddr = "";
	String m_strHdAddr = "";
	boolean mbIsPlaying = false;
	double mLastVideoTime = 0;
	int nLastStatuKeep = 0;
	int nPauseKeep = 0;
	/**
	 * Built during field initialisation on the thread that creates the activity, which is the UI
	 * thread. Its messages and posted Runnables therefore run on the UI thread even when sent from
	 * the background thread.
	 */
	PlayerHandler mPlayerHandler = new PlayerHandler();
	boolean mbIsActivity = true;

	/**
	 * Several cases reschedule themselves, so these loops keep running until onDestroy removes
	 * their messages.
	 */
	class PlayerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATEUI:
				UpdateUI();
				// Re-posting after each run makes a loop of about one second. The first message is
				// sent from onCreate.
				mPlayerHandler.sendEmptyMessageDelayed(MSG_UPDATEUI, 1000);
				break;
			case MSG_TIMER:
				ShowMessage();
				mPlayerHandler.sendEmptyMessageDelayed(MSG_TIMER, TIMERCOUNT);

				break;
			case MSG_SEEKVIDEO:
				// Removes any later seek request still pending, so a burst of drag releases
				// produces a single DoVideoSeek.
				mPlayerHandler.removeMessages(MSG_SEEKVIDEO);
				DoVideoSeek();

				break;
			// Both codes end the activity. MSG_FINISH is the delayed backstop that DoBack sends in
			// case the polling thread does not close the screen first.
			case MSG_WAITFORPLAY:
			case MSG_FINISH:
				Mp4VideoPlayer.this.finish();
				break;
			// The selected state of the play button stands for "playing". These two cases let
			// other threads change it through the handler.
			case MSG_UIOPENVIDEO:
				mBtPlay.setSelected(true);
				break;
			case MSG_UIVIDEOEND:
				mBtPlay.setSelected(false);
				break;
			}
		}
	}

	int mOtherAdShowTime = 0;
	int mQQAdShowTime = 0;
	boolean m_bHasShowOther = false;
	/**
	 * The index of the notice string now shown. ShowMessage advances it and wraps it below
	 * nMaxcount.
	 */
	int nCount = 0;
	String[] mShowStrings = null;
	/**
	 * The number of usable notice strings, from 0 to 3. It stays at 1 until ShowMessage first
	 * loads them.
	 */
	int nMaxcount = 1;
	int nTimeCount = 0;

	/**
	 * The notice is shown when the saved "configversion" differs from wxcs.sVersionConfig, and
	 * that new version is then saved. Otherwise it is shown when at least 6 hours (21600 s) have
	 * passed since the "lastshownotify" timestamp, which is then reset to now. For example, last
	 * shown at 1000 and now 4600 gives a difference of 3600, which is under 21600, so the notice
	 * stays hidden. The first answer is cached in bNeedShowNotify for the life of the activity.
	 */
	boolean needShowNotify() {
		if (bNeedShowNotify != -1)
			return bNeedShowNotify == 1;
		String last = utility.Instance().getPreferencesValue(this, "configversion", "");
		if (wxcs.sVersionConfig != null && last != null && last.equals(wxcs.sVersionConfig) == false) {
			bNeedShowNotify = 1;
			utility.Instance().SaveStringPreference(this, "configversion", wxcs.sVersionConfig);
		} else {
			int nlastshow = utility.Instance().getIntPreferencesValue(this, "lastshownotify", 0);

			// Works in whole seconds cast to int. Math.abs also treats a clock set backwards as
			// elapsed distance.
			if (Math.abs((int) (System.currentTimeMillis() / 1000) - nlastshow) < 6 * 3600) {
				bNeedShowNotify = 0;
			} else {
				utility.Instance().SaveIntPreference(this, "lastshownotify", (int) (System.currentTimeMillis() / 1000));
				bNeedShowNotify = 1;
			}
		}
		return bNeedShowNotify == 1;
	}

	/**
	 * Does nothing if the popup is missing or already open. It is sized to three play-button
	 * heights plus 30 px and the full width of the main view, then dropped 10 px below the play
	 * button. The menu background view is shown so that a tap outside can close it.
	 */
	void ShowMenu() {
		if (mPopuWindow == null || mPopuWindow.isShowing())
			return;
		mPopuWindow.setHeight(mBtPlay.getHeight() * 3 + 30);
		mPopuWindow.setWidth(mMainView.getWidth());
		mPopuWindow.showAsDropDown(mBtPlay, 0, 10);
		mMenuBkView.setVisibility(View.VISIBLE);
	}

	/**
	 * After dismissing, resets the stored popup size to its content view's size. The background
	 * view is hidden even if the popup was not showing.
	 */
	void CloseMenu() {
		if (mPopuWindow != null && mPopuWindow.isShowing()) {
			mPopuWindow.dismiss();

			mPopuWindow.setHeight(mPopuWindow.m_popuView.getHeight());
			mPopuWindow.setWidth(mPopuWindow.m_popuView.getWidth());
			mPopuWindow.update(0, 0, -1, -1);
		}
		mMenuBkView.setVisibility(View.GONE);
	}

	void ShowTitleWindow() {
		if (mSelecTitleWindow == null || mSelecTitleWindow.isShowing())
			return;
		// Refreshes the list for the current province and city. The listener is replaced on each
		// opening, so only the latest one receives selections.
		mSelecTitleWindow.Reflah(mStrProvince, mStrCity, 0);
		mSelecTitleWindow.SetOnSelectListener(new CityVideoWindow.OnFileSelect() {
			public int OnFileSelect(String province, String strCity, String strTitle, int position) {
				// A choice is accepted only when province, city and title are all non-empty;
				// anything else is ignored and the window stays open.
				if ((province != null && province.length() > 0) && (strCity != null && strCity.length() > 0)
						&& (strTitle != null && strTitle.length() > 0)) {
					mStrProvince = province;
					mStrCity = strCity;
					mStrTitle = strTitle;
					CloseTitleWindow();
					startOrResume();
					mTitleText.setText(wxcs.getVisalString(mStrProvince) + " " + wxcs.getVisalString(mStrCity) + " " + mStrTitle);
				}
				return 0;
			}
		});
		mSelecTitleWindow.setHeight(mBtPlay.getHeight() * 2 + 20);
		mSelecTitleWindow.setWidth(mMainView.getWidth());
		mSelecTitleWindow.showAsDropDown(mBtPlay, 0, 10);
		mMenuBkView.setVisibility(View.VISIBLE);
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

	/**
	 * Shows the recorded-file chooser. Picking a file remembers it in mstrLastRecordFileName and
	 * queues it through OpenUrlInNativePlayer, which replaces any request still pending.
	 */
	void ShowSelectWindow() {
		if (mSelectVideoWindow == null || mSelectVideoWindow.isShowing())
			return;
		mSelectVideoWindow.Reflah();
		mSelectVideoWindow.SetOnSelectListener(new SelectVideoWindow.OnFileSelect() {
			public int OnFileSelect(String strFile) {
				mstrLastRecordFileName = strFile;
				OpenUrlInNativePlayer(strFile);
				CloseSelectWindow();
				return 0;
			}
		});
		mSelectVideoWindow.setHeight(mBtPlay.getHeight() * 2 + 20);
		mSelectVideoWindow.setWidth(mMainView.getWidth());
		mSelectVideoWindow.showAsDropDown(mBtPlay, 0, 10);
		mMenuBkView.setVisibility(View.VISIBLE);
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

	/**
	 * Sets the seek bar range to 0..DurTime and resets the position to 0. The bar, the stored
	 * times and the duration label all share the unit of DurTime.
	 */
	public void initCtlPannel(int DurTime) {
		// 对seekBar初始化.
		m_nDurTime = DurTime;
		m_nCurTime = 0;
		mSeekBar.setMax(m_nDurTime);
		mSeekBar.setProgress(m_nCurTime);
		mVideoDurTime.setText(utility.getFormatTime(m_nDurTime));
	}

	public void UpdataCtlPannel() {
	}

	void DoVideoSeek() {
	}

	/**
	 * requestWindowFeature must come before setContentView. Android rejects feature requests once
	 * content has been set.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mActivity = this;
		s_bHasDestroy = false;
		m_bIsForcePause = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// The "fsmode" preference, true by default, selects landscape; otherwise the orientation
		// is portrait.
		boolean bul = utility.Instance().getBoolPreferencesValue(this, "fsmode", true);

		if (bul) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.mp4videoview);
		mMainView = (ViewGroup) findViewById(R.id.LinearLayout01);
		m_popuMenuView = (ViewGroup) this.getLayoutInflater().inflate(R.layout.playmenu, null);

		mPopuWindow = new playMenuWindow(this, m_popuMenuView);
		mSelectVideoWindow = new SelectVideoWindow(this, null);
		this.setProgressBarVisibility(true);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		ANDROID_WIDTH = display.getWidth();
		ANDROID_HEIGHT = display.getHeight();
		// On a display at least 600 px high, full-screen is turned off by default. mbfaultFullMode
		// is used as the default for the "fullscream" preference in InitToolbar.
		if (ANDROID_HEIGHT >= 600 || ANDROID_HEIGHT >= 600) {
			mbfaultFullMode = false;

		}
		mVideoDurTime = (TextView) findViewById(R.id.tvDTime);
		mVideoCurTime = (TextView) findViewById(R.id.tvCurrTime);
		mSeekBar = (SeekBar) findViewById(R.id.seek);
		mSeekBar.setOnSeekBarChangeListener(seekBarListener);
		mSeekBarGroup = (ViewGroup) findViewById(R.id.seekbar);

		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar01);
		mCurVideodata = null;
		mStrProvince = getIntent().getStringExtra("province");
		mStrCity = getIntent().getStringExtra("city");
		mStrTitle = getIntent().getStringExtra("title");
		mStrFileName = getIntent().getStringExtra("filename");
		// Both extras are read into mStrFileName. The "url" extra, read second, is the value kept;
		// it becomes the title when no province is given and is queued for playback later in this
		// method.
		mStrFileName = getIntent().getStringExtra("url");
		mTitleText = (TextView) findViewById(R.id.titleText);
		mRecordInfo = (TextView) findViewById(R.id.recordfiletext);
		mTitleText.setTextColor(Color.WHITE);
		if (mStrProvince == null) {
			mTitleText.setText(mStrFileName);
		} else if (mStrProvince != null) {
			mTitleText.setText(wxcs.getVisalString(mStrProvince) + " " + wxcs.getVisalString(mStrCity) + " " + mStrTitle);
		}
		mShowMessage = (TextView) findViewById(R.id.showtext);
		ShowMessage();
		mbIsPlayInVideoView = utility.Instance().getBoolPreferencesValue(null, "PlayInVideoView", false);

		mMessageText = (TextView) findViewById(R.id.messagetext);

		int value = utility.Instance().getIntPreferencesValue(this, "CLEARADVERT", 0);

		utility.Log("", "value" + value);
		int showmode = utility.Instance().getIntPreferencesValue(this, "showyoumimod", 1);
		mbIsShowUnder = config.Instance().IsNeedShowUnder(this);
		// Mask 4 of showmode would set this flag, but the next line sets it to false in every
		// case.
		mbIsShowReturn = (showmode & 4) != 0;
		mbIsShowReturn = false;
		mLocalAdView = new localAdView(this, 0, 0, false);
		mLocalAdView.SetKey("YOUR_AD_APP_ID", "YOUR_AD_APP_SECRET", 0xff000000);
		mTopGroudLayout = (LinearLayout) findViewById(R.id.adView);

		mBottomGroudLayout = (LinearLayout) findViewById(R.id.underadview);

		// The ad view goes into either the bottom or the top container, depending on the same
		// config check stored in mbIsShowUnder.
		if (config.Instance().IsNeedShowUnder(this)) {
			mBottomGroudLayout.addView(mLocalAdView);
			mBottomGroudLayout.invalidate();
		} else {
			mTopGroudLayout.addView(mLocalAdView);
			mTopGroudLayout.invalidate();
		}

		IsLowLevel();

		if (utility.DEBUG_MODE >= 4) {
			mbIsPlayInVideoView = false;

		}
		mSelecTitleWindow = new CityVideoWindow(this, mStrProvince, mStrCity);
		// Must run after m_popuMenuView and mSeekBarGroup are assigned above, because it looks up
		// buttons in the popup view and hides the seek bar group.
		InitToolbar();
		utility.Instance().getBoolPreferencesValue(this, "autoload", true);
		mPlayerHandler.sendEmptyMessageDelayed(MSG_TIMER, TIMERCOUNT);
		mPlayerHandler.sendEmptyMessageDelayed(MSG_CHANGEADVIEW, CHANGADTIME);
		// A Thread can be started only once. This is safe here because onCreate runs once for each
		// activity instance.
		mNativePlayThread.start();

		if (mPlayerHandler != null) {
			mPlayerHandler.sendEmptyMessageDelayed(MSG_UPDATEUI, 1000);
		}

		ViewGroup viewgroup = (ViewGroup) findViewById(R.id.videoad);

		// The thread started above only posts RunNativePlayCmd to the UI thread. That Runnable
		// runs after onCreate returns, so this request is already queued when it first runs.
		OpenUrlInNativePlayer(mStrFileName);

		mMediaController = new MediaController(this);
		mVideoView.setMediaController(mMediaController);
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int arg1, int arg2) {

				// Returning true tells MediaPlayer the error is handled, so the completion
				// listener is not called and no error dialog is shown; the message says so instead.
				if (mVideoUrl != null && mVideoUrl.contains("http://")) {
				}
				UpdateMessage("无法播放该视频");
				return true;
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// 播放结束后重新开始
				mp.start();
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});

		mVideoView.setSoundEffectsEnabled(true);

	}

	/**
	 * Measures against mCurVideodata and returns 0 while it is null. The result is the absolute
	 * difference in seconds between now and mLastReflashTime; for example, a refresh time of 1000
	 * with now at 1090 gives 90.
	 */
	int getLastReflashInterval(videodata videoData) {
		if (mCurVideodata == null)
			return 0;
		long t0 = System.currentTimeMillis() / 1000;
		int v = (int) Math.abs(mCurVideodata.mLastReflashTime - t0);

		return Math.abs(v);
	}

	void PlayVideo() {
	}

	boolean IsValidHttp(String url) {
		if (url == null || url.contains("http://") == false)
			return false;
		else
			return true;
	}

	private void stopOrPauseVideo() {

	}

	private void startOrResume() {
		PlayVideo();
	}

	/**
	 * Most toggles live in the popup's view, while play, more and record sit in the main layout.
	 * Each toggle flips its selected state, saves it as a boolean preference, shows a toast where
	 * one is set, and closes the menu.
	 */
	void InitToolbar() {
		mMenuBkView = findViewById(R.id.menubk);
		mMenuBkView.setVisibility(View.GONE);
		View  toolbar = findViewById(R.id.toolbar);
		if(toolbar != null)
		{
			toolbar.setVisibility(View.INVISIBLE);
		}
		mBtSaveRecord = (ButtonEx) m_popuMenuView.findViewById(R.id.saverecord);
		mBtAutoRecord = (ButtonEx)  m_popuMenuView.findViewById(R.id.autorecord);
		mBtSecondShot = (ButtonEx) m_popuMenuView.findViewById(R.id.secondshot);
		mBtHdMode = (ButtonEx) m_popuMenuView.findViewById(R.id.bthdvideo);
		mBtVideoRecord = (ButtonEx) m_popuMenuView.findViewById(R.id.browserrecord);
		mBtCityVideo = (ButtonEx) m_popuMenuView.findViewById(R.id.cityvideo);
		mBtRecord = (ButtonEx) findViewById(R.id.btrecord);
		mBtAutoLoad = (ButtonEx) m_popuMenuView.findViewById(R.id.btautoload);
		mBtAutoStop = (ButtonEx) m_popuMenuView.findViewById(R.id.btautostop);
		mBtfullscream = (ButtonEx) m_popuMenuView.findViewById(R.id.btfull);
		// The back image is hidden, but its click listener is still wired to DoBack.
		View back = findViewById(R.id.titleimg);
		if(back!= null)
		{
			back.setVisibility(View.GONE);
			back.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					DoBack();
				}
			});
		}
		
		// When nothing is saved yet, the default is mbfaultFullMode as set from the screen height
		// in onCreate.
		mBtfullscream.setSelected(utility.Instance().getBoolPreferencesValue(this, "fullscream", mbfaultFullMode));
		
		mBtfullscream.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mBtfullscream.setSelected(!mBtfullscream.isSelected());
				utility.Instance().SaveBoolPreference(null, "fullscream", mBtfullscream.isSelected());
				if(	mBtfullscream.isSelected())
				{
					Toast.makeText(Mp4VideoPlayer.this, "全屏显示图像，下次播放生效。", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(Mp4VideoPlayer.this, "自适应显示图像，下次播放生效。", Toast.LENGTH_SHORT).show();
					
				}
				CloseMenu();
			}
			});
		
		
		mSeekBarGroup.setVisibility(View.GONE);
		// A tap on the dimmed background closes every popup. It also lets the file chooser save
		// its last selection before it is dismissed.
		mMenuBkView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CloseMenu();
					if(mSelectVideoWindow != null)
					{
						mSelectVideoWindow.SaveLastSelect();
					}
					CloseSelectWindow();
					CloseTitleWindow();
				}
				
			});


		mBtAutoLoad.setSelected(utility.Instance().getBoolPreferencesValue(this, "autoload", true));
		mBtAutoLoad.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mBtAutoLoad.setSelected(!mBtAutoLoad.isSelected());
					utility.Instance().SaveBoolPreference(null, "autoload", mBtAutoLoad.isSelected());
					if(	mBtAutoLoad.isSelected())
					{
						Toast.makeText(Mp4VideoPlayer.this, "自动加载实时视频！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(Mp4VideoPlayer.this, "取消自动加载实时视频！", Toast.LENGTH_SHORT).show();
						
					}
					CloseMenu();
				}
				}); 
		
		
		
		

		mBtAutoStop.setSelected(utility.Instance().getBoolPreferencesValue(this, "autostop", true));
		mBtAutoStop.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mBtAutoStop.setSelected(!mBtAutoStop.isSelected());
					utility.Instance().SaveBoolPreference(null, "autostop", mBtAutoStop.isSelected());
					if(	mBtAutoStop.isSelected())
					{
						Toast.makeText(Mp4VideoPlayer.this, "跳转界面时自动停止播放视频！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(Mp4VideoPlayer.this, "取消跳转界面时自动停止播放视频！", Toast.LENGTH_SHORT).show();
						
					}
					CloseMenu();
				}});
		
		// The saved flag is copied into m_bIsSaveRecordFile only when the user clicks. At start
		// the button shows the preference, but the field keeps its initial true.
		mBtSaveRecord.setSelected(utility.Instance().getBoolPreferencesValue(this, "SaveRecord", true));
		mBtSaveRecord.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mBtSaveRecord.setSelected(!mBtSaveRecord.isSelected());
				utility.Instance().SaveBoolPreference(null, "SaveRecord", mBtSaveRecord.isSelected());
				m_bIsSaveRecordFile = mBtSaveRecord.isSelected();
				if(	mBtSaveRecord.isSelected())
				{

					Toast.makeText(Mp4VideoPlayer.this, "录像保存在" + config.getRecordPath() + "目录中", Toast.LENGTH_SHORT).show();
				}
				CloseMenu();
			}
		}); 
		mBtVideoRecord.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CloseMenu();
				ShowSelectWindow();
			}
		}); 
		mBtCityVideo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CloseMenu();
				ShowTitleWindow();

			}
		}); 
		mBtAutoRecord.setSelected(utility.Instance().getBoolPreferencesValue(this, "AutoRecord", false));
		mBtAutoRecord.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mBtAutoRecord.setSelected(!mBtAutoRecord.isSelected());
				utility.Instance().SaveBoolPreference(null, "AutoRecord", mBtAutoRecord.isSelected());
				CloseMenu();
			}
		}); 
		m_bIsSecondShot = utility.Instance().getBoolPreferencesValue( this, "SecondShot", false);
		mBtSecondShot.setSelected(m_bIsSecondShot);
		mBtSecondShot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mBtSecondShot.setSelected(!mBtSecondShot.isSelected());
				utility.Instance().SaveBoolPreference( null, "SecondShot",
						mBtSecondShot.isSelected());
				if (mBtSecondShot.isSelected()) {
					m_bIsSecondShot = true;
					config. Instance().setSecondForShot(Mp4VideoPlayer.this);
				} else {
					m_bIsSecondShot = false;
				}
				CloseMenu();
			}
		});

		mBtPlay = (ButtonEx) this.findViewById(R.id.btplay);
		mBtMore = (ButtonEx) findViewById(R.id.btmore);
		// The selected state stands for "playing". The action runs first, using the old state, and
		// then the state is flipped.
		mBtPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mBtPlay.isSelected()) {
					stopOrPauseVideo();
					UpdateMessage("");
				} else {
					startOrResume();
				}
				mBtPlay.setSelected(!mBtPlay.isSelected());
			}
		}); 
		// Starts selected because onCreate queues the intent's address for playback.
		mBtPlay.setSelected(true);
		mBtHdMode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				utility.Instance().SaveBoolPreference(null, "PlayInHDVideo", mBtHdMode.isSelected());
				mBtHdMode.setSelected(!mBtHdMode.isSelected());
			}
		});
		mbIsShowMore = true;
		mBtMore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (mbIsShowMore)
					ShowMenu();

			}
		});
		boolean bIsHDVideo = utility.Instance().getBoolPreferencesValue(null, "PlayInHDVideo", true);
		mBtHdMode.setSelected(!bIsHDVideo);
	}

	/**
	 * Parses the SDK string and discards the number, so the result is false in every case.
	 * CheckLoewLevel therefore never hides the message text.
	 */
	public static boolean IsLowLevel() {
		Integer.parseInt(Build.VERSION.SDK);
		return false;

	}

	static boolean mbHasShowM1 = false;

	void CheckLoewLevel() {
		if (IsLowLevel()) {
			mMessageText.setVisibility(View.GONE);
		}
	}

	void AfterOnOpen() {
	}

	/**
	 * Called with resolved low- and high-definition addresses. When both are null, mode 3 reports
	 * that the camera was not found. A result is kept only when its province, city and title end
	 * with those of mCurVideodata, and nothing happens while mCurVideodata is null.
	 */
	public void OnGetAddrFinish(videodata videoData, String strLDUrl, String strHDUrl, int nMode) {
		if (videoData == null) {
			UpdateMessage("找不到该摄像头");
		} else {
			if (strLDUrl == null && strHDUrl == null) {
				if (nMode == 3) {
					UpdateMessage("找不到该摄像头");
					return;
				}
				if(mPlayerHandler != null)
				{
					mPlayerHandler.post(new Runnable(){public void run () {}});
					return;
				}
			}
			if (mCurVideodata == null)
				return;
			if (videoData.mStrProvince.endsWith(mCurVideodata.mStrProvince)
					&& videoData.mStrCity.endsWith(mCurVideodata.mStrCity)
					&& videoData.mStrTitle.endsWith(mCurVideodata.mStrTitle)) {
				mCurVideodata = videoData;
				m_strHdAddr = strHDUrl;
				m_strLdAddr = strLDUrl;
				if(mPlayerHandler != null)
				{
					mPlayerHandler.post(new Runnable(){public void run () {} });
				}
			} else {
				UpdateMessage("找不到该摄像头");
			}
		}
	}

	/**
	 * Stores the text in a field and posts the UI work, so it can be called from any thread. The
	 * Runnable reads mMessage when it runs, so after quick successive calls each Runnable shows
	 * the latest text.
	 */
	void UpdateMessage(String msg) {
		mMessage = msg;
		if (mMessageText != null) {
			mPlayerHandler.post(new Runnable() {
				public void run() {
					if (mMessage == null || mMessageText == null || mProgressBar == null)
						return;
					// Text about fetching the video address shows the spinner. Final-state texts,
					// such as not found, cannot play or now playing, hide it again further down.
					if (mMessage.contains("获取视频地址") )
					{
						mProgressBar.setVisibility(View.VISIBLE);
						
					}
					
					// When the notice banner is visible or absent, the message is pushed down to a
					// top margin of 20; otherwise it is pulled up to 2. The threshold of 5 avoids
					// resetting layout params that are already right.
					if (mShowMessage == null || mShowMessage.getVisibility() == View.VISIBLE) {					
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMessageText.getLayoutParams();
							if (lp.topMargin < 5) {
								lp.topMargin = 20;
								mMessageText.setLayoutParams(lp);

							}					
					} else {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mMessageText.getLayoutParams();
						if (lp.topMargin > 5) {
							lp.topMargin = 2;
							mMessageText.setLayoutParams(lp);

						}
					}

					mMessageText.setText(mMessage);
					if (mMessage.contains("找不到该摄像头") || mMessage.contains("无法播放该视频") || mMessage.contains("无法播放")
							|| mMessage.contains("正在播放")) {
						mProgressBar.setVisibility(View.GONE);

					}
				}
			});

		}

	}

	void UpdateUI() 
	{

		
	}

	/**
	 * Runs from onCreate and then every TIMERCOUNT ms. When the notice is not due it hides the
	 * banner. On the first due call it loads the strings and shows the first one; later calls
	 * rotate through the strings that were loaded.
	 */
	void ShowMessage() 
	{
		if (!needShowNotify()) {
			if (mShowMessage != null) {
				mShowMessage.setVisibility(View.GONE);
			}
			return;
		} 
		if( mShowMessage != null && mShowStrings  == null)
		{

				mShowStrings =new String[3];
				mShowStrings[0] = utility.Instance().getPreferencesValue(this, "showmessage1", "");
				mShowStrings[1] = utility.Instance().getPreferencesValue(this, "showmessage2", "");
				mShowStrings[2] = utility.Instance().getPreferencesValue(this, "showmessage3", "");
				nMaxcount = 3;
				// nMaxcount counts the leading strings of length 4 or more, stopping at the first
				// short one. For example, lengths 10, 12 and 2 give 2, and a short first string
				// gives 0, which hides the banner.
				if(mShowStrings[0].length() <4)
					nMaxcount =0;
				else if(	mShowStrings[1].length() <4)
					nMaxcount =1;
				else if(	mShowStrings[2].length() <4)
					nMaxcount =2;
				
				if(nMaxcount<=0)
				{
					mShowMessage.setVisibility(View.INVISIBLE);
				}
				else
				{
					mShowMessage.setText(mShowStrings[0]);
					// ARGB with alpha 0xA0, giving a partly transparent black behind the notice.
					mShowMessage.setBackgroundColor(0xA0000000);
				nCount =0;
				}
				return;	
			
		}
		
		// Rotates only when there are at least two strings. With nMaxcount 2, nCount goes 0→1→0,
		// so the two strings alternate every TIMERCOUNT ms.
		if( nMaxcount > 1 )
		{
			if( (++nCount)>=nMaxcount)
			{
				nCount=0;
		
			}
			if (mShowMessage != null) {

				mShowMessage.setText(mShowStrings[nCount%nMaxcount]);

			}
		}

	}


	/**
	 * Dismisses any earlier dialog first, so only one progress dialog is open at a time.
	 */
	void ShowProgressDlg(String title, String message) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = ProgressDialog.show(this, title, message);

	}


	/**
	 * Clears mActivity first so the polling thread stops posting play commands. Setting m_bIsClose
	 * makes that thread wait for the ad and then finish the activity. The 20-second MSG_FINISH
	 * closes the screen if the thread has not done so.
	 */
	void DoBack() {
		mActivity = null;
		UpdateMessage("正在关闭...");
		ShowProgressDlg("提示", "正在关闭，请稍侯");
		m_bIsClose = true;
		mPlayerHandler.sendEmptyMessageDelayed(MSG_FINISH, 20000);
	}

	/**
	 * Back is consumed here so that leaving goes through DoBack's staged close instead of an
	 * immediate finish.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DoBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Dismisses any open dialog and popups, then removes every queued message so the repeating
	 * loops and any delayed finish stop. Setting m_bIsClose and s_bHasDestroy lets the polling
	 * thread leave its loop without posting finish().
	 */
	protected void onDestroy() {
		if (mLocalAdView != null)
			mLocalAdView.onDestroy();
		
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	
		if(mPopuWindow != null)
		{
			mPopuWindow.dismiss();
		mPopuWindow = null;
		}
		
		if(mSelecTitleWindow != null)
		{
			mSelecTitleWindow.dismiss();
			mSelecTitleWindow = null;
			
		}
		
		if(mSelectVideoWindow != null)
		{
			mSelectVideoWindow.dismiss();
			mSelectVideoWindow = null;
		}

		s_bHasDestroy = true;
		mActivity = null;
		m_bIsClose = true;

		mMessageText = null;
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

	protected void onPause() {
		mbIsActivity = false;
		utility.Instance().getBoolPreferencesValue(this, "autostop", true);

		super.onPause();

		if (mLocalAdView != null) {
			mLocalAdView.OnPause();
		}
		MobclickAgent.onPause(Mp4VideoPlayer.this);

	}

	/**
	 * Sleeps on the calling thread; an interrupt is logged and ends the sleep early.
	 */
	void Delay(int n) {
		try {
			Thread.sleep(n);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// 定时把待执行的播放命令投递到主线程，关闭时等待广告结束后关闭界面
	Thread mNativePlayThread = new Thread() {
		// Each pass sleeps about 100 ms and, while mActivity is set, posts RunNativePlayCmd to the
		// UI thread. Once m_bIsClose is set, it polls up to 10 times at 500 ms intervals (5 s at
		// most) while the ad reports playing. It then posts finish() unless the activity is
		// already destroyed, and the loop ends.
		public void run() {
			while (true) {
				Delay(100);
				if(mActivity != null && mPlayerHandler != null)
				{
					mPlayerHandler.post(new Runnable() {
						public void run() {

							RunNativePlayCmd();
						}
					});
				}

				if (m_bIsClose) {
					for (int i = 0; i < 10
							&& YoumiAd.instance().IsPlaying(true); ++i) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if(mPlayerHandler != null )
					{
						if(!s_bHasDestroy)
						{
							mPlayerHandler.post(new Runnable(){public void run () 
							{
								Mp4VideoPlayer.this.finish();
							}
							});
						}
					}

					break;
				}
			}
		}
	};

	/**
	 * A queued player request: a command code (MSG_OPENVIDEO or MSG_CLOSEVIDEO) and its address.
	 */
	class OpenInfo {
		int mCmd;
		String m_strUrl;

		OpenInfo(int cmd, String url) {
			this.mCmd = cmd;
			m_strUrl = url;
		}
	}

	/**
	 * These codes share values with the handler's message codes but never reach PlayerHandler;
	 * they are stored only in OpenInfo.mCmd.
	 */
	static int MSG_OPENVIDEO = 1;
	static int MSG_CLOSEVIDEO = 2;
	/**
	 * Shared between the UI thread and the polling thread. It is read and changed only inside the
	 * synchronized methods below.
	 */
	List<OpenInfo> mOpenInfos = new ArrayList<OpenInfo>();

	/**
	 * Stores the address in vUrl, selects the play button through the handler, and runs
	 * callbackPlayPlayer on a newly started RunThread.
	 */
	void OpenVideo(String strUrl) {
		vUrl = strUrl;
		if(mPlayerHandler != null )
		{
			mPlayerHandler.sendEmptyMessage(MSG_UIOPENVIDEO);
		}
		RunThread thread = new RunThread(callbackPlayPlayer);

		thread.start();

	}

	/**
	 * Records vUrl as the last played file. m_bHasOpenFinish is false while it runs and true at
	 * the end.
	 */
	Runnable callbackPlayPlayer = new Runnable() {
		public void run() {
			utility.Log("", "mNativePlayer.open() begin");
			m_bHasOpenFinish = false;
			mstrLastPlayFile = vUrl;

			m_bHasOpenFinish = true;
			utility.Log("", "mNativePlayer.open() ok");

		}
	};

	/**
	 * Handles at most one request per call. It does nothing while the ad's play delay is 1 or more
	 * or while mActivity is null, so requests wait in the queue. A close request is removed with
	 * no other effect, while an open request is resolved through VideoDataParser and passed to
	 * openVideo.
	 */
	synchronized void RunNativePlayCmd() {

		if (YoumiAd.instance().getPlayDelay() < 1 && mActivity != null) {
			if (mOpenInfos.size() > 0) {
				OpenInfo info = mOpenInfos.remove(0);
				if (MSG_OPENVIDEO == info.mCmd) {
					String url = VideoDataParser.Instance().getVideoSrc(mActivity, info.m_strUrl);
					openVideo(url);

				}
			}
		}
	}

	/**
	 * Clearing first keeps only the newest request. For example, calling with A and then B before
	 * the next poll plays only B.
	 */
	synchronized void OpenUrlInNativePlayer(String url) {
		mOpenInfos.clear();
		mOpenInfos.add(new OpenInfo(MSG_OPENVIDEO, url));

	}

	/**
	 * Replaces any pending open with a close request.
	 */
	synchronized void CloseNativePlayer() {
		mOpenInfos.clear();
		mOpenInfos.add(new OpenInfo(MSG_CLOSEVIDEO, null));
	}

	protected void onResume() {
		s_bHasDestroy = false;
		mbIsActivity = true;
		utility.Instance().getBoolPreferencesValue(this, "autostop", true);
		if (mLocalAdView != null ){
			mLocalAdView.OnResume();

		}
		
		super.onResume();

		MobclickAgent.onResume(Mp4VideoPlayer.this);
	}

	String mstrLastPlayFile = "";
	boolean m_bHasOpenFinish = true;

	String vUrl;

	/**
	 * Saves the address, then sets and starts the VideoView on the UI thread. Any exception from
	 * setting or starting the URI shows the invalid-address message instead of the playing
	 * message.
	 */
	void openVideo(String url) {
		
		mVideoUrl = url;
		mPlayerHandler.post(new Runnable(){
		public void run() 
		{
			utility.Log("", "mVideoUrl="+mVideoUrl);

				try	
				{
					mVideoView.setVideoURI(Uri.parse(mVideoUrl));
					mVideoView.start();
						UpdateMessage("正在播放");
				}
				catch(Exception e)
				{
					UpdateMessage("地址无效");
				}
			
		}
	});
	}

	ProgressDialog mProgressDialog = null;
	boolean mbIsClosing = false;
	boolean mbFinishClose = false;
	boolean m_bIsForcePause = false;
	/**
	 * Set by DoBack and onDestroy. The polling thread reads it to begin its wait-and-finish
	 * sequence.
	 */
	boolean m_bIsClose = false;

	/**
	 * The address last handed to openVideo; the error listener and the posted start Runnable read
	 * it.
	 */
	String mVideoUrl = "";
	private VideoView mVideoView;

}
