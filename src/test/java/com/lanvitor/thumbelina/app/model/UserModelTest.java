/*
 * Checks that saving the logged-in account writes the login flag and the phone number into the
 * app's shared preference file. Readers of that file see both values as soon as savePreference
 * returns, with no reload.
 */
package com.lanvitor.thumbelina.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserModelTest {

    @Test
    public void loginIsSeenAtOnceInThePreferenceFile() {
        // The end of every login: the account from getUserInfo.json is set and saved.
        TLApplication.setAccount(new Gson().fromJson(
                "{\"phone\":\"13812345678\",\"userHeadImg\":\"h.png\",\"notice_consult\":true}",
                UserModel.class));
        // savePreference is called on the object getAccount returns, so the check covers the
        // account the application keeps, not the parsed JSON on its own.
        TLApplication.getAccount().savePreference();

        // Read as SettingActivity, CarDetailActivity and CarItemAdapter read it.
        Context context = TLApplication.getInstance();
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The defaults are false and an empty string, so both assertions fail if the keys were
        // never written.
        assertTrue(sharedPreferences.getBoolean("isLogin", false));
        // LoginDialog prefills the number it finds there.
        assertEquals("13812345678", sharedPreferences.getString("login_phone", ""));
    }
}
