/*
 * Checks the settings folder for six configuration files named by the system settings and
 * downloads each one that is missing from the server in the setting-download mode, moving it from
 * the working folder into the settings folder. The counts of missing and arrived files decide the
 * return code.
 */
package jp.co.dradelor.gweb.data.access;

import java.io.File;
import java.util.HashMap;

import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * 設定ファイル自動ダウンロードクラス
 */
public class DownLoadSettings {

	/** 設定ファイル取得のモード */
	private static final String MODE_SETTING = "dsetting";

	/**
	 * 設定フォルダーに無い設定ファイルをサーバーからダウンロードする
	 * (ホーム画面の設定ファイルチェックの対象のうち、ライセンスファイル以外)
	 * @param pDataSystem システム設定
	 * @return 1:すべて取得 2:一部取得 0:不足ファイルなし -1:取得できず
	 */
	public int UpdateSettings(DataSystem pDataSystem) {
		String[] fileNames = {
				pDataSystem.getTANTOFILE(),
				pDataSystem.getSYOZOKUFILE(),
				pDataSystem.getPATTERNFILE(),
				pDataSystem.getIMAGESETFILE(),
				pDataSystem.getCHECKLISTFILE(),
				pDataSystem.getCODEMFILE()
		};
		InternetAccess internetAccess = new InternetAccess(pDataSystem, true);
		int missingCnt = 0;
		int arrivedCnt = 0;
		for (String fileName : fileNames) {
			// Files already present are skipped, so an existing settings file is not replaced by
			// this method.
			if ((new File(pDataSystem.getSettingsPath() + fileName)).exists()) {
				continue;
			}
			missingCnt++;
			try {
				HashMap<String, String> paraMap = new HashMap<String, String>();
				paraMap.put("mode", MODE_SETTING);
				String pathFile = internetAccess.downloadData(fileName, paraMap);
				// 作業フォルダーから設定フォルダーに移動
				FileAccess.moveFile(pathFile, pDataSystem.getSettingsPath(), true);
				arrivedCnt++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Example: three missing and two arrived gives 2, and three missing with none arrived
		// gives -1. A failed download or move only prints the stack trace and leaves arrivedCnt
		// unchanged.
		if (missingCnt == 0) {
			return 0;
		}
		if (arrivedCnt == missingCnt) {
			return 1;
		}
		if (arrivedCnt > 0) {
			return 2;
		}
		return -1;
	}
}
