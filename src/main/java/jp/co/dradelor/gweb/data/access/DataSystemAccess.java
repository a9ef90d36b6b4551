/*
 * Loads and saves the app's DataSystem settings on external storage. loadSystemSettings starts
 * from DataSystem's defaults and lays values from the key=value system file over them. It then
 * fills the pattern, image-set, checklist, device and device-history lists from comma-separated
 * setting files through readSettingFile, and adds the phone number and app version.
 * UpdateSystemData writes the same keys back, and createDeviceHistoryFile rewrites the history
 * file; both go through writeText, which replaces the whole file. Loading and saving share the key
 * constants, so renaming a key stops existing files from supplying that value.
 */
package jp.co.dradelor.gweb.data.access;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.data.common.DataBtAGMMachineManage;
import jp.co.dradelor.gweb.data.common.DataCheckListManage;
import jp.co.dradelor.gweb.data.common.DataImageSetManage;
import jp.co.dradelor.gweb.data.common.DataPatternManage;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * システム設定アクセスクラス
 * SDカード上のシステム設定ファイル（key=value形式）と設定ファイル（カンマ区切り）を読み書きする。
 */
public class DataSystemAccess {

	/** 文字コード */
	private static final String ENCODING = "UTF-8";

	// システム設定ファイルのキー
	private static final String KEY_SERVER_URL = "SERVER_URL";
	private static final String KEY_TRASH_FLG = "TRASH_FLG";
	private static final String KEY_TRASH_DATE = "TRASH_DATE";
	private static final String KEY_TRASH_MAX = "TRASH_MAX";
	private static final String KEY_AUTO_DELETE_FLG = "AUTO_DELETE_FLG";
	private static final String KEY_AUTO_DELETE_DATE = "AUTO_DELETE_DATE";
	private static final String KEY_MAP_PACKGE = "MAP_PACKGE";
	private static final String KEY_AGM_DEVICE_NAME = "AGM_DEVICE_NAME";
	private static final String KEY_USERID_DEFAULT = "USERID_DEFAULT";
	private static final String KEY_TANTO_DEFAULT = "TANTO_DEFAULT";
	private static final String KEY_TANTO_DEFAULT_CD = "TANTO_DEFAULT_CD";
	private static final String KEY_HASHTYPE = "HASHTYPE";
	private static final String KEY_DEMO_MODE = "DEMO_MODE";
	private static final String KEY_BT_DEVICE_ADDRESS = "BT_DEVICE_ADDRESS";
	private static final String KEY_BT_DEVICE_NAME = "BT_DEVICE_NAME";
	private static final String KEY_BT_DEVICE_PIN = "BT_DEVICE_PIN";

	/**
	 * システム設定を読み込む。
	 * ファイルやキーが無い場合は既定値のまま。設定ファイルの一覧、電話番号、アプリのバージョンも設定する。
	 * @param pContext コンテキスト
	 * @return システム設定
	 */
	public static DataSystem loadSystemSettings(Context pContext) {
		// A new DataSystem supplies every default, and each key below keeps its default when the
		// file lacks it.
		DataSystem dataSystem = new DataSystem();
		// 物件フォルダ（空き容量の確認先）
		FileAccess.createDirectory(dataSystem.getBASEPATH());

		// システム設定ファイル
		Properties prop = new Properties();
		File systemFile = new File(dataSystem.getSystemFile());
		// A missing system file is not an error; every value then stays at its default.
		if (systemFile.exists()) {
			Reader reader = null;
			try {
				// A UTF-8 reader is used instead of Properties.load(InputStream), which would
				// assume ISO-8859-1, so non-ASCII values read back intact.
				reader = new InputStreamReader(new FileInputStream(systemFile), ENCODING);
				prop.load(reader);
			} catch (IOException e) {
				// A read failure is only printed, and any keys loaded before it still apply.
				e.printStackTrace();
			} finally {
				try { if (reader != null) reader.close(); } catch (IOException e) {}
			}
		}
		dataSystem.setServerUrl(prop.getProperty(KEY_SERVER_URL, dataSystem.getServerUrl()));
		dataSystem.setTRASH_FLG(prop.getProperty(KEY_TRASH_FLG, dataSystem.getTRASH_FLG()));
		// Numeric values are trimmed before parsing. A non-numeric value throws
		// NumberFormatException out of this method, because nothing here catches it.
		dataSystem.setTRASH_DATE(Integer.parseInt(prop.getProperty(KEY_TRASH_DATE, String.valueOf(dataSystem.getTRASH_DATE())).trim()));
		dataSystem.setTRASH_MAX(Integer.parseInt(prop.getProperty(KEY_TRASH_MAX, String.valueOf(dataSystem.getTRASH_MAX())).trim()));
		dataSystem.setAUTO_DELETE_FLG(prop.getProperty(KEY_AUTO_DELETE_FLG, dataSystem.getAUTO_DELETE_FLG()));
		dataSystem.setAUTO_DELETE_DATE(Integer.parseInt(prop.getProperty(KEY_AUTO_DELETE_DATE, String.valueOf(dataSystem.getAUTO_DELETE_DATE())).trim()));
		dataSystem.setMAP_PACKGE(prop.getProperty(KEY_MAP_PACKGE, dataSystem.getMAP_PACKGE()));
		dataSystem.setAGMDeviceName(prop.getProperty(KEY_AGM_DEVICE_NAME, dataSystem.getAGMDeviceName()));
		dataSystem.setUserId_Default(prop.getProperty(KEY_USERID_DEFAULT, dataSystem.getUserId_Default()));
		dataSystem.setTantoDefault(prop.getProperty(KEY_TANTO_DEFAULT, dataSystem.getTantoDefault()));
		dataSystem.setTantoDefault_Cd(prop.getProperty(KEY_TANTO_DEFAULT_CD, dataSystem.getTantoDefault_Cd()));
		dataSystem.setHashType(prop.getProperty(KEY_HASHTYPE, dataSystem.getHashType()));
		// Only the exact text 1 turns demo mode on; a missing key, or any other value such as
		// true, leaves it off.
		dataSystem.setDemoModeFlg("1".equals(prop.getProperty(KEY_DEMO_MODE, "0")));
		// The last connected Bluetooth device's address, name and PIN persist across runs because
		// UpdateSystemData writes them back under the same keys.
		dataSystem.setBoringLastConnectBTDeviceAddress(prop.getProperty(KEY_BT_DEVICE_ADDRESS, dataSystem.getBoringLastConnectBTDeviceAddress()));
		dataSystem.setBoringLastConnectBTDeviceName(prop.getProperty(KEY_BT_DEVICE_NAME, dataSystem.getBoringLastConnectBTDeviceName()));
		dataSystem.setBoringLastConnectBTDevicePin(prop.getProperty(KEY_BT_DEVICE_PIN, dataSystem.getBoringLastConnectBTDevicePin()));

		// 設定ファイルの一覧
		String settingsPath = dataSystem.getSettingsPath();
		ArrayList<DataPatternManage> listPattern = new ArrayList<DataPatternManage>();
		// Each non-blank line becomes one array of fields passed to the item class's constructor;
		// a missing file gives an empty list.
		for (String[] row : readSettingFile(settingsPath + dataSystem.getPATTERNFILE())) {
			listPattern.add(new DataPatternManage(row));
		}
		dataSystem.setListPatternManage(listPattern);
		ArrayList<DataImageSetManage> listImageSet = new ArrayList<DataImageSetManage>();
		for (String[] row : readSettingFile(settingsPath + dataSystem.getIMAGESETFILE())) {
			listImageSet.add(new DataImageSetManage(row));
		}
		dataSystem.setListImageSetManage(listImageSet);
		ArrayList<DataCheckListManage> listCheckList = new ArrayList<DataCheckListManage>();
		for (String[] row : readSettingFile(settingsPath + dataSystem.getCHECKLISTFILE())) {
			listCheckList.add(new DataCheckListManage(row));
		}
		dataSystem.setListCheckListManage(listCheckList);
		ArrayList<DataBtAGMMachineManage> listDevice = new ArrayList<DataBtAGMMachineManage>();
		for (String[] row : readSettingFile(settingsPath + dataSystem.getAGMDEVICEFILE())) {
			listDevice.add(new DataBtAGMMachineManage(row));
		}
		dataSystem.setListBtAGMMachineManage(listDevice);
		// The history uses the same item class as the device list, and this is the file that
		// createDeviceHistoryFile rewrites.
		ArrayList<DataBtAGMMachineManage> listHistory = new ArrayList<DataBtAGMMachineManage>();
		for (String[] row : readSettingFile(settingsPath + dataSystem.getDEVICEHISTORYFILE())) {
			listHistory.add(new DataBtAGMMachineManage(row));
		}
		dataSystem.setListBtAGMMachineManageHistory(listHistory);

		// 電話番号
		dataSystem.setPhoneNumber(getPhoneNumber(pContext));
		// アプリのバージョン
		try {
			// versionName comes from the installed package; if the lookup fails, the version keeps
			// its default.
			dataSystem.setAssemblyVersion(pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Every call returns a new object, so changes to it persist only after UpdateSystemData.
		return dataSystem;
	}

	/**
	 * 設定ファイル（カンマ区切り）を読み込む。
	 * @param pPath 設定ファイル
	 * @return 行ごとの項目（ファイルが無い場合は空の一覧）
	 */
	public static List<String[]> readSettingFile(String pPath) {
		List<String[]> rows = new ArrayList<String[]>();
		File file = new File(pPath);
		if (!file.exists()) {
			return rows;
		}
		BufferedReader reader = null;
		try {
			// Both this method and writeText use UTF-8, so files written by this class read back
			// unchanged.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), ENCODING));
			String line;
			while ((line = reader.readLine()) != null) {
				// 空行は読み飛ばす
				if (line.trim().length() == 0) {
					continue;
				}
				// The -1 limit keeps trailing empty fields: a,b,, gives four fields, not two. A
				// comma cannot be escaped, so a value that contains one splits into extra fields.
				rows.add(line.split(",", -1));
			}
		} catch (IOException e) {
			// A read error ends reading early and returns the rows read so far.
			e.printStackTrace();
		} finally {
			try { if (reader != null) reader.close(); } catch (IOException e) {}
		}
		return rows;
	}

	/**
	 * システム設定ファイルを書き込む。
	 * @param pDataSystem システム設定
	 * @return 書き込めた場合true
	 */
	public static boolean UpdateSystemData(DataSystem pDataSystem) {
		StringBuilder sb = new StringBuilder();
		// Every key is always written, with null written as an empty value through appendKey; on
		// the next load such a key reads as an empty string, not the DataSystem default.
		appendKey(sb, KEY_SERVER_URL, pDataSystem.getServerUrl());
		appendKey(sb, KEY_TRASH_FLG, pDataSystem.getTRASH_FLG());
		appendKey(sb, KEY_TRASH_DATE, String.valueOf(pDataSystem.getTRASH_DATE()));
		appendKey(sb, KEY_TRASH_MAX, String.valueOf(pDataSystem.getTRASH_MAX()));
		appendKey(sb, KEY_AUTO_DELETE_FLG, pDataSystem.getAUTO_DELETE_FLG());
		appendKey(sb, KEY_AUTO_DELETE_DATE, String.valueOf(pDataSystem.getAUTO_DELETE_DATE()));
		appendKey(sb, KEY_MAP_PACKGE, pDataSystem.getMAP_PACKGE());
		appendKey(sb, KEY_AGM_DEVICE_NAME, pDataSystem.getAGMDeviceName());
		appendKey(sb, KEY_USERID_DEFAULT, pDataSystem.getUserId_Default());
		appendKey(sb, KEY_TANTO_DEFAULT, pDataSystem.getTantoDefault());
		appendKey(sb, KEY_TANTO_DEFAULT_CD, pDataSystem.getTantoDefault_Cd());
		appendKey(sb, KEY_HASHTYPE, pDataSystem.getHashType());
		// Written as 1 or 0 to match the check in loadSystemSettings.
		appendKey(sb, KEY_DEMO_MODE, pDataSystem.getDemoModeFlg() ? "1" : "0");
		appendKey(sb, KEY_BT_DEVICE_ADDRESS, pDataSystem.getBoringLastConnectBTDeviceAddress());
		appendKey(sb, KEY_BT_DEVICE_NAME, pDataSystem.getBoringLastConnectBTDeviceName());
		appendKey(sb, KEY_BT_DEVICE_PIN, pDataSystem.getBoringLastConnectBTDevicePin());
		// Failure comes back as false from writeText; nothing is thrown.
		return writeText(pDataSystem.getSystemFile(), sb.toString());
	}

	/**
	 * デバイス履歴ファイルを書き込む（マシンID,シリアルNO,BTアドレス,区分,PIN）。
	 * @param pDataSystem システム設定
	 * @return 書き込めた場合true
	 */
	public static boolean createDeviceHistoryFile(DataSystem pDataSystem) {
		StringBuilder sb = new StringBuilder();
		// Rewrites the whole file from the in-memory history list, so entries removed from the
		// list also leave the file, and an empty list leaves an empty file.
		for (DataBtAGMMachineManage device : pDataSystem.getListBtAGMMachineManageHistory()) {
			sb.append(device.getMACHINEID()).append(',')
				.append(device.getSERIALNO()).append(',')
				.append(device.getBTADDRESS()).append(',')
				.append(device.getBTKBN()).append(',')
				.append(device.getPINCODE()).append('\n');
		}
		// Same folder and file name that loadSystemSettings reads the history from.
		return writeText(pDataSystem.getSettingsPath() + pDataSystem.getDEVICEHISTORYFILE(), sb.toString());
	}

	/**
	 * 電話番号を取得する。無い場合は端末IDを返す。
	 * @param pContext コンテキスト
	 * @return 電話番号または端末ID
	 */
	public static String getPhoneNumber(Context pContext) {
		// The telephony calls need the phone-state permission and throw SecurityException without
		// it.
		TelephonyManager telephonyManager = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNumber = telephonyManager.getLine1Number();
		// A null or blank number falls back to the device ID, which can itself be null.
		if (phoneNumber == null || phoneNumber.trim().equals("")) {
			phoneNumber = telephonyManager.getDeviceId();
		}
		return phoneNumber;
	}

	/**
	 * key=value の1行を追加する。
	 */
	private static void appendKey(StringBuilder pSb, String pKey, String pValue) {
		// Null becomes an empty value, so the line is always present and never holds the text
		// null.
		pSb.append(pKey).append('=').append(pValue == null ? "" : pValue).append('\n');
	}

	/**
	 * テキストファイルを書き込む（フォルダが無い場合は作成する）。
	 */
	private static boolean writeText(String pPath, String pText) {
		File file = new File(pPath);
		// The parent folder is created first because FileOutputStream fails when it is missing;
		// the file is then truncated and written in full.
		FileAccess.createDirectory(file.getParent());
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file), ENCODING);
			writer.write(pText);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try { if (writer != null) writer.close(); } catch (IOException e) {}
		}
	}
}
