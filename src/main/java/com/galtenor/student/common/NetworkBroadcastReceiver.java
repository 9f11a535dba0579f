/*
 * On every broadcast it receives, re-checks the network through NetworkUtil and overwrites the
 * static MApplication.isConnect flag with the result.
 */
package com.galtenor.student.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtenor.student.base.MApplication;
import com.galtenor.student.util.NetworkUtil;

/**
 * 网络状态监听: keeps MApplication.isConnect up to date on connectivity changes.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MApplication.isConnect = NetworkUtil.checkNetwork(context);
	}
}
