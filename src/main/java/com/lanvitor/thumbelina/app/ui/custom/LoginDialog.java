/*
 * Collects a phone number for the first step of an SMS login and hands it to LoginStep2Dialog.
 * onCreate chooses the prompt text by loginType and fills the field from the stored login_phone
 * preference. It then wires the button, the keyboard Done action and the cancel icon; both the
 * button and Done run Login, which checks the number with isMobileNO before opening the second
 * dialog. Results go back through LoginCallback: cancel reports loginCancel, and the step-two
 * clickNext reports loginSuccess, passing clickPosition only for the like type, then closes this
 * dialog. show and dismiss open and close the soft keyboard around the number field.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginDialog extends Dialog {

    private ImageView loginCancel;
    private TextView loginText;
    private Button loginBtn;
    private CleanableEditText userPhone;
    private Handler mhandler = new Handler();
    private UserDao userDao;
    private Context context;
    /**
     * Refers to this dialog so the step-two callback can dismiss it from inside the anonymous
     * class; it is assigned by the three-argument constructor.
     */
    private LoginDialog loginDialog;
    /**
     * Position passed back through loginSuccess(int) when loginType is like; the caller sets it
     * with setClickPosition.
     */
    private int clickPosition;
    /**
     * Chooses the prompt and button text in onCreate; like, maoku and user_login are matched, and
     * any other value or null keeps the layout's own text.
     */
    private String loginType;
    /**
     * Assigned only by the delayed task in show, so it stays null until 500 ms after the dialog is
     * shown; dismiss and clickCancel check for that.
     */
    private InputMethodManager imm1;
    private InputMethodManager imm2;

    public int getClickPosition() {
        return clickPosition;
    }

    public void setClickPosition(int clickPosition) {
        this.clickPosition = clickPosition;
    }

    public LoginDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LoginDialog(Context context, int theme, String loginType) {
        super(context, theme);
        this.context = context;
        this.loginType = loginType;
        this.loginDialog = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        userPhone = (CleanableEditText) findViewById(R.id.user_phone_number);
        loginBtn = (Button) findViewById(R.id.login_button);
        loginText = (TextView) findViewById(R.id.login_text);
        // The phone input type brings up a numeric dial-style keyboard for the number.
        userPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        loginCancel = (ImageView) findViewById(R.id.login_cancel);
        userPhone.setFocusable(true);
        userDao = IocContainer.getShare().get(UserDao.class);

        if ("like".equals(loginType)) {
            loginText.setText("登录/注册，以记录你的喜好!");
            loginBtn.setText("获取短信验证码");
        }
        if ("maoku".equals(loginType)) {
            loginText.setText("通过手机号注册/登录");
            loginBtn.setText("获取短信验证码");
        }

        if ("user_login".equals(loginType)) {
            loginText.setText("通过手机号码注册/登录");
            loginBtn.setText("获取短信验证码");
        }

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login();
                mhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 1000);
            }
        });

        loginCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the analytics event and tells the callback before closing, because
                // dismiss itself sends no callback.
                MobclickAgent.onEvent(context, "login_cancel");
                if (mLoginCallback != null) {
                    mLoginCallback.loginCancel();
                }

                dismiss();

            }
        });

        userPhone.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Done on the keyboard hides it and runs the same Login as the button; returning
                // true marks the action as handled, and other actions return false so default
                // handling goes on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 请求第三方完成编辑，则隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    flag = true;
                    Login();
                }
                return flag;
            }
        });

        /* 获取存在本地的手机号码 */
        SharedPreferences sharePreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // With no stored number the field starts blank; the number is only read here and is not
        // saved in this class.
        String cachePhone = sharePreferences.getString("login_phone", "");
        userPhone.setText(cachePhone);

    }


    /**
     * Accepts exactly 11 digits starting with 13x, 16x, 17x, 15 followed by any digit except 4, or
     * 18 followed by 0 or 5 to 9. For example, 13812345678 and 15012345678 match, while
     * 15412345678, 18112345678, 19912345678 and an empty string fail.
     */
    public static boolean isMobileNO(String mobiles) {
        Pattern p = Pattern.compile("^((13[0-9])|(16[0-9])|(17[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Reads the field at each call, so the number passed on is whatever is typed at that moment;
     * an invalid number only shows a centred toast and leaves this dialog open.
     */
    public void Login() {
        Boolean isMobile = isMobileNO(userPhone.getText().toString());
        if (!isMobile) {
            Toast toast = Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            LoginStep2Dialog loginStep2Dialog = new LoginStep2Dialog(context, R.style.MyDialog, userPhone.getText().toString());
            // Links the two steps: step two calls clickNext after the account is stored, and it
            // calls clickCancel when its cancel icon is pressed.
            loginStep2Dialog.setmCaptchCallback(new LoginStep2Dialog.captchCallback() {
                @Override
                public void clickNext() {
                    MobclickAgent.onEvent(context, "login_submit");
                    if (mLoginCallback != null) {
                        if ("like".equals(loginType)) {
                            mLoginCallback.loginSuccess(clickPosition);
                        } else {
                            mLoginCallback.loginSuccess();
                        }
                    }
                    // Closes this first dialog after success is reported; step two dismisses
                    // itself right after calling clickNext.
                    loginDialog.dismiss();
                }

                @Override
                public void clickCancel() {

                    // Makes the number field touch-focusable again and reopens the keyboard, so
                    // the number can be corrected after backing out of step two.
                    userPhone.setFocusableInTouchMode(true);

                    if (imm1 != null)
                        imm1.showSoftInput(userPhone, InputMethodManager.SHOW_FORCED);
                }
            });

            loginStep2Dialog.show();
        }
    }


    /**
     * Callback to the caller; each success calls only one of the two loginSuccess forms, chosen by
     * loginType.
     */
    public interface LoginCallback {
        void loginCancel();

        void loginSuccess();

        void loginSuccess(int position);
    }

    private LoginCallback mLoginCallback;

    public void setmLoginCallback(LoginCallback loginCallback) {
        this.mLoginCallback = loginCallback;
    }

    /**
     * The keyboard request runs 500 ms after super.show, once the dialog is on screen, and that is
     * where imm1 gets assigned.
     */
    public void show() {
        super.show();
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm1 = (InputMethodManager) userPhone.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                imm1.showSoftInput(userPhone, InputMethodManager.SHOW_FORCED);
            }
        }, 500);

    }

    @Override
    public void dismiss() {
        // Hides the keyboard through the application window token before the window closes; this
        // is skipped if the delayed task in show has not run.
        if (imm1 != null) {
            imm1.hideSoftInputFromWindow(userPhone.getApplicationWindowToken(), 0);
        }
        super.dismiss();
    }

}
