/*
 * Holds the logged-in user's phone, head image and one notice setting, and writes the login state
 * to shared preferences. savePreference gets its Context from the application statically, so it
 * needs no screen but does need TLApplication to have been created.
 */
package com.lanvitor.thumbelina.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.utils.TLCommenConstant;

/**
 * 登录用户信息 (data of getUserInfo.json), held by TLApplication.getAccount().
 */
public class UserModel {

    /** 设置项: the key setConfig.json takes for notice_consult **/
    public static final String config_notice_consult = "notice_consult";

    private String phone;
    private String userHeadImg;
    /** 是否接收推荐消息 **/
    private boolean notice_consult;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUserHeadImg() {
        return userHeadImg;
    }

    /**
     * The getter keeps the field's underscore form so it pairs with setNotice_consult and the
     * config_notice_consult key.
     */
    public boolean getNotice_consult() {
        return notice_consult;
    }

    public void setNotice_consult(boolean notice_consult) {
        this.notice_consult = notice_consult;
    }

    /**
     * Marks the user logged in in the app's preference file, with commit, so the screens that read
     * "isLogin" see it at once, and keeps the phone as the login dialog's prefilled number.
     */
    public void savePreference() {
        // The file name comes from a string resource, so every reader of the login flag has to
        // open the file under that same resource.
        Context context = TLApplication.getTlApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TLCommenConstant.IS_LOGIN, true);
        editor.putString(TLCommenConstant.LOGIN_PHONE, phone);
        editor.commit();
    }
}
