/*
 * Screen whose buttons each start one YoumiAd operation: show the balance, earn points, buy
 * ad-free time, buy more cities, buy control time, or close the screen. onCreate hands YoumiAd
 * this activity, its handler and the message view before any button is wired.
 */
package com.talvizo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.bravitec.gxmh.R;

/** 积分免广告：查询余额、赚积分、用积分换免广告时间、城市数量和控制权。 */
public class MyOffer extends Activity {

	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoffer);
		YoumiAd.instance().setContext(this, mHandler);
		YoumiAd.instance().InitView((TextView) findViewById(R.id.show_msg));

		findViewById(R.id.get_balance).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				YoumiAd.instance().showPoint(MyOffer.this);
			}
		});
		findViewById(R.id.make_money).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				YoumiAd.instance().getPoint();
			}
		});
		findViewById(R.id.consume).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				YoumiAd.instance().OneMonthFree();
			}
		});
		findViewById(R.id.freecity).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				YoumiAd.instance().FreeCitys();
			}
		});
		findViewById(R.id.freecontrol).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				YoumiAd.instance().FreeControl();
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
