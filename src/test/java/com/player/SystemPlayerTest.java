/*
 * Exercises SystemPlayer and its MediaPlayerSurface without real playback. The activity, its
 * surface view and the device size are static fields, so the tests read them after start().
 * SeekRecorder is put into a surface's private mMediaPlayer field by reflection. Seek, start and
 * size handling are then checked through the calls it records.
 */
package com.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravitec.gxmh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemPlayerTest {

	static final String URL = "/sdcard/record/cam.mp4";

	SystemPlayer start() {
		Intent intent = new Intent().putExtra("url", URL);
		return Robolectric.buildActivity(SystemPlayer.class, intent).setup().get();
	}

	/**
	 * Play and pause are told apart by the centre pixel of the icon drawn on the same ImageView.
	 */
	static int centerColor(ImageView iv) {
		Bitmap bitmap = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void buttonsSwapPlayPauseCycleModesAndBackReturnsTheProgress() {
		SystemPlayer activity = start();
		ImageView play = activity.findViewById(R.id.BtnPlay_system);
		play.performClick();
		// The centre colour changes on each click, showing that the button swaps between play and
		// pause.
		assertEquals(0xFF43A047, centerColor(play));
		play.performClick();
		assertEquals(0xFFFB8C00, centerColor(play));

		ImageView mode = activity.findViewById(R.id.BtnFullScreen_system);
		String[] toasts = new String[3];
		// Three clicks step through three video modes, and the toast after each one names the mode
		// just chosen.
		for (int i = 0; i < 3; i++) {
			mode.performClick();
			toasts[i] = ShadowToast.getTextOfLatestToast();
		}
		assertEquals(activity.getString(R.string.mode_over_message), toasts[0]);
		assertEquals(activity.getString(R.string.mode_nomal_message), toasts[1]);
		assertEquals(activity.getString(R.string.mode_keep_message), toasts[2]);

		// initCtlPannel sets the progress that back reports: the activity finishes with RESULT_OK
		// and durTime 120.
		SystemPlayer.initCtlPannel(120);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(120, shadowOf(activity).getResultIntent().getIntExtra("durTime", -1));
		assertTrue(activity.isFinishing());
	}

	/** A player that records where it is asked to seek, and how often it is started. */
	static class SeekRecorder extends MediaPlayer {
		List<Integer> seeks = new ArrayList<Integer>();
		int starts = 0;

		@Override
		public int getDuration() {
			// 120000 ms is the length that seeks are clamped to.
			return 120000;
		}

		@Override
		public void seekTo(int msec) {
			seeks.add(msec);
		}

		@Override
		public void start() {
			starts++;
		}

		@Override
		public void pause() {
		}
	}

	static SeekRecorder playerOf(MediaPlayerSurface surface) throws Exception {
		SeekRecorder player = new SeekRecorder();
		// Replaces the surface's own player, so every call the surface makes lands in the
		// recorder.
		Field field = MediaPlayerSurface.class.getDeclaredField("mMediaPlayer");
		field.setAccessible(true);
		field.set(surface, player);
		return player;
	}

	@Test
	public void surfaceClampsSeeksAndSizesTheVideoForEachMode() throws Exception {
		start();
		MediaPlayerSurface surface = new MediaPlayerSurface(SystemPlayer.m_Activity);
		SeekRecorder player = playerOf(surface);
		surface.onVideoSizeChanged(player, 400, 200);
		// The size is reported before prepare, so the layout checked below is computed for a
		// 400x200 video.
		surface.onPrepared(player);
		// a later size report while playing does not start the video over
		surface.onVideoSizeChanged(player, 400, 200);

		// seek takes seconds. 150 is past the 120-second length and clamps to 120000, -5 clamps to
		// 0, and 30 becomes 30000. The leading 0 in the list comes from onPrepared.
		surface.seek(150);
		surface.seek(-5);
		surface.seek(30);
		assertEquals(Arrays.asList(0, 120000, 0, 30000), player.seeks);

		int width = SystemPlayer.nDeviceWight;
		int height = SystemPlayer.nDeviceHight;
		ViewGroup.LayoutParams lp = SystemPlayer.m_SurfaceView.getLayoutParams();
		// fit: 2:1 is wider than the screen, so it takes the whole width
		assertEquals(width, lp.width);
		assertEquals(width / 2, lp.height);
		// Fill uses the whole screen in both directions, whatever the video's aspect ratio.
		surface.setVideoMode(MediaPlayerSurface.VIDEO_MODE_FILL);
		lp = SystemPlayer.m_SurfaceView.getLayoutParams();
		assertEquals(width, lp.width);
		assertEquals(height, lp.height);
		// None keeps the video's own 400x200 size.
		surface.setVideoMode(MediaPlayerSurface.VIDEO_MODE_NONE);
		lp = SystemPlayer.m_SurfaceView.getLayoutParams();
		assertEquals(400, lp.width);
		assertEquals(200, lp.height);
	}

	@Test
	public void unlockingResumesNeitherAVideoTheUserPausedNorOneInTheBackground() throws Exception {
		ActivityController<SystemPlayer> controller = Robolectric.buildActivity(SystemPlayer.class,
				new Intent().putExtra("url", URL)).setup();
		SystemPlayer activity = controller.get();
		Field field = SystemPlayer.class.getDeclaredField("m_Player");
		field.setAccessible(true);
		// The activity's own surface, read from its private m_Player field, gets the recorder so
		// its start calls can be counted.
		SeekRecorder player = playerOf((MediaPlayerSurface) field.get(activity));
		SystemPlayer.initCtlPannel(120);

		ImageView play = activity.findViewById(R.id.BtnPlay_system);
		// This first click pauses the video. The unlock broadcast that follows must not start it
		// again.
		play.performClick();
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, player.starts);

		play.performClick();
		assertEquals(1, player.starts);
		// Once the activity is paused, the unlock is ignored as well and the start count stays at
		// 1.
		controller.pause();
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, player.starts);
	}

	@Test
	public void fileTimeShowsHoursOnlyWhenThereAreAny() {
		// 3725 s is 1 h 2 min 5 s. Hours are left unpadded, minutes and seconds take two digits,
		// and the hours part is dropped when it is zero.
		assertEquals("1:02:05", SystemPlayer.getFileTime(3725));
		assertEquals("02:05", SystemPlayer.getFileTime(125));
	}
}
