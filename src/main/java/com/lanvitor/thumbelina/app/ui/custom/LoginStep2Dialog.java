/*
 * Runs the second step of the SMS login: it shows the number passed from the first step, sends a
 * code to it as soon as onCreate runs, and checks the code the user types. getCaptcha and
 * getVoiceCaptcha request an SMS or phone-call code through UserDao and lock the code button for
 * 60 seconds with a TimeCounter, unlocking it early if the request fails. Login sends the number
 * and code to userDao.login; on success, loginSuccessProcess fetches the user profile, stores it
 * as the current account, broadcasts a profile refresh and calls clickNext before dismissing. The
 * cancel icon calls clickCancel and then dismisses. show and dismiss manage the soft keyboard for
 * the code field.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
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
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.model.UserModel;
import com.lanvitor.thumbelina.app.utils.TLCountDownTimer;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginStep2Dialog extends Dialog {


    private ImageView loginCancel;
    private TextView loginText;
    private Button loginBtn, btnCaptcha;
    private CleanableEditText captcha;
    private Handler mhandler = new Handler();
    private UserDao userDao;
    private Context context;
    /**
     * Link back to the opening dialog; it may be null, and every call through it is guarded.
     */
    private captchCallback mCaptchCallback;
    private InputMethodManager imm;
    /**
     * Set by the three-argument constructor and used for the prompt text, every code request and
     * the login call; nothing in this dialog can edit it.
     */
    private String phoneNumber;

    public captchCallback getmCaptchCallback() {
        return mCaptchCallback;
    }

    public void setmCaptchCallback(captchCallback mCaptchCallback) {
        this.mCaptchCallback = mCaptchCallback;
    }


    public LoginStep2Dialog(Context context) {
        super(context);
        this.context = context;
    }


    public LoginStep2Dialog(Context context, int theme, String phoneNumber) {
        super(context, theme);
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_step2_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        captcha = (CleanableEditText) findViewById(R.id.input_captcha);
        loginBtn = (Button) findViewById(R.id.login_button);
        loginText = (TextView) findViewById(R.id.login_text);
        btnCaptcha = (Button) findViewById(R.id.btn_captcha);
        // Codes are typed on the phone keyboard, like the number in step one.
        captcha.setInputType(InputType.TYPE_CLASS_PHONE);
        loginCancel = (ImageView) findViewById(R.id.login_cancel);
        captcha.setFocusable(true);
        loginText.setText("已将短信验证码发送到 " + phoneNumber);

        userDao = IocContainer.getShare().get(UserDao.class);

        loginCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first dialog is told before this one closes, so it can refocus its number
                // field while the keyboard is released here.
                if (mCaptchCallback != null) {
                    mCaptchCallback.clickCancel();
                }
                MobclickAgent.onEvent(context,"ver_cancel");
                dismiss();

            }
        });
        captcha.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Done here only hides the keyboard and does not submit; the code is sent only
                // through the login button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 请求第三方完成编辑，则隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    flag = true;
                }
                return flag;
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login();
            }
        });

        // After a countdown ends, this button is labelled for a voice code and asks for the code
        // by phone call instead of SMS.
        btnCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context,"ver_send");
                getVoiceCaptcha();
            }
        });

        // The SMS code is sent as soon as the dialog is created, so opening this dialog is what
        // sends the first message.
        getCaptcha();
    }

    /**
     * Same pattern as LoginDialog.isMobileNO; it checks again the number passed in, which the
     * first step has already checked before opening this dialog.
     */
    public static boolean isMobileNO(String mobiles) {
        Pattern p = Pattern.compile("^((13[0-9])|(16[0-9])|(17[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }


    /**
     * The keyboard for the code field is requested 500 ms after showing, and imm is assigned only
     * at that point.
     */
    public void show() {
        super.show();
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm = (InputMethodManager) captcha.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.showSoftInput(captcha, InputMethodManager.SHOW_FORCED);
            }
        }, 500);

    }

    @Override
    public void dismiss() {
        // Skipped while the delayed keyboard task has not yet run, because imm is still null.
        if (imm != null) {
            imm.hideSoftInputFromWindow(captcha.getApplicationWindowToken(), 0);
        }
        super.dismiss();
    }

    public interface captchCallback {
        void clickNext();

        void clickCancel();
    }

    /**
     * Checks only that something was typed; whether the code is right is left to the server
     * response. An empty field shows a toast and sends nothing.
     */
    public void Login() {
        String cNumber = phoneNumber;
        String cCaptcha = captcha.getText().toString();
        if (cCaptcha.length() < 1) {
            Toast toast = Toast.makeText(context, "请输入验证码", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            userDao.login(cNumber, cCaptcha, new NetTask(context) {
                @Override
                public void doInUI(Response response, Integer transfer) {
                    // A failed login shows the server's message and keeps the typed code in the
                    // field.
                    if (!response.isSuccess()) {
                        Toast toast = Toast.makeText(context, response.getMsg(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        loginSuccessProcess();
                        captcha.setText("");
                    }
                }
            });
        }

    }

    /**
     * Runs only after userDao.login succeeds; success reaches the first dialog only if this second
     * request also succeeds, so a failed profile fetch shows a toast and leaves both dialogs open.
     */
    private void loginSuccessProcess() {

        MobclickAgent.onEvent(context, "ver_finish");
        // 登录成功, 获取用户信息
        userDao.getUserInfo(new NetTask(context) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                if (!response.isSuccess()) {
                    Toast toast = Toast.makeText(context, response.getMsg(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // 保存用户信息
                    UserModel userModel = response.modelFrom(UserModel.class, "data");

                    // The account is set in memory and then written to preferences, both before
                    // the broadcast and callback, so the new account is in place when they run.
                    TLApplication.setAccount(userModel);
                    TLApplication.getAccount().savePreference();

                    // 更新个人主页
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                    broadcastManager.sendBroadcast(new Intent("profile_fragment_need_refresh"));
                    if (mCaptchCallback != null) {
                        mCaptchCallback.clickNext();
                    }
                    // clickNext runs first; the callback LoginDialog installs also closes the
                    // first dialog.
                    dismiss();

                }
            }
        });
    }

    public void getCaptcha() {
        String cNumber = phoneNumber;
        Boolean isMobile = isMobileNO(cNumber);
        if (isMobile) {
            /*点击发送验证码按钮后让它置为不可用状态，隔60秒后再将它置为可用状态,防止刷接口*/
            btnCaptcha.setEnabled(false);
            // 60000 ms in total with 1000 ms ticks: the label counts down about once a second, and
            // onFinish enables the button again when the time runs out.
            final TimeCounter timer = new TimeCounter(60000, 1000);
            timer.start();
            btnCaptcha.setBackgroundResource(R.drawable.captch_btn_background_grey);
            btnCaptcha.setTextColor(context.getResources().getColor(R.color.white));
            btnCaptcha.postInvalidate();
            userDao.sendMessage(cNumber, new NetTask(context) {
                @Override
                public void doInUI(Response response, Integer transfer) {
                    if (response.isSuccess()) {
                        Toast toast = Toast.makeText(context, "验证码已发送", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        // On a failed send, the countdown is stopped and onFinish is called
                        // directly, so the button is enabled at once rather than after 60 seconds.
                        timer.cancel();
                        timer.onFinish();
                    }
                }
            });

        } else {
            Toast toast = Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Drives the code button's label and state through btnCaptcha and mhandler of the enclosing
     * dialog, so it needs onCreate to have found the button first.
     */
    private class TimeCounter extends TLCountDownTimer {
        public TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Once finished, the button shows the voice-code label, and a click then runs
            // getVoiceCaptcha.
            btnCaptcha.setText("语音验证码");
            btnCaptcha.setEnabled(true);
            // Colour and background are restored 100 ms later through the dialog's handler, not
            // straight away.
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnCaptcha.setTextColor(context.getResources().getColor(R.color.white));
                    btnCaptcha.setBackgroundResource(R.drawable.captch_btn_background);
                }
            }, 100);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction: 59999 ms left shows 59, and 999 ms left shows
            // 0.
            btnCaptcha.setText((int) (millisUntilFinished / 1000) + "秒后重发");
        }
    }

    /**
     * Same lock and countdown as getCaptcha but calls userDao.sendVoice; the prompt text is
     * replaced before the number check, so it changes even when the number is rejected.
     */
    public void getVoiceCaptcha() {
        String cNumber = phoneNumber;
        Boolean isMobile = isMobileNO(cNumber);
        loginText.setText("验证码将通过电话进行播报，请接听");
        if (isMobile) {
            /*语音验证码不能刷接口，60秒才可以重新获取语音验证码*/
            btnCaptcha.setEnabled(false);
            final TimeCounter timer = new TimeCounter(60000, 1000);
            timer.start();
            btnCaptcha.setBackgroundResource(R.drawable.captch_btn_background_grey);
            btnCaptcha.setTextColor(context.getResources().getColor(R.color.white));
            btnCaptcha.postInvalidate();
            userDao.sendVoice(cNumber, new NetTask(context) {
                @Override
                public void doInUI(Response response, Integer transfer) {
                    if (response.isSuccess()) {
                        Toast toast = Toast.makeText(context, "语音验证码已发送", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        timer.cancel();
                        timer.onFinish();
                    }
                }
            });

        } else {
            Toast toast = Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

}
