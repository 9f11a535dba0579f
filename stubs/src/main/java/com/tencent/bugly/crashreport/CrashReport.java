/*
 * Stand-in for the Bugly crash-report SDK (CrashReport), written for this project. Nothing is
 * reported anywhere; it only logs that it was initialised.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static void initCrashReport(Context context) {
        Log.i("CrashReport", "crash reporting stand-in for " + context.getPackageName() + ": nothing is sent");
    }
}
