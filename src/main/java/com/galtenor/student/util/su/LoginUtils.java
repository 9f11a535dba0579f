/*
 * Handles login routing and the instant-messaging connection for the signed-in user.
 * autoLoginOffline routes from saved shared-preference credentials and a locally stored UserInfo
 * without any network call. autoLogin re-authenticates online through login (phone account) or
 * loginThird (third-party account), which post JSON through HttpUtil and hand a
 * TaskResult<SuperMember> to the caller's callback. The singleton instance owns the connectivity
 * receiver and the offline dialog. registerReceiver triggers checkRongToken when the network
 * returns while RongIMClient is disconnected, and a failed reconnect leads to offline, which
 * forces a logout dialog when the app is in front. initImLib makes the first connection with the
 * stored token and installs the message and status listeners.
 */
package com.galtenor.student.util.su;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.MainActivity;
import com.galtenor.student.R;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.chat.receiver.MRongIMClientOnReceiveMessageListener;
import com.galtenor.student.chat.receiver.MRongIMConnectionStatusListener;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.entity.ZanChatMessage;
import com.galtenor.student.home.PeopleInfoActivity;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.register.LoginActivity;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.NetworkUtil;
import com.galtenor.student.util.db.service.UserInfoServiceImpl;
import com.galtenor.student.view.DialogOffline;
import com.galtenor.student.view.DialogSysOffline;

import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.RongIMClient;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆工具类
 */

public class LoginUtils {

    /**
     * Shared log tag for every static and instance method in this class.
     */
    private static final String TAG = "MRongIMConnectionStatusListener";

    /**
     * The single instance holds the receiver and dialog state, so instance methods must go through
     * getInstance() to see the same receiver and dialog.
     */
    private static LoginUtils sIns;

    private DialogSysOffline dialogSys;

    /**
     * Rebuilt each time offline shows the forced-logout dialog.
     */
    private DialogOffline offline;

    /**
     * Activity the offline dialog is attached to, taken from the top of MApplication.actList when
     * that entry is still alive.
     */
    private Activity topAct;

    /**
     * Kept so the next registerReceiver call can replace it and unRegisterReceiver can remove it.
     */
    private BroadcastReceiver receiver;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static LoginUtils getInstance() {
        if (sIns == null) {
            synchronized (LoginUtils.class) {
                if (sIns == null) {
                    sIns = new LoginUtils();
                }
            }
        }
        return sIns;
    }

    /**
     * 离线登陆
     * 包括手机号登陆和第三方登陆
     *
     * @param act
     */
    public static void autoLoginOffline(Activity act) {
        // Empty defaults mean no saved value, and a saved phone account takes precedence over a
        // third-party muid.
        String account = MApplication.sharedPreferences.getString("account", "");    //获取登录
        String muid = MApplication.sharedPreferences.getString("muid", "");
        String memberId = MApplication.sharedPreferences.getString("memberId", "");
        // Loads the cached user by the saved memberId; if no record exists, both login branches
        // are skipped and the login screen opens.
        UserInfo userInfo = UserInfoServiceImpl.create().load(memberId);
        Intent intent;
        if (!TextUtils.isEmpty(account) && userInfo != null) {
            userInfo.setLogin(true);
            // The memberId extra below is read from UserInfo.getUserInfo() after attchUserInfo has
            // run on the loaded record.
            userInfo.attchUserInfo();
            // An isBody of 0 sends the user to PeopleInfoActivity with edit=4, and any other value
            // goes to MainActivity.
            if (userInfo.getIsBody() == 0) {
                intent = new Intent(act, PeopleInfoActivity.class);
                intent.putExtra("memberId", UserInfo.getUserInfo().getMemberId());
                intent.putExtra("edit", 4);
            } else {
                intent = new Intent(act, MainActivity.class);
            }
            // Forwards the launching intent's "json_value" bundle so the next screen receives the
            // same payload.
            Bundle bundle = act.getIntent().getBundleExtra("json_value");
            if (bundle != null) {
                intent.putExtra("json_value", bundle);
            }
            act.startActivity(intent);
            // Finishing the launching activity keeps Back from returning to it.
            act.finish();
        } else if (!TextUtils.isEmpty(muid) && userInfo != null) {
            userInfo.setLogin(true);
            userInfo.setPlatLogin(true);
            userInfo.attchUserInfo();
            if (userInfo.getIsBody() == 0) {
                intent = new Intent(act, PeopleInfoActivity.class);
                intent.putExtra("memberId", UserInfo.getUserInfo().getMemberId());
                intent.putExtra("edit", 4);
            } else {
                intent = new Intent(act, MainActivity.class);
            }
            Bundle bundle = act.getIntent().getBundleExtra("json_value");
            if (bundle != null) {
                intent.putExtra("json_value", bundle);
            }
            act.startActivity(intent);
            act.finish();
        } else {
            // With neither credential nor a cached user, only the login screen remains.
            intent = new Intent(act, LoginActivity.class);
            act.startActivity(intent);
            act.finish();
        }
    }

    /**
     * 在线刷新Token
     *
     * @param act
     */
    public static void autoLogin(Activity act, DialogTaskHttpCallback<SuperMember> callback) {
        String account = MApplication.sharedPreferences.getString("account", "");    //获取登录
        String password = MApplication.sharedPreferences.getString("password", "");    //获取登录
        String muid = MApplication.sharedPreferences.getString("muid", "");
        String loginType = MApplication.sharedPreferences.getString("loginType", "");
        if (!TextUtils.isEmpty(account)) {
            login(act, 1, account, password, callback);
        } else if (!TextUtils.isEmpty(muid)) {
            // Request tag 1, with nick, sex and head null, so only account and loginType are sent.
            loginThird(act, 1, muid, loginType, null, null, null, callback);
        } else {
            // No stored credentials, so the user must log in manually.
            Intent intent = new Intent(act, LoginActivity.class);
            act.startActivity(intent);
            act.finish();
        }
    }

    /**
     * 手机号方式登陆
     *
     * @param ctx
     * @param tag
     * @param account
     * @param password
     * @param callback
     */
    public static void login(Context ctx, int tag, String account, String password,
                             DialogTaskHttpCallback<SuperMember> callback) {
        // Without a network, no request is made and the callback is never invoked.
        if (NetworkUtil.checkNetwork(ctx)) {
            try {
                // The body is {"mobile", "password"}, and the reply is parsed into
                // TaskResult<SuperMember> through the TypeToken.
                JSONObject obj = new JSONObject();
                obj.put("mobile", account);
                obj.put("password", password);
                HttpUtil.postTaskJson(tag, "https://service.example/app/restful/login/memberLogin2Simplify", obj,
                        new TypeToken<TaskResult<SuperMember>>() {
                        }.getType(), callback);
            } catch (JSONException e) {
                // A JSON error only prints a stack trace, and the callback is not called.
                e.printStackTrace();
            }
        }
    }

    /**
     * 第三方登陆
     *
     * @param ctx
     * @param tag
     * @param account
     * @param loginType
     * @param nick
     * @param sex
     * @param head
     * @param callback
     */
    public static void loginThird(Context ctx, int tag, String account, String loginType, String nick, String sex,
                                  String head, DialogTaskHttpCallback<SuperMember> callback) {
        // Unlike login, no network check precedes this request.
        try {
            JSONObject obj = new JSONObject();
            obj.put("account", account);
            obj.put("loginType", loginType);
            // Optional fields are added only when non-empty, so the nulls from autoLogin are left
            // out of the body.
            if (!TextUtils.isEmpty(nick)) {
                obj.put("nick", nick);
            }
            if (!TextUtils.isEmpty(sex)) {
                obj.put("sex", sex);
            }
            if (!TextUtils.isEmpty(head)) {
                // The avatar is URL-decoded as UTF-8 before sending, so "a%2Fb" is sent as "a/b".
                obj.put("head", URLDecoder.decode(head, "UTF-8"));
            }
            HttpUtil.postTaskJson(tag, "http://service.example/app/restful/login/thirdLogin", obj,
                    new TypeToken<TaskResult<SuperMember>>() {
                    }.getType(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * ====================================================================================
     * 融云监听状态相关
     * ====================================================================================
     */

    public void registerReceiver(final Activity act) {
        // Can be called from several activities, and each call replaces the previous receiver.
        Log.d(TAG, "registerReceiver: " + act.getComponentName());
        try {
            // Unregistering an already-removed receiver throws, which is why the exception is
            // swallowed.
            if (receiver != null) {
                act.getApplicationContext().unregisterReceiver(receiver);
            }
        } catch (Exception ignored) {
        }
        // The receiver captures act, so both the reconnect and any offline dialog use that
        // activity.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.i(TAG, "ConnectChangeReceiver receive action " + action);
                if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // 网络可用且融云未连接时重连
                    RongIMClient.ConnectionStatusListener.ConnectionStatus state = RongIMClient.getInstance()
                            .getCurrentConnectionStatus();
                    // Reconnects only when the network is up and the client is not already
                    // CONNECTED, so repeated connectivity broadcasts do not stack reconnects.
                    if (isNetAvailable(act) && (state != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                        checkRongToken(act);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(1000);
        // Registered on the application context, so it stays active until unRegisterReceiver or
        // the next registerReceiver call.
        act.getApplicationContext().registerReceiver(receiver, intentFilter);
    }

    /**
     * The field is not cleared here, so a second call tries again and its exception is ignored.
     */
    public void unRegisterReceiver(Activity act) {
        try {
            if (receiver != null) {
                act.getApplicationContext().unregisterReceiver(receiver);
            }
        } catch (Exception ignored) {
        }
    }

    public void checkRongToken(final Activity act) {
        Log.d(TAG, "checkRongToken: " + act.getComponentName());
        Log.d(TAG, "checkRongToken: reconnect...");
        // Reconnects with the client's existing session. A wrong token and any other error both
        // lead to the offline flow, while success only logs.
        RongIMClient.getInstance().reconnect(new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                Log.d(TAG, "reconnect onTokenIncorrect ");
                getInstance().offline(act);
            }

            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "reconnect onSuccess:" + s);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d(TAG, "reconnect ErrorCode:" + errorCode);
                getInstance().offline(act);
            }
        });
    }

    public void offline(Activity act) {
        // Prefers the newest entry in actList if its soft reference still holds the activity, and
        // otherwise falls back to act.
        if (MApplication.actList != null && MApplication.actList.size() > 0) {
            SoftReference<Activity> soft = MApplication.actList.get(MApplication.actList.size() - 1);
            if (soft.get() != null) {
                topAct = soft.get();
            } else {
                topAct = act;
            }
        } else {
            topAct = act;
        }
        // When the app is not in front, only MApplication.isOffline is set and no dialog is shown
        // now.
        if (!isTopActivity(topAct)) {
            MApplication.isOffline = true;
            return;
        } else {
            // Push delivery is stopped and the IM client is disconnected before the dialog
            // appears, all posted to act's UI thread.
            act.runOnUiThread(() -> {
                JPushInterface.stopPush(act);
                RongIMClient.getInstance().disconnect();
                offline = DialogOffline.create(topAct);
                // Not cancelable, so the user must choose one of the two buttons.
                offline.setCancelable(false);
                offline.setOnClickListener(new DialogOffline.DialogOnClickListener() {
                    @Override
                    public void right() {
                        // Logs out, closes the app's activities, then starts LoginActivity in a
                        // new task, since act is finished right after.
                        UserInfo.getUserInfo().loginOut();
                        MApplication.exit();
                        Intent intent = new Intent(act, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        act.startActivity(intent);
                        act.finish();
                    }

                    @Override
                    public void left() {
                        // Logs out and closes everything without opening the login screen.
                        UserInfo.getUserInfo().loginOut();
                        MApplication.exit();
                        act.finish();
                    }
                });
                String time = DateTool.format_5(new Date());
                // The tips_offline template takes the current time as its first argument, followed
                // by two further string arguments.
                String content = String.format(act.getString(R.string.tips_offline), time
                        , "http://service.example/", "http://service.example/");

                offline.showWithText("下线通知", content, "退出", "重新登录");
            });
        }
    }

    /**
     * 检查网络
     *
     * @param context
     * @return
     */
    public static boolean isNetAvailable(Context context) {
        // Any exception from the system service yields false.
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Requires both isConnected and state CONNECTED on the active network.
                if ((networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
                    result = true;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 判断指定Activity是否在前台
     *
     * @param context
     * @param className
     * @return
     */
    private boolean isForeground(Context context, String className) {
        // A null context or empty class name is treated as not in front.
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns only the front task, and its top activity's full class name
        // is compared exactly.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断程序是否在前台
     *
     * @param context
     * @return
     */
    public static boolean isTopActivity(Context context) {
        // True only when the front task's top activity belongs to this app's package.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationInfo().packageName;
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        if (tasksInfo.size() > 0) {
            if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化容云
     *
     * @param act
     */
    public static void initImLib(Activity act) {
        // Without a network, neither the connection nor the listeners are set up.
        if (isNetAvailable(act)) {
            // Connects with the stored token and keeps the returned client in
            // MApplication.mRongIMClient.
            MApplication.mRongIMClient = RongIMClient.connect(UserInfo.getUserInfo().getRongToken(),
                    new RongIMClient.ConnectCallback() {
                        @Override
                        public void onTokenIncorrect() {
                            Log.i(TAG, "--connect--onTokenIncorrect,with Token:"
                                    + UserInfo.getUserInfo().getRongToken());
                        }

                        @Override
                        public void onSuccess(String id) {
                            Log.i(TAG, "--connect--onSuccess----userId---" + id);
                            try {
                                // The custom message type is registered only after a successful
                                // connection.
                                RongIMClient.registerMessageType(ZanChatMessage.class);
                            } catch (AnnotationNotFoundException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Log.i(TAG, "--connect--errorCode-------" + errorCode);
                        }
                    });
            // Listeners are installed right after connect is requested, without waiting for its
            // callback.
            RongIMClient.setOnReceiveMessageListener(new MRongIMClientOnReceiveMessageListener(act));
            RongIMClient.setConnectionStatusListener(new MRongIMConnectionStatusListener(act));
        }
    }


}
