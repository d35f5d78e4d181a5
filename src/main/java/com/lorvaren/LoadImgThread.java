/*
 * Keeps thumbnail pictures in a cache folder on the SD card and downloads missing ones in the
 * background. setImage shows a cached file in an ImageView, or passes the item to AddTask, which
 * puts it in the mDownLoad queue. A Handler poll loop calls CheckTask about once a second, and
 * CheckTask starts a DownloadFileAsync only while fewer than two are running. A successful
 * download triggers another poll and a delayed FinishLister callback so lists can refresh. Each
 * cache file is named with the MD5 hash of the thumbnail URL.
 */
package com.lorvaren;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.cellcom.MD5;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class LoadImgThread{

	static LoadImgThread _instance = null;

	/**
	 * Creates the shared instance on first use and starts its poll loop once.
	 */
	static LoadImgThread instance()
	{ 
		if (_instance == null) 
		{
			_instance = new LoadImgThread();
			_instance.InitThread();
		}
		
		return _instance;
	}
	
	/**
	 * If MD5 is unavailable, it falls back to one fixed name, so every input hashed that way maps
	 * to the same cache file.
	 */
	String Encode2(String strIn)
	{
		String strFolderName = null;
		try {
			strFolderName = MD5.MD5Encode(strIn);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			strFolderName = "dsadjkjdsaiuudsada"; //md5编码错误的话
		}
		
		return strFolderName;
	}
	
	String getTitleImageName(TitleInfo info)
	{
		String ret = null;
		if (info == null)
		{
			return null;
		}
		
		if ( info.mStrThumbPic != null && info.mStrThumbPic.contains("http://") )
		{
			// 用md5算法生成文件名。
			String strFolderName = Encode2(info.mStrThumbPic);
			strFolderName+=".jpg";
			
			// 首先检测tmp目录存不存在。
			String strTmpPath = config.getSdcardPath();
			strTmpPath+="/tmp/";
			
			File pFile = new File(strTmpPath);
			
			if (pFile == null || pFile.exists() == false || pFile.isFile())
			{
				if (pFile.isFile())
					pFile.delete();
				
				pFile.mkdir();
			}
			
			strTmpPath+= strFolderName;
			
			ret = strTmpPath;
		}
		
		return ret;
	}
	
	/**
	 * Number of downloads in flight. It goes up in onPreExecute and down in onPostExecute, and
	 * both run on the main thread.
	 */
	int mTaskCount = 0;

	/**
	 * 添加一个新的去下载缩略图的任务
	 * */
	synchronized boolean AddTask(TitleInfo infoin)
	{
		// Returns true when the picture is already cached or an entry with the same mStrUrl is
		// already queued. Returns false when the input is rejected and also when a new task has
		// just been queued.
		if (infoin == null || infoin.mStrUrl == null)
			return false;
		
		TitleInfo info = infoin.Clone();
		String strFileName = getTitleImageName(info);
		if (strFileName == null)
			return false;

		File pFile = new File(strFileName);
		if (pFile != null && pFile.isFile() == true 
				&& pFile.length() > 0)
		{
			// 已经存在了，没有必要再去下载
			return true;
		}
		
		int i;
		for ( i= 0; i< mDownLoad.size()  ; i++)
		{
			TitleInfo temp = mDownLoad.get(i);
			if (temp != null)
			{
				if (temp.mStrUrl.equals(info.mStrUrl))
				{
					return true;
				}
			}
		}
		
		
	
		info.mStrLocalUrl = strFileName;
		mDownLoad.add(info);
		// Caps the queue at 20. CheckTask takes from the end, so trimming index 0 drops the oldest
		// requests; a 21st request discards the first one queued.
		while (mDownLoad.size() > 20)
		{
			mDownLoad.remove(0);
		}
		
		// Wakes the poll loop after 50 ms instead of waiting for the next one-second tick.
		mHandler.sendEmptyMessageDelayed(1, 50);
		return false;
	}
	
	native String Encode(String strIn);
	
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the instance, so
	 * instance() must first run on a thread that has one. Message 1 keeps a single pending poll
	 * and re-arms it every second. For message 2, removing pending copies merges bursts: downloads
	 * finishing at 0 and 100 ms queue callbacks at 200 and 300 ms, and the first one cancels the
	 * second.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			if (msg.what == 1 )
			{
				mHandler.removeMessages(1);
				
				mHandler.sendEmptyMessageDelayed(1, 1000);
				CheckTask();
			}
			else if ( msg.what == 2 )
			{
				mHandler.removeMessages(2);
				if (mFinishLister != null)
				{
					mFinishLister.OnFinish();
				}
			}
		}
	};
	
	/**
	 * The first poll comes 2 seconds after creation.
	 */
	public void InitThread()
	{
		mHandler.sendEmptyMessageDelayed(1, 2000);
	}
	
	/**
	 * Stops the loop, but a download that finishes later sends message 1 again and restarts it.
	 */
	public void OnDestoy()
	{
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
	}
	
	/**下载管理器用的*/
	List<TitleInfo> mDownLoad = new ArrayList<TitleInfo>();
	
	/**
	 * Takes the most recently added entry (LIFO), so the newest requests load first, and passes
	 * the thumbnail URL and local path to the task.
	 */
	public synchronized void CheckTask()
	{
		if (mDownLoad.size() > 0 && mTaskCount < 2 )
		{
			TitleInfo temp = mDownLoad.remove(mDownLoad.size()-1);
			new DownloadFileAsync().execute(temp.mStrThumbPic , temp.mStrLocalUrl);
		}
	}
	
	/**
	 * Holds only one listener; setLister replaces any earlier one.
	 */
	FinishLister mFinishLister = null;
	
	/** 下载完成的通知回调函数*/
	
	public void setLister(FinishLister FinishLister)
	{
		mFinishLister = FinishLister;
	}
	
	/**
	 * Keeps the newest showcount views and 20 bitmaps at the ends of the lists and discards older
	 * ones. It walks from the highest old index down so removals don't shift entries still to be
	 * visited. With 25 views and showcount 20, i starts at 4 and indexes 4 to 0 are reset, leaving
	 * 20. Every entry in viewList must be an ImageView.
	 */
	public void recycleMemory(List<View> viewList,List<Bitmap> bitmapList,int defimg,int showcount)//显示到屏幕外去的销毁
	{
		int i;
		for (i=viewList.size() -showcount-1;i >= 0;i--)
		{
			ImageView iv = (ImageView)viewList.get(i);
			iv.setImageResource(defimg);
			viewList.remove(i);
		}
		for ( i=bitmapList.size()-20-1;i >= 0;i--)
		{
			Bitmap  b = bitmapList.get(i);
			if (b != null && b.isRecycled() == false)	
			{
				b.recycle();
				System.out.println("recycle ");
			}
			bitmapList.remove(i);
		}

	}

	/**查看图片是否已经存在，如果存在就加载，不存在就去下载，同时返回值者加载状态，可以控制加载状态
	 * */
	public boolean setImage(ImageView iv,List<View> viewList,List<Bitmap> bitmapList,TitleInfo info,int defimg)
	{
		boolean ret = false;
		int	  showcount = 20;//显示在最近的view个数（默认=20）
		// Trimming runs before the new view and bitmap are added, so each list can hold one more
		// than its limit until the next call.
		recycleMemory(viewList,bitmapList,defimg,showcount);
		String strFileName = getTitleImageName(info);
		if (strFileName != null)
		{
			File fRead = new File(strFileName);
			if (fRead != null && fRead.isFile() == true && fRead.length() > 0)	//是文件，不空
			{
				Bitmap rBitmap = BitmapFactory.decodeFile(strFileName);	//加载已保存的图片
				if (rBitmap != null)
				{
					iv.setImageBitmap(rBitmap);
					ret = true;
					viewList.add(iv);
					bitmapList.add(rBitmap);
				}
			}
		}
		if (ret == false && strFileName != null)
		{
			AddTask(info);
		}
		
		
		return ret;
	}
	
	/**
	 * Takes two parameters: [0] is the remote thumbnail URL and [1] is the local file path.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        mTaskCount++;
	    }
	    @Override
	    protected String doInBackground(String... aurl) {
	        int count;
	        InputStream input = null;
	        OutputStream output = null;

	        try {

	            URL url = new URL(aurl[0]);
	            String filename = aurl[1];
	            
	            URLConnection conexion = url.openConnection();
	            conexion.connect();

	            // The length is used only for the logged progress percentage.
	            int lenghtOfFile = conexion.getContentLength();
	            utility.Log("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

	            // The bytes are read through url.openStream(), a separate connection from
	            // conexion, which here only supplies the length.
	            input = new BufferedInputStream(url.openStream());
	            output = new FileOutputStream(filename);

	            byte data[] = new byte[1024];

	            long total = 0;

	            while ((count = input.read(data)) != -1) {
	                total += count;
	                publishProgress(""+(int)((total*100)/lenghtOfFile));
	                output.write(data, 0, count);
	            }

	            output.flush();
	            output.close();
	            input.close();
	            
	            // A 10 ms poll lets the next queued picture start almost right away.
	            mHandler.sendEmptyMessageDelayed(1, 10); //下载一张照片之后继续下一张。		
	            mHandler.sendEmptyMessageDelayed(2, 200); //下载一张照片之后（或者几张）回调一下，用于刷新列表。		
	            
	            
	        } catch (Exception e) {
	            utility.Log("error", e.getMessage()+"");
	            e.printStackTrace();
	            // Closes both streams before the partial file is removed below.
	            try {
	                if (output != null) output.close();
	                if (input != null) input.close();
	            } catch (Exception e2) {
	            }
	            // A cut-off download would otherwise look like a cached picture.
	            new File(aurl[1]).delete();
	        }

			return null;

	    }
	    @Override
	    protected void onProgressUpdate(String... progress) {
	         utility.Log("ANDRO_ASYNC",progress[0]);
	    }

	    @Override
	    protected void onPostExecute(String unused) {
	        // Because doInBackground catches every exception, this also runs after a failed
	        // download, so the slot is always freed.
	        mTaskCount--;
	    }
	}
	
	
	/**下载完成的通知回调函数*/
	interface  FinishLister
	{
		/**
		 * Called on the handler's thread after one or more successful downloads, with bursts
		 * merged into one call.
		 */
		public void OnFinish();
	};
}
