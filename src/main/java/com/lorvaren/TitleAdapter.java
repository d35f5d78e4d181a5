/*
 * Adapts a list of TitleInfo to rows showing only the title text. Entries whose title starts with
 * '#' or '!' are dropped, and odd rows are lightly shaded.
 */
package com.lorvaren;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravitec.gxmh.R;

import java.util.ArrayList;
import java.util.List;

/** 显示列表和模板的Adapter*/
class TitleAdapter extends BaseAdapter
{

	public TitleAdapter(List<TitleInfo> infos, Activity ctx)
	{
		for( int i=0; i< infos.size(); i++)
		{
			TitleInfo info = infos.get(i);
			// indexOf(...) != 0 only checks the first character: "#news" is skipped, while "a#b"
			// is kept.
			if (info.mStrTitle.indexOf('#') != 0 && info.mStrTitle.indexOf('!') != 0)
			{
				mListTitle.add(info);
			}
		}
		
		mContext = ctx;
	}
	
	List<TitleInfo> mListTitle = new ArrayList<TitleInfo>(); //符合规则的返回的标题队列。

	@Override
	public int getCount() {
		return mListTitle == null ? 0 : mListTitle.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Returns seconds since the time stored under "lastReadTime:"+url. With no stored value it
	 * returns the current epoch seconds, and abs keeps the result positive if the clock went
	 * backwards.
	 */
	int getCityRelashInterval(String url)
	{
		 //先获得上一次发起该连接的时间
		int nLast  = utility.Instance().getIntPreferencesValue(mContext,  "lastReadTime:" +url, 0);
		
		int curTime = (int)(System.currentTimeMillis()/1000);
        
		//返回总的区别
		int nInterval = Math.abs(curTime - nLast);
		return nInterval;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {

		View v = mContext.getLayoutInflater().inflate(R.layout.titleitem, null);
	
		
		
		TextView t = (TextView)v.findViewById(R.id.TextView01);
		if (mListTitle.size() > pos)
		{
			TitleInfo info = mListTitle.get(pos);
			String strTitle = info.mStrTitle;
					
			t.setText(strTitle);
		}
		
		
		// Odd positions (1, 3, ...) get gray with alpha 0x20, a faint stripe.
		if ((pos & 1) != 0)
		{
			
			v.setBackgroundColor(0x20808080);
		}
		
		
		return v;
	}

	Activity mContext = null;

}
