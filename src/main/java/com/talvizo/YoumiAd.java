/*
 * Wraps an offer-wall points service (AppConnect) and a local licence store (MyCoder) in one
 * shared instance, so screens can award daily points, spend points on ad-free time or features,
 * and prompt users who have neither. Callers must supply an Activity and a Handler through InitAd
 * or setContext first, because dialogs, preferences and points calls all read mActivity, and UI
 * results are posted through mHandler. Points calls answer through UpdatePointsNotifier callbacks,
 * which send text to ShowMessage and grants to MyCoder. Timestamps are stored as int seconds in
 * preferences and compared by absolute difference.
 */
package com.talvizo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.MyCoder;
import com.base.umengutility;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;
import com.lorvaren.utility;
import com.lorvaren.wxcs;

public class YoumiAd {
	static YoumiAd _instance = null;
	static String WAPID = "YOUR_WAPS_APP_ID";
	final int pointtofree = 60;

	/**
	 * Creates the instance lazily on the first call; every caller then shares mActivity, mHandler
	 * and the flags below.
	 */
	public static YoumiAd instance() {
		if (_instance == null) {
			_instance = new YoumiAd();
		}
		return _instance;
	}

	public boolean IsPush() {
		return true;
	}

	public void CleanAd() {

	}
	public LinearLayout CreateLayout(Activity ctx) {
		return null;
	}
	/**
	 * Rebinds the context without starting the points service or showing prompts, unlike InitAd.
	 */
	public void setContext(Activity ctx, Handler handler){
		mActivity = ctx;
		mHandler = handler;
	}
	/**
	 * Stores the current time in seconds under lastclick; InitAd treats a click stored within the
	 * last two days like a valid key.
	 */
	public void OnAdClick()
	{
		if( mActivity != null )
		{
			int mCurTime = (int)(System.currentTimeMillis()/1000);
			utility.Instance().SaveIntPreference(mActivity, "lastclick", mCurTime);
		}
	}
	public boolean IsNeedDestroy()
	{
		// True when there are more than five free cities and a valid key, or whenever
		// mbNoNeedDestroy is still false. Once InitAd sets that flag, only the first case can
		// return true.
		if( ( mActivity != null
				&& MyCoder.instance().getFreeCitys(mActivity) > 5 && MyCoder.instance().isKeyValid(mActivity) )
				|| !mbNoNeedDestroy)
				{
			return true;
		}
		return false;
	}
	
	void showwapsNotity(final int npoint) {
		
	}
	void _showwapsNotity(final int npoint) {
	}
	public void InitAd(Activity ctx, Handler handle) {
		// With a null handler, only the daily award runs and the rest of setup is skipped.
		if( handle == null )
		{
			mActivity = ctx;
			AwardPoints(ctx);
			return;
		}
		mActivity = ctx;
		mHandler = handle;
		AppConnect.getInstance(WAPID, "gfan", mActivity);
		utility.Instance().getIntPreferencesValue(mActivity, "lastpush", 0);
		int nLastClick = utility.Instance().getIntPreferencesValue(mActivity, "lastclick", 0);
		int mCurTime = (int)(System.currentTimeMillis()/1000);
		// 172800 seconds is two days. For example, a click saved at 1000 with the time now at
		// 170000 gives 169000, which is inside the window. Math.abs also accepts a saved time
		// later than now.
		if ( ( MyCoder.instance().isKeyValid(mActivity) || Math.abs(mCurTime-nLastClick)<=172800 )) {
			utility.Instance().SaveIntPreference(mActivity,"lastpush", 0);
			if( utility.DEBUG_MODE < 2 )
				Toast.makeText(mActivity, "欢迎使用", Toast.LENGTH_LONG).show();
		} else {
			// Records that this run has neither a valid key nor a recent click; IsNeedDestroy
			// reads it.
			mbNoNeedDestroy = true;
			if( utility.DEBUG_MODE < 2 )
				Toast.makeText(mActivity, "你好", Toast.LENGTH_LONG).show();
		}
		// Runs after mActivity is stored, since NotifyPoint returns false without it.
		NotifyPoint();
	}

	public void startPush(final Context ctx) {
		utility.Instance().getIntPreferencesValue(ctx, "lastpush", 0);
		utility.Instance().getIntPreferencesValue(ctx, "lastclick", 0);
		if( !MyCoder.instance().isKeyValid(ctx)){
			if( utility.DEBUG_MODE < 2 )
				Toast.makeText(ctx, "你好呀！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Works on mActivity rather than ctx, so it does nothing until an activity has been stored.
	 * The first-use time is recorded once, while its stored value is still 0.
	 */
	public void AwardPoints(Context ctx) {
		if( mActivity != null ){
			int firstused = utility.Instance().getIntPreferencesValue(mActivity, "firstuse", 0);
			if( firstused == 0 )
			{
				firstused = (int)(System.currentTimeMillis()/1000);
				utility.Instance().SaveIntPreference(mActivity, "firstuse", firstused);
			}
			if( utility.DEBUG_MODE  <= 2 ){
				int nLast = utility.Instance().getIntPreferencesValue(mActivity, "AwardPoints", 0);
				// at most one daily award per 24 hours
				if( Math.abs(System.currentTimeMillis()/1000 - nLast) >= 24*60*60 ){
					// The timestamp is saved before the award request, so a failed request still
					// blocks another try for a day.
					utility.Instance().SaveIntPreference(mActivity, "AwardPoints", (int)(System.currentTimeMillis()/1000));
					// Awards 50 points when DEBUG_MODE is below 2, otherwise 2.
					int award = utility.DEBUG_MODE<2?50:2;
					AppConnect.getInstance(mActivity).awardPoints(award, new UpdatePointsNotifier(){
						@Override
						public void getUpdatePoints(String arg0, int awardPoints) {
							ShowMessage("每日签到奖励成功，你现在积分为:"+awardPoints,awardPoints);
						}

						@Override
						public void getUpdatePointsFailed(String arg0) {
						}
					});

				}
			}
		}
	}
	/**
	 * Optional balance label set by InitView; ShowMessage writes to it only when it is set.
	 */
	TextView mShowMsg;
	Activity mActivity = null;
	Handler mHandler = null;

	void InitView(TextView showMsg) {
		mShowMsg = showMsg;
	}

	/**
	 * Returns at once; the dialog is built later on mHandler's thread, so mHandler must be set.
	 */
	public int OneMonthFree() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				_OneMonthFree(1);
			}
		});
		return 0;
	}

	public int _OneMonthFree(int nMonths) {
		// With a valid key, shows the remaining free time split into days and hours; for example,
		// nTime 90000 gives 1 day and 1 hour.
		if (MyCoder.instance().isKeyValid(mActivity)) {
			int nTime = MyCoder.instance().getFreeTime(mActivity);
			new AlertDialog.Builder(mActivity)
					.setTitle("提示")
					.setMessage("您已经处于免广告状态，还剩余" + (nTime / (24*3600))
							+ "天" + (nTime % (24*3600)/(3600)) + "小时"
							+ (nTime%3600) + "秒").setPositiveButton("确定", null)
					.show();
		}
		else
		{
			// Each button passes a month count to OneMonFree, which maps it to a price: 1 month
			// costs 60, 4 costs 100 and 36 costs 200.
			new AlertDialog.Builder(mActivity).setTitle("免广告").setMessage("60积分，免广告一个月，100积分免广告4个月，200积分免广告3年。")
				.setNegativeButton("免一个月", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						OneMonFree(1);
					}
				})
				.setPositiveButton("免3年", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						OneMonFree(3*12);
					}

				}).setNeutralButton("4个月", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						OneMonFree(4);
					}
				})
				.show();
		}
		return 0;
	}

	/**
	 * Spends 50 points; only on success does it grant the city unlock through MyCoder with 100 and
	 * stamp lastclick via OnAdClick.
	 */
	public void FreeCitys(){
		int moneyTotal = 50;
		AppConnect.getInstance(mActivity).spendPoints(moneyTotal, new UpdatePointsNotifier() {
			@Override
			public void getUpdatePoints(String message, int currentScore) {
				ShowMessage("已经激活，将不限制加载的城市数量", currentScore);
				int nMonths = 100;
				MyCoder.instance().getFreeCity(mActivity, nMonths);
				OnAdClick();
			}

			@Override
			public void getUpdatePointsFailed(String message) {
				ShowMessage("支付请求失败:" + message, -1);
			}
		});
	}
	public void FreeControl(){
		int moneyTotal = 80;
		// The price is 80, or 12 when DEBUG_MODE is below 2; success grants control through
		// MyCoder with 10.
		if( utility.DEBUG_MODE < 2 )
			moneyTotal = 12;
		AppConnect.getInstance(mActivity).spendPoints(moneyTotal, new UpdatePointsNotifier() {
			@Override
			public void getUpdatePoints(String message, int currentScore) {
				ShowMessage("已经获得控制权，将不可以观看并控制可控摄像头", currentScore);
				int nMonths = 10;
				MyCoder.instance().gotControl(mActivity, nMonths);
				OnAdClick();
			}

			@Override
			public void getUpdatePointsFailed(String message) {
				ShowMessage("支付请求失败:" + message, -1);
			}
		});
	}

	public int getYoumiPoint(boolean bIsShow){
		AppConnect.getInstance(mActivity).showOffers(mActivity);
		return 0;
	}
	/**
	 * Posts to mHandler so the toast and the label update run on its thread; with no handler the
	 * message is dropped. A score of -1 marks a failure and leaves the label unchanged.
	 */
	void ShowMessage(final String str, final int currentScore) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if( str!=null && str.length()>0)
						Toast.makeText(mActivity,str, Toast.LENGTH_SHORT).show();
					if( mShowMsg != null && currentScore != -1){
						mShowMsg.setText("当前余额：" + currentScore+"M币");
					}
				}
			});
		}
	}
	public void getPoint(){
		AppConnect.getInstance(mActivity).showOffers(mActivity);
	}
	/**
	 * Reads the balance through the points service for mActivity and reports it via ShowMessage.
	 */
	public void showPoint(final Activity ctx) {
		AppConnect.getInstance(mActivity).getPoints(
				new UpdatePointsNotifier() {

					@Override
					public void getUpdatePoints(String message, int point) {
						ShowMessage("查询积分成功", point);
					}

					@Override
					public void getUpdatePointsFailed(String message) {
						ShowMessage("查询积分失败,原因:" + message, -1);
					}
				});
	}

	/**
	 * Defers _doFree onto mHandler's thread, which must be set, so the grant and dialogs run there
	 * rather than inside the points callback.
	 */
	void doFree(final boolean bIsOk, final int nmonths) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				_doFree(bIsOk, nmonths);
			}
		});
	}

	public void OneMonFree(final int nMonths) {
		int moneyTotal;
		// Tiers are checked from largest down and the first match wins. For example, 10 months
		// passes the 36 tier, lands in the 8-or-more tier and costs 150. Anything under 2,
		// including 0 or negatives, costs 60.
		if( nMonths >= 1000)
			moneyTotal = 300;
		else if( nMonths >= 12*3)
			moneyTotal = 200;
		else if( nMonths >= 8)
			moneyTotal = 150;
		else if( nMonths >= 4)
			moneyTotal = 100;
		else if( nMonths >= 2)
			moneyTotal = 80;
		else
			moneyTotal = 60;

		AppConnect.getInstance(mActivity).spendPoints(moneyTotal, new UpdatePointsNotifier() {
			@Override
			public void getUpdatePoints(String message, int currentScore) {
				ShowMessage("你获得" + nMonths + "个月免费使用权，重启后生效，谢谢", currentScore);
				doFree(true, nMonths);
			}

			@Override
			public void getUpdatePointsFailed(String message) {
				ShowMessage("支付请求失败:" + message, -1);
			}
		});
	}

	/**
	 * On success, grants nmonths through MyCoder and adds 50 to the stored youmipoint count. The
	 * other branch offers the offer wall via getPoint.
	 */
	void _doFree(boolean bIsOk, int nmonths) {
		if (bIsOk) {
			showMessageBox("免广告成功", "谢谢您的支持，重启后生效");
			MyCoder.instance().getKey(mActivity, nmonths);
			int value = utility.Instance().getIntPreferencesValue(mActivity, "youmipoint", 0);
			utility.Instance().SaveIntPreference(mActivity, "youmipoint", value+50);
		} else {
			new AlertDialog.Builder(mActivity)
					.setTitle("积分消费失败").setMessage("您的积分余额不足")
					.setNegativeButton("获取积分", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							getPoint();
						}
					})
					.setPositiveButton("以后再说", null).show();
		}
	}
	private void showMessageBox(final String title,final String msg)
	{
		// Skips silently without a handler or activity, and any exception thrown while building or
		// showing the dialog is swallowed.
		if(mHandler != null && mActivity != null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try{
						new AlertDialog.Builder(mActivity)
						.setTitle(title).setMessage(msg)
						.setNegativeButton("确定", null).show();
					}catch(Exception e)
					{
					}
				}
			});
			
		}
	}

	public void savePoint(){
	}
	boolean mhasGetMoney = false;
	// returns true when a prompt dialog was shown
	public boolean NotifyPoint()
	{
		// Returns false with no activity or when wxcs.sbIsNormal is set, so no prompt can show.
		if( mActivity == null || wxcs.sbIsNormal )
			return false;
		// With neither a valid key nor room to load another city, the activation prompt shows
		// every time, without the rate limit below.
		if( ! MyCoder.instance().isKeyValid(mActivity) && !MyCoder.instance().CanLoadCity(mActivity)) {
			new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("要加载更多城市的摄像头，请先激活，是否马上获取金币后再激活？")
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if( mActivity != null ){
						Intent in = new Intent(mActivity, MyOffer.class);
						mActivity.startActivity(in);
					}
				}
			})
			.setPositiveButton("以后再说", null).show();
			return true;
		}
		else {
			int nCurTime = (int) (System.currentTimeMillis() / 1000);
			int nLastShow = utility.Instance().getIntPreferencesValue(mActivity, "lastshownotify", 0);
			// The empty branch suppresses the prompt when any of these holds: more than 5 free
			// cities and over two days since the last prompt; a prompt within the last day and
			// within umengutility's mNotifyTime seconds; or a valid key. For example, with no key,
			// 3 free cities and a last prompt three days ago, all three fail, so the prompt shows.
			if((MyCoder.instance().getFreeCitys(mActivity) > 5 && Math.abs(nCurTime - nLastShow) > 2*24*3600)
					|| (Math.abs(nCurTime - nLastShow) <= 24*60*60 && Math.abs(nCurTime-nLastShow)<=umengutility.instance().mNotifyTime)
					|| MyCoder.instance().isKeyValid(mActivity) ){
			} else {
				new AlertDialog.Builder(mActivity).setTitle("提示").setMessage("只要获取60m币，即可免广告，是否马上获取？")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if( mActivity != null ){
							Intent in = new Intent(mActivity, MyOffer.class);
							mActivity.startActivity(in);
						}
					}
				})
				.setPositiveButton("以后再说", null).show();
				// The time is saved only when the prompt actually shows, so the windows above
				// count from the last real prompt.
				utility.Instance().SaveIntPreference(mActivity, "lastshownotify", nCurTime);
				return true;
			}

		}
		return false;
	}
	/**
	 * Starts false and is set true only by the InitAd branch for runs with no key and no recent
	 * click.
	 */
	boolean mbNoNeedDestroy = false;
	public void OnDestroy(Activity ctx) {
	}

	public boolean IsHitmarket() {
		return false;
	}

	public void OnDestroy(Context ctx) {
	}

	public View CreateVideoAd(Activity ctx, ViewGroup root) {
		return null;
	}

	public boolean IsPlaying(boolean bIsQuit) {
		return false;
	}

	public int getPlayDelay() {
		return 0;
	}
}
