/*
 * A RelativeLayout that inflates one layout holding several ListViews and shows one at a time: a
 * two-row main menu, unfinished downloads, finished downloads, favourites, last played, and a
 * local file browser. Both constructors call setView, which wires the adapters and click
 * listeners, loads favourites and last-played entries from the DownloadData singleton, and then
 * calls setDownLoadView to load the download lists and hide the secondary views. Adapters read the
 * list fields on every getCount and getView, so any code that replaces a list must call
 * notifyDataSetChanged afterwards. back() hides whichever secondary list is showing and restores
 * the main menu; in directory mode the file browser first steps up through FileDir.
 */
package com.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravitec.gxmh.R;
import com.lorvaren.DownloadData;
import com.lorvaren.TitleInfo;
import com.lorvaren.config;
import com.lorvaren.utility;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class PlayListView extends RelativeLayout{

	ListView mListFinish=null;
	ListView mListUnfinish=null;
	List<TitleInfo>  mlstUnfinish=null;
	List<TitleInfo>  mlstfinish=null;
	UnfinishAdapter mUnfinishAdapter=null;
	finishAdapter mfinishAdapter=null;
	/**
	 * Flat list of paths shown by the local file adapter when mbIsOpenDir is false;
	 * DeletelocalFile prunes it by suffix.
	 */
	List<String>  mLocalFiles=null;
	
	Activity  m_context=null;
	
	/**
	 * Main menu list; every other list is shown by hiding this one, and back() makes it visible
	 * again.
	 */
	ListView mListView1=null;
	ListView mLastplayListView=null;
	ListView mListViewMyFav=null;
	List<TitleInfo> mlstMyFav = null;
	List<TitleInfo> mLastPlay = null;
	MyFavAdapter mMyFavAdapter=null;
	LastPlayAdapter mLatPlayAdapter=null;
	MainAdapter mMainAdapter=null;
	
	ListView mListLocalFile=null;
	localFileAdapter  mFileAdapter=null;
	
	/**
	 * Chooses the local file browser's source: true browses directories through mFileDir with an
	 * extra first row for going up, false shows mLocalFiles as-is.
	 */
	boolean mbIsOpenDir=false;
  	/**
  	 * Main menu row labels; the main list's click handler opens the unfinished list for row 0 and
  	 * the finished list for row 1.
  	 */
  	String[] mStrheads = {
            "\u59dd\uff45\u6e6a\u6d93\u5b2d\u6d47",
            "\u6d93\u5b2d\u6d47\u7039\u5c7e\u579a",
    };
	
	
	/**
	 * The TitleInfo is set as the tag of the "more" image's parent, while both the image and its
	 * parent use this listener, so a click on the image falls back to the parent's tag.
	 */
	OnClickListener mOnFavMoreClick=new OnClickListener(){

		@Override
		public void onClick(View v) {
			TitleInfo info = (TitleInfo)v.getTag();
			if(info==null)
			{
				info=(TitleInfo) ((View)v.getParent()).getTag();
			}
			
		}};
	
	OnClickListener mOnLastPlayMoreClick=new OnClickListener(){

		@Override
		public void onClick(View v) {
			TitleInfo info = (TitleInfo)v.getTag();
			if(info==null)
			{
				info=(TitleInfo) ((View)v.getParent()).getTag();
			}
			
		}};
	
	
	void OnItemClickComon(TitleInfo info)
	{
		
	}
	
	OnClickListener mOnMoreClick=new OnClickListener(){

		@Override
		public void onClick(View v) {
			TitleInfo info = (TitleInfo)v.getTag();
			if(info==null)
			{
				info=(TitleInfo) ((View)v.getParent()).getTag();
			}
			
		}};
	
	OnClickListener mOnFinishMoreClick=new OnClickListener(){

		@Override
		public void onClick(View v) {
			TitleInfo info = (TitleInfo)v.getTag();
			if(info==null)
			{
				info=(TitleInfo) ((View)v.getParent()).getTag();
			}
			
		}};
	OnClickListener mFileClickListener=new OnClickListener(){

		@Override
		public void onClick(View v) {
			TitleInfo info = (TitleInfo)v.getTag();
			if(info==null)
			{
				info=(TitleInfo) ((View)v.getParent()).getTag();
			}
		}};

	/**
	 * Runs inside setView and must run before setView touches mListLocalFile, because that view is
	 * first looked up here.
	 */
	void setDownLoadView()
	{
		mListUnfinish=(ListView)findViewById(R.id.listView4);
		mListFinish=(ListView)findViewById(R.id.listView5);
		mListLocalFile=(ListView)findViewById(R.id.listView6);
		mlstUnfinish = DownloadData.Instance().getUnfinish(m_context,true);
		mlstfinish = DownloadData.Instance().getfinish(m_context);	
		
		
		mfinishAdapter=new finishAdapter();
		mListFinish.setAdapter(mfinishAdapter);
		mUnfinishAdapter=new UnfinishAdapter();
		mListUnfinish.setAdapter(mUnfinishAdapter);
		mListUnfinish.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				if(mlstUnfinish.size()>=pos)
				{
					TitleInfo info=mlstUnfinish.get(pos);
					if(info!=null)
						OnItemClickComon(info);
				}
				
			}});
		
		mListFinish.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				if(mlstfinish.size()>=pos)
				{
					TitleInfo info=mlstfinish.get(pos);
					if(info!=null)
					OnItemClickComon(info);
				}
				
			}});
		
		// All three lists start hidden, leaving the main menu as the visible list.
		mListFinish.setVisibility(View.GONE);
		mListUnfinish.setVisibility(View.GONE);
		mListLocalFile.setVisibility(View.GONE);
	}

	/**
	 * Returns true when the back press was consumed by closing a secondary list, and false when
	 * the main menu is already showing. The checks run in a fixed order and at most one branch
	 * runs.
	 */
	public boolean back()
	{
		boolean rst=false;
		if(mListLocalFile.getVisibility()==View.VISIBLE)
		{
			// Inside the browser, back moves up one directory and stays in the browser. Only at
			// the root, or when the parent listing is empty, does it close the browser.
			if(mbIsOpenDir&&mFileDir!=null&&mFileDir.rettoparent())
			{
				mFileAdapter.notifyDataSetChanged();
			}
			else
			{
				mListLocalFile.setVisibility(View.GONE);
				mListView1.setVisibility(View.VISIBLE);
			}
			rst=true;
		}
		else if(mLastplayListView.getVisibility()==View.VISIBLE)
		{
			mLastplayListView.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
			rst=true;
		}
		else if(mListViewMyFav.getVisibility()==View.VISIBLE)
		{
			mListViewMyFav.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
			rst=true;
		}
		else if(mListFinish.getVisibility()==View.VISIBLE)
		{
			mListFinish.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
			rst=true;
		}
		else if(mListUnfinish.getVisibility()==View.VISIBLE)
		{
			mListUnfinish.setVisibility(View.GONE);
			mListView1.setVisibility(View.VISIBLE);
			rst=true;
		}
		return rst;
	}
	/**
	 * Reloads only the download list that is visible. A hidden list is reloaded later, when the
	 * main menu opens it. Always returns 0.
	 */
	public int OnDownLoadFinish(TitleInfo info)
	{
		utility.Log("","OnDownLoadFinish ");
		if(mListUnfinish!=null&&mListUnfinish.getVisibility()==View.VISIBLE)
		{
			mlstUnfinish = DownloadData.Instance().getUnfinish(m_context,true);
			mUnfinishAdapter.notifyDataSetChanged();
		}
		else if(mListFinish!=null&&mListFinish.getVisibility()==View.VISIBLE)
		{
			mlstfinish = DownloadData.Instance().getfinish(m_context);
			mfinishAdapter.notifyDataSetChanged();
		}
		return 0;
	}
	/**
	 * The context is cast to Activity because the adapters inflate rows through getLayoutInflater,
	 * so this view has to be created with an Activity context.
	 */
	public PlayListView(Context context) {
		super(context);
		m_context=(Activity) context;
		setView();
	}
	public PlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context=(Activity) context;
		setView();
	}
	
	/**
	 * Tracks the directory being browsed and the root it may not leave, which both start at
	 * config.getSdcardPath(). If that path is null, mCurDirFile stays null, no listing is made and
	 * getFileSize returns 0.
	 */
	class FileDir
	{

	   String mstrCurDir="/mnt/sdcard";
	   String mstrRootDir="/mnt/sdcard";
	   public File[] mCurFiles=null;
	   public	 File mCurDirFile=null;
	   FileDir()
	   {
		   mstrCurDir=config.getSdcardPath();
		   mstrRootDir=config.getSdcardPath();
		   if(mstrCurDir!=null)
		   {
			   mCurDirFile = new File(mstrCurDir);
			   ReflashFiles();
		   }
	   }
	   
	   void reset()
	   {
		   mstrCurDir=mstrRootDir;
		   if(mstrCurDir!=null)
		   {
			   mCurDirFile = new File(mstrCurDir);
			   ReflashFiles();
		   }
	   }
	   
	   /**
	    * Ignores null, the root path itself, and any path that is not a readable directory,
	    * leaving the current directory unchanged. The result is false on every path, and the shown
	    * caller ignores it.
	    */
	   boolean setCurDir(String strName)
	   {
		   utility.Log("","FileDir setCurDir "+strName);
		   if(strName!=null&&!strName.equals(mstrRootDir))
		   {
			   File dir=new File(strName);
			   if(dir!=null&&dir.canRead()&&dir.isDirectory())
			   {
				   mstrCurDir=strName;
				   mCurDirFile=dir;
				   ReflashFiles();
			   }
			  
		   }
		   return false;
	   }
	   int getFileSize()
	   {
		   return mCurFiles==null?0:mCurFiles.length;
	   }
	   /**
	    * Moves up one level unless the current absolute path already equals the root string. For
	    * example, with root /sdcard and current /sdcard/music, it moves to /sdcard and lists it.
	    * It returns false if that listing is empty, even though the directory has already changed.
	    */
	   boolean rettoparent()
	   {
		   boolean bret=false;
		   utility.Log("","FileDir rettoparent ");
		   if(mCurDirFile!=null&&mstrRootDir!=null&&!mCurDirFile.getAbsolutePath().equals(mstrRootDir))
		   {
			   mstrCurDir=mCurDirFile.getParent();
			   mCurDirFile=new File(mstrCurDir);
			   if(ReflashFiles())
				   bret=true;
		   }
		   return bret;
	   }
	   /**
	    * Only the upper bound is checked, so callers must pass an index of zero or more. The
	    * browser's callers subtract one only after handling row 0.
	    */
	   File getFile(int index)
	   {
		   return mCurFiles!=null&&mCurFiles.length>index?mCurFiles[index]:null;
	   }
	   // Lists visible .txt/.mp3 files and directories, directories first.
	   boolean ReflashFiles()
	   {
		   // The old listing is cleared first, so a failed or empty listing leaves getFileSize at
		   // 0 instead of showing stale entries.
		   this.mCurFiles=null;
		   boolean brst=false;
		   if(mCurDirFile!=null)
		   {
			   File[] files=mCurDirFile.listFiles(new FileFilter(){
				@Override
				public boolean accept(File pathname) {
					boolean brst=false;
					if(pathname!=null&&pathname.getName()!=null)
					{
						utility.Log("","FileDir accept "+pathname.getName());
						// Names starting with a dot are rejected even when they are directories.
						// The suffix test is case-sensitive, so a file named SONG.MP3 is skipped.
						if(pathname.getName().indexOf(".")==0){
							;
						}else if(pathname.getName().endsWith(".txt")
								||pathname.getName().endsWith(".mp3")){
							brst=true;
						}
						else if(pathname.isDirectory()){
							brst = true;
						}
					}
					
					return brst;
				}});
			   // listFiles returns null when the path is not a readable directory, and that case
			   // gives false just like an empty listing.
			   if(files!=null&&files.length!=0)
			   {
				   mCurFiles=new File[files.length];
				   if(mCurFiles!=null){
					   int m=0;
					   // Two passes put directories first and keep listFiles order within each
					   // group. For example, [a.txt, d1, b.mp3, d2] becomes [d1, d2, a.txt,
					   // b.mp3]. The array is exactly the filtered length, so every slot is
					   // filled.
					   for(int i=0;i<files.length;i++){
						   if(files[i].isDirectory())
							   mCurFiles[m++]=files[i];
					   }
					   for(int i=0;i<files.length;i++){
						   if(!files[i].isDirectory())
							   mCurFiles[m++]=files[i];
					   }
					   brst=true;
				   }
			   }
		   }
		   return brst;
	   }
	}
	   /**
	    * Created lazily by the local file adapter's getView the first time a directory row is
	    * drawn; the click handler returns early while it is still null.
	    */
	   FileDir mFileDir=null;
	   
	   /**
	    * Removes every entry whose path ends with str. The i-- keeps the index on the element that
	    * shifts into the removed slot. For example, with ["a.mp3","b.mp3"] and "mp3", both are
	    * removed.
	    */
	   void DeletelocalFile(String str)
		{
	  		if(mLocalFiles==null){
	  			return;
	  		}
	  		for(int i=0;i<mLocalFiles.size();i++){
	  			if(mLocalFiles.get(i).endsWith(str)){
	  				mLocalFiles.remove(i--);
	  			}
	  		}
			
		}

	 /**
	  * Rows depend on mbIsOpenDir. Each getView inflates a fresh row and ignores convertView.
	  */
	 class localFileAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				int nret=0;
				if(mbIsOpenDir){
					if(mFileDir!=null)
					{
						// The extra row is row 0, the go-up entry, so a directory with 3 entries
						// gives 4 rows.
						nret=mFileDir.getFileSize()+1;
					}
				}else{
				   nret=mLocalFiles==null?0:mLocalFiles.size();
				}
				return nret;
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
			public View getView(int pos, View convertView, ViewGroup parent) {
				// The bookmark image's container is hidden for every row of this list.
				View vw=m_context.getLayoutInflater().inflate(R.layout.listitem2, null);
				TextView tv=(TextView)vw.findViewById(R.id.TextView01);
				TextView tvver=(TextView)vw.findViewById(R.id.verinfo);
				ImageView imageMore=(ImageView)vw.findViewById(R.id.ImageView02);
				ImageView imageview1=(ImageView)vw.findViewById(R.id.ImageView01);
				ImageView imageview2=(ImageView)vw.findViewById(R.id.ImageView03);
				
				ProgressBar  pb=(ProgressBar)vw.findViewById(R.id.progressBar);
				pb.setVisibility(View.GONE);
				String str=null;
				((View)imageview2.getParent()).setVisibility(View.GONE);
				File file=null;
															
				if(mbIsOpenDir){
					// first row returns to the parent directory
					if(pos==0)
					{
						((View)imageMore.getParent()).setVisibility(View.INVISIBLE);
						tv.setText("\u6769\u65bf\u6d16\u6d93\u5a44\u9a87\u9429\ue1bc\u7d8d...");
						if(imageview1!=null)
							imageview1.setImageResource(R.drawable.to_black);
						return vw;
					}
					// Row positions are shifted down by one to index FileDir, so row 1 shows file
					// 0. The striping below uses this shifted value.
					--pos;
					if(mFileDir==null) mFileDir=new FileDir();
					if(mFileDir==null)  return null;
					file=mFileDir.getFile(pos);
					if(file==null)  return null;
					str=file.getAbsolutePath();
				}else{
				   str=mLocalFiles.get(pos);
				}
				
				if((mbIsOpenDir&&file!=null&&file.isDirectory()))
				{
					if(file.isDirectory())
					{
						((View)imageMore.getParent()).setVisibility(View.INVISIBLE);
						if(imageview1!=null)
							imageview1.setImageResource(R.drawable.folder);
					}
				}
				else
				{
					((View)imageMore.getParent()).setVisibility(View.VISIBLE);
					TitleInfo info=null;
					// Each non-directory path containing ".mp3" is looked up by ("mp3", "local",
					// path). If no record is found, one is inserted, so simply drawing a row can
					// create a database entry.
					if(str.contains(".mp3"))
					{
						if(imageview1!=null)
							imageview1.setImageResource(R.drawable.mp3);
						info = DownloadData.Instance().getTitleInfo(null, "mp3","local", str);
						if(info==null)
						{
							info=new TitleInfo();
							info.mStrProvince="mp3";
							info.mStrCity="local";
							info.mStrTitle=str;
							info.mStrLocalUrl=str;
							info.mStrUrl="";
							// The same record fields and mnIsFinish value of 6 are written by the
							// browser's click handler for local mp3 files.
							info.mnIsFinish=6;
							DownloadData.Instance().UpdateOrInsert(m_context, info, false);
							utility.Log("","save local mp3");
						}	
					}
					// Only rows with a TitleInfo get the more-button listener, so .txt files show
					// the button with no handler.
					if(info!=null)
					{
						((View)imageMore.getParent()).setTag(info);
						((View)imageMore.getParent()).setOnClickListener(mFileClickListener);
						imageMore.setOnClickListener(mFileClickListener);
					}
				}
				String strNameText="";
				if(mbIsOpenDir)
				{
					strNameText=str;
					// In directory mode only the part after the last slash is shown; for example,
					// /sdcard/music/a.mp3 shows a.mp3. In flat mode the full path is shown.
					if(strNameText.lastIndexOf("/")>0)
						strNameText=strNameText.substring(strNameText.lastIndexOf("/")+1);
					tv.setText(strNameText);
				}
				else
				  tv.setText(str);
					
				// Odd rows get a translucent grey background (alpha 0x20) for zebra striping.
				if((pos&1)!=0)
					vw.setBackgroundColor(0x20808080);
				return vw;
			}
		}
	
	 /**
	  * getCount reloads from DownloadData whenever the list is null or empty, so an empty result
	  * is queried again on every layout pass.
	  */
	 class UnfinishAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				int nret=0;
				
				if(mlstUnfinish==null||mlstUnfinish.size()<=0){
					mlstUnfinish = DownloadData.Instance().getUnfinish(m_context,true);  
				}
				if(mlstUnfinish!=null){
					nret=mlstUnfinish.size();
				}
				
				return nret;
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
			public View getView(int pos, View convertView, ViewGroup parent) {
				TitleInfo fi=mlstUnfinish.get(pos);
				View vw=m_context.getLayoutInflater().inflate(R.layout.listitem2, null);
				TextView tv=(TextView)vw.findViewById(R.id.TextView01);
				TextView tvver=(TextView)vw.findViewById(R.id.verinfo);
				ImageView imageMore=(ImageView)vw.findViewById(R.id.ImageView02);
				ImageView imageview1=(ImageView)vw.findViewById(R.id.ImageView03);
				ProgressBar  pb=(ProgressBar)vw.findViewById(R.id.progressBar);
				
				((View)imageview1.getParent()).setTag(fi);
				((View)imageMore.getParent()).setTag(fi);
				((View)imageMore.getParent()).setOnClickListener(mOnMoreClick);
				imageMore.setOnClickListener(mOnMoreClick);
				
				pb.setVisibility(View.GONE);
				if(fi!=null&&fi.mnTotalSize!=0)
				{
					
					// Integer percent, truncated. For example, 512 of 2048 gives 51200/2048 = 25.
					// The product is computed in long, so sizes past 21 MB don't overflow.
					int nPercent=(int)(fi.mnFinishSize*100L/fi.mnTotalSize); 
					tv.setText(fi.mStrTitle+" "+nPercent+"%");
				   
					  pb.setVisibility(View.VISIBLE);
					  pb.setMax(100);
					  pb.setProgress(nPercent);
				}
				String str2="";
				utility.Log("","\u6d93\u5b2d\u6d47\u6d60\u8bf2\u59df "+fi.mnConnectError+" "+fi.mnIsFinish);
				// The status suffix is added only when mnConnectError is 2 and mnIsFinish is 10 or
				// 0.
				if(fi.mnConnectError==2&&(fi.mnIsFinish==10||fi.mnIsFinish==0))
				{
					str2+="(\u6d93\u5b2d\u6d47\u93c6\u509a\u4ee0)";
				}
				// This replaces the percent label set above, so the text shows the title and
				// optional suffix while the progress bar keeps the percent.
				tv.setText(fi.mStrTitle+str2);
				if((pos&1)!=0)
					vw.setBackgroundColor(0x20808080);
				return vw;
			}
		}

	 /**
	  * Unlike the unfinished adapter, getCount does not reload an empty list. Refreshing depends
	  * on the main menu click and on OnDownLoadFinish.
	  */
	 class finishAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				int nret=0;
				if(mlstfinish!=null){
					nret=mlstfinish.size();
				}
				
				return nret;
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
			public View getView(int pos, View convertView, ViewGroup parent) {
				TitleInfo fi=mlstfinish.get(pos);
				View vw=m_context.getLayoutInflater().inflate(R.layout.listitem2, null);
				TextView tv=(TextView)vw.findViewById(R.id.TextView01);
				TextView tvver=(TextView)vw.findViewById(R.id.verinfo);
				ImageView imageMore=(ImageView)vw.findViewById(R.id.ImageView02);
				ImageView imageview1=(ImageView)vw.findViewById(R.id.ImageView03);
				ProgressBar  pb=(ProgressBar)vw.findViewById(R.id.progressBar);
				
				pb.setVisibility(View.GONE);
				((View)imageview1.getParent()).setVisibility(View.GONE);
				((View)imageMore.getParent()).setVisibility(View.VISIBLE);
				
				((View)imageMore.getParent()).setTag(fi);
				((View)imageMore.getParent()).setOnClickListener(mOnFinishMoreClick);
				imageMore.setOnClickListener(mOnFinishMoreClick);
				tv.setText(fi.mStrTitle);
				if((pos&1)!=0)
					vw.setBackgroundColor(0x20808080);
				return vw;
			}
		}

	 
	 /**
	  * The list is loaded once in setView, and getCount only reports its size.
	  */
	 class LastPlayAdapter extends BaseAdapter{
			@Override
			public int getCount() {
				return mLastPlay == null ? 0 : mLastPlay.size();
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
			public View getView(int pos, View convertView, ViewGroup parent) {
				TitleInfo fi=mLastPlay.get(pos);
				View vw=m_context.getLayoutInflater().inflate(R.layout.listitem2, null);
				TextView tv=(TextView)vw.findViewById(R.id.TextView01);
				TextView tvver=(TextView)vw.findViewById(R.id.verinfo);
				ImageView imageMore=(ImageView)vw.findViewById(R.id.ImageView02);
				ImageView imageBookMark=(ImageView)vw.findViewById(R.id.ImageView03);
				ProgressBar  pb=(ProgressBar)vw.findViewById(R.id.progressBar);
				
				pb.setVisibility(View.GONE);
				((View)imageBookMark.getParent()).setVisibility(View.GONE);
				((View)imageMore.getParent()).setVisibility(View.VISIBLE);
				
				((View)imageMore.getParent()).setTag(fi);
				((View)imageMore.getParent()).setOnClickListener(mOnLastPlayMoreClick);
				imageMore.setOnClickListener(mOnLastPlayMoreClick);
				
				tv.setText(fi.mStrTitle);
				if((pos&1)!=0)
					vw.setBackgroundColor(0x20808080);
				return vw;
			}
		}
	 
	 /**
	  * Like the unfinished adapter, an empty or null favourites list is fetched again from
	  * DownloadData each time getCount runs.
	  */
	 class MyFavAdapter extends BaseAdapter{

			@Override
			public int getCount() {
				if(mlstMyFav==null||mlstMyFav.size()<=0)
				{
					mlstMyFav = DownloadData.Instance().getFavList(m_context,false); 	
				}
				return mlstMyFav == null ? 0 : mlstMyFav.size();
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
			public View getView(int pos, View convertView, ViewGroup parent) {
				TitleInfo fi=mlstMyFav.get(pos);
				View vw=m_context.getLayoutInflater().inflate(R.layout.listitem2, null);
				TextView tv=(TextView)vw.findViewById(R.id.TextView01);
				TextView tvver=(TextView)vw.findViewById(R.id.verinfo);
				ImageView imageMore=(ImageView)vw.findViewById(R.id.ImageView02);
				ImageView imageBookMark=(ImageView)vw.findViewById(R.id.ImageView03);
				ProgressBar  pb=(ProgressBar)vw.findViewById(R.id.progressBar);
				
				((View)imageBookMark.getParent()).setTag(fi);
				((View)imageMore.getParent()).setTag(fi);
				((View)imageMore.getParent()).setOnClickListener(mOnFavMoreClick);
				imageMore.setOnClickListener(mOnFavMoreClick);
				
				pb.setVisibility(View.GONE);
				if(fi!=null&&fi.mnTotalSize!=0)
				{
					
					// Truncated integer percent computed in long; for example, 300 of 1200 gives
					// 30000/1200 = 25.
					int nPercent=(int)(fi.mnFinishSize*100L/fi.mnTotalSize);
					tv.setText(fi.mStrTitle+" "+nPercent+"%");
					pb.setVisibility(View.VISIBLE);
					pb.setMax(100);
					pb.setProgress(nPercent);
				}
				
				// This overrides the percent text set above; only the progress bar keeps showing
				// the percent.
				tv.setText(fi.mStrTitle);
				if((pos&1)!=0)
				{
					vw.setBackgroundColor(0x20808080);
				}
				return vw;
			}
		}
	
	/**
	 * One row per entry of mStrheads, inflated from listitem3. The click handler for these rows is
	 * set in setView.
	 */
	class MainAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mStrheads == null ? 0 : mStrheads.length;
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
		public View getView(int pos, View convertView, ViewGroup parent) {
		
			View vw=m_context.getLayoutInflater().inflate(R.layout.listitem3, null);
			TextView tv=(TextView)vw.findViewById(R.id.TextView01);
			TextView tvver=(TextView)vw.findViewById(R.id.verinfo);
			
			ImageView imageview1=(ImageView)vw.findViewById(R.id.ImageView01);
			ImageView imageMore=(ImageView)vw.findViewById(R.id.ImageView02);
			ProgressBar  pb=(ProgressBar)vw.findViewById(R.id.progressBar);
			
			
			pb.setVisibility(View.GONE);
			tv.setText(mStrheads[pos]);
			
			if((pos&1)!=0)
				vw.setBackgroundColor(0x20808080);
			
			return vw;
		}
		
	}

	/**
	 * Order matters here: the layout must be inflated before any findViewById call, and
	 * setDownLoadView must run before mListLocalFile gets its listener. The main menu listener
	 * uses adapters created later in this method, which is fine because clicks arrive only after
	 * setView returns.
	 */
	void setView(){
		LayoutInflater layoutInflater = LayoutInflater.from(m_context);
		layoutInflater.inflate(R.layout.download, this);
		mListView1=(ListView)findViewById(R.id.listView1);
		mListViewMyFav=(ListView)findViewById(R.id.listView2);
		mLastplayListView=(ListView)findViewById(R.id.listView3);
		findViewById(R.id.button1).setVisibility(View.GONE);
		
		mMainAdapter=new MainAdapter();
		mFileAdapter=new localFileAdapter();
		mListView1.setAdapter(mMainAdapter);
		
		// Each branch reloads its list before calling notifyDataSetChanged, so the opened list
		// shows current download data.
		mListView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				
				if(pos==0)
				{
					mlstUnfinish = DownloadData.Instance().getUnfinish(m_context,true);
					mListUnfinish.setVisibility(View.VISIBLE);
					mListFinish.setVisibility(View.GONE);
					mListView1.setVisibility(View.GONE);
					mUnfinishAdapter.notifyDataSetChanged();
				}
				else if(pos==1)
				{
					mListFinish.setVisibility(View.VISIBLE);
					mlstfinish = DownloadData.Instance().getfinish(m_context);
					mListView1.setVisibility(View.GONE);
					mListUnfinish.setVisibility(View.GONE);
					mfinishAdapter.notifyDataSetChanged();
				}
			}
			
			
		});
		// These lists are loaded once here; after that, only the favourites adapter refetches
		// itself when its list is empty.
		mlstMyFav = DownloadData.Instance().getFavList(m_context,false);    
		mLastPlay=DownloadData.Instance().getLastPlay(m_context);
		
		
		mLatPlayAdapter=new LastPlayAdapter();
		mLastplayListView.setAdapter(mLatPlayAdapter);
		
		mMyFavAdapter=new MyFavAdapter();
		mListViewMyFav.setAdapter(mMyFavAdapter);
		mListViewMyFav.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				
				if(mlstMyFav.size()>=pos)
				{
					TitleInfo info=mlstMyFav.get(pos);
				
					OnItemClickComon(info);
				}
			}});
		setDownLoadView();
		
		mLastplayListView.setVisibility(View.GONE);
		mListViewMyFav.setVisibility(View.GONE);
		
		// Row 0 in directory mode calls back(), which moves up a level through rettoparent.
		// Directory rows descend through setCurDir, and any other row resolves to a path.
		mListLocalFile.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				String str=null;
				if(mbIsOpenDir){
					if(mFileDir==null) return;
					if(pos==0)
					{
						back();
						return;
					}
					// Row positions are one past the FileDir index because row 0 is the go-up
					// entry.
					File file=mFileDir.getFile(pos-1);
					if(file==null) return;
					if(file.isDirectory())
					{
						mFileDir.setCurDir(file.getAbsolutePath());
						mFileAdapter.notifyDataSetChanged();
						return;
					}
					str=file.getAbsolutePath();
				}else
				{
					if(mLocalFiles==null||mLocalFiles.size()<=pos)
						return;
					str=mLocalFiles.get(pos);	
				}
				// Unlike getView, this always builds a new record and lets UpdateOrInsert handle
				// any existing entry for the path.
				if(str.contains(".mp3"))
				{
						TitleInfo info=new TitleInfo();
						info.mStrProvince="mp3";
						info.mStrCity="local";
						info.mStrTitle=str;
						info.mStrLocalUrl=str;
						info.mStrUrl="";
						info.mnIsFinish=6;
						DownloadData.Instance().UpdateOrInsert(m_context, info, false);
						utility.Log("","save local mp3");
				}
			}
			
		});
		
		mLastplayListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				
				// Strict bounds check, so a position equal to the size is ignored.
				if(mLastPlay!=null&&mLastPlay.size()>pos)
				{
					TitleInfo info=mLastPlay.get(pos);
				  
					OnItemClickComon(info);
				}
			}});
	}
}
