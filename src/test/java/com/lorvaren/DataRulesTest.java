/*
 * Checks the data rules under Robolectric: which download rows each DownloadData query returns and
 * in what order, how RtspData groups cameras and counts loaded cities, how MyCoder extends ad-free
 * time and limits cities, and the MD5 format. Each test expects empty preferences and an empty
 * database at its start. The camera asset must hold three cities, the second being 深圳, with four
 * cameras for 广州.
 */
package com.lorvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.base.MyCoder;
import com.cellcom.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	Application app = RuntimeEnvironment.getApplication();

	TitleInfo save(String title, int isFinish, int connectError, boolean bFav) throws InterruptedException {
		TitleInfo info = new TitleInfo();
		info.mStrProvince = "广东";
		info.mStrCity = "广州";
		info.mStrTitle = title;
		info.mnIsFinish = isFinish;
		info.mnConnectError = connectError;
		DownloadData.Instance().UpdateOrInsert(app, info, bFav);
		// Stamps are milliseconds, so the pause keeps each row's stamp distinct and the order
		// fixed.
		Thread.sleep(2); // each row gets its own time stamp
		return info;
	}

	static List<String> titles(List<TitleInfo> infos) {
		List<String> titles = new ArrayList<String>();
		for (TitleInfo info : infos)
			titles.add(info.mStrTitle);
		return titles;
	}

	@Test
	public void downloadDataSortsRowsByState() throws Exception {
		save("waiting", 0, 0, false);
		save("retrying", 10, 2, false);
		save("done", 1, 0, true);
		save("/sdcard/a.mp3", 6, 0, false);
		// Saving "waiting" again updates the first row instead of adding one, marks it favourite
		// and gives it the newest stamp.
		TitleInfo waiting = save("waiting", 0, 0, true);

		DownloadData data = DownloadData.Instance();
		// "retrying" comes first because the second save of "waiting" gave that row a later stamp.
		assertEquals(List.of("retrying", "waiting"), titles(data.getUnfinish(app, true)));
		// "retrying" drops out because its connecterror is 2.
		assertEquals(List.of("waiting"), titles(data.getUnfinish(app, false)));
		assertEquals(List.of("done"), titles(data.getfinish(app)));
		// The mp3 row in state 6 is left out without bWithLocal.
		assertEquals(List.of("done", "waiting"), titles(data.getFavList(app, false)));
		assertEquals(List.of("done", "/sdcard/a.mp3", "waiting"), titles(data.getFavList(app, true)));
		// Newest first: the resaved "waiting", then the mp3, "done" and "retrying".
		assertEquals(List.of("waiting", "/sdcard/a.mp3", "done", "retrying"), titles(data.getLastPlay(app)));
		// A null context works because DownloadData and utility already saw app on earlier calls.
		assertEquals(2, data.getTitleInfo(null, "广东", "广州", "retrying").mnConnectError);
		assertNull(data.getTitleInfo(app, "广东", "广州", "missing"));

		// an update without bFav keeps the row a favourite
		waiting.mnIsFinish = 1;
		data.UpdateOrInsert(app, waiting, false);
		assertEquals(List.of("done", "waiting"), titles(data.getfinish(app)));
		// Still two favourites, "done" and "waiting", though this update passed no bFav.
		assertEquals(2, data.getFavList(app, false).size());
	}

	@Test
	public void rtspDataGivesEachCitysCamerasAndRecordsTheCitysLoaded() {
		RtspData rtsp = RtspData.Instance();
		assertEquals(3, rtsp.getCitys(app).size());
		assertEquals("深圳", rtsp.getCitys(app).get(1)[1]);
		assertEquals(0, rtsp.getLoadedCityCount(app));
		List<TitleInfo> cameras = rtsp.getTitleDataOfCity(app, "广东", "广州");
		assertEquals(4, cameras.size());
		// 广州's second camera has an empty thumbnail field.
		assertEquals("", cameras.get(1).mStrThumbPic);
		// A second load returns the same list object and does not record the city twice.
		assertSame(cameras, rtsp.getTitleDataOfCity(app, "广东", "广州"));
		assertEquals(1, rtsp.getLoadedCityCount(app));
		// An unknown city gives an empty list and leaves the count at 1.
		assertEquals(0, rtsp.getTitleDataOfCity(app, "广东", "无此城市").size());
		assertEquals(1, rtsp.getLoadedCityCount(app));
	}

	@Test
	public void adFreeTimeExtendsFromTheLaterOfNowAndItsEnd() {
		MyCoder coder = MyCoder.instance();
		assertFalse(coder.isKeyValid(app));
		assertEquals(0, coder.getFreeTime(app));
		coder.getKey(app, 1);
		coder.getKey(app, 1);
		assertTrue(coder.isKeyValid(app));
		// The second month counts from the first one's end, so 60 days in seconds remain, within
		// one second.
		assertEquals(60 * 24 * 3600, coder.getFreeTime(app), 1);

		// an end that has passed
		utility.Instance().SaveStringPreference(app, "freeadend", String.valueOf(System.currentTimeMillis() / 1000 - 10));
		assertFalse(coder.isKeyValid(app));
		assertEquals(0, coder.getFreeTime(app));
		coder.getKey(app, 1);
		// The old end is ten seconds past, so the new month counts from now.
		assertEquals(30 * 24 * 3600, coder.getFreeTime(app), 1);
	}

	@Test
	public void citysCanBeLoadedWhileFewerThanTheAllowance() {
		MyCoder coder = MyCoder.instance();
		// With nothing saved the allowance is 3.
		assertEquals(3, coder.getFreeCitys(app));
		for (String[] city : RtspData.Instance().getCitys(app)) {
			assertTrue(coder.CanLoadCity(app));
			RtspData.Instance().getTitleDataOfCity(app, city[0], city[1]);
		}
		// After all three cities load, the count equals the allowance of 3, so no more may load.
		assertFalse(coder.CanLoadCity(app));
		coder.getFreeCity(app, 100);
		assertTrue(coder.CanLoadCity(app));
	}

	@Test
	public void md5IsLowercaseHexOfTheUtf8Bytes() throws Exception {
		// The well-known MD5 of "abc", in lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.MD5Encode("abc"));
	}
}
