/*
 * Receives push messages and turns the ones that have a usable title and message into system
 * notifications. Each message's "msg", "push", "title" and "url" values are copied into static
 * fields on GlobalApplicationClass, so the latest message stays readable elsewhere in the app.
 * Tapping a notification opens PushNotificationDialog with the title, message and url as extras.
 * GlobalApplicationClass.count is used as both the PendingIntent request code and the notification
 * id, then incremented, so each message gets its own notification entry.
 */
package com.raltafen.taskkers.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.raltafen.taskkers.R;
import com.raltafen.taskkers.util.GlobalApplicationClass;

public class MyGcmListenerService extends GcmListenerService {
	@Override
	public void onMessageSent(String msgId) {
		super.onMessageSent(msgId);
	}

	@Override
	public void onDeletedMessages() {
		super.onDeletedMessages();
	}

	@Override
	public void onSendError(String msgId, String error) {
		super.onSendError(msgId, error);
	}

	@Override
	public void onMessageReceived(String from, Bundle data) {
		super.onMessageReceived(from, data);
		try {
			/* Receiving the push notifications */
			GlobalApplicationClass.notiMsg = data.getString("msg");

			try {
				GlobalApplicationClass.notiPush = data.getString("push");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				GlobalApplicationClass.notiTitle = data.getString("title");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				GlobalApplicationClass.notiUrl = data.getString("url");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A title or message that is null, empty or the literal text "null" is skipped, so a
			// payload with title "null" posts nothing.
			if (GlobalApplicationClass.notiMsg != null
					&& GlobalApplicationClass.notiTitle != null
					&& !GlobalApplicationClass.notiMsg.equals("null")
					&& !GlobalApplicationClass.notiTitle.equals("null")
					&& !GlobalApplicationClass.notiTitle.equals("")
					&& !GlobalApplicationClass.notiMsg.equals("")) {
				try {
					/* Showing a notification that opens the message in a dialog */
					Intent intent = new Intent(this,
							PushNotificationDialog.class);
					// The intent is launched from a notification rather than from an activity, so
					// it is started in a new task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("title", GlobalApplicationClass.notiTitle);
					intent.putExtra("message", GlobalApplicationClass.notiMsg);
					intent.putExtra("url", GlobalApplicationClass.notiUrl);

					// With count 3, both the request code here and the notification id below are
					// 3, so FLAG_CANCEL_CURRENT never replaces the extras of an earlier message's
					// intent.
					PendingIntent pendingIntent = PendingIntent.getActivity(
							this, GlobalApplicationClass.count, intent,
							PendingIntent.FLAG_CANCEL_CURRENT);

					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
							this).setDefaults(Notification.DEFAULT_ALL)
							.setSmallIcon(R.drawable.app_icon)
							.setWhen(System.currentTimeMillis())
							.setContentTitle(GlobalApplicationClass.notiTitle)
							.setTicker("Notification From Taskkers")
							.setContentText(GlobalApplicationClass.notiMsg)
							.setContentIntent(pendingIntent);

					NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
					bigTextStyle
							.setBigContentTitle(GlobalApplicationClass.notiTitle);
					bigTextStyle.bigText(GlobalApplicationClass.notiMsg);

					notificationBuilder.setStyle(bigTextStyle);

					// The same values are set again, and auto-cancel is added so the notification
					// is removed once tapped.
					NotificationCompat.Builder mBuilder = notificationBuilder
							.setContentTitle(
									GlobalApplicationClass.notiTitle)
							.setContentText(GlobalApplicationClass.notiMsg)
							.setContentIntent(pendingIntent)
							.setSmallIcon(R.drawable.app_icon)
							.setTicker("Notification From Taskkers")
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true);
					Notification notification = mBuilder.build();
					// This overrides the builder's DEFAULT_ALL, so the posted notification uses
					// only the default sound.
					notification.defaults = Notification.DEFAULT_SOUND;
					notificationManager.notify(GlobalApplicationClass.count, notification);
					// The increment comes after notify, so the next message uses the next id, for
					// example 4 after 3.
					GlobalApplicationClass.count = GlobalApplicationClass.count + 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
