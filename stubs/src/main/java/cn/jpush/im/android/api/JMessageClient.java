/*
 * Stand-in for the JMessage SDK (JMessageClient), written for this project. There is no server:
 * it only remembers that it was initialised and the notification mode.
 */
package cn.jpush.im.android.api;

import android.content.Context;

public class JMessageClient {
    private static Context appContext;
    private static int notificationMode;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setNotificationMode(int mode) {
        notificationMode = mode;
    }
}
