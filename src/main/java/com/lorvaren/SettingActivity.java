/*
 * Settings screen built from a list of fixed rows. Rows 0 and 1 are toggles saved as the boolean
 * preferences "fsmode" and "otherplayer". Row 2 clears the local database through wxcs.CleanDB,
 * and row 3 opens MyOffer. When wxcs.sbIsNormal is set, the adapter hides the last row. Static
 * helpers read the system brightness and apply a saved "brightness" value to the window.
 */
package com.lorvaren;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvizo.MyOffer;
import com.bravitec.gxmh.R;

public class SettingActivity extends Activity {

	/**
	 * Indexed by row position, so it needs at least as many entries as mSetingItems.
	 */
	public static int[] BackGroundIDs=new int[]{
		R.drawable.setting1,
		R.drawable.setting1,
		R.drawable.setting1,
		R.drawable.setting1};
	/**
	 * These ids equal row positions and must match the order of mSetingItems.
	 */
	final  int MUNUID_OTHERPLAYER = 1; //用其他播放器播放视频
	final int MUNUID_HENGPING=0;//横屏播放视频
	final int MUNUID_CLEANDB = 2;// 清空本地数据库
	final int MUNUID_ASKFREE = 3;// 积分免广告
	String[] mSetingItems = new String[]{
			"横屏播放视频",
			"启用第三方播放器播放视频",
			"清除本地数据库",
			"积分免广告",
		};	
	
	//静态方法，其他包中的类也可以调用，参数是一个Activity
		public static void setScreenBrightness(Activity ctx)
		{
			// A stored 0 means no value, and nothing is changed. Other values are clamped to 20 to
			// 250, so 300 becomes 250 and 5 becomes 20.
			int brightnessValue = utility.Instance().getIntPreferencesValue(ctx, "brightness", 0);
			if (brightnessValue != 0)
			{
				brightnessValue = Math.min(250, brightnessValue);
				brightnessValue = Math.max(20, brightnessValue);
				setScreenBrightness(ctx,brightnessValue);
			}
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.seting);
			mListView = (ListView)findViewById(R.id.listView1);
			
			rootView = findViewById(R.id.root);
			
			mChooseAdapter = new ChooseAdapter();
			mListView.setAdapter(mChooseAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
						long arg3) {
					
					// Rows 0 and 1 are not handled here; their toggles get click listeners in
					// getView.
					if  (pos == MUNUID_CLEANDB)
					{
						wxcs.CleanDB(SettingActivity.this);//DB清除选项
					}
					// This row is reachable only when sbIsNormal is false, because getCount
					// otherwise leaves it out.
					if  (pos == MUNUID_ASKFREE)
					{
						Intent intent = new Intent(SettingActivity.this, MyOffer.class);
						SettingActivity.this.startActivity(intent);
					}
				}
			});
			
			int brightness = utility.Instance().getIntPreferencesValue(this, "brightness", 20);//获得亮度
			
			
			// The back button is optional in the layout, so it is wired only when present.
			if (findViewById(R.id.back) != null)
			{
				findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
			}
		}
		//亮度调节
		 public static void setScreenBrightness(Activity activity,int value){
			 // Changes only this activity's window and leaves the system setting alone.
			 WindowManager.LayoutParams params = activity.getWindow()
		        .getAttributes();
			 	// Maps 0 to 255 onto the window's 0 to 1 scale; 128 gives about 0.50.
			 	params.screenBrightness = value / 255f;//亮度的调节范围 0到1之间
			 	activity.getWindow().setAttributes(params);
		    }
		
		//Settings.System.SCREEN_BRIGHTNESS： 亮度值是0~255
		 public static int getScreenBrightness(Activity activity){
			    int nowBrightnessValue=0;
			    ContentResolver resolver = activity.getContentResolver();
			    try {
			        nowBrightnessValue = android.provider.Settings.System.getInt(  
			                resolver, Settings.System.SCREEN_BRIGHTNESS);
			    } catch (Settings.SettingNotFoundException e) {
			    } 
			    return nowBrightnessValue;
			 }
		 
		
	class ChooseAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			// With sbIsNormal set, the count drops by one, hiding the last row (MUNUID_ASKFREE).
			return wxcs.sbIsNormal?mSetingItems.length-1:mSetingItems.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new view is inflated for every call, ignoring the recycled one, so each row gets
			// fresh listeners.
			View v = getLayoutInflater().inflate(R.layout.settingitem, null);
			
			TextView t = (TextView)v.findViewById(R.id.TextView01);
			ImageView iv =(ImageView)v.findViewById(R.id.ImageView01);
			final ImageView ivoo = (ImageView)v.findViewById(R.id.ImageView02);
				
			
			iv.setImageResource(BackGroundIDs[position]);
			t.setText(mSetingItems[position]);
			if (position == MUNUID_HENGPING)
			{
				
				// Initial toggle state comes from the saved preference, so the row reflects the
				// current setting.
				boolean bselect = utility.Instance().getBoolPreferencesValue(null, "fsmode", false);
				ivoo.setSelected(bselect);
				
				View pv = (View)ivoo.getParent();
				pv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// v is the row container; the selected state of the inner image is flipped
						// and saved immediately as the new setting.
						ImageView iv = (ImageView)v.findViewById(R.id.ImageView02);
						iv.setSelected(!iv.isSelected());
						utility.Instance().SaveBoolPreference(null, "fsmode", iv.isSelected());
						if (iv.isSelected())
						{
							Toast.makeText(SettingActivity.this, "横屏播放视频！", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(SettingActivity.this, "竖屏播放视频！", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
			}else
			if (position == MUNUID_OTHERPLAYER)
			{
				
				boolean bselect = utility.Instance().getBoolPreferencesValue(null, "otherplayer", false);
				ivoo.setSelected(bselect);
				
				View pv = (View)ivoo.getParent();
				pv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ImageView iv = (ImageView)v.findViewById(R.id.ImageView02);
						iv.setSelected(!iv.isSelected());
						utility.Instance().SaveBoolPreference(null, "otherplayer", iv.isSelected());
						if (iv.isSelected())
						{
							Toast.makeText(SettingActivity.this, "用自带播放器播放视频。", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(SettingActivity.this, "采用第三方播放器播放视频。", Toast.LENGTH_SHORT).show();
						}
					}
				});
								
			}
			else
			{
				((View)ivoo.getParent()).setVisibility(View.GONE);
			}
			
			return v;
		}
		
	}
	ListView mListView = null;
	ChooseAdapter mChooseAdapter = null;
	View rootView = null;
}
