/*
 * Holds one recent chat partner as four strings, filled either through the setters or all at once
 * by the four-argument constructor. It is Serializable so it can travel as an Intent extra, as
 * ChatActivity reads it under "recentFriend".
 */
package com.lanvitor.thumbelina.app.db.social;

import java.io.Serializable;

/**
 * Entity mapped to table RECENT_FRIEND by RecentFriendDao: a person chatted with. friendType is
 * "1", "3" or "4" for a chat ("4" a 车牛 seller, "3" an owner), "2" for the message flow and "5"
 * for the order list; it must not be null.
 */
public class RecentFriend implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id the partner is known by; nothing in this class checks it for null or uniqueness.
     */
    private String friendId;
    private String friendType;
    /**
     * ChatActivity shows this name in its title when this object is passed to it.
     */
    private String friendName;
    private String friendImg;

    public RecentFriend() {
    }

    public RecentFriend(String friendId, String friendType, String friendName, String friendImg) {
        this.friendId = friendId;
        this.friendType = friendType;
        this.friendName = friendName;
        this.friendImg = friendImg;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendType() {
        return friendType;
    }

    public void setFriendType(String friendType) {
        this.friendType = friendType;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendImg() {
        return friendImg;
    }

    public void setFriendImg(String friendImg) {
        this.friendImg = friendImg;
    }

}
