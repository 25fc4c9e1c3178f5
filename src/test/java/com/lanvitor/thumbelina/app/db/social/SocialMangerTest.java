/*
 * Checks SocialManger's recent-friend store. A friend added through the shared instance comes back
 * from queryAllRecentFriends with its fields. Adding the same friend id again leaves one entry
 * with the later values. Ids are made unique with System.nanoTime so rows from other tests in the
 * same database cannot match.
 */
package com.lanvitor.thumbelina.app.db.social;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialMangerTest {

    @Test
    public void recentFriendIsKeptInTheSocialDatabase() {
        // SocialManger keeps one database for the process, so other tests may have added friends.
        Application app = RuntimeEnvironment.getApplication();
        String id = "seller-" + System.nanoTime();
        // The RecentFriend arguments are id, type, name and picture URL, as the getters asserted
        // below read them back.
        SocialManger.getInstance(app).addRecentFriend(
                new RecentFriend(id, "4", "Wang", "http://127.0.0.1/head.png"));

        RecentFriend friend = null;
        for (RecentFriend f : SocialManger.getInstance(app).queryAllRecentFriends()) {
            if (id.equals(f.getFriendId())) {
                friend = f;
            }
        }
        assertEquals("4", friend.getFriendType());
        assertEquals("Wang", friend.getFriendName());
        assertEquals("http://127.0.0.1/head.png", friend.getFriendImg());
    }

    @Test
    public void addingAStoredFriendAgainUpdatesTheEntry() {
        Application app = RuntimeEnvironment.getApplication();
        String id = "seller-" + System.nanoTime();
        SocialManger.getInstance(app).addRecentFriend(new RecentFriend(id, "4", "Wang", "http://127.0.0.1/head.png"));
        SocialManger.getInstance(app).addRecentFriend(new RecentFriend(id, "4", "Li", "http://127.0.0.1/li.png"));

        // Matches are counted rather than the first one taken, so the test proves the second add
        // replaced the row instead of inserting another.
        int found = 0;
        for (RecentFriend f : SocialManger.getInstance(app).queryAllRecentFriends()) {
            if (id.equals(f.getFriendId())) {
                found++;
                assertEquals("Li", f.getFriendName());
            }
        }
        assertEquals(1, found);
    }
}
