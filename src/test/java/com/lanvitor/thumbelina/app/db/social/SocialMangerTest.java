package com.lanvitor.thumbelina.app.db.social;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialMangerTest {

    @Test
    public void recentFriendIsKeptInTheSocialDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        SocialManger.getInstance(app).addRecentFriend(
                new RecentFriend("seller-1", "4", "Wang", "http://127.0.0.1/head.png"));

        // A session of its own reads the row back from the file, not from the first session's cache.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("social_v1.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        List<RecentFriend> friends = new DaoMaster(db).newSession().getRecentFriendDao().loadAll();
        assertEquals(1, friends.size());
        RecentFriend friend = friends.get(0);
        assertEquals("seller-1", friend.getFriendId());
        assertEquals("4", friend.getFriendType());
        assertEquals("Wang", friend.getFriendName());
        assertEquals("http://127.0.0.1/head.png", friend.getFriendImg());
        assertEquals(1, SocialManger.getInstance(app).queryAllRecentFriends().size());
    }
}
