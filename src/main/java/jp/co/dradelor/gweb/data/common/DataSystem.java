/*
 * Holds the app's storage layout and system settings in one serializable object. The constructor
 * fixes absolute folder and file paths under the "GWeb" folder of the external storage root.
 * Per-project folder and file names are fixed values that only have getters. The settings fields
 * start at the defaults below and are replaced through setters. The setting lists start empty, and
 * their getters return the live list objects, so a caller that changes a returned list changes
 * this object. The storage root is read only once, at construction, so an instance keeps the paths
 * of whatever storage directory was current when it was created; the tests mount their SD folder
 * before building one.
 */
package jp.co.dradelor.gweb.data.common;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import android.os.Environment;

/**
 * システム設定クラス
 * SDカード上のフォルダ、ファイル名、システム設定ファイルの値、設定ファイルの一覧を保持する。
 * 値はDataSystemAccess.loadSystemSettingsで読み込み、UpdateSystemDataで書き戻す。
 */
public class DataSystem implements Serializable {

	/**
	 * Fixed at 1, so deserialization accepts a stored instance only while this value is unchanged;
	 * changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** ルートフォルダ名 */
	public static final String ROOT_FOLDER = "GWeb";
	/** 物件フォルダの親フォルダ（区切り文字で終わる） */
	private String mBASEPATH;
	/** ゴミ箱フォルダ（区切り文字なし） */
	private String mTRASHPATH;
	/** 破損データ送信用フォルダ（区切り文字で終わる） */
	private String mCRASHPATH;
	/** 設定ファイルフォルダ（区切り文字で終わる） */
	private String mSettingsPath;
	/** 送信作業フォルダ（区切り文字で終わる） */
	private String mSendWorkPath;
	/** AGM読込フォルダ（区切り文字で終わる） */
	private String mBoringLoadPath;
	/** ライセンスファイル */
	private String mLicenseFile;
	/** システム設定ファイル */
	private String mSystemFile;
	/** 画像フォルダ名（物件フォルダ内） */
	private String mIMAGEPATH = "Image";
	/** ボーリングフォルダ名（物件フォルダ内） */
	private String mBORINGPATH = "Boring";
	/** 観察フォルダ名（物件フォルダ内） */
	private String mOBSERVEPATH = "Observe";
	/** 物件情報ファイル名 */
	private String mINFODATFILE = "Info.dat";
	/** 予定ファイル名 */
	private String mSCHEDULEDATFILE = "Schedule.dat";
	/** ボーリングデータファイル名 */
	private String mBORINGDATFILE = "Boring.dat";
	/** 画像データファイル名 */
	private String mIMAGEDATFILE = "Image.dat";
	/** 観察データファイル名 */
	private String mOBSERVEDATFILE = "Observe.dat";
	/** グループデータファイル名 */
	private String mGROUPDATFILE = "Group.dat";
	/** 旧形式の画像セットファイル名（物件フォルダ内） */
	private String mJIMAGESETFILE = "JImageSet.csv";
	/** 旧形式のチェックリストファイル名（物件フォルダ内） */
	private String mJCHECKLISTFILE = "JCheckList.csv";
	/** 担当者設定ファイル名 */
	private String mTANTOFILE = "tanto.csv";
	/** 所属設定ファイル名 */
	private String mSYOZOKUFILE = "syozoku.csv";
	/** パターン設定ファイル名 */
	private String mPATTERNFILE = "pattern.csv";
	/** 画像セット設定ファイル名 */
	private String mIMAGESETFILE = "imageset.csv";
	/** チェックリスト設定ファイル名 */
	private String mCHECKLISTFILE = "checklist.csv";
	/** コードマスタ設定ファイル名 */
	private String mCODEMFILE = "codemaster.csv";
	/** AGMデバイス設定ファイル名 */
	private String mAGMDEVICEFILE = "dagmta.csv";
	/** デバイス履歴ファイル名 */
	private String mDEVICEHISTORYFILE = "devicehistory.csv";
	/** サーバーURL */
	private String mServerUrl = "";
	/** ゴミ箱自動移動フラグ（"1"で有効） */
	private String mTRASH_FLG = "0";
	/** ゴミ箱へ移動するまでの日数 */
	private int mTRASH_DATE = 30;
	/** ゴミ箱の最大件数 */
	private int mTRASH_MAX = 100;
	/** ゴミ箱自動削除フラグ（"1"で有効） */
	private String mAUTO_DELETE_FLG = "0";
	/** ゴミ箱から削除するまでの日数 */
	private int mAUTO_DELETE_DATE = 30;
	/** 地図アプリのパッケージ名 */
	private String mMAP_PACKGE = "";
	/** AGMデバイス名（先頭一致） */
	private String mAGMDeviceName = "AGM";
	/** 既定のユーザーID */
	private String mUserId_Default = "";
	/** 既定の担当者名 */
	private String mTantoDefault = "";
	/** 既定の担当者コード */
	private String mTantoDefault_Cd = "";
	/** ハッシュ種別 */
	private String mHashType = "MD5";
	/** 電話番号（無い場合は端末ID） */
	private String mPhoneNumber = "";
	/** アプリのバージョン */
	private String mAssemblyVersion = "";
	/** デモモード */
	private boolean mDemoModeFlg = false;
	/** リトライモード */
	private boolean mRetryModeFlg = false;
	/** 起動時のBluetooth状態 */
	private boolean mBluetoothEnabled = false;
	/** Bluetooth検索フラグ */
	private boolean mBtDiscoveryFlg = true;
	/** Bluetooth登録デバイス一覧フラグ */
	private boolean mBtSelectDeviceListFlg = true;
	/** GPS未取得写真の登録許可フラグ */
	private boolean mPictureSendNoGpsFlg = false;
	/** 写真の既定の向き */
	private boolean mPictureDefaultOrientationFlg = true;
	/** GPSキャッチイベント */
	private String mGPSCatchEventType = "0";
	/** 撮影画面の表示方向 */
	private boolean mCameraDisplayDirectionFlg = false;
	/** 情報入力項目タイプ */
	private String mInfoInputItemType = "1";
	/** チェックリストの移動方法 */
	private String mCheckListMoveOperationType = "1";
	/** 最後に接続したBTデバイスのアドレス */
	private String mBoringLastConnectBTDeviceAddress = "";
	/** 最後に接続したBTデバイスの名前 */
	private String mBoringLastConnectBTDeviceName = "";
	/** 最後に接続したBTデバイスのPIN */
	private String mBoringLastConnectBTDevicePin = "";
	/** パターン一覧 */
	private List<DataPatternManage> mListPatternManage = new ArrayList<DataPatternManage>();
	/** 画像セット一覧 */
	private List<DataImageSetManage> mListImageSetManage = new ArrayList<DataImageSetManage>();
	/** チェックリスト一覧 */
	private List<DataCheckListManage> mListCheckListManage = new ArrayList<DataCheckListManage>();
	/** AGMデバイス一覧 */
	private List<DataBtAGMMachineManage> mListBtAGMMachineManage = new ArrayList<DataBtAGMMachineManage>();
	/** デバイス履歴一覧（最大10件） */
	private List<DataBtAGMMachineManage> mListBtAGMMachineManageHistory = new ArrayList<DataBtAGMMachineManage>();

	/**
	 * SDカードのルート（Environment.getExternalStorageDirectory）の下にフォルダを決める。
	 */
	public DataSystem() {
		// ルートフォルダ（SDカード上）
		String rootPath = Environment.getExternalStorageDirectory().getPath() + File.separator + ROOT_FOLDER + File.separator;
		// With a storage root of /sdcard, rootPath is "/sdcard/GWeb/" and this becomes
		// "/sdcard/GWeb/Data/". Every folder here except the trash ends with File.separator, so a
		// file name can be appended directly.
		mBASEPATH = rootPath + "Data" + File.separator;
		// Unlike its neighbours, "/sdcard/GWeb/Trash" has no trailing separator, so File.separator
		// must be added before appending a name.
		mTRASHPATH = rootPath + "Trash";
		mCRASHPATH = rootPath + "Crash" + File.separator;
		mSettingsPath = rootPath + "Settings" + File.separator;
		mSendWorkPath = rootPath + "SendWork" + File.separator;
		mBoringLoadPath = rootPath + "BoringLoad" + File.separator;
		// The license and system files sit directly in the root folder, e.g.
		// "/sdcard/GWeb/GWebSystem.ini", not under Settings.
		mLicenseFile = rootPath + "GWebLicense.dat";
		mSystemFile = rootPath + "GWebSystem.ini";
	}

	public String getBASEPATH() {
		return mBASEPATH;
	}

	public String getTRASHPATH() {
		return mTRASHPATH;
	}

	public String getCRASHPATH() {
		return mCRASHPATH;
	}

	public String getSettingsPath() {
		return mSettingsPath;
	}

	public String getSendWorkPath() {
		return mSendWorkPath;
	}

	public String getBoringLoadPath() {
		return mBoringLoadPath;
	}

	public String getLicenseFile() {
		return mLicenseFile;
	}

	public String getSystemFile() {
		return mSystemFile;
	}

	/**
	 * Returns a bare name, not a path; it only points at a real folder once joined to a project
	 * folder path.
	 */
	public String getIMAGEPATH() {
		return mIMAGEPATH;
	}

	public String getBORINGPATH() {
		return mBORINGPATH;
	}

	public String getOBSERVEPATH() {
		return mOBSERVEPATH;
	}

	/**
	 * Like the other .dat and .csv names below, this is a file name without a folder.
	 */
	public String getINFODATFILE() {
		return mINFODATFILE;
	}

	public String getSCHEDULEDATFILE() {
		return mSCHEDULEDATFILE;
	}

	public String getBORINGDATFILE() {
		return mBORINGDATFILE;
	}

	public String getIMAGEDATFILE() {
		return mIMAGEDATFILE;
	}

	public String getOBSERVEDATFILE() {
		return mOBSERVEDATFILE;
	}

	public String getGROUPDATFILE() {
		return mGROUPDATFILE;
	}

	public String getJIMAGESETFILE() {
		return mJIMAGESETFILE;
	}

	public String getJCHECKLISTFILE() {
		return mJCHECKLISTFILE;
	}

	/**
	 * Setting file names are placed under getSettingsPath(), as TestDevice.placeLicenceAndSettings
	 * does with getSettingsPath() + name.
	 */
	public String getTANTOFILE() {
		return mTANTOFILE;
	}

	public String getSYOZOKUFILE() {
		return mSYOZOKUFILE;
	}

	public String getPATTERNFILE() {
		return mPATTERNFILE;
	}

	public String getIMAGESETFILE() {
		return mIMAGESETFILE;
	}

	public String getCHECKLISTFILE() {
		return mCHECKLISTFILE;
	}

	public String getCODEMFILE() {
		return mCODEMFILE;
	}

	public String getAGMDEVICEFILE() {
		return mAGMDEVICEFILE;
	}

	public String getDEVICEHISTORYFILE() {
		return mDEVICEHISTORYFILE;
	}

	/**
	 * Empty until a setter stores a value; nothing here checks the format.
	 */
	public String getServerUrl() {
		return mServerUrl;
	}
	public void setServerUrl(String pServerUrl) {
		mServerUrl = pServerUrl;
	}

	public String getTRASH_FLG() {
		return mTRASH_FLG;
	}
	public void setTRASH_FLG(String pTRASH_FLG) {
		mTRASH_FLG = pTRASH_FLG;
	}

	public int getTRASH_DATE() {
		return mTRASH_DATE;
	}
	public void setTRASH_DATE(int pTRASH_DATE) {
		mTRASH_DATE = pTRASH_DATE;
	}

	/**
	 * No range check: zero or negative values are stored as given, and the defaults are 30 days
	 * and 100 entries.
	 */
	public int getTRASH_MAX() {
		return mTRASH_MAX;
	}
	public void setTRASH_MAX(int pTRASH_MAX) {
		mTRASH_MAX = pTRASH_MAX;
	}

	public String getAUTO_DELETE_FLG() {
		return mAUTO_DELETE_FLG;
	}
	public void setAUTO_DELETE_FLG(String pAUTO_DELETE_FLG) {
		mAUTO_DELETE_FLG = pAUTO_DELETE_FLG;
	}

	public int getAUTO_DELETE_DATE() {
		return mAUTO_DELETE_DATE;
	}
	public void setAUTO_DELETE_DATE(int pAUTO_DELETE_DATE) {
		mAUTO_DELETE_DATE = pAUTO_DELETE_DATE;
	}

	public String getMAP_PACKGE() {
		return mMAP_PACKGE;
	}
	public void setMAP_PACKGE(String pMAP_PACKGE) {
		mMAP_PACKGE = pMAP_PACKGE;
	}

	/**
	 * Defaults to "AGM" until a loaded setting replaces it.
	 */
	public String getAGMDeviceName() {
		return mAGMDeviceName;
	}
	public void setAGMDeviceName(String pAGMDeviceName) {
		mAGMDeviceName = pAGMDeviceName;
	}

	public String getUserId_Default() {
		return mUserId_Default;
	}
	public void setUserId_Default(String pUserId_Default) {
		mUserId_Default = pUserId_Default;
	}

	public String getTantoDefault() {
		return mTantoDefault;
	}
	public void setTantoDefault(String pTantoDefault) {
		mTantoDefault = pTantoDefault;
	}

	public String getTantoDefault_Cd() {
		return mTantoDefault_Cd;
	}
	public void setTantoDefault_Cd(String pTantoDefault_Cd) {
		mTantoDefault_Cd = pTantoDefault_Cd;
	}

	public String getHashType() {
		return mHashType;
	}
	public void setHashType(String pHashType) {
		mHashType = pHashType;
	}

	/**
	 * Starts empty and stays empty until set.
	 */
	public String getPhoneNumber() {
		return mPhoneNumber;
	}
	public void setPhoneNumber(String pPhoneNumber) {
		mPhoneNumber = pPhoneNumber;
	}

	public String getAssemblyVersion() {
		return mAssemblyVersion;
	}
	public void setAssemblyVersion(String pAssemblyVersion) {
		mAssemblyVersion = pAssemblyVersion;
	}

	/**
	 * Plain field values with no side effects; the initial false holds until the setter is called.
	 */
	public boolean getDemoModeFlg() {
		return mDemoModeFlg;
	}
	public void setDemoModeFlg(boolean pDemoModeFlg) {
		mDemoModeFlg = pDemoModeFlg;
	}

	public boolean getRetryModeFlg() {
		return mRetryModeFlg;
	}
	public void setRetryModeFlg(boolean pRetryModeFlg) {
		mRetryModeFlg = pRetryModeFlg;
	}

	public boolean getBluetoothEnabled() {
		return mBluetoothEnabled;
	}
	public void setBluetoothEnabled(boolean pBluetoothEnabled) {
		mBluetoothEnabled = pBluetoothEnabled;
	}

	public boolean getBtDiscoveryFlg() {
		return mBtDiscoveryFlg;
	}
	public void setBtDiscoveryFlg(boolean pBtDiscoveryFlg) {
		mBtDiscoveryFlg = pBtDiscoveryFlg;
	}

	public boolean getBtSelectDeviceListFlg() {
		return mBtSelectDeviceListFlg;
	}
	public void setBtSelectDeviceListFlg(boolean pBtSelectDeviceListFlg) {
		mBtSelectDeviceListFlg = pBtSelectDeviceListFlg;
	}

	public void setPictureSendNoGpsFlg(boolean pPictureSendNoGpsFlg) {
		mPictureSendNoGpsFlg = pPictureSendNoGpsFlg;
	}

	public void setPictureDefaultOrientationFlg(boolean pPictureDefaultOrientationFlg) {
		mPictureDefaultOrientationFlg = pPictureDefaultOrientationFlg;
	}

	public void setGPSCatchEventType(String pGPSCatchEventType) {
		mGPSCatchEventType = pGPSCatchEventType;
	}

	public void setCameraDisplayDirectionFlg(boolean pCameraDisplayDirectionFlg) {
		mCameraDisplayDirectionFlg = pCameraDisplayDirectionFlg;
	}

	public void setInfoInputItemType(String pInfoInputItemType) {
		mInfoInputItemType = pInfoInputItemType;
	}

	public void setCheckListMoveOperationType(String pCheckListMoveOperationType) {
		mCheckListMoveOperationType = pCheckListMoveOperationType;
	}

	/**
	 * The tests read this back through DataSystemAccess.loadSystemSettings after a device has been
	 * chosen, and expect the chosen device's address.
	 */
	public String getBoringLastConnectBTDeviceAddress() {
		return mBoringLastConnectBTDeviceAddress;
	}
	public void setBoringLastConnectBTDeviceAddress(String pBoringLastConnectBTDeviceAddress) {
		mBoringLastConnectBTDeviceAddress = pBoringLastConnectBTDeviceAddress;
	}

	public String getBoringLastConnectBTDeviceName() {
		return mBoringLastConnectBTDeviceName;
	}
	public void setBoringLastConnectBTDeviceName(String pBoringLastConnectBTDeviceName) {
		mBoringLastConnectBTDeviceName = pBoringLastConnectBTDeviceName;
	}

	/**
	 * Empty by default, like the address and name above.
	 */
	public String getBoringLastConnectBTDevicePin() {
		return mBoringLastConnectBTDevicePin;
	}
	public void setBoringLastConnectBTDevicePin(String pBoringLastConnectBTDevicePin) {
		mBoringLastConnectBTDevicePin = pBoringLastConnectBTDevicePin;
	}

	/**
	 * Returns the live list, not a copy: adding or removing entries through the result changes
	 * this object's state.
	 */
	public List<DataPatternManage> getListPatternManage() {
		return mListPatternManage;
	}
	/**
	 * Stores the given reference as is. Passing null makes the getter return null instead of an
	 * empty list.
	 */
	public void setListPatternManage(List<DataPatternManage> pListPatternManage) {
		mListPatternManage = pListPatternManage;
	}

	public List<DataImageSetManage> getListImageSetManage() {
		return mListImageSetManage;
	}
	public void setListImageSetManage(List<DataImageSetManage> pListImageSetManage) {
		mListImageSetManage = pListImageSetManage;
	}

	public List<DataCheckListManage> getListCheckListManage() {
		return mListCheckListManage;
	}
	public void setListCheckListManage(List<DataCheckListManage> pListCheckListManage) {
		mListCheckListManage = pListCheckListManage;
	}

	/**
	 * Also the live list. It starts empty and holds DataBtAGMMachineManage entries of the
	 * registered devices.
	 */
	public List<DataBtAGMMachineManage> getListBtAGMMachineManage() {
		return mListBtAGMMachineManage;
	}
	public void setListBtAGMMachineManage(List<DataBtAGMMachineManage> pListBtAGMMachineManage) {
		mListBtAGMMachineManage = pListBtAGMMachineManage;
	}

	public List<DataBtAGMMachineManage> getListBtAGMMachineManageHistory() {
		return mListBtAGMMachineManageHistory;
	}
	/**
	 * Replaces the whole history list by reference. Nothing here trims it to the ten entries the
	 * field comment names.
	 */
	public void setListBtAGMMachineManageHistory(List<DataBtAGMMachineManage> pListBtAGMMachineManageHistory) {
		mListBtAGMMachineManageHistory = pListBtAGMMachineManageHistory;
	}
}
