/*
 * Variant of the update service that also reports the installed map app's version, so the server
 * can flag an update for either app.
 */
package jp.co.dradelor.gweb.apps.service;

import android.content.pm.PackageManager;

import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * 地図自動更新確認サービス
 * 地図アプリのバージョンも添えてサーバーに問い合わせ、新しいバージョンがある場合は通知を表示する。
 */
public class UpdateMapService extends UpdateAppService {

	/**
	 * サーバーに新しいバージョンがあるか確認する(アプリ・地図アプリ)
	 * @param pDataSystem システム設定
	 * @return 新しいバージョンがある場合はtrue
	 * @throws Exception 通信エラー、地図アプリが無い場合
	 */
	@Override
	protected boolean checkNewVersion(DataSystem pDataSystem) throws Exception {
		// If the map app is not installed, NameNotFoundException propagates to the caller's catch
		// in onStartCommand, and no notification is shown.
		String mapVersion = getPackageManager().getPackageInfo(pDataSystem.getMAP_PACKGE(),
				PackageManager.GET_META_DATA).versionName;
		return UpdateCommon.checkIfExistUpdate(pDataSystem, getPackageName(), true, mapVersion);
	}
}
