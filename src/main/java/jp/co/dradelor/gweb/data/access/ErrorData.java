/*
 * Packs a damaged data folder into a zip under the crash path, named after the folder, and uploads
 * it in crash-upload mode. The overload without a communication object builds its own
 * InternetAccess and delegates.
 */
package jp.co.dradelor.gweb.data.access;

import java.io.File;
import java.util.HashMap;

import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.zip.ZipUtil;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * 破損データ送信クラス
 */
public class ErrorData {

	/** 破損データ送信のモード */
	private static final String MODE_CRASH = "ucrash";

	/**
	 * 破損データをサーバーに送信する
	 * @param pDataSystem システム設定
	 * @param pPath 破損データのフォルダー
	 * @return 0:送信完了 -1:送信失敗
	 */
	public int SendDataCrash(DataSystem pDataSystem, String pPath) {
		return SendDataCrash(new InternetAccess(pDataSystem, false), pDataSystem, pPath);
	}

	/**
	 * 破損データをCRASHPATH/<フォルダー名>.zipに圧縮してサーバーに送信する
	 * 送信できなかった場合はzipを残さない(zipの有無を送信済みとして扱うため)。
	 * @param pInternetAccess 通信クラス
	 * @param pDataSystem システム設定
	 * @param pPath 破損データのフォルダー
	 * @return 0:送信完了 -1:送信失敗
	 */
	public int SendDataCrash(InternetAccess pInternetAccess, DataSystem pDataSystem, String pPath) {
		File folder = new File(pPath);
		// Example: a folder ending in A gives CRASHPATH followed by A.zip. The crash path is
		// concatenated directly, so it has to end with a separator.
		File zipFile = new File(pDataSystem.getCRASHPATH() + folder.getName() + ".zip");
		try {
			FileAccess.createDirectory(pDataSystem.getCRASHPATH());
			ZipUtil.ZipFolder(folder.getPath() + File.separator, zipFile.getPath(), true, "");
			HashMap<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("mode", MODE_CRASH);
			pInternetAccess.uploadData(zipFile.getPath(), paraMap);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// If creating the folder, zipping or uploading throws, A.zip is deleted before -1 is
			// returned.
			zipFile.delete();
			return -1;
		}
	}
}
