/*
 * Keeps the chat account id, password and contacts in memory for the process, set through the
 * setters; logout clears them and then asks EMChatManager to log out, with the callback reporting
 * the outcome.
 */
package com.lanvitor.thumbelina.app;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.lanvitor.thumbelina.app.utils.chat.domain.User;

import java.util.Map;

/**
 * 环信帮助类: keeps the chat account (id and password) and the contact list of this process,
 * and logs out through the chat service.
 */
public class MyHXSDKHelper {

    private String hxId;
    private String password;
    private Map<String, User> contactList;

    /**
     * Called from Application.onCreate; the chat service needs no set-up before its login, so
     * this always succeeds.
     */
    public synchronized boolean onInit(Context context) {
        return true;
    }

    public Map<String, User> getContactList() {
        return contactList;
    }

    public void setContactList(Map<String, User> contactList) {
        this.contactList = contactList;
    }

    public String getHXId() {
        return hxId;
    }

    public void setHXId(String hxId) {
        this.hxId = hxId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Logs out of the chat service and forgets the account and contacts.
     */
    public void logout(EMCallBack callback) {
        // The fields are cleared at once, before the service reports back, so the getters return
        // null even if the logout fails.
        hxId = null;
        password = null;
        contactList = null;
        EMChatManager.getInstance().logout(callback);
    }
}
