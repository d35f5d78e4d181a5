/*
 * Drives the wxcs main screen under Robolectric and checks what it shows and what it starts. The
 * areas covered are the city and camera galleries and the title list, which player a tap opens,
 * the first-start prompts, back-key handling of the download lists, the alarm broadcast, and
 * thumbnail loading through LoadImgThread. Most tests build the activity through start(), which
 * drains the main looper so posted work has run before anything is checked. The two thumbnail
 * tests serve data from a local server and poll the looper, because the download runs on another
 * thread.
 */
package com.lorvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.bravitec.gxmh.R;
import com.player.SystemPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * setup() creates, starts and resumes the activity. Idling the main looper afterwards runs the
	 * queued tasks, so dialogs and adapters that are filled by posted work exist when the test
	 * looks at them.
	 */
	ActivityController<wxcs> start() {
		ActivityController<wxcs> controller = Robolectric.buildActivity(wxcs.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * Only the title is set. The thumbnail tests fill in the URL fields themselves, where the
	 * loader needs them.
	 */
	static TitleInfo camera(String title) {
		TitleInfo info = new TitleInfo();
		info.mStrTitle = title;
		return info;
	}

	@Test
	public void startShowsCitiesAndTheFirstCitysCameras() {
		wxcs activity = start().get();
		Gallery citys = activity.findViewById(R.id.Gallery02);
		assertEquals(3, citys.getAdapter().getCount());
		// The camera gallery holds every camera of the first city, four here, while the title list
		// below shows one fewer.
		assertEquals(4, ((Gallery) activity.findViewById(R.id.Gallery01)).getAdapter().getCount());
		ListView titles = activity.findViewById(R.id.ListView01);
		// the camera whose title starts with '#' is left out of the list
		assertEquals(3, titles.getAdapter().getCount());
		View row = titles.getAdapter().getView(2, null, titles);
		assertEquals("白云机场", ((TextView) row.findViewById(R.id.TextView01)).getText().toString());

		// Picking the second city reloads the title list with that city's cameras, and two of them
		// are shown.
		citys.performItemClick(null, 1, 1);
		assertEquals(2, titles.getAdapter().getCount());
	}

	@Test
	public void aTitleTapOpensThatCameraInTheRightPlayer() {
		wxcs activity = start().get();
		ListView titles = activity.findViewById(R.id.ListView01);
		// Position 2 of the filtered list is the third shown camera, the airport one, and it opens
		// WebPlayer.
		titles.performItemClick(null, 2, 2);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebPlayer.class.getName(), web.getComponent().getClassName());
		assertEquals("广东", web.getStringExtra("province"));
		assertEquals("广州", web.getStringExtra("city"));
		assertEquals("白云机场", web.getStringExtra("title"));
		// its index in the city's full list, which also holds the hidden '#' camera
		assertEquals(3, web.getIntExtra("pos", -1));

		Gallery thumbs = activity.findViewById(R.id.Gallery01);
		// The thumbnail gallery's position 2 is a different camera from the list's position 2.
		// Tapping it opens the video player with the stream URL instead of the web page.
		thumbs.performItemClick(null, 2, 2);
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(Mp4VideoPlayer.class.getName(), video.getComponent().getClassName());
		assertEquals("rtsp://www.example.com/live/guangzhou/zhujiang", video.getStringExtra("url"));
		assertEquals("珠江新城", video.getStringExtra("title"));

		// With the otherplayer preference set, the same thumbnail tap starts SystemPlayer instead.
		utility.Instance().SaveBoolPreference(activity, "otherplayer", true);
		thumbs.performItemClick(null, 2, 2);
		assertEquals(SystemPlayer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.setting).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstStartPromptsForAdFreeThenForActivationOnceFreeCitysAreUsed() {
		start();
		// With no city used yet, the first start offers the ad-free option.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("免广告"));

		Application app = RuntimeEnvironment.getApplication();
		// Loading every city's titles counts those cities as used. After that, a second start asks
		// for activation instead.
		for (String[] city : RtspData.Instance().getCitys(app))
			RtspData.Instance().getTitleDataOfCity(app, city[0], city[1]);
		start();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("请先激活"));
	}

	@Test
	public void backLeavesTheDownloadListBeforeTheScreen() {
		TitleInfo unfinished = camera("下载中的录像");
		TitleInfo finished = camera("下载好的录像");
		finished.mnIsFinish = 1;
		Application app = RuntimeEnvironment.getApplication();
		// One unfinished and one finished download are stored before start, so both download lists
		// have a row to show.
		DownloadData.Instance().UpdateOrInsert(app, unfinished, false);
		DownloadData.Instance().UpdateOrInsert(app, finished, false);
		wxcs activity = start().get();

		ListView main = activity.findViewById(R.id.listView1);
		ListView unfinishedList = activity.findViewById(R.id.listView4);
		// Row 0 of the main list opens the unfinished-downloads list, which holds only the
		// download whose mnIsFinish is unset.
		main.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, unfinishedList.getVisibility());
		assertEquals(1, unfinishedList.getAdapter().getCount());
		View row = unfinishedList.getAdapter().getView(0, null, unfinishedList);
		assertEquals("下载中的录像", ((TextView) row.findViewById(R.id.TextView01)).getText().toString());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back closes the sub-list and shows the main list again, without finishing the
		// activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, main.getVisibility());

		main.performItemClick(null, 1, 1);
		ListView finishedList = activity.findViewById(R.id.listView5);
		View finishedRow = finishedList.getAdapter().getView(0, null, finishedList);
		assertEquals("下载好的录像", ((TextView) finishedRow.findViewById(R.id.TextView01)).getText().toString());
		// From the finished list it takes two backs: the first returns to the main list and the
		// second finishes the screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alarmBroadcastStartsTheMainScreenInANewTask() {
		Application app = RuntimeEnvironment.getApplication();
		// The intent names AlarmReceiver explicitly, and the looper has to run before the receiver
		// starts the main screen. FLAG_ACTIVITY_NEW_TASK is required because the start comes from
		// a non-activity context.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(wxcs.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void titleAdapterLeavesOutTitlesStartingWithHashOrBang() {
		List<TitleInfo> infos = Arrays.asList(camera("#隐藏"), camera("!隐藏"), camera("路口#1"), camera("桥"));
		// Only a leading # or ! drops a title. A # later in the title, as in the third one, is
		// kept.
		TitleAdapter adapter = new TitleAdapter(infos, Robolectric.buildActivity(wxcs.class).get());
		assertEquals(Arrays.asList(infos.get(2), infos.get(3)), adapter.mListTitle);
	}

	@Test
	public void thumbnailsComeFromTheCacheOrAreDownloaded() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// One 4x3 PNG serves as both the cached file and the server's reply, so its width and byte
		// size can be checked afterwards.
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port, which is read back when building the missing
		// camera's URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png.toByteArray());
			}
		});
		server.start();
		try {
			wxcs activity = Robolectric.buildActivity(wxcs.class).get();
			LoadImgThread loader = LoadImgThread.instance();
			// The loader comes from a static accessor, so its download list is cleared before this
			// test adds to it.
			loader.mDownLoad.clear();
			boolean[] finished = new boolean[1];
			// The callback passed to setLister sets the flag, and the polling loop below waits on
			// that flag.
			loader.setLister(() -> finished[0] = true);
			List<View> views = new ArrayList<View>();
			List<Bitmap> bitmaps = new ArrayList<Bitmap>();

			TitleInfo cached = camera("缓存");
			cached.mStrUrl = "http://127.0.0.1/cached.html";
			cached.mStrThumbPic = "http://127.0.0.1/cached.png";
			// Writing the PNG at the path getTitleImageName gives for this camera makes setImage
			// find it. It then sets the image at once and returns true.
			try (FileOutputStream out = new FileOutputStream(loader.getTitleImageName(cached))) {
				out.write(png.toByteArray());
			}
			ImageView iv = new ImageView(activity);
			assertTrue(loader.setImage(iv, views, bitmaps, cached, R.drawable.camera));
			assertEquals(4, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());

			TitleInfo missing = camera("下载");
			missing.mStrUrl = "http://127.0.0.1/missing.html";
			missing.mStrThumbPic = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.png";
			// With no file at that path, setImage returns false and starts a download from
			// mStrThumbPic.
			assertFalse(loader.setImage(new ImageView(activity), views, bitmaps, missing, R.drawable.camera));
			File file = new File(loader.getTitleImageName(missing));
			// Polls for up to 100 rounds. Each round advances the main looper by 100 ms and sleeps
			// 20 ms, so the background download and its posts back to the main thread both get
			// time to run.
			for (int i = 0; i < 100 && !finished[0]; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			assertTrue(finished[0]);
			assertEquals(png.size(), file.length());
			// Once the full PNG is on disk, the same call succeeds from the cache.
			assertTrue(loader.setImage(new ImageView(activity), views, bitmaps, missing, R.drawable.camera));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aThumbnailCutOffMidwayIsNotKept() throws Exception {
		AtomicInteger resets = new AtomicInteger();
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		// A raw socket server that reads the request headers up to the blank line and promises
		// 5000 bytes but sends 100. It then closes with SO_LINGER 0, so the client sees a reset
		// instead of a clean end. It counts each reset, serves any retry the same way, and stops
		// when accept throws after the socket is closed.
		Thread serving = new Thread(() -> {
			try {
				while (true) {
					Socket socket = server.accept();
					BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
					}
					OutputStream out = socket.getOutputStream();
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n".getBytes());
					out.write(new byte[100]);
					out.flush();
					Thread.sleep(100);
					socket.setSoLinger(true, 0);
					socket.close();
					resets.incrementAndGet();
				}
			} catch (Exception closed) {
			}
		});
		serving.start();
		try {
			wxcs activity = Robolectric.buildActivity(wxcs.class).get();
			LoadImgThread loader = LoadImgThread.instance();
			loader.mDownLoad.clear();
			TitleInfo cut = camera("断开");
			cut.mStrUrl = "http://127.0.0.1/cut.html";
			cut.mStrThumbPic = "http://127.0.0.1:" + server.getLocalPort() + "/cut.png";
			loader.setImage(new ImageView(activity), new ArrayList<View>(), new ArrayList<Bitmap>(), cut, R.drawable.camera);
			// Waits until at least two cut-off replies have been sent and the loader has no task
			// left, or until 100 rounds pass.
			for (int i = 0; i < 100 && (resets.get() < 2 || loader.mTaskCount > 0); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
			// A download cut off midway must leave no file at the cache path. Otherwise setImage
			// would later treat that file as a complete thumbnail.
			assertFalse(new File(loader.getTitleImageName(cut)).exists());
		} finally {
			server.close();
		}
	}
}
