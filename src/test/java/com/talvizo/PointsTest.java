/*
 * Checks buying ad-free time with points through MyOffer and YoumiAd. AppConnect holds the
 * balance, which changes only through setPoints and spendPoints. spendPoints reports a shortfall
 * through getUpdatePointsFailed. Each purchase passes through a confirmation dialog, so the tests
 * idle the main looper after every click before reading the result.
 */
package com.talvizo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.base.MyCoder;
import com.bravitec.gxmh.R;
import com.waps.AppConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void pointsBuyAdFreeTimeOnlyWhenTheBalanceIsEnough() {
		MyOffer activity = Robolectric.buildActivity(MyOffer.class).setup().get();
		AppConnect.getInstance(activity).setPoints(0);
		activity.findViewById(R.id.get_balance).performClick();
		idle();
		assertEquals("当前余额：0M币", ((TextView) activity.findViewById(R.id.show_msg)).getText().toString());

		activity.findViewById(R.id.consume).performClick();
		idle();
		// Pressing the dialog's negative button goes ahead with the payment. With a zero balance
		// it fails, and no ad-free key is stored.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付请求失败"));
		assertFalse(MyCoder.instance().isKeyValid(activity));

		// 70 points cover the 60-point tier that consume buys and leave 10.
		AppConnect.getInstance(activity).setPoints(70);
		activity.findViewById(R.id.consume).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(MyCoder.instance().isKeyValid(activity));
		assertEquals("当前余额：10M币", ((TextView) activity.findViewById(R.id.show_msg)).getText().toString());
		activity.findViewById(R.id.consume).performClick();
		idle();
		// A further purchase while the key is valid only reports the time left. That reads 30 days
		// 0 hours, or 29 days 23 hours if the hour has just turned.
		assertTrue(latestDialogMessage().matches("您已经处于免广告状态，还剩余(30天0|29天23)小时.*"));
	}

	@Test
	public void eachTierCostsItsPrice() {
		MyOffer activity = Robolectric.buildActivity(MyOffer.class).setup().get();
		AppConnect points = AppConnect.getInstance(activity);
		// Each pair holds the argument to OneMonFree and its price in points.
		int[][] tiers = {{1, 60}, {2, 80}, {4, 100}, {8, 150}, {36, 200}, {1000, 300}};
		for (int[] tier : tiers) {
			// One point short must fail. The exact price must succeed and leave the balance at 0.
			points.setPoints(tier[1] - 1);
			YoumiAd.instance().OneMonFree(tier[0]);
			idle();
			assertTrue("short for " + tier[0], ShadowToast.getTextOfLatestToast().startsWith("支付请求失败"));
			points.setPoints(tier[1]);
			YoumiAd.instance().OneMonFree(tier[0]);
			idle();
			assertEquals("bought " + tier[0], "当前余额：0M币", ((TextView) activity.findViewById(R.id.show_msg)).getText().toString());
		}
	}
}
