/*
 * Handles each incoming Rong IM message, acting only on ZanChatMessage content. If the chat screen
 * is open with the sender, it only posts a refresh event. Otherwise it posts a system notification
 * whose id and pending-intent request code are the numeric target id. Target 8000 opens
 * CustomizedStatusActivity and broadcasts a refresh, while any other target opens ChatActivity and
 * posts two EventBus events.
 */
package com.galtenor.student.chat.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galtenor.student.R;
import com.galtenor.student.chat.ChatActivity;
import com.galtenor.student.customized.CustomizedStatusActivity;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.ZanChatMessage;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class MRongIMClientOnReceiveMessageListener implements
		RongIMClient.OnReceiveMessageListener {
	/**
	 * Used for system services, notification intents and the refresh broadcast for as long as the
	 * listener is registered.
	 */
	private Context mContext;

	public MRongIMClientOnReceiveMessageListener(Context context) {
		mContext = context;
	}

	@Override
	public boolean onReceived(Message message, int left) {
		Log.e("------", "0605--------onReceived--------------------");
		if (message != null) {
			if (message.getContent() instanceof ZanChatMessage) {
				// The notification is skipped only when ChatActivity.isChat is true and its static
				// mTargetID equals this message's sender.
				if (ChatActivity.isChat
						&& ChatActivity.mTargetID != null
						&& ChatActivity.mTargetID.equals(message
								.getSenderUserId())) {
					// 刷新聊天信息
					EventBus.getDefault().post(new PushEvent("refresh"));
				} else {
					String targetID = message.getTargetId();
					// targetId must be numeric. Target "1234" gives id 1234, used as both request
					// code and notification id, so a newer message from the same target replaces
					// the earlier notification.
					int _id = Integer.parseInt(targetID);
					if (_id == 8000) {
						NotificationManager manager = (NotificationManager) mContext
								.getSystemService(Context.NOTIFICATION_SERVICE);
						Intent intent = new Intent(mContext,
								CustomizedStatusActivity.class);
						intent.putExtra("targetId", targetID);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// A timestamp action makes each Intent unequal to earlier ones under
						// filterEquals, so a fresh PendingIntent is created even with the same
						// request code.
						intent.setAction(String
								.valueOf(System.currentTimeMillis()));
						PendingIntent pendingIntent = PendingIntent
								.getActivity(mContext, _id, intent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						Notification notify = new Notification.Builder(mContext)
								.setSmallIcon(R.drawable.logo).setTicker("您有新短消息，请注意查收！")
								.setContentTitle("您有一条新消息")
								.setContentText("您有新短消息，请注意查收！")
								.setContentIntent(pendingIntent)
								.setNumber(1).build();
						// DEFAULT_ALL turns on the default sound, vibration and lights.
						notify.defaults = Notification.DEFAULT_ALL;
						// FLAG_AUTO_CANCEL removes the notification once it is tapped.
						notify.flags = Notification.FLAG_AUTO_CANCEL
								| 0x10000000;
						manager.notify(_id, notify);
						// 刷新定制状态
						Intent refreshCustomized = new Intent();
						refreshCustomized
								.setAction("com.galtenor.student.home.refresh_customized");
						// Broadcast with only an action, so any receiver registered for it can
						// refresh its customized status.
						mContext.sendBroadcast(refreshCustomized);
					} else {
						// 创建通知栏
						NotificationManager manager = (NotificationManager) mContext
								.getSystemService(Context.NOTIFICATION_SERVICE);
						Intent intent = new Intent(mContext, ChatActivity.class);
						intent.putExtra("targetId", targetID);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setAction(String
								.valueOf(System.currentTimeMillis()));
						PendingIntent pendingIntent = PendingIntent
								.getActivity(mContext, _id, intent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						Notification notify = new Notification.Builder(mContext)
								.setSmallIcon(R.drawable.logo).setTicker("您有新短消息，请注意查收！")
								.setContentTitle("您有一条新消息")
								.setContentText("您有新短消息，请注意查收！")
								.setContentIntent(pendingIntent).setNumber(1)
								.build();
						notify.defaults = Notification.DEFAULT_ALL;
						notify.flags = Notification.FLAG_AUTO_CANCEL
								| 0x10000000;
						manager.notify(_id, notify);
						// 刷新聊天信息
						EventBus.getDefault().post(new PushEvent("refreshMsg"));
						EventBus.getDefault().post(new PushEvent("msg"));
					}
				}
			}
		}
		return false;
	}

}
