/*
 * Logs every Rong IM connection status change. Only a kick by another client's login triggers the
 * forced offline path. Every other status is just logged.
 */
package com.galtenor.student.chat.receiver;

import android.app.Activity;
import android.util.Log;

import com.galtenor.student.util.su.LoginUtils;

import io.rong.imlib.RongIMClient;

public class MRongIMConnectionStatusListener implements
		RongIMClient.ConnectionStatusListener {
	private static final String TAG = "MRongIMConnectionStatusListener";
	/**
	 * The Activity handed to LoginUtils.offline, held for as long as this listener is registered.
	 */
	private Activity act;

	public MRongIMConnectionStatusListener(Activity act) {
		this.act = act;
	}

	@Override
	public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
		// The status's numeric value and message are formatted in for the debug log.
		String text = String.format("ConnectionStatus, value:%1$s,message:%2$s",
				connectionStatus.getValue(), connectionStatus.getMessage());
		Log.d(TAG, text);
		switch (connectionStatus) { // 判断连接状态
		case KICKED_OFFLINE_BY_OTHER_CLIENT: // 连接状态为在其他设备登录，执行强制下线操作
			LoginUtils.getInstance().offline(act);
			break;
		}
	}
}
