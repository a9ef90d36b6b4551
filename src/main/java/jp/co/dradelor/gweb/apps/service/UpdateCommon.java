/*
 * Shared update logic for the app and the map app. Both the version check and the APK download
 * send a form with a mode, a package name and a version through InternetAccess. The version check
 * returns a boolean based on the server reply. The download helpers return a file path, "0" on any
 * failure, or "" when the map app is not installed. startInstallation then hands a downloaded path
 * to the system installer.
 */
package jp.co.dradelor.gweb.apps.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * アプリ・地図アプリ更新の共通処理
 */
public class UpdateCommon {

	/** バージョン確認のモード */
	private static final String MODE_VERSION_CHECK = "vercheck";
	/** apk取得のモード */
	private static final String MODE_APK = "dapk";

	/**
	 * 地図アプリがインストールされているか判断する
	 * @param pContext コンテキスト
	 * @param pPackage 地図アプリのパッケージ名
	 * @return インストール済みの場合はtrue
	 */
	public static boolean isGmapInstalled(Context pContext, String pPackage) {
		try {
			// Only the exception matters here; the returned package info is discarded.
			pContext.getPackageManager().getPackageInfo(pPackage, PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * サーバーに新しいバージョンがあるか確認する
	 * アプリのバージョン(地図アプリがある場合は地図アプリのバージョンも)を送信し、
	 * サーバーが"1"を返した場合は新しいバージョンあり。
	 * @param pDataSystem システム設定
	 * @param pPackage アプリのパッケージ名
	 * @param pMapAppFlg 地図アプリの有無
	 * @param pMapVersion 地図アプリのバージョン
	 * @return 新しいバージョンがある場合はtrue
	 * @throws Exception 通信エラー
	 */
	public static boolean checkIfExistUpdate(DataSystem pDataSystem, String pPackage, boolean pMapAppFlg,
			String pMapVersion) throws Exception {
		InternetAccess internetAccess = new InternetAccess(pDataSystem, false);
		HashMap<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("mode", MODE_VERSION_CHECK);
		paraMap.put("package", pPackage);
		paraMap.put("version", pDataSystem.getAssemblyVersion());
		// The map fields are sent only when requested, so a plain app check never reads the map
		// package setting.
		if (pMapAppFlg) {
			paraMap.put("mappackage", pDataSystem.getMAP_PACKGE());
			paraMap.put("mapversion", pMapVersion);
		}
		// The reply is trimmed, so "1" followed by a newline still counts; any other reply,
		// including an empty one, means no update.
		return internetAccess.postData(paraMap).trim().equals("1");
	}

	/**
	 * 新しいアプリのapkをダウンロードする
	 * @param pContext コンテキスト
	 * @param pDataSystem システム設定
	 * @return ダウンロードしたapkのパス(新しいものが無い場合は"0")
	 */
	public static String getLastestApk(Context pContext, DataSystem pDataSystem) {
		// The current version is sent so the server can decide whether a newer APK exists.
		return downloadApk(pDataSystem, pContext.getPackageName(), pDataSystem.getAssemblyVersion());
	}

	/**
	 * 新しい地図アプリのapkをダウンロードする
	 * @param pContext コンテキスト
	 * @param pDataSystem システム設定
	 * @return ダウンロードしたapkのパス(新しいものが無い場合は"0"、地図アプリが無い場合は"")
	 */
	public static String getMapApk(Context pContext, DataSystem pDataSystem) {
		String mapPackage = pDataSystem.getMAP_PACKGE();
		String mapVersion;
		try {
			// The installed map app's versionName is what gets sent; a missing map app returns ""
			// rather than "0", so callers can tell "not installed" apart from "nothing to
			// download".
			mapVersion = pContext.getPackageManager().getPackageInfo(mapPackage, PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// 地図アプリがインストールされていない
			return "";
		}
		return downloadApk(pDataSystem, mapPackage, mapVersion);
	}

	/**
	 * apkをダウンロードする(サーバーは送信したバージョンより新しい場合のみ返す)
	 * @return ダウンロードしたapkのパス(取得できない場合は"0")
	 */
	private static String downloadApk(DataSystem pDataSystem, String pPackage, String pVersion) {
		try {
			InternetAccess internetAccess = new InternetAccess(pDataSystem, true);
			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("mode", MODE_APK);
			paraMap.put("package", pPackage);
			paraMap.put("version", pVersion);
			// Saved under the package name with ".apk", so repeated downloads for one package use
			// the same file name.
			return internetAccess.downloadData(pPackage + ".apk", paraMap);
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including a network error, collapses into "0", the same value that
			// means no newer version.
			return "0";
		}
	}

	/**
	 * パッケージインストーラーを起動する
	 * @param pContext コンテキスト
	 * @param pApkPath apkファイルのパス
	 */
	public static void startInstallation(Context pContext, String pApkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(pApkPath)), "application/vnd.android.package-archive");
		// NEW_TASK is required because pContext may be a non-Activity context such as a service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pContext.startActivity(intent);
	}
}
