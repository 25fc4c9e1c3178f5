/*
 * Stand-in for com.easemob.chat.EMGroup, an Easemob chat group, a kind of EMContact (no jar is
 * served).
 */
package com.easemob.chat;

public class EMGroup extends EMContact {

    private final String groupId;

    EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
