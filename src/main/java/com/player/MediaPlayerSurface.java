/*
 * Plays one file or URL through an Android MediaPlayer that draws into the holder of
 * SystemPlayer's shared surface view, and sizes that view to fit the video. The call order is
 * fixed: open stores the path, play stores the start second, and only then does surface creation
 * call playVideo, which builds and prepares a fresh player. The prepared and video-size callbacks
 * both record the frame size, and once both flags are set, startVideoPlayback starts, seeks and
 * lays out the view. Public times are in seconds while the player works in milliseconds, and
 * surface destruction releases the player.
 */
package com.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

public class MediaPlayerSurface extends SurfaceView implements
		SurfaceHolder.Callback
		, MediaPlayer.OnBufferingUpdateListener
		, MediaPlayer.OnCompletionListener
		, MediaPlayer.OnPreparedListener
		, MediaPlayer.OnVideoSizeChangedListener
{
	
	private static final String TAG = "MediaPlayerSurface";
	public static final int VIDEO_MODE_NONE = 0;
	public static final int VIDEO_MODE_FILL = 1;
	public static final int VIDEO_MODE_FIT = 2;
	 /**
	  * Copied from SystemPlayer in the one-argument constructor; fDivisor becomes the device
	  * aspect ratio, for example 1280/720 = 1.78.
	  */
	 private int nDeviceHight =0;
	 private int nDeviceWight  =0;
	 private double fDivisor = 5.0/3.0;
	
	
	private SurfaceHolder holder;
	private MediaPlayer mMediaPlayer;
	/**
	 * These flags and the video size are static, so every instance shares them.
	 */
	public static boolean mIsVideoSizeKnown = false;
	public static boolean mIsVideoReadyToBePlayed = false;
	/**
	 * A zero here means the size is not yet known; playVideo resets both, and the first callback
	 * that reports a size fills them.
	 */
	private static int mVideoWidth;
	private static int mVideoHeight;
	private String m_File = "";
	private int mDuration = 0;
	public static boolean bCompletion = false;
	/**
	 * Start position in seconds, multiplied by 1000 when seeking.
	 */
	private int nStartTime = 0;
	private int nMode = VIDEO_MODE_FIT;
	Context mContext;
	
	int    m_nErrorCount = 0;
	String mstrWiFiIPString = null;
	String mstrOrgFile = null;
	boolean m_bIsPlayWifiFileBool = false;
	
    boolean m_bIsStreamMedia = false;
	
	/**
	 * Last buffering percent reported by the player; open and seek reset it to 0.
	 */
	int m_nFinishPercent = 0;
	/**
	 * Starts true, so the first resume call starts the player.
	 */
	boolean m_bIsPause = true;
	/**
	 * Guards startVideoPlayback so only its first call per player starts and seeks.
	 */
	boolean m_bHasStarted = false;
	
	public boolean NeedPause()
	{
		
		return false;
	}
	
	/**
	 * Registers on the holder of SystemPlayer's surface view, not this view's own holder, so the
	 * surface callbacks come from that view.
	 */
	public MediaPlayerSurface(Context context)
	{
		super(context);
		mContext = context;

		m_File = "";
		holder = SystemPlayer.m_SurfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.requestFocus();
		nDeviceHight = SystemPlayer.nDeviceHight;
		nDeviceWight = SystemPlayer.nDeviceWight;
		fDivisor = nDeviceWight*1.0/nDeviceHight;

	}

	public MediaPlayerSurface(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated ");
		// Playback is built only here, so open must already have set the path.
		playVideo();
	}

	public void surfaceChanged(SurfaceHolder holder,
			int format, int width, int height) {
		Log.d(TAG, "surfaceChanged");
	}
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed ");
		
		close();
	}

	/**
	 * Returns -1 for a null path and 0 otherwise; indexOf returning 0 means the path begins with
	 * that scheme.
	 */
	public int open(String filePath)
	{
		int nRet =0;
		if (filePath == null) {
			nRet = -1;
		} else {
			m_File = filePath;
			if(0 == m_File.indexOf("http://"))
			{
				m_bIsStreamMedia = true;
			}
			m_nFinishPercent = 0;
			bCompletion = false;
		}
		return nRet;
	}
	
	/**
	 * Only records the start second; the player is started later, in startVideoPlayback.
	 */
	public int play(int startTime,int artid,int vid,int SubID)
	{
		nStartTime = startTime;
		return 0;
	}
	
	/**
	 * Releases any earlier player and clears the size and readiness state, so the callbacks of the
	 * new player decide when playback begins.
	 */
	public int playVideo()
	{
		int nRet = 0;
		mVideoHeight = 0;
		mVideoWidth = 0;
		MediaPlayer player = null;
		if(mMediaPlayer != null)
		{
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
		mIsVideoReadyToBePlayed = false;
		m_bHasStarted = false;
		m_nErrorCount = 0;
		try 
		{
			player = new MediaPlayer();
			player.setDataSource(m_File);
			player.setDisplay(holder);
			// Network sources prepare asynchronously and report through onPrepared, while local
			// files block in prepare.
			if((0 == m_File.indexOf("http://"))||(0 == m_File.indexOf("rtsp://")))
			{
				player.prepareAsync();
			}
			else
			{
				player.prepare();
			}
			player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
				public boolean onInfo(MediaPlayer mp,int what, int extra) {
					return false;
				}
			});

			player.setOnBufferingUpdateListener(this);
			player.setOnCompletionListener(this);
			player.setOnPreparedListener(this);
			player.setOnVideoSizeChangedListener(this);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					m_nErrorCount ++;
					if(m_nErrorCount < 20)
					{
						if(mp.getCurrentPosition() <=0)
						{
							if(!mp.isPlaying())
							{
							}
						}
					}
					// Returning false makes MediaPlayer go on to call the completion listener.
					return false;
				}
			});
			// The field is set only after every step succeeds; on an exception the partly built
			// player is released, SystemPlayer.sendIntent is called and -1 is returned.
			mMediaPlayer = player;
		} 
		catch (Exception e) 
		{
			Log.e(TAG, "error: " + e.getMessage(), e);
			if(player != null)
			{
				player.release();
			}
			SystemPlayer.sendIntent();
			nRet = -1;
		}
		return nRet;
	}

	public void close() {
		if (mMediaPlayer != null) {
			Log.e(TAG, "close");
			releaseMediaPlayer();
		}
	}
	
	public void pause()
	{
		m_bIsPause = true;
		if(mMediaPlayer != null)
		{
			mMediaPlayer.pause();
		}
	}

	public void resume()
	{
		// start is called only when the pause flag is set, and resume always clears it.
		if(m_bIsPause )
		{
			if(mMediaPlayer != null)
			{
				mMediaPlayer.start();
			}
		}
		m_bIsPause = false;
	}

	public int seek(int seekPos)
	{
		int nRet = 0;
		m_nFinishPercent = 0;
		int nTime = seekPos;
		// Clamps to 0 through mDuration; with a 120 s duration, a request of 150 becomes 120 and
		// seeks to 120000 ms. Before onPrepared sets mDuration, only the lower bound applies.
		if (nTime < 0) {
			nTime = 0;
		} else {
			if ((mDuration > 0) && (nTime > mDuration)) {
				Log.v(TAG, "Attempt to seek to past end of file: request = " + nTime + ", EOF = " + mDuration);
				nTime = mDuration;
			}
		}
		if(mMediaPlayer != null)
		{
			mMediaPlayer.seekTo(nTime * 1000);
		}
		return nRet;
	}

	public double getDuration() {
		double duration = 0.0F;
		if (mMediaPlayer == null) {
			duration = 0.0;
		} else {
			Log.v(TAG, "getDuration:" + mMediaPlayer.getDuration());
			// Integer division truncates, so 95500 ms gives 95.0.
			duration = mMediaPlayer.getDuration() / 1000;
		}
		return duration;
	}

	public double getCurrentTime()
	{
		double currentTime = 0.0F;
		if (mMediaPlayer == null)
		{
			currentTime = 0.0;
		} 
		else
		{
			int curtime = 0;
			try 
			{
				// If the player throws, the time stays 0.
				curtime = mMediaPlayer.getCurrentPosition();
			} 
			catch (Exception e) 
			{
			}
			currentTime = curtime / 1000;
		}
		return currentTime;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		m_nFinishPercent = percent;
		Log.d(TAG, "onBufferingUpdate percent:" + percent);
	}

	
	public void onCompletion(MediaPlayer mp) 
	{
		Log.d(TAG, "onCompletion");
		bCompletion = true;
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		Log.v(TAG, "onVideoSizeChanged");
		Log.v(TAG, "x:y=" + width + "/" + height);
		if (width == 0 || height == 0) 
		{
			Log.e(TAG, "it is music");
		}
		
		// The first size reported for this player is kept until playVideo resets it.
		if ((mVideoWidth == 0) || (mVideoHeight == 0))
		{
			mVideoWidth = width;
			mVideoHeight = height;
			mIsVideoSizeKnown = true;
			Log.e(TAG, "set fixed size1");
			holder.setFixedSize(mVideoWidth, mVideoHeight);
		}
		// Whichever of this callback and onPrepared completes the pair of flags triggers playback.
		if ((mIsVideoReadyToBePlayed) && (mIsVideoSizeKnown)) 
		{
			startVideoPlayback();
		}
	}
	
	public void onPrepared(MediaPlayer mediaplayer)
	{
		Log.d(TAG, "onPrepared");
		mIsVideoReadyToBePlayed = true;
		
		// For audio the reported size can be 0x0, yet the size is still marked known so playback
		// starts.
		if((mVideoWidth == 0) || (mVideoHeight == 0))
		{
			mVideoWidth = mediaplayer.getVideoWidth();
			mVideoHeight = mediaplayer.getVideoHeight();
			mIsVideoSizeKnown = true;
			Log.e(TAG, "set fixed size2");
			holder.setFixedSize(mVideoWidth, mVideoHeight);
		}
		
		if ((mIsVideoReadyToBePlayed) && (mIsVideoSizeKnown)) 
		{
			startVideoPlayback();
		}
		
		
		if (mMediaPlayer != null) 
		{
			// Stored after playback starts, so seek clamps only from this point.
			mDuration = (mMediaPlayer.getDuration() / 1000);
		}
	}

	private void startVideoPlayback()
	{
		Log.v(TAG, "startVideoPlayback");
		Log.v(TAG, "mVideoWidth:mVideoHeight=" + mVideoWidth + "/"
				+ mVideoHeight);
		Log.v(TAG, "start seek: " + nStartTime);
		
		if(mMediaPlayer != null)
		{
			setVideoMode(nMode);
			// Only the first call for this player starts it and seeks to the start time; a later
			// callback would otherwise throw away the playback position.
			if(m_bHasStarted)
				return;
			m_bHasStarted = true;
			mMediaPlayer.start();
			mMediaPlayer.seekTo(nStartTime * 1000);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			SystemPlayer.initCtlPannel((int)getDuration());
		}
		
	}
	
	/**
	 * Returns 0 with no player and 1 otherwise; the chosen mode is stored either way for
	 * startVideoPlayback.
	 */
	public int setVideoMode(int nViewMode)
	{
		int nRet = 1;
		nMode = nViewMode;
		if(mMediaPlayer == null)
		{
			Log.v(TAG, "set mode now player is null");
			nRet = 0;
		}
		else
		{
		
			 Log.v(TAG, "x*y=" + mVideoWidth + "*" + mVideoHeight);
		     // A zero height is treated as audio and leaves the layout unchanged.
		     if(mVideoHeight == 0)
		     {
		    	 Log.v(TAG, "it is music");
		     }
		     else
		     {
		    	 int nX = 0; 
			     int nY = 0;
			     double dRatio= mVideoWidth*1.0/mVideoHeight; 

			     // On a 1280x720 device, a 640x480 video has ratio 1.33, which is at most 1.78, so
			     // it becomes 960x720; a 2.35 video becomes 1280x544.
			     if(VIDEO_MODE_FIT == nViewMode)
			     {
			    	 Log.v(TAG, "mode 1 fit");	
			    	 /*	Define a display area based on the video frame proportions  */     
			    	 if (dRatio <= fDivisor)
			    	 {	
			    		 Log.v(TAG, "it is too high");		      
			    		 nY = nDeviceHight;      
			    		 nX = (int)(nY * dRatio);    
			    	 }
			    	else 
			    	{	 
			    		 Log.v(TAG, "it is too with:"); 
			    		 nX = nDeviceWight;     
			    		 nY = (int)(nX / dRatio); 
			    	}
			     }
			     else if(VIDEO_MODE_FILL == nViewMode)
			     {
			    	 Log.v(TAG, "mode 2 fill");	
			    	 nX = nDeviceWight;
			    	 nY = nDeviceHight;
			     }
			     else
			     {
			    	 Log.v(TAG, "mode 3 null");		
			    	 // Any other mode uses the video's own pixel size.
			    	 nX = mVideoWidth;
			    	 nY = mVideoHeight;
			     }
			     
			     Log.v(TAG, "surface:x:y=" + nX + "/" + nY);
			     // Any leftover space is split evenly around the video.
			     FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(nX, nY, Gravity.CENTER);
			     SystemPlayer.m_SurfaceView.setLayoutParams(layoutParams);
		     }
		}

		return nRet;
	}
	

	/**
	 * Nulling the field makes a repeated close do nothing.
	 */
	private void releaseMediaPlayer()
	{
		if (mMediaPlayer != null)
		{
			Log.v(TAG, mMediaPlayer.getClass() + "release");
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
