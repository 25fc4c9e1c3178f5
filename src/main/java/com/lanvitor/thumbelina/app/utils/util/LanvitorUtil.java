/*
 * Static helpers shared by the app's screens. They open activities through Intents and keep login
 * state and the WeChat profile in two SharedPreferences files. They also build WeChat share
 * requests, show toasts, dialogs and call or SMS screens, and load downsampled bitmaps. The shared
 * static state is the cached chat group list, the last login dialog and the per-tag timestamps
 * used by LOG. saveWxUserInfo must run before getWxUserInfo and isLogin report anything but their
 * defaults.
 */
package com.lanvitor.thumbelina.app.utils.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.thumbelina.app.R;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.base.LanvitorConst;
import com.lanvitor.thumbelina.app.dao.UserDao;
import com.lanvitor.thumbelina.app.db.social.RecentFriend;
import com.lanvitor.thumbelina.app.model.CarDetailModel;
import com.lanvitor.thumbelina.app.model.WxUserInfo;
import com.lanvitor.thumbelina.app.lanvitor.activity.guarantee.MipcaActivityCapture;
import com.lanvitor.thumbelina.app.lanvitor.activity.guarantee.MyOrderActivity;
import com.lanvitor.thumbelina.app.ui.WebViewActivity;
import com.lanvitor.thumbelina.app.ui.activity.CarDetailActivity;
import com.lanvitor.thumbelina.app.ui.activity.CollectCarActivity;
import com.lanvitor.thumbelina.app.ui.activity.MessageFlowActivity;
import com.lanvitor.thumbelina.app.ui.activity.chat.activity.ChatActivity;
import com.lanvitor.thumbelina.app.ui.custom.LoginDialog;
import com.lanvitor.thumbelina.app.utils.TLCommenUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.cookie.Cookie;

/**
 * 工具类
 *
 */
public class LanvitorUtil {
    /**
     * The pattern "#.00" always prints two decimals and no forced leading zero, e.g. 3 gives
     * "3.00" and 0.5 gives ".50".
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("#.00");
    /**
     * This list is loaded when the class initializes, and moveToChatActivity reloads it before
     * each lookup, so groups joined later are still found.
     */
    static List<EMGroup> groups = EMGroupManager.getInstance()
            .getAllGroups();
    /**
     * Holds only the most recent dialog; every showLoginDialog call replaces it.
     */
    private static LoginDialog loginDialog;

    //以下是调试日志拦阶函数用到的参数
    static Map<String, Long> logMap = new HashMap<String, Long>();
    /**
     * Side length in pixels of the square thumbnail attached to WeChat share messages.
     */
    private static final int THUMB_SIZE = 100;



    /**
     * 跳转二维码
     *
     * @param activity
     */
    public static void moveToQrCode(Activity activity) {
        Intent intent = new Intent(activity, MipcaActivityCapture.class);
        activity.startActivity(intent);
    }

    /**
     * 跳转到消息列表
     *
     * @param activity
     */
    public static void moveToMessageFlow(Activity activity,
                                         EMConversation conversation) {
        Intent intent = new Intent(activity, MessageFlowActivity.class);
        // The userId extra is added only when a conversation is given; otherwise the screen opens
        // without it.
        if (conversation != null) {
            String username = conversation.getUserName();
            intent.putExtra("userId", username);
        }
        activity.startActivity(intent);
    }

    /**
     * 跳转到我的订单
     *
     * @param activity
     * @param isFromQrCode
     */
    public static void moveToMyOrder(Activity activity, boolean isFromQrCode,
                                     EMConversation conversation) {
        Intent intent = new Intent(activity, MyOrderActivity.class);
        intent.putExtra(LanvitorConst.KEY_IS_FROM_QRCODE, isFromQrCode);
        // As in moveToMessageFlow, userId is passed only for a non-null conversation, while the
        // QR-code flag is always passed.
        if (conversation != null) {
            String username = conversation.getUserName();
            intent.putExtra("userId", username);
        }
        activity.startActivity(intent);
    }

    /**
     * 跳转收藏的车
     *
     * @param activity
     */
    public static void moveToCollectCar(Activity activity) {
        Intent intent = new Intent(activity, CollectCarActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 跳转到聊天页面
     *
     * @param activity
     * @param conversation
     * @param recentFriend
     * @param isFromCarDetail
     * @param carDetailModel
     */
    public static void moveToChatActivity(Activity activity, EMConversation conversation,
                                          RecentFriend recentFriend, boolean isFromCarDetail,
                                          CarDetailModel carDetailModel) {
        // The chat partner is picked in order: the seller's chat id when coming from car detail
        // with a model; else the conversation's user name; else the recent friend's id.
        String username;
        if (isFromCarDetail && carDetailModel != null) {
            username = carDetailModel.getSellerDto().getChatId();
        } else {
            if (conversation != null) {
                username = conversation.getUserName();
            } else {
                username = recentFriend.getFriendId();
            }
        }
        // Chatting with the logged-in user's own name is refused with a toast instead of opening
        // the chat screen.
        if (!username.equals(TLApplication.getInstance().getUserName())) {
            Intent intent = new Intent(activity, ChatActivity.class);
            EMContact emContact = null;
            // Reloads the groups so the id can be matched against current memberships; a match
            // makes this a group chat rather than a one-to-one chat.
            groups = EMGroupManager.getInstance().getAllGroups();
            for (EMGroup group : groups) {
                if (group.getGroupId().equals(username)) {
                    emContact = group;
                    break;
                }
            }
            // The friend, the car model and the flag all travel in the bundle whether or not they
            // are null, so ChatActivity must handle missing values.
            Bundle bundle = new Bundle();
            bundle.putSerializable("recentFriend", recentFriend);
            bundle.putSerializable("carDetailModel", carDetailModel);
            bundle.putBoolean("isFromCarDetail", isFromCarDetail);
            intent.putExtras(bundle);
            // Group chats get chatType 2 plus groupId; other chats get only userId and no chatType
            // extra.
            if (emContact != null && emContact instanceof EMGroup) {// it is group chat
                intent.putExtra("chatType", 2);
                intent.putExtra("groupId", ((EMGroup) emContact).getGroupId());
            } else {
                intent.putExtra("userId", username);
            }
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "不能和自己聊天", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 跳转车细节
     *
     * @param activity
     * @param carId
     * @param isFromQrCode
     */
    public static void moveToCarDetail(Activity activity, String carId, boolean isFromQrCode) {
        Intent intent = new Intent(activity, CarDetailActivity.class);
        intent.putExtra("carId", carId);
        intent.putExtra(LanvitorConst.KEY_IS_FROM_QRCODE, isFromQrCode);
        activity.startActivity(intent);
    }

    /**
     * 判断是否是微信登陆
     *
     * @return
     */
    public static boolean isWxLogin() {
        // Only the presence of a cookie named "thirdlogin" counts; its value is ignored, and an
        // empty cookie list gives false.
        List<Cookie> list = NetProxy.getCookies();
        for (Cookie cookie : list) {
            if (cookie.getName().equals("thirdlogin")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 跳转到网页
     *
     * @param activity
     * @param h5_path
     */
    public static void moveToWebView(Activity activity, String h5_path) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("h5_path", h5_path);
        // A null or empty path builds the intent but never starts it, so nothing happens on
        // screen.
        if (h5_path != null && !TextUtils.isEmpty(h5_path)) {
            activity.startActivity(intent);
        }
    }

    /**
     * 显示登陆dialog
     *
     * @param activity
     */
    public static void showLoginDialog(final Activity activity) {
        // A new dialog is created on every call. Only the no-argument loginSuccess records an
        // analytics event; the other callbacks do nothing.
        loginDialog = new LoginDialog(activity, R.style.MyDialog, "like");
        loginDialog.setmLoginCallback(new LoginDialog.LoginCallback() {
            @Override
            public void loginSuccess() {
                MobclickAgent.onEvent(activity, "login_detail_favor");
            }

            @Override
            public void loginSuccess(int clickPosition) {
            }

            @Override
            public void loginCancel() {
            }

        });
        loginDialog.show();
    }


    /**
     * Because this returns false, LOG writes nothing at all.
     */
    public static boolean isDebug() {
        return false;
    }

    /**
     * 相邻时间差的日志打印
     */
    public static void LOG(String tag, Object o) {
        // The first call for a tag (or one whose stored time is 0) logs a start line with the
        // clock time. Later calls log the milliseconds since the previous call with that tag. For
        // example, calls at 1000 and 1250 log "between: ... 250".
        if (isDebug()) {
            Long t = logMap.get(tag);
            Date d = new Date();
            long time = d.getTime();
            if (t == null || t == 0) {
                Log.d(tag, tag + " start: " + o + "-----------" + d.getHours() + ":" + d.getMinutes() + ":" + d.getSeconds() + ":" + d.getTime());
            } else {
                Log.d(tag, tag + " between: " + o + "-----------" + (time - t));
            }
            // Every call stores its own time, so each interval is measured from the immediately
            // preceding call, not from the start.
            logMap.put(tag, time);
        }
    }

    /**
     * 构建分享网页到微信的请求
     */
    public static SendMessageToWX.Req getSendmsgtowxReq(Context context, String webUrl, String imgUrl, Bitmap bmp, String title, String description, boolean isSession) {
        // Any exception in the block below is printed and swallowed, so callers may receive a
        // request with only some fields set.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        try {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            // Without a bitmap the page is shared without a thumbnail.
            if (bmp != null) {
                // The bitmap is stretched to 100 by 100 regardless of its aspect ratio.
                Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                msg.thumbData = TLCommenUtil.bmpToByteArray(thumb, true);
            }
            req.transaction = buildTransaction("webpage"); //transaction字段用于唯一标识一个请求
            req.message = msg;
            // isSession picks a one-to-one chat share; false posts to the WeChat timeline.
            if (isSession) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return req;
    }


    public static void sendSMS(Context context, String smsBody) {

        // The "smsto:" URI has no number, so the SMS composer opens with the body filled in and
        // the recipient left blank.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

        intent.putExtra("sms_body", smsBody);
        context.startActivity(intent);
    }

    private static String buildTransaction(final String type) {
        // The id is the type followed by the current milliseconds, e.g. "webpage" and 1234 give
        // "webpage1234"; a null type yields just the milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    public static void showLongToast(String content) {
        try {
            // The application context lets this be called without an activity; any failure is
            // printed instead of thrown.
            Context c = TLApplication.getInstance().getApplicationContext();
            Toast.makeText(c, content, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void showToast(String content) {
        try {
            Context c = TLApplication.getInstance().getApplicationContext();
            Toast.makeText(c, content,
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the name as the message under an empty title. The "拨打" button records analytics and a
     * "call" user log, then dials the number directly with ACTION_CALL. "取消" only closes the
     * dialog.
     */
    public static void callPhoneClick(final Activity activity, String name,final String tel) {
        new AlertDialog.Builder(activity).setTitle("")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(name)
                .setNegativeButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MobclickAgent.onEvent(activity,"detail_phone");
                        IocContainer.getShare().get(UserDao.class).setUserDataLog("call");
                        // ACTION_CALL places the call without a confirmation screen and needs the
                        // CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + tel));
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Returns false until the flag has been written.
     */
    public static boolean isLogin() {
        // Reads the lanvitor preference file, not "mypre"; saveWxUserInfo is what sets this flag
        // there.
        return getLanvitorPreData(TLApplication.getTlApplicationContext(), "isLogin", false);
    }

    /**
     * 退出环信登陆
     */
    public static void logoutHX() {
        // All three callbacks are empty, so the outcome of the logout is neither reported nor
        // acted on.
        TLApplication.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    public static boolean isMobileNO(String mobiles) {
        // Matches exactly 11 digits that start with 13x, 16x, 17x, 15 followed by any digit but 4,
        // or 18 followed by 0 or 5 through 9. So "15812345678" matches, while "15412345678" and
        // "18112345678" do not. A null input throws inside matcher().
        Pattern p = Pattern.compile("^((13[0-9])|(16[0-9])|(17[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static void saveWxUserInfo(Activity activity, WxUserInfo userInfo) {

        // wechat
        SharedPreferences sp = getMySharedPreferences(activity);
        // Profile fields go to "mypre" while the login flag goes to the lanvitor file; getWxUserInfo
        // reads only "mypre" and isLogin only the lanvitor file.
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("crmId", userInfo.getCrmId());
        editor.putString("headImg", userInfo.getHeadImg());
        editor.putString("mapOldCrmID", userInfo.getMapOldCrmID());
        editor.putString("name", userInfo.getName());
        editor.putString("phone", userInfo.getPhone());
        editor.putString("sex", userInfo.getSex());
        // commit writes synchronously before returning, so a read right after sees the new values.
        editor.commit();

        // lanvitor
        SharedPreferences lanvitor_sp = getLanvitorSharedPreferences(activity);
        SharedPreferences.Editor lanvitor_editor = lanvitor_sp.edit();
        lanvitor_editor.putBoolean("isLogin", true);
        lanvitor_editor.commit();
    }

    public static WxUserInfo getWxUserInfo(Activity activity) {
        // Fields never saved come back as empty strings, never null.
        WxUserInfo wxUserInfo = new WxUserInfo();
        wxUserInfo.setCrmId(getPreData(activity, "crmId", ""));
        wxUserInfo.setHeadImg(getPreData(activity, "headImg", ""));
        wxUserInfo.setMapOldCrmID(getPreData(activity, "mapOldCrmID", ""));
        wxUserInfo.setName(getPreData(activity, "name", ""));
        wxUserInfo.setPhone(getPreData(activity, "phone", ""));
        wxUserInfo.setSex(getPreData(activity, "sex", ""));
        return wxUserInfo;
    }

    public static SharedPreferences getLanvitorSharedPreferences(Context context) {
        // The file name comes from a string resource, so it is a different file from the "mypre"
        // one used by savePreData and getPreData.
        return context.getSharedPreferences(context.getResources()
                .getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public static boolean getLanvitorPreData(Context context, String key, boolean defBool) {
        return getLanvitorSharedPreferences(context).getBoolean(key, defBool);
    }

    public static String getLanvitorPreData(Context context, String key, String defString) {
        return getLanvitorSharedPreferences(context).getString(key, defString);
    }

    public static SharedPreferences getMySharedPreferences(Context context) {

        // "mypre" is a separate file from the lanvitor preferences, so the same key in each holds an
        // independent value.
        return context.getSharedPreferences("mypre", Context.MODE_PRIVATE);
    }

    /**
     * Each savePreData overload writes one key into "mypre" and commits synchronously.
     */
    public static void savePreData(Context context, String key, boolean data) {
        SharedPreferences preferences = getMySharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, data);
        editor.commit();
    }

    public static void savePreData(Context context, String key, String data) {
        SharedPreferences preferences = getMySharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, data);
        editor.commit();
    }

    public static void savePreData(Context context, String key, int data) {
        SharedPreferences preferences = getMySharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, data);
        editor.commit();
    }

    /**
     * Reading a key with a getter of a different type than it was saved with throws
     * ClassCastException from SharedPreferences.
     */
    public static String getPreData(Context context, String key, String defString) {

        return getMySharedPreferences(context).getString(key, defString);
    }

    public static boolean getPreData(Context context, String key, boolean defBool) {
        return getMySharedPreferences(context).getBoolean(key, defBool);
    }

    public static int getPreData(Context context, String key, int defInt) {
        return getMySharedPreferences(context).getInt(key, defInt);
    }

    /**
     * Returns the larger integer factor for which both dimensions stay near the target. The two
     * ratios are rounded, not floored. For example, a 1200 by 800 source with a 300 by 300 target
     * gives ratios 4 and 3, and the result is 3. An image already within the target returns 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的高宽
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Taking the smaller ratio keeps the side that needs less shrinking close to its
            // target. The decoder itself may lower a value like 3 to a power of two.
            if (heightRatio < widthRatio) inSampleSize = heightRatio;
            else inSampleSize = widthRatio;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res,
                                                         int resId, int reqWidth, int reqHeight) {

        // 读取图片长宽，但不加载到内存
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass decodes no pixels and only fills outWidth and outHeight, which
        // calculateInSampleSize needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // This must be reset; otherwise the second decode would also return only bounds and no
        // bitmap.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }


}
