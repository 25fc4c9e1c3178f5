/*
 * Stand-in for com.easemob.chat.EMGroupManager, the user's Easemob groups (no jar is served).
 * In memory, and there are no groups.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** The groups the user is in: none. */
    public List<EMGroup> getAllGroups() {
        return new ArrayList<EMGroup>();
    }
}
