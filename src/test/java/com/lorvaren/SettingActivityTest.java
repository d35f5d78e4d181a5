/*
 * Checks the settings list: what each row does, that the normal edition drops the points row, and
 * how the saved brightness is bounded before it reaches the window.
 */
package com.lorvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bravitec.gxmh.R;
import com.talvizo.MyOffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	SettingActivity start() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void rowsToggleClearTheDatabaseAndOpenThePointsScreen() {
		SettingActivity activity = start();
		ListView list = activity.findViewById(R.id.listView1);
		assertEquals(4, list.getAdapter().getCount());

		// The toggle image sits inside its row. Clicking the row flips the image's selected state,
		// stores fsmode and shows a toast.
		View toggle = list.getChildAt(0).findViewById(R.id.ImageView02);
		((View) toggle.getParent()).performClick();
		assertTrue(toggle.isSelected());
		assertTrue(utility.Instance().getBoolPreferencesValue(activity, "fsmode", false));
		assertEquals("横屏播放视频！", ShadowToast.getTextOfLatestToast());

		TitleInfo info = new TitleInfo();
		info.mStrTitle = "录像";
		DownloadData.Instance().UpdateOrInsert(activity, info, true);
		// The third row clears the play history that UpdateOrInsert with true has just added.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertEquals(0, DownloadData.Instance().getLastPlay(activity).size());

		list.performItemClick(list.getChildAt(3), 3, 0);
		assertEquals(MyOffer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theNormalEditionHasNoPointsRow() {
		// sbIsNormal is static, so it is reset in finally to keep the other tests on the edition
		// that has the points row.
		wxcs.sbIsNormal = true;
		try {
			ListView list = start().findViewById(R.id.listView1);
			assertEquals(3, list.getAdapter().getCount());
		} finally {
			wxcs.sbIsNormal = false;
		}
	}

	@Test
	public void savedBrightnessIsAppliedWithinItsBounds() {
		SettingActivity activity = start();
		// With no brightness saved, setScreenBrightness leaves the window's value as it was.
		float unset = activity.getWindow().getAttributes().screenBrightness;
		SettingActivity.setScreenBrightness(activity);
		assertEquals(unset, activity.getWindow().getAttributes().screenBrightness, 0);

		// A saved 300 is clamped down to 250 and a saved 5 up to 20. Each is then divided by 255
		// to give the window's 0 to 1 value.
		utility.Instance().SaveIntPreference(activity, "brightness", 300);
		SettingActivity.setScreenBrightness(activity);
		assertEquals(250 / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
		utility.Instance().SaveIntPreference(activity, "brightness", 5);
		SettingActivity.setScreenBrightness(activity);
		assertEquals(20 / 255f, activity.getWindow().getAttributes().screenBrightness, 1e-6);
	}
}
