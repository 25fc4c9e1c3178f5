/*
 * Stand-in for com.easemob.chat.EMChatManager, the entry to the Easemob chat service and its server
 * (no jar is served). A small in-memory replacement: login and logout always succeed, conversations
 * live in memory, and a sent text message is added to its conversation. Nothing reaches a server
 * and no message arrives from one.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

    private static final EMChatManager instance = new EMChatManager();

    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

    public static EMChatManager getInstance() {
        return instance;
    }

    public synchronized void login(String username, String password, EMCallBack callback) {
        // The callback runs at once on the caller's thread. The Easemob SDK logs in asynchronously
        // and calls back from its own thread.
        callback.onSuccess();
    }

    /** Ends the session and forgets its conversations. */
    public synchronized void logout(EMCallBack callback) {
        conversations.clear();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The conversation with the given user or group, made empty on first use; never null. */
    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /** Sends a message to its receipt: it joins that conversation and the callback succeeds. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        getConversation(message.getTo()).addMessage(message);
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
