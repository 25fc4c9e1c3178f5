/*
 * Logs a user in with a phone number and an SMS verification code. Both getCaptcha and Login first
 * validate the number with isMobileNO and only then call the injected UserDao. Requesting a code
 * disables the code button and starts a 60-second countdown that relabels and finally re-enables
 * it, ending at once if the send fails. A successful login sets RESULT_OK and closes the screen;
 * failures show the server's message as a toast.
 */
package com.lanvitor.thumbelina.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvitor.android.framework.activity.BaseActivity;
import com.lanvitor.android.framework.dialog.IDialog;
import com.lanvitor.android.framework.eventbus.EventBus;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.ioc.annotation.Inject;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.utils.TLCountDownTimer;
import com.umeng.analytics.MobclickAgent;

import http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity {

    private Button loginBtn;
    private EditText userPhone;
    private EditText captcha;
    private Button captchaBtn;
    private Context context;

    @Inject
    private IDialog iDialog;

    @Inject
    private UserDao userDao;

    @Inject
    private EventBus eventBus;

    /**
     * Accepts exactly 11 digits whose first three are 130-139, 150-159 except 154, 180 or 185-189;
     * for example 15912345678 matches while 15412345678 and 17012345678 do not. The pattern is
     * recompiled on every call.
     */
    public static boolean isMobileNO(String mobiles){
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Toasts and network tasks below use this application context rather than the activity.
        context = IocContainer.getShare().getApplicationContext();
        setContentView(R.layout.activity_tllogin);
        userPhone = (EditText) findViewById(R.id.user_phone);
        userPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        captcha = (EditText) findViewById(R.id.edt_captcha);
        captcha.setInputType(InputType.TYPE_CLASS_PHONE);
        loginBtn = (Button) findViewById(R.id.btn_login);
        captchaBtn = (Button) findViewById(R.id.btn_captcha);
    }

    /**
     * Countdown shown on captchaBtn while a new code cannot be requested; onFinish restores the
     * original label and re-enables the button.
     */
    private class TimeCounter extends TLCountDownTimer {

        public TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() { //结束后调用此方法
            captchaBtn.setText(getString(R.string.reg_get_yzm));
            captchaBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) { //计时过程显示
            // Shows whole seconds left, rounded down: 59,400 ms remaining displays 59.
            captchaBtn.setText((int) (millisUntilFinished / 1000) + "秒后重发");
        }
    }

    public void getCaptcha(View v) {
        String phoneNumber = userPhone.getText().toString();
        Boolean isMobile = isMobileNO(phoneNumber);
        if(isMobile){
            // The button is disabled before the request so repeated taps cannot start a second
            // timer or send a second code while this one runs.
            captchaBtn.setEnabled(false);
                // 60,000 ms in total with a 1,000 ms interval, so the label counts down roughly
                // once a second for a minute.
                final TimeCounter timer= new TimeCounter(60000, 1000);
                timer.start();//计时器开始
            RequestParams params = new RequestParams();
            params.put("phone", phoneNumber);
            userDao.sendMessage(phoneNumber, new NetTask(context) {
                @Override
                public void doInUI(Response response, Integer transfer) {
                    if (response.isSuccess()) {
                        iDialog.showToastLong(context, "验证码已发送");
                    } else {
                        iDialog.showToastLong(context, response.msg);
                        // onFinish is called by hand right after cancel so the label and enabled
                        // state are restored immediately instead of leaving the button locked.
                        timer.cancel();//终止计时器总计时并取消回调onFinish,计时器清空
                        timer.onFinish();
                    }
                }
            });
        }else{
            // With an invalid number no timer starts and the button stays enabled.
            iDialog.showToastLong(context, "请输入正确的手机号码");
        }
    }

    /**
     * Checks run in order: an invalid number is reported first, then an empty code; the code's
     * content is not checked locally. Only when both pass is the login request sent.
     */
    public void Login(View v) {
        String phoneNumber = userPhone.getText().toString();
        String authcode = captcha.getText().toString();
        if(!isMobileNO(phoneNumber)){
            Toast toast = Toast.makeText(LoginActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else if (authcode.length() < 1){
            Toast toast = Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else if(!isMobileNO(phoneNumber) && authcode.length() < 1){
            Toast toast = Toast.makeText(LoginActivity.this, "请输入正确的手机号码和验证码", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }else{//校验后可以登录
            userDao.login(phoneNumber, authcode, new NetTask(context) {
                @Override
                public void doInUI(Response response, Integer transfer) {
                    if (response.isSuccess()) {
                        // RESULT_OK tells the starting activity that login succeeded; on failure
                        // the screen stays open showing the server's message.
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        iDialog.showToastLong(context, response.msg);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Page start and session resume are reported before the superclass call; the matching end
        // and pause calls in onPause bracket the time this screen is visible.
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);
        super.onPause();
    }
}
