/*
 * Started service that runs one update check per start command on a background thread. The thread
 * loads system settings, calls checkNewVersion, and posts a notification when that returns true.
 * Any exception, including a network failure, is printed and ends the check silently. Subclasses
 * change what is checked by overriding checkNewVersion.
 */
package jp.co.dradelor.gweb.apps.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * アプリ自動更新確認サービス
 * 開始時にサーバーへ新しいバージョンの有無を問い合わせ、ある場合は通知を表示する。
 */
public class UpdateAppService extends Service {

	/** 通知ID(アプリ・地図共通) */
	private static final int NOTIFICATION_ID = 1;
	/** 通知チャンネルID */
	private static final String CHANNEL_ID = "update";

	@Override
	public IBinder onBind(Intent pIntent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
		// 通信は別スレッドで行う
		new Thread(new Runnable() {
			public void run() {
				try {
					// Settings are loaded on every start, so each check uses the latest stored
					// server details.
					DataSystem dataSystem = DataSystemAccess.loadSystemSettings(UpdateAppService.this);
					if (checkNewVersion(dataSystem)) {
						notifyNewVersion();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// If the process is killed, the system does not restart the service; the next check
		// happens only on a new start request.
		return START_NOT_STICKY;
	}

	/**
	 * サーバーに新しいバージョンがあるか確認する(アプリ)
	 * @param pDataSystem システム設定
	 * @return 新しいバージョンがある場合はtrue
	 * @throws Exception 通信エラー
	 */
	protected boolean checkNewVersion(DataSystem pDataSystem) throws Exception {
		// Passing false and "0" means only this app's own version is sent, without any map app
		// fields.
		return UpdateCommon.checkIfExistUpdate(pDataSystem, getPackageName(), false, "0");
	}

	/**
	 * 新しいバージョンがあることを通知する
	 */
	private void notifyNewVersion() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android O and later need a notification channel; creating an existing channel again has
		// no effect, so it is safe to do on every notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.update_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(getString(R.string.update_notification_content_title))
				.setContentText(getString(R.string.update_notification_content_text_new_version))
				.setAutoCancel(true);
		// Both the app and map services use this fixed ID, so a newer update notice replaces an
		// earlier one instead of adding another.
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}
}
