/*
 * Starts WebPlayer and Mp4VideoPlayer directly, with the intent extras the main screen passes, and
 * checks three things: what they load, how they move between cameras, and what they show when
 * playback fails. The @Before step runs first because the players depend on utility already having
 * a context. Mp4VideoPlayer opens its URL from a separate thread, so waitForPlayThread sleeps
 * before draining the main looper.
 */
package com.lorvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravitec.gxmh.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/** The players are started from wxcs, which gives utility its context before they read settings with null. */
	@Before
	public void startedFromTheMainScreen() {
		utility.Instance().getContext(RuntimeEnvironment.getApplication());
	}

	/**
	 * Province, city and title together pick a camera from the bundled data. Tests add pos, url or
	 * a different city on top.
	 */
	static Intent camera(Class<?> player, String title) {
		Intent intent = new Intent().setClassName("com.bravitec.gxmh", player.getName());
		intent.putExtra("province", "广东");
		intent.putExtra("city", "广州");
		intent.putExtra("title", title);
		return intent;
	}

	static String loadedUrl(WebPlayer activity) {
		// The WebView is added at runtime as the first child of the content container, so it is
		// found by position instead of by id.
		WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void webPlayerLoadsTheCameraAndMovesBetweenCameras() {
		// pos 0 is the first camera in the city's full list.
		WebPlayer activity = Robolectric.buildActivity(WebPlayer.class, camera(WebPlayer.class, "天河路口").putExtra("pos", 0))
				.setup().get();
		assertEquals("http://www.example.com/cam/guangzhou/tianhe.html", loadedUrl(activity));

		// next steps through the full list, which includes the camera hidden from the main screen
		// by its leading #.
		activity.findViewById(R.id.next).performClick();
		assertEquals("http://www.example.com/cam/guangzhou/old.html", loadedUrl(activity));
		assertTrue(((TextView) activity.findViewById(R.id.titleText)).getText().toString().endsWith("#维护中的摄像头"));
		activity.findViewById(R.id.pre).performClick();
		assertEquals("http://www.example.com/cam/guangzhou/tianhe.html", loadedUrl(activity));
		assertEquals("广东 广州 天河路口", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());

		// The menu button builds the popup menu view, and its city-video item opens the title
		// picker window.
		activity.findViewById(R.id.menu).performClick();
		activity.m_popuMenuView.findViewById(R.id.cityvideo).performClick();
		assertTrue(activity.mSelecTitleWindow.isShowing());
		ListView list = activity.mSelecTitleWindow.m_popuView.findViewById(R.id.listView1);
		// Position 3 in the picker is the airport camera, so the picker lists the full city list,
		// hidden camera included. This matches the pos of 3 on the main screen.
		list.performItemClick(null, 3, 3);
		assertEquals("http://www.example.com/cam/guangzhou/airport.html", loadedUrl(activity));
		assertEquals("广东 广州 白云机场", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
		assertFalse(activity.mSelecTitleWindow.isShowing());
	}

	@Test
	public void webPlayerSaysSoWhenTheCityHasNoCameras() {
		// An unknown city leaves no camera to load. The message is only set after the looper runs
		// the posted work.
		WebPlayer activity = Robolectric.buildActivity(WebPlayer.class, camera(WebPlayer.class, "天河路口").putExtra("city", "无此城市"))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("找不到该摄像头", ((TextView) activity.findViewById(R.id.messagetext)).getText().toString());
	}

	/**
	 * The 400 ms sleep gives the player's thread time to set the video URI before the posted UI
	 * updates are run.
	 */
	static void waitForPlayThread() throws InterruptedException {
		Thread.sleep(400);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mp4PlayerOpensTheUrlAndRecordingsAndSavesItsToggles() throws Exception {
		String url = "rtsp://www.example.com/live/guangzhou/zhujiang";
		ActivityController<Mp4VideoPlayer> controller = Robolectric.buildActivity(Mp4VideoPlayer.class,
				camera(Mp4VideoPlayer.class, "珠江新城").putExtra("url", url)).setup();
		Mp4VideoPlayer activity = controller.get();
		try {
			waitForPlayThread();
			VideoView video = activity.findViewById(R.id.surface_view);
			assertEquals(url, shadowOf(video).getVideoURIString());
			// Fires the video's error callback by hand, then checks the message that playback
			// failed.
			shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("无法播放该视频", ((TextView) activity.findViewById(R.id.messagetext)).getText().toString());

			// The auto-stop setting reads as true when unset, so one click stores false.
			activity.m_popuMenuView.findViewById(R.id.btautostop).performClick();
			assertFalse(utility.Instance().getBoolPreferencesValue(activity, "autostop", true));

			// An empty file in the record folder is enough to appear in the recordings list and be
			// played by its path.
			File recording = new File(config.getRecordPath(), "rec1.mp4");
			assertTrue(recording.createNewFile());
			activity.m_popuMenuView.findViewById(R.id.browserrecord).performClick();
			ListView list = activity.mSelectVideoWindow.m_popuView.findViewById(R.id.listView1);
			list.performItemClick(null, 0, 0);
			waitForPlayThread();
			assertEquals(recording.getAbsolutePath(), shadowOf(video).getVideoURIString());
		} finally {
			// Takes the activity through pause, stop and destroy whether or not the assertions
			// passed.
			controller.pause().stop().destroy();
		}
	}
}
