/*
 * Opens social_v1.db once per process and gives callers one shared object for loading and saving
 * recent friends. The first getInstance call opens a writable database and wraps it in a
 * DaoMaster. The DaoSession is created on the first query or insert and reused afterwards. These
 * references are static, so later getInstance calls ignore their context argument.
 */
package com.lanvitor.thumbelina.app.db.social;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class SocialManger {

	private static DaoMaster daoMaster;
	private static DaoSession daoSession;
	private static SocialManger instance;
	private static Context appContext;
	private final String TAG = "SocialManger";

	@SuppressLint("NewApi")
	private SocialManger(Context context) {
		try {
			if (appContext == null) {
				// Only the application context is stored in the static field, so it does not hold
				// on to the Activity or other context passed in.
				appContext = context.getApplicationContext();
			}

			SQLiteDatabase db = getSQLiteDatabase(appContext);
			daoMaster = new DaoMaster(db);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取sqlite DB对象
	 * 
	 * @param context
	 * @return
	 */
	private SQLiteDatabase getSQLiteDatabase(Context context) {
		// onUpgrade is empty, so a change of schema version leaves the existing tables as they
		// are.
		DaoMaster.OpenHelper helper =
				new DaoMaster.OpenHelper(context, "social_v1.db", null) {
					@Override
					public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

					}
				};

		return helper.getWritableDatabase();
	}

	public static SocialManger getInstance(Context context) {
		if (instance == null) {
			instance = new SocialManger(context);
		}
		return instance;
	}

	private DaoSession getDaoSession() {
		if (daoSession == null) {
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}

	/**
	 * 查询所有最近联系人
	 * 
	 * @return List<RecentFriend>
	 */
	public List<RecentFriend> queryAllRecentFriends() {
		RecentFriendDao recentFriendDao = getDaoSession().getRecentFriendDao();
		return recentFriendDao.loadAll();
	}

	/**
	 * 添加联系人
	 * 
	 * @param recentFriend
	 */
	public void addRecentFriend(RecentFriend recentFriend) {
		RecentFriendDao recentFriendDao = getDaoSession().getRecentFriendDao();
		// friendId is the primary key, so a friend already stored is replaced by the new entry.
		recentFriendDao.insertOrReplace(recentFriend);
	}
}
