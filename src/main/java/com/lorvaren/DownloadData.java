/*
 * Keeps download, favourite and play records as rows of one SQLite table, each row mapped to and
 * from a TitleInfo. A single shared instance owns a helper that getDb rebuilds whenever the
 * application context changes. query turns any filter and order into a TitleInfo list, and each
 * public getter only picks the filter and order. Rows are keyed by province, city and title:
 * UpdateOrInsert updates the matching row or inserts one when none matched. Each write stamps the
 * current time, and every list is ordered by that stamp.
 */
package com.lorvaren;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** 本地数据库：下载、收藏和播放记录，每行一个 TitleInfo。 */
public class DownloadData {

	static DownloadData _instance = null;

	static final String TABLE = "titleinfo";

	DbHelper mHelper = null;

	public static DownloadData Instance()
	{
		if (_instance == null)
		{
			_instance = new DownloadData();
		}
		return _instance;
	}

	/**
	 * Creates the table the first time download.db is opened at schema version 1.
	 */
	static class DbHelper extends SQLiteOpenHelper
	{
		Context mAppContext;

		DbHelper(Context appContext)
		{
			super(appContext, "download.db", null, 1);
			mAppContext = appContext;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// fav defaults to 0, so a row inserted without bFav is not a favourite; stamp holds
			// the milliseconds written by UpdateOrInsert.
			db.execSQL("CREATE TABLE " + TABLE + " (province TEXT, city TEXT, title TEXT, url TEXT, thumbpic TEXT,"
					+ " localurl TEXT, isfinish INTEGER, totalsize INTEGER, finishsize INTEGER, connecterror INTEGER,"
					+ " fav INTEGER DEFAULT 0, stamp INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	/** A null context uses the one that utility last saw. */
	synchronized SQLiteDatabase getDb(Context ctx)
	{
		Context appContext = utility.Instance().getContext(ctx);
		// Compared by identity: a different application context gets a new helper, so the database
		// is opened through the context last passed in, or the remembered one when ctx is null.
		if (mHelper == null || mHelper.mAppContext != appContext)
		{
			mHelper = new DbHelper(appContext);
		}
		return mHelper.getWritableDatabase();
	}

	List<TitleInfo> query(Context ctx, String where, String[] args, String orderBy)
	{
		List<TitleInfo> infos = new ArrayList<TitleInfo>();
		// Null columns selects every column, but fav and stamp are only used in filters and
		// ordering and are not copied into TitleInfo.
		Cursor c = getDb(ctx).query(TABLE, null, where, args, null, null, orderBy);
		while (c.moveToNext())
		{
			TitleInfo info = new TitleInfo();
			info.mStrProvince = c.getString(c.getColumnIndexOrThrow("province"));
			info.mStrCity = c.getString(c.getColumnIndexOrThrow("city"));
			info.mStrTitle = c.getString(c.getColumnIndexOrThrow("title"));
			info.mStrUrl = c.getString(c.getColumnIndexOrThrow("url"));
			info.mStrThumbPic = c.getString(c.getColumnIndexOrThrow("thumbpic"));
			info.mStrLocalUrl = c.getString(c.getColumnIndexOrThrow("localurl"));
			info.mnIsFinish = c.getInt(c.getColumnIndexOrThrow("isfinish"));
			info.mnTotalSize = c.getInt(c.getColumnIndexOrThrow("totalsize"));
			info.mnFinishSize = c.getInt(c.getColumnIndexOrThrow("finishsize"));
			info.mnConnectError = c.getInt(c.getColumnIndexOrThrow("connecterror"));
			infos.add(info);
		}
		c.close();
		return infos;
	}

	/** 按省、市、标题插入或更新，记下时间；bFav 时标为收藏。 */
	public synchronized void UpdateOrInsert(Context ctx, TitleInfo info, boolean bFav)
	{
		ContentValues values = new ContentValues();
		values.put("province", info.mStrProvince);
		values.put("city", info.mStrCity);
		values.put("title", info.mStrTitle);
		values.put("url", info.mStrUrl);
		values.put("thumbpic", info.mStrThumbPic);
		values.put("localurl", info.mStrLocalUrl);
		values.put("isfinish", info.mnIsFinish);
		values.put("totalsize", info.mnTotalSize);
		values.put("finishsize", info.mnFinishSize);
		values.put("connecterror", info.mnConnectError);
		// The time of this write decides the order of every list, so updating a row moves it to
		// the front of getLastPlay.
		values.put("stamp", System.currentTimeMillis());
		// Without bFav the fav column is left out of the values, so an update keeps the row's flag
		// and an insert gets the default 0; this method never clears a favourite.
		if (bFav)
			values.put("fav", 1);
		SQLiteDatabase db = getDb(ctx);
		String[] key = new String[]{info.mStrProvince, info.mStrCity, info.mStrTitle};
		// update returns the number of rows changed; 0 means no row has this province, city and
		// title, so the same values are inserted as a new row.
		if (db.update(TABLE, values, "province=? AND city=? AND title=?", key) == 0)
		{
			db.insert(TABLE, null, values);
		}
	}

	public TitleInfo getTitleInfo(Context ctx, String strProvince, String strCity, String strTitle)
	{
		List<TitleInfo> infos = query(ctx, "province=? AND city=? AND title=?", new String[]{strProvince, strCity, strTitle}, null);
		// The key is not unique in the schema, so the first match is taken; no match gives null.
		return infos.size() > 0 ? infos.get(0) : null;
	}

	/** 未完成的下载（状态 0 或 10）；bWithError 为 false 时不含连接出错的。 */
	public List<TitleInfo> getUnfinish(Context ctx, boolean bWithError)
	{
		// States 0 and 10 count as unfinished. Example: a row in state 10 with connecterror 2 is
		// listed only when bWithError is true. Oldest stamp first.
		return query(ctx, "isfinish IN (0, 10)" + (bWithError ? "" : " AND connecterror=0"), null, "stamp");
	}

	public List<TitleInfo> getfinish(Context ctx)
	{
		return query(ctx, "isfinish=1", null, "stamp");
	}

	/** 收藏；本地 mp3（状态 6）只在 bWithLocal 时列出。 */
	public List<TitleInfo> getFavList(Context ctx, boolean bWithLocal)
	{
		// With bWithLocal a row in state 6 is listed whether or not it is a favourite; without it
		// such a row is left out even when fav is 1.
		return query(ctx, bWithLocal ? "fav=1 OR isfinish=6" : "fav=1 AND isfinish<>6", null, "stamp");
	}

	public List<TitleInfo> getLastPlay(Context ctx)
	{
		// No filter: every row, newest stamp first.
		return query(ctx, null, null, "stamp DESC");
	}

	public void DeleteAll(Context ctx)
	{
		getDb(ctx).delete(TABLE, null, null);
	}
}
