/*
 * Stand-in for com.easemob.chat.EMConversation, one Easemob chat with a user or group (no jar is
 * served). In memory: its messages in order and a count of the received ones not yet read.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    private final String username;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unreadMsgCount;

    EMConversation(String username) {
        this.username = username;
    }

    /** The peer's id (a user or a group). */
    public String getUserName() {
        return username;
    }

    public synchronized int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public synchronized void resetUnreadMsgCount() {
        unreadMsgCount = 0;
    }

    /** Adds a message at the end; a received one counts as unread. */
    public synchronized void addMessage(EMMessage message) {
        messages.add(message);
        if (message.direct == EMMessage.Direct.RECEIVE) {
            unreadMsgCount++;
        }
    }

    /** The messages, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }
}
