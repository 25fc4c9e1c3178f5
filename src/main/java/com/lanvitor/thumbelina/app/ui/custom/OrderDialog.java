/*
 * Full-screen dialog that collects a mobile number in one of two modes, set by the loginType given
 * to the three-argument constructor: "yuyue" asks for confirmation, and "maiche" moves straight
 * on. onCreate prefills the field from shared preferences under that mode's key and wires the main
 * button, the cancel icon and the keyboard Done key. It also opens the soft keyboard after a short
 * delay. A valid number goes to the OrderCallback set through setmOrderCallback, is saved back to
 * preferences, and the dialog closes; an invalid number shows a toast. Without a callback, a valid
 * number is neither saved nor dismissed.
 */
package com.lanvitor.thumbelina.app.ui.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.dao.UserDao;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类描述: 填写手机号码登陆Dialog
 */
public class OrderDialog extends Dialog  {
    /**
     * Main-thread handler, used here only to open the keyboard 500 ms after onCreate.
     */
    private Handler mhandler = new Handler();
    private OrderCallback mOrderCallback;
    private ImageView loginCancel;
    private Button loginBtn;
    private CleanableEditText userPhone;
    /**
     * Mode string from the three-argument constructor. The one-argument constructor leaves it
     * null, so neither mode branch wires the main button.
     */
    private  String loginType;
    private TextView loginText;
    private UserDao userDao;

    private Context context;

    /**
     * orderSuccess receives the validated number. orderCancel is fired only by the cancel icon.
     */
    public interface OrderCallback {
         void orderSuccess(String phone);
        void orderCancel();
    }

    public OrderDialog(Context context, int theme,String loginType) {
    	 super(context, theme);
         this.context = context;
         this.loginType=loginType;

         
    }
    
 	public  OrderDialog(Context context) { 
 		 super(context);
         this.context = context; 
 	}
 	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_dialog);

        // Stretches the dialog window to fill the screen in both directions.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        userPhone = (CleanableEditText)findViewById(R.id.user_phone_number);
        loginBtn=(Button)findViewById(R.id.login_button);
        loginText=(TextView)findViewById(R.id.login_text);
        userPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        loginCancel = (ImageView)findViewById(R.id.login_cancel);
        userPhone.setFocusable(true);
        userDao =  IocContainer.getShare().get(UserDao.class);
        // Booking mode prefills from order_phone and asks for confirmation first. The number shown
        // in the confirm box is not validated until Order() runs.
        if("yuyue".equals(loginType)){
            loginText.setText("优车通客服将在第一时间联系您!");
            loginBtn.setText("完成预约");
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String orderPhone = sharedPreferences.getString("order_phone","");
            userPhone.setText(orderPhone);

            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An alert is shown on top of this dialog. Confirming calls Order();
                    // cancelling closes only the alert and leaves the phone dialog open.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(OrderDialog.this.context);
                    builder.setMessage("确定用该手机号预约吗？" +
                            "\n\n"+userPhone.getText().toString()+"\n");
                    builder.setTitle("提示");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Order();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        }

        // Sale mode prefills from sale_car_phone and validates on tap with no confirm step. Its
        // save and dismiss steps mirror Order() for this mode.
        if("maiche".equals(loginType)){
            loginText.setText("输入手机号方便我们联系您!");
            loginBtn.setText("下一步");
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            String orderPhone = sharedPreferences.getString("sale_car_phone","");
            userPhone.setText(orderPhone);

            loginBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String phoneNumber = userPhone.getText().toString();
                    if (isMobileNO(phoneNumber)) {
                        if (mOrderCallback != null) {
                            // The callback runs before the number is saved and receives the
                            // untrimmed text.
                            mOrderCallback.orderSuccess(userPhone.getText().toString());

                            SharedPreferences sharedPreferences = context.getSharedPreferences(
                                    context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("sale_car_phone", userPhone.getText().toString());
                            // commit() writes synchronously, so the number is stored before the
                            // dialog closes.
                            editor.commit();

                            OrderDialog.this.dismiss();
                        }
                    } else {
                        Toast toast = Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        }

        loginCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel notifies the callback only if one is set, but always closes the dialog.
                if(mOrderCallback!= null){
                    mOrderCallback.orderCancel();
                }
                OrderDialog.this.dismiss();
            }
        });

        userPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only Done is consumed; other editor actions fall through to default handling.
                // Order() saves under the key of the dialog's mode.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 隐藏软键盘
                    InputMethodManager imm =
                            (InputMethodManager) v.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before Order() runs, so it does not stay up after a
                    // successful submit closes the dialog.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    Order();

                    handled = true;
                }
                return handled;
            }
        });

        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) userPhone.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                // Runs 500 ms after onCreate so the keyboard comes up once the dialog is showing.
                // Because this toggles, a keyboard that is already open at that moment would be
                // closed.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        },500);
    }

    public void setmOrderCallback(OrderCallback mOrderCallback) {
        this.mOrderCallback = mOrderCallback;
    }

    /**
     * 验证手机格式
     */
    public static boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits. The first three must be 13, 16 or 17 followed by any digit,
        // 15 followed by any digit except 4, or 180 or 185 to 189; eight more digits follow. For
        // example, 15512345678 passes, while 15412345678 and 18112345678 fail. The pattern is
        // compiled on every call.
        Pattern p = Pattern.compile("^((13[0-9])|(16[0-9])|(17[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$");
           Matcher m = p.matcher(mobiles);
           return m.matches();
    }

    /**
     * Shared by the Done key and the yuyue confirm button. A valid number is saved under
     * sale_car_phone in "maiche" mode and under order_phone otherwise. A wrong number shows a
     * centred toast and keeps the dialog open.
     */
    public void Order(){
        // The raw field text is used without trimming, so a trailing space makes the check fail.
        String phoneNumber = userPhone.getText().toString();
        if (isMobileNO(phoneNumber)) {
            if (mOrderCallback != null) {
                mOrderCallback.orderSuccess(phoneNumber);
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The key depends on the mode. "maiche" saves under sale_car_phone; any other
                // mode, including null, saves under order_phone, the key that booking mode
                // prefills from.
                editor.putString("maiche".equals(loginType) ? "sale_car_phone" : "order_phone",userPhone.getText().toString());
                editor.commit();
                OrderDialog.this.dismiss();
            }
        } else {
            Toast toast = Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
