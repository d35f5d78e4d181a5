/*
 * Full-screen video player screen that wraps a MediaPlayerSurface, drives its controls from a
 * one-second timer, and returns the playback position to the caller when it closes. onCreate
 * builds the views and opens the file named by the launch intent. Once the player reports a
 * duration, the static initCtlPannel sizes the seek bar and marks the file as started. After that,
 * each timer tick in UpdatePlayerUI moves the seek bar, updates the time label and auto-hides the
 * panel. Many fields are static so static entry points can reach views and state through
 * m_Activity; they are therefore shared by every instance and cleared in onDestroy.
 */
package com.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ui.localAdView;
import com.bravitec.gxmh.R;
import com.lorvaren.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class SystemPlayer extends Activity {
	String TAG = "SystemPlayer";
	private MediaPlayerSurface m_Player;
	private String mStrFileName = null;
	/**
	 * Static like the other playback flags, so initCtlPannel and sendIntent can use them without
	 * an instance; their values carry over to a new screen unless reset, as onCreate does for
	 * bIsStart and nCurTime.
	 */
	private static boolean bControlPannelVisible = false; // 控制面板是否显示

	/**
	 * Kept in seek bar progress units, which getFileTime formats as whole seconds.
	 */
	private static int nCurTime = 0;// 当前播放进度
	private static int nDurTime = 0;// 当前文件总长度
	// 当前文件状态是否已经开始播放
	public static boolean bIsStart = false;
	// 面板显示时间计数
	private static int nStartTime = 0;
	// 是否暂停
	private static boolean bIsPause = false;
	// 是否拖拉中
	private static boolean bIsSeek = false;
	// 设备高度
	public static int nDeviceHight = 0;
	// 设备宽度
	public static int nDeviceWight = 0;
	// 拖拉间隔时间
	private static int nSeekInterval = 80;
	// 是否显示电池和时间信息
	private boolean bShowBatteryMsg = false;// 功能暂时不可用
	// 电池信息，暂时不可用
	private String strBatteryLevel;
	private SharedPreferences settingPreferences;
	// 画面显示模式
	private int nMode;

	// 播放器父窗口
	public static SystemPlayer m_Activity = null;

	ContentResolver mContentResolver;

	// 播放文件所在IP
	String mstrWiFiIPString = null;
	/**
	 * Gates both the NeedPause call and the stall counter in UpdatePlayerUI.
	 */
	boolean m_bIsPlayWifiFileBool = false;
	boolean mbIsHP = false;
	/**
	 * True only between onResume and onPause, so the broadcast receiver resumes playback only
	 * while this screen is in front.
	 */
	boolean mbIsActivity = false;
	// 电池信息的广播
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Example: level 45 with scale 50 gives 45*100/50 = 90%. Multiplying before
				// dividing keeps integer division from truncating the ratio to 0.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				strBatteryLevel = " " + "Battery:"
						+ String.valueOf(level * 100 / scale) + "%";
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {

			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				// Playback resumes only when the user unlocks the device, not on screen-on, so the
				// video does not start behind the lock screen; and only while this screen is in
				// front and the user has not paused it.
				if (m_Player != null && mbIsActivity && !bIsPause) {
					m_Player.resume();
				}
			}
		}
	};

	// 显示和隐藏控制面板的时间控制
	long m_lLastReflashTime = 0;

	// 拖拉时间控制
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		// Fires for timer-driven setProgress calls too; the fromUser check keeps the drag labels
		// limited to real drags.
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// 拖拉中动态设置时间
			if (fromUser) {
				m_CurrentTime.setText(getFileTime(progress));
				m_MidCurrentTime.setText(getFileTime(progress));
			}
		}

		// seekBar停止滑动的回调函数
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Resets the auto-hide count and clears bIsSeek so timer ticks move the bar again.
			nStartTime = 0;
			bIsSeek = false;
			int x = m_SeekBar.getProgress();
			m_Player.seek(x);
			// Reads the player's position back instead of trusting x, so the bar shows where
			// playback actually landed.
			nCurTime = (int) m_Player.getCurrentTime();
			m_SeekBar.setProgress(nCurTime);

			m_CurrentTime.setText(getFileTime(nCurTime));
			// The middle label is only shown while dragging.
			m_MidCurrentTime.setText("");
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

			// While set, UpdatePlayerUI neither advances the auto-hide count nor moves the bar, so
			// the thumb stays under the finger.
			bIsSeek = true;
		}
	};

	private TextView m_MidCurrentTime;
	// 控制面板
	private static LinearLayout controlPannel;
	// 当前播放视频位置 seek bar
	private static SeekBar m_SeekBar;
	// 当前播放视频位置
	private TextView m_CurrentTime;
	// 视频总时间
	private static TextView m_DurationTime;
	// 开始播放按钮
	private ImageView m_PlayButton;
	// 快进按钮
	private ImageView m_SeekButton;
	// 快退按钮
	private ImageView m_SeekBacButton;
	// 切换画面比例按钮
	private ImageView m_PlayerMode;
	// 获取文件列表按钮
	private ImageView m_FileList;
	private static TextView m_TvMessage;
	// Surface
	public static SurfaceView m_SurfaceView;
	private static View mProgressView;
	// Message Handler
	Handler mPlayerHandler;

	// 播放 暂停按钮回调函数
	private View.OnClickListener playButtonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Each panel button resets the count, keeping the panel up for another six ticks.
			nStartTime = 0;
			if (bIsPause == false) {
				// bIsPause records the user's choice; onResume and the unlock receiver check it
				// before resuming.
				m_Player.pause();
				// 设置背景图片
				m_PlayButton
						.setImageResource(R.drawable.video_player_control_play_h);
				// Freezes the label at the bar position, since UpdatePlayerUI stops refreshing it
				// while paused.
				m_CurrentTime.setText(getFileTime(m_SeekBar.getProgress()));
				bIsPause = true;
			} else {
				m_Player.resume();
				// 设置背景图片
				m_PlayButton
						.setImageResource(R.drawable.video_player_control_pause_h);

				bIsPause = false;
			}
		}
	};

	// 快进按钮回调函数
	private View.OnClickListener SeekButtonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			nStartTime = 0;
			// Example: from 300, this asks for 380, which getFileTime shows as 06:20. x is not
			// clamped; the bar then takes whatever getCurrentTime reports.
			int x = m_SeekBar.getProgress() + nSeekInterval;
			m_Player.seek(x);
			nCurTime = (int) m_Player.getCurrentTime();
			m_SeekBar.setProgress(nCurTime);

			m_CurrentTime.setText(getFileTime(nCurTime));
		}
	};

	// 快退按钮回调函数
	private View.OnClickListener SeekBackButtonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			nStartTime = 0;
			// Example: from 50, this asks for -30; as with the forward step, the bar shows the
			// position the player reports back.
			int x = m_SeekBar.getProgress() - nSeekInterval;
			m_Player.seek(x);
			nCurTime = (int) m_Player.getCurrentTime();
			m_SeekBar.setProgress(nCurTime);

			m_CurrentTime.setText(getFileTime(nCurTime));
		}
	};

	// 画面比例切换 回调函数
	private View.OnClickListener PlayModeOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			nStartTime = 0;
			// Cycles the modes FIT → FILL → NONE → FIT; any other nMode value leaves the mode
			// unchanged.
			if (nMode == MediaPlayerSurface.VIDEO_MODE_FIT) {
				m_Player.setVideoMode(MediaPlayerSurface.VIDEO_MODE_FILL);
				nMode = MediaPlayerSurface.VIDEO_MODE_FILL;
				m_PlayerMode
						.setImageResource(R.drawable.video_player_ratio_overlookaspect);
				toastText(R.string.mode_over_message);
			} else if (nMode == MediaPlayerSurface.VIDEO_MODE_FILL) {
				m_Player.setVideoMode(MediaPlayerSurface.VIDEO_MODE_NONE);
				nMode = MediaPlayerSurface.VIDEO_MODE_NONE;
				m_PlayerMode
						.setImageResource(R.drawable.video_player_ratio_normal);
				toastText(R.string.mode_nomal_message);

			} else if (nMode == MediaPlayerSurface.VIDEO_MODE_NONE) {
				m_Player.setVideoMode(MediaPlayerSurface.VIDEO_MODE_FIT);
				nMode = MediaPlayerSurface.VIDEO_MODE_FIT;
				m_PlayerMode
						.setImageResource(R.drawable.video_player_ratio_keepaspect);
				toastText(R.string.mode_keep_message);
			}
		}
	};

	// 播放进度未变化的计数
	int m_openTimeCount = 0;

	// 文件列表按钮 回调函数，返回上一界面
	private View.OnClickListener FileListOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(TAG, "FileListOnClickListener");
			// sendIntent sets the result with the current position and finishes the screen.
			sendIntent();
		}
	};

	GestureDetector.OnGestureListener m_gestureListener = new GestureDetector.OnGestureListener() {
		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Stamps the time so controlPannelVisibleCtl ignores toggles for the next second.
			m_lLastReflashTime = System.currentTimeMillis();
			return false;
		}

		public void onLongPress(MotionEvent e) {

		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {

		}

		public boolean onSingleTapUp(MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_UP) {
				utility.Log("", "controlPannelVisibleCtl onSingleTapUp");
				// A single tap toggles the panel, subject to the one-second guard.
				controlPannelVisibleCtl();
			}
			return false;
		}

	};

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 刷新控制面板显隐
			if (msg.what == 3) {
				// Reapplies the current visibility flag to the views without toggling it.
				UpdataPannelVisible();
			}
		}
	};

	GestureDetector m_gestureDetector;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set first so static callbacks such as initCtlPannel and sendIntent can reach this
		// instance.
		m_Activity = this;

		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must run before setContentView, which is why it precedes all
		// content setup.
		super.onCreate(savedInstanceState);

		// 全屏显示化
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The "fsmode" preference picks landscape; mbIsHP also decides below whether the ad view
		// is added.
		if (utility.Instance().getBoolPreferencesValue(this, "fsmode", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mbIsHP = true;
		} else {
			mbIsHP = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.player_system);

		// 获取屏高
		nDeviceHight = this.getWindowManager().getDefaultDisplay().getHeight();
		// 获取屏宽

		nDeviceWight = this.getWindowManager().getDefaultDisplay().getWidth();

		m_SurfaceView = (SurfaceView) findViewById(R.id.video_system);
		m_Player = null;
		// 载入界面
		mProgressView = findViewById(R.id.progress_indicator_system);
		// 控制面板

		controlPannel = (LinearLayout) findViewById(R.id.LLControllerPanel_system);
		// 控制面板中的seek bar
		m_SeekBar = (SeekBar) findViewById(R.id.seek_system);
		m_SeekBar.setOnSeekBarChangeListener(seekBarListener);
		m_CurrentTime = (TextView) findViewById(R.id.tvCurrTime_system);
		m_MidCurrentTime = (TextView) findViewById(R.id.tvMidCurrentTime_system);
		m_DurationTime = (TextView) findViewById(R.id.tvDTime_system);
		// 控制面板中的开始暂停按钮
		m_PlayButton = (ImageView) findViewById(R.id.BtnPlay_system);
		m_PlayButton.setOnClickListener(playButtonOnClickListener);
		// 控制面板中的快进按钮
		m_SeekButton = (ImageView) findViewById(R.id.BtnSeek_system);
		m_SeekButton.setOnClickListener(SeekButtonOnClickListener);
		// 控制面板中的快退按钮
		m_SeekBacButton = (ImageView) findViewById(R.id.BtnSeekBack_system);
		m_SeekBacButton.setOnClickListener(SeekBackButtonOnClickListener);

		// 控制面板中的画面比例切换按钮
		m_PlayerMode = (ImageView) findViewById(R.id.BtnFullScreen_system);
		m_PlayerMode.setOnClickListener(PlayModeOnClickListener);
		// 控制面板中的文件列表按钮
		m_FileList = (ImageView) findViewById(R.id.BtnInfo_system);
		m_FileList.setOnClickListener(FileListOnClickListener);

		// 载入界面中的电池信息提示

		m_TvMessage = (TextView) findViewById(R.id.tvMessage_system);

		// 开始状态为暂停状态
		bIsStart = false;

		// 手势监听
		m_gestureDetector = new GestureDetector(m_gestureListener);

		// 定义播放器刷新消息
		mPlayerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Each tick schedules the next one, so the single send at the end of onCreate
				// starts a loop that runs until onDestroy removes pending MSG_TIMER messages.
				case MSG_TIMER: {
					// 刷新播放器
					UpdatePlayerUI();
					// 定时刷新，用于显示电池量
					mPlayerHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);
				}
					break;
				default:
					break;
				}
			}
		};

		// 登记电池信息处理
		bShowBatteryMsg = false;
		m_TvMessage.setText("");
		// 登记屏幕状态广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// bShowBatteryMsg was just set false, so the receiver gets only the screen and unlock
		// actions.
		if (bShowBatteryMsg) {
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		}

		// Unregistered in onDestroy.
		registerReceiver(mBatteryInfoReceiver, filter);

		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String timeText = formatter.format(curDate);
		if (bShowBatteryMsg) {
			m_TvMessage.setText("Time:" + timeText + strBatteryLevel);
		}
		// 获取启动信息，并初始化
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		nCurTime = 0;
		if (bundle != null) {
			mStrFileName = bundle.getString("fileName");

			mStrFileName = "http://f.youku.com/player/getFlvPath/sid/134147760250313216214_00/st/mp4/fileid/03000801004FECBE7BD4BE01FDD88DF689A880-9D62-2BAE-B173-B9996DC38765?K=9b430d64efe32a8c24110eca";
			// Start position handed to play in OpenVideo and shown on the seek bar by
			// initCtlPannel.
			nCurTime = bundle.getInt("curTime");

		}
		mStrFileName = "http://f.youku.com/player/getFlvPath/sid/134149451296815977280_00/st/mp4/fileid/03000801004FECBE7BD4BE01FDD88DF689A880-9D62-2BAE-B173-B9996DC38765?K=fb1d8ea37ea76087261c6e12";
		getIntent().getStringExtra("province");
		getIntent().getStringExtra("city");
		getIntent().getStringExtra("title");
		mStrFileName = getIntent().getStringExtra("filename");
		// Each assignment replaces the last, so OpenVideo opens the "url" extra; if that extra is
		// absent the name is null and OpenVideo does nothing.
		mStrFileName = getIntent().getStringExtra("url");
		// Created after all views are bound, because OpenVideo updates the panel and time label.
		m_Player = new MediaPlayerSurface(this);
		OpenVideo();
		mPlayerHandler.sendEmptyMessageDelayed(MSG_TIMER, 1000);

		// add ad on the top of the player
		if (!mbIsHP) {
			// Added only in portrait, the branch where mbIsHP is false.
			localAdView mLocalAdView = new localAdView(this, 0, 0, false);
			mLocalAdView
					.SetKey(
							"YOUR_AD_APP_KEY",
							"YOUR_AD_SLOT_KEY",
							// background color
							android.graphics.Color.BLACK);
			LinearLayout mTopGroudLayout = (LinearLayout) findViewById(R.id.adView);
			// add to the right pos
			mTopGroudLayout.addView(mLocalAdView);
			mTopGroudLayout.invalidate();
		}
	}
	void OpenVideo() {
		utility.Log("", "mStrFileName " + mStrFileName);
		// Without a file name or player, no state changes and the loading view stays.
		if (mStrFileName != null && m_Player != null) {
			nDurTime = 0;
			// Setting the flag and then toggling hides the panel while loading, if the one-second
			// guard passes; initCtlPannel later toggles it back to visible.
			bControlPannelVisible = true;

			utility.Log(TAG, "controlPannelVisibleCtl OpenVideo");
			controlPannelVisibleCtl();
			m_openTimeCount = 0;
			// bIsStart means an earlier file reached the started state, so it is closed before the
			// new open.
			if (bIsStart) {
				m_Player.close();
				bIsStart = false;
			}
			m_Player.open(mStrFileName);
			// Playback starts at nCurTime, the offset from the launch bundle, or 0.
			m_Player.play(nCurTime, 0, 0, 0);
			// Every open resets the display to FIT, which matches the keep-aspect icon in the mode
			// cycle.
			nMode = MediaPlayerSurface.VIDEO_MODE_FIT;
			m_Player.setVideoMode(nMode);
			m_CurrentTime.setText(getFileTime(nCurTime));
		}
	}

	private void toastText(int idStr) {
		Toast.makeText(this, idStr, Toast.LENGTH_SHORT).show();
	}

	protected void onResume() {

		super.onResume();
		mbIsActivity = true;
		// Resumes only if the user had not paused, so returning to the screen respects the pause
		// button.
		if (m_Player != null && !bIsPause) {
			m_Player.resume();
		}
	}

	protected void onPause() {
		mbIsActivity = false;
		if (m_Player != null) {

			// Leaves bIsPause unchanged so the user's choice survives until onResume.
			m_Player.pause();
		}
		super.onPause();
	}

	/**
	 * Static entry point, called once the duration is known. It hides the loading view, sizes the
	 * seek bar, and marks the file as started; it is ignored unless a player that is not yet
	 * destroyed has set m_Activity.
	 */
	public static void initCtlPannel(int DurTime) {
		if (m_Activity != null) {
			nDurTime = DurTime;
			mProgressView.setVisibility(View.GONE);
			m_SeekBar.setMax(nDurTime);
			// Progress starts at the resume offset, so a restarted file shows its position at
			// once.
			m_SeekBar.setProgress(nCurTime);

			// Clearing the flag before toggling makes the panel visible and resets nStartTime,
			// subject to the one-second guard.
			bControlPannelVisible = false;
			utility.Log("", "controlPannelVisibleCtl initCtlPannel");
			m_Activity.controlPannelVisibleCtl();
			// Clears pause and drag state left by an earlier file.
			bIsPause = false;
			bIsSeek = false;
			m_DurationTime.setText(getFileTime(nDurTime));
			// Enables auto-hide, end-of-file clamping and the RESULT_OK branch of sendIntent.
			bIsStart = true;
		}
	}

	void UpdataPannelVisible() {
		// INVISIBLE keeps the panel's layout space when hidden.
		controlPannel
				.setVisibility(bControlPannelVisible == true ? View.VISIBLE
						: View.INVISIBLE);
		// The message label shows and hides together with the panel.
		m_TvMessage.setVisibility(bControlPannelVisible == false ? View.INVISIBLE
				: View.VISIBLE);
	}

	// 控制显隐控制面板 如果调用 controlPannelVisibleCtl() 则为显隐切换
	private void controlPannelVisibleCtl() {

		// Toggles only when at least 1000 ms separate now from m_lLastReflashTime, in either
		// direction, so a clock set backwards still passes. Only onFling sets that time, and it
		// starts at 0, so the first call always passes.
		if (System.currentTimeMillis() - m_lLastReflashTime >= 1000
				|| System.currentTimeMillis() - m_lLastReflashTime <= -1000) {

			bControlPannelVisible = !bControlPannelVisible;
			if (bControlPannelVisible == true) {
				// Showing the panel restarts the auto-hide count.
				nStartTime = 0;
			}
			UpdataPannelVisible();
		}
	}

	// 触摸事件处理
	public boolean onTouchEvent(MotionEvent event) {

		// Taps reach the panel only through the gesture listener's onSingleTapUp.
		return m_gestureDetector.onTouchEvent(event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key toggles the panel the same way a tap does.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			utility.Log(TAG, "controlPannelVisibleCtl onKeyUp");
			controlPannelVisibleCtl();
		}
		return super.onKeyUp(keyCode, event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Consumes the key and finishes through sendIntent, so the result is set before the
			// screen closes.
			sendIntent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 刷新播放界面
	int UpdatePlayerUI() {

		if (bIsStart && !bIsSeek) {
			// Post-increment means the check sees 5 on the sixth tick after a reset, hiding the
			// panel about six seconds after the last interaction. The count then keeps rising, so
			// it cannot hide again until something resets it to 0. It only counts while started
			// and not dragging.
			if (nStartTime++ == 5 && bControlPannelVisible) {
				// 隐藏标题,状态栏,控制面板
				utility.Log(TAG, "controlPannelVisibleCtl UpdatePlayerUI");
				controlPannelVisibleCtl();
			}
		}
		// 缓冲状态下暂停
		if (bIsStart && !bIsPause && m_bIsPlayWifiFileBool) {
			m_Player.NeedPause();
		}
		// 判断流断开处理
		if (nCurTime != m_Player.getCurrentTime()) {
			m_openTimeCount = 0;
		} else {
			if (m_bIsPlayWifiFileBool && !bIsPause)
				m_openTimeCount++;
		}
		if (m_bIsPlayWifiFileBool) {

		}

		nCurTime = (int) m_Player.getCurrentTime();
		// Clamps to the duration: with 600 and a reported 603, nCurTime becomes 600. This is
		// skipped before start, while nDurTime is still 0.
		if (nCurTime >= nDurTime && nCurTime > 0 && bIsStart) {
			nCurTime = nDurTime;
		}
		// Skipped while paused, so the frozen label stays, or while dragging, so the user's drag
		// label stays.
		if (!bIsPause && !bIsSeek) {
			m_SeekBar.setProgress(nCurTime);
			m_CurrentTime.setText(getFileTime(nCurTime));
		}
		if (bShowBatteryMsg) {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			String timeText = formatter.format(curDate);
			m_TvMessage.setText("Time:" + timeText + strBatteryLevel);
		}
		return 0;
	}

	/**
	 * The value is split as whole seconds: 3725 gives "1:02:05", and 125 gives "02:05".
	 */
	public static String getFileTime(int totalSeconds) {
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		StringBuilder formatBuilder = new StringBuilder();
		// Digits are formatted with the device's default locale.
		Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

		formatBuilder.setLength(0);
		if (hours > 0) {
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	// 返回播放进度并结束界面
	public static void sendIntent() {
		// RESULT_OK with position and duration only once the file has started; otherwise the
		// caller gets RESULT_CANCELED with no extras.
		if (bIsStart) {
			Intent intent = new Intent();
			intent.putExtra("curTime", nCurTime);
			intent.putExtra("durTime", nDurTime);
			m_Activity.setResult(RESULT_OK, intent);// 把数据放入Intent对像中
		} else {
			Intent intent = new Intent();
			m_Activity.setResult(RESULT_CANCELED, intent);
		}

		// Finishes m_Activity, the instance registered by onCreate, which lets the static method
		// close the screen.
		m_Activity.finish();
	}

	protected void onDestroy() {

		if (mBatteryInfoReceiver != null) {
			unregisterReceiver(mBatteryInfoReceiver);
			mBatteryInfoReceiver = null;
		}

		// Stops the timer loop so no tick runs after the player is closed below.
		mPlayerHandler.removeMessages(MSG_TIMER);

		if (m_Player != null) {
			m_Player.close();
			m_Player = null;
		}
		// Clears the statics only if this is still the registered instance, so a newer screen's
		// views are not wiped.
		if (m_Activity == this) {
			m_Activity = null;
			m_SurfaceView = null;
			mProgressView = null;
			controlPannel = null;
			m_SeekBar = null;
			m_DurationTime = null;
			m_TvMessage = null;
		}
		super.onDestroy();
	}

	/**
	 * Message code for the self-rescheduling timer in mPlayerHandler.
	 */
	final int MSG_TIMER = 1;
}
