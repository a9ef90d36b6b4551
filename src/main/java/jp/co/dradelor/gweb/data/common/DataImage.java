/*
 * Holds one photo record as fields with getters and setters, and produces XML by passing the
 * element tag and the property name list to DataXmlBase. PROPERTY_NAMES and PROPERTY_TYPES are
 * parallel arrays of 16 entries each: index i names a field and gives its Java type. A field added
 * or removed here must change both arrays at the same index.
 */
package jp.co.dradelor.gweb.data.common;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 *
 * 写真 格納クラス
 *
 */
public class DataImage extends DataXmlBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Element tag that wraps one photo record in the XML output.
	 */
	public static final String XML_ELEMENT = "GWEBIMAGE";					// タグ：要素

	// プロパティ名用配列
	public static final String[] PROPERTY_NAMES = {	"IMG_NO",
													"STATUS",
													"DATA_FILE",
													"DISP_ORDER",
													"DISP_TYPE",
													"PICTURE_KIND",
													"PICTURE_NM",
													"IMAGE_NM",
													"GPS_KBN",
													"GPS_LATITUDE",
													"GPS_LONGITUDE",
													"GPS_SATELLITECNT",
													"HASHCODE",
													"LOADDATE",
													"OUTPUT",
													"Angle" };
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
													String.class,
													String.class,
													int.class,
													String.class,
													String.class,
													int.class,
													int.class };

	// 写真番号
	private int		mIMG_NO	= 0;
	// ステータス
	private int		mSTATUS	= 0;
	// データファイル
	private String		mDATA_FILE	= "";
	// 表示順
	private String		mDISP_ORDER	= "";
	// 表示区分
	private String		mDISP_TYPE	= "";
	// 写真種別
	private String		mPICTURE_KIND	= "";
	// 写真名
	private String		mPICTURE_NM	= "";
	// 表示用写真名
	private String		mIMAGE_NM	= "";
	// GPS区分
	private String		mGPS_KBN	= "";
	// 緯度
	private String		mGPS_LATITUDE	= "";
	// 経度
	private String		mGPS_LONGITUDE	= "";
	// 衛星数
	private int		mGPS_SATELLITECNT	= 0;
	// ハッシュファイル
	private String		mHASHCODE	= "";
	// 撮影日
	private String		mLOADDATE	= "";
	// 出力設定
	private int		mOUTPUT	= 1;
	// 回転角度
	private int		mAngle	= 0;

	/**
	 * PROPERTY_NAMES の項目を XML_ELEMENT タグで出力する。
	 */
	public String toXmlString() {
		// タグ：要素
		return super.toXmlString(XML_ELEMENT, PROPERTY_NAMES);
	}

	/**
	 * Photo number is the first int entry (index 0) and starts at 0; nothing in this class makes
	 * it unique.
	 */
	public int getIMG_NO() {
		return mIMG_NO;
	}
	public void setIMG_NO(int pIMG_NO) {
		mIMG_NO = pIMG_NO;
	}
	public int getSTATUS() {
		return mSTATUS;
	}
	public void setSTATUS(int pSTATUS) {
		mSTATUS = pSTATUS;
	}
	public String getDATA_FILE() {
		return mDATA_FILE;
	}
	public void setDATA_FILE(String pDATA_FILE) {
		mDATA_FILE = pDATA_FILE;
	}
	/**
	 * Display order is held as a String, matching its String entry in PROPERTY_TYPES, so any
	 * numeric ordering has to parse it.
	 */
	public String getDISP_ORDER() {
		return mDISP_ORDER;
	}
	public void setDISP_ORDER(String pDISP_ORDER) {
		mDISP_ORDER = pDISP_ORDER;
	}
	public String getDISP_TYPE() {
		return mDISP_TYPE;
	}
	public void setDISP_TYPE(String pDISP_TYPE) {
		mDISP_TYPE = pDISP_TYPE;
	}
	public String getPICTURE_KIND() {
		return mPICTURE_KIND;
	}
	public void setPICTURE_KIND(String pPICTURE_KIND) {
		mPICTURE_KIND = pPICTURE_KIND;
	}
	public String getPICTURE_NM() {
		return mPICTURE_NM;
	}
	public void setPICTURE_NM(String pPICTURE_NM) {
		mPICTURE_NM = pPICTURE_NM;
	}
	public String getIMAGE_NM() {
		return mIMAGE_NM;
	}
	public void setIMAGE_NM(String pIMAGE_NM) {
		mIMAGE_NM = pIMAGE_NM;
	}
	public String getGPS_KBN() {
		return mGPS_KBN;
	}
	public void setGPS_KBN(String pGPS_KBN) {
		mGPS_KBN = pGPS_KBN;
	}
	/**
	 * Latitude and longitude are Strings while the satellite count is an int. Keep each type the
	 * same as its PROPERTY_TYPES entry when changing them.
	 */
	public String getGPS_LATITUDE() {
		return mGPS_LATITUDE;
	}
	public void setGPS_LATITUDE(String pGPS_LATITUDE) {
		mGPS_LATITUDE = pGPS_LATITUDE;
	}
	public String getGPS_LONGITUDE() {
		return mGPS_LONGITUDE;
	}
	public void setGPS_LONGITUDE(String pGPS_LONGITUDE) {
		mGPS_LONGITUDE = pGPS_LONGITUDE;
	}
	public int getGPS_SATELLITECNT() {
		return mGPS_SATELLITECNT;
	}
	public void setGPS_SATELLITECNT(int pGPS_SATELLITECNT) {
		mGPS_SATELLITECNT = pGPS_SATELLITECNT;
	}
	public String getHASHCODE() {
		return mHASHCODE;
	}
	public void setHASHCODE(String pHASHCODE) {
		mHASHCODE = pHASHCODE;
	}
	public String getLOADDATE() {
		return mLOADDATE;
	}
	public void setLOADDATE(String pLOADDATE) {
		mLOADDATE = pLOADDATE;
	}
	/**
	 * Output setting is the only field here that starts at 1 rather than 0 or empty, so a new
	 * record carries 1 until it is set otherwise.
	 */
	public int getOUTPUT() {
		return mOUTPUT;
	}
	public void setOUTPUT(int pOUTPUT) {
		mOUTPUT = pOUTPUT;
	}
	/**
	 * Angle is the last entry in both arrays and keeps its mixed-case spelling in the property
	 * name and in the accessor names. It starts at 0 and has no range check.
	 */
	public int getAngle() {
		return mAngle;
	}
	public void setAngle(int pAngle) {
		mAngle = pAngle;
	}
}
