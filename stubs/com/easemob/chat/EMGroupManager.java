/*
 * Stand-in for com.easemob.chat.EMGroupManager, the user's Easemob groups (no jar is served).
 * In memory: there are no groups unless one is made with createGroup.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    private final List<EMGroup> groups = new ArrayList<EMGroup>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** The groups the user is in; a copy, never null. */
    public synchronized List<EMGroup> getAllGroups() {
        return new ArrayList<EMGroup>(groups);
    }

    /** Makes a group with the given id and adds the user to it. */
    public synchronized EMGroup createGroup(String groupId) {
        EMGroup group = new EMGroup(groupId);
        groups.add(group);
        return group;
    }
}
