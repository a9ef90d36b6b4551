/*
 * Holds one boring-format record as twelve properties and turns it into XML through the inherited
 * base class. PROPERTY_NAMES and PROPERTY_TYPES are parallel arrays: the entry at each index gives
 * one property's name and its Java type, and the names match the getter and setter suffixes below.
 * toXmlString passes XML_ELEMENT and PROPERTY_NAMES to the base class. A new record starts with
 * status STATUS_NON, zero numbers, empty strings and an output setting of "1".
 */
package jp.co.dradelor.gweb.data.common;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 *
 * ボーリング形式 格納クラス
 *
 */
public class DataBoring extends DataXmlBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Status codes are not contiguous: 0, 1 and 2 cover the normal states, and 8 and 9 are the
	 * error states.
	 */
	public static final int STATUS_NON = 0;							// ステータス：未登録
	public static final int STATUS_NOTSEND = 1;						// ステータス・未送信
	public static final int STATUS_SENDED = 2;						// ステータス・送信済み
	public static final int STATUS_ERROR_SENDED = 8;				// ステータス・送信済みエラー
	public static final int STATUS_ERROR = 9;						// ステータス・エラー

	/**
	 * toXmlString here passes only XML_ELEMENT; this top-level tag is exposed as a public
	 * constant.
	 */
	public static final String XML_TOP_ELEMENT = "GWEBDATA";				// タグ：最上位要素
	public static final String XML_ELEMENT = "GWEBBORING";					// タグ：要素

	// プロパティ名用配列
	public static final String[] PROPERTY_NAMES = { "SEQ_NO",
													"STATUS",
													"ENTRYDATETIME",
													"ENTRYDATE",
													"ENTRYTIME",
													"KOBAN",
													"MACHINEID",
													"DATA_FILE",
													"LOADDATE",
													"HONSU",
													"HASHCODE",
													"OUTPUT" };
	// プロパティタイプ用配列
	public static final Object[] PROPERTY_TYPES = {	int.class,
													int.class,
													String.class,
													String.class,
													String.class,
													String.class,
													String.class,
													String.class,
													String.class,
													int.class,
													String.class,
													String.class };

	// 連番
	private int			mSEQ_NO		    = 0;
	// ステータス
	private int			mSTATUS			= STATUS_NON;
	// 登録日時
	private String		mENTRYDATETIME  = "";
	// 登録日
	private String		mENTRYDATE  	= "";
	// 登録時間
	private String		mENTRYTIME 		= "";
	// 工番
	private String		mKOBAN  		= "";
	// マシンID
	private String		mMACHINEID 		= "";
	// データファイル
	private String		mDATA_FILE 		= "";
	// 作成日
	private String		mLOADDATE 		= "";
	// 本数
	private int			mHONSU 			= 0;
	// チェックサム
	private String		mHASHCODE 		= "";
	// 出力設定
	private String		mOUTPUT			= "1";

	/**
	 * Lists that show this object display only its koban value.
	 */
	@Override public String toString() {
		return mKOBAN;
	}

	/**
	 * Passes the names in PROPERTY_NAMES order, so a new field must have its name there, and its
	 * type at the same index in PROPERTY_TYPES, to keep both arrays aligned.
	 */
	public String toXmlString() {
		// タグ：要素
		return super.toXmlString(XML_ELEMENT, PROPERTY_NAMES);
	}

	public int getSEQ_NO() {
		return mSEQ_NO;
	}
	public void setSEQ_NO(int pSEQ_NO) {
		mSEQ_NO = pSEQ_NO;
	}
	public int getSTATUS() {
		return mSTATUS;
	}
	/**
	 * Takes any int without checking it against the STATUS_ constants.
	 */
	public void setSTATUS(int pSTATUS) {
		mSTATUS = pSTATUS;
	}
	public String getENTRYDATETIME() {
		return mENTRYDATETIME;
	}
	public void setENTRYDATETIME(String pENTRYDATETIME) {
		mENTRYDATETIME = pENTRYDATETIME;
	}
	public String getENTRYDATE() {
		return mENTRYDATE;
	}
	public void setENTRYDATE(String pENTRYDATE) {
		mENTRYDATE = pENTRYDATE;
	}
	public String getENTRYTIME() {
		return mENTRYTIME;
	}
	public void setENTRYTIME(String pENTRYTIME) {
		mENTRYTIME = pENTRYTIME;
	}
	public String getKOBAN() {
		return mKOBAN;
	}
	public void setKOBAN(String pKOBAN) {
		mKOBAN = pKOBAN;
	}
	public String getMACHINEID() {
		return mMACHINEID;
	}
	public void setMACHINEID(String pMACHINEID) {
		mMACHINEID = pMACHINEID;
	}
	public String getDATA_FILE() {
		return mDATA_FILE;
	}
	public void setDATA_FILE(String pDATA_FILE) {
		mDATA_FILE = pDATA_FILE;
	}
	public String getLOADDATE() {
		return mLOADDATE;
	}
	public void setLOADDATE(String pLOADDATE) {
		mLOADDATE = pLOADDATE;
	}
	public int getHONSU() {
		return mHONSU;
	}
	/**
	 * The count is stored as an int and defaults to 0.
	 */
	public void setHONSU(int pHONSU) {
		mHONSU = pHONSU;
	}
	public String getHASHCODE() {
		return mHASHCODE;
	}
	public void setHASHCODE(String pHASHCODE) {
		mHASHCODE = pHASHCODE;
	}
	public String getOUTPUT() {
		return mOUTPUT;
	}
	/**
	 * This setting defaults to "1", while every other String field defaults to an empty string.
	 */
	public void setOUTPUT(String pOUTPUT) {
		mOUTPUT = pOUTPUT;
	}
}
