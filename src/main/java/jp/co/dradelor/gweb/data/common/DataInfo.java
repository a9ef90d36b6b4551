/*
 * Holds one site record with getters and setters: IDs, client data, site name and dates, staff,
 * the chosen pattern, photo set and checklist with their owners, calculation values, status
 * counters, a share key and a data path. It produces XML by passing the element tag and the
 * property name list to DataXmlBase. PROPERTY_NAMES and PROPERTY_TYPES are parallel arrays of 45
 * entries each: index i names a field and gives its type, so a change to one array needs the same
 * change at the same index in the other.
 */
package jp.co.dradelor.gweb.data.common;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 *
 * 物件情報 格納クラス
 *
 */
public class DataInfo extends DataXmlBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Element tag that wraps one site record in the XML output.
	 */
	public static final String XML_ELEMENT = "GWEBINFO";					// タグ：要素

	// プロパティ名用配列
	public static final String[] PROPERTY_NAMES = {	"USERID",
													"USERID_Y",
													"CLIENT_NO",
													"CLIENT_DATETIME",
													"UNIQUE_ID",
													"UNIQUE_ID_Y",
													"BUKKEN_NO",
													"BUKKEN_NM",
													"BUKKEN_ADDRESS",
													"BUKKEN_Y_DAY",
													"BUKKEN_S_DAY",
													"BUKKEN_E_DAY",
													"TANTO",
													"TANTO_CD",
													"HASHTYPE",
													"COMPLETE",
													"DOWNLOADDATA",
													"LASTUPDATE",
													"PATTERN_FLG",
													"PATTERN_ID",
													"PATTERN_NM",
													"PATTERN_USERID",
													"PATTERN_USERNM",
													"IMAGESET_ID",
													"IMAGESET_NM",
													"IMAGESET_USERID",
													"IMAGESET_USERNM",
													"CHECKLIST_ID",
													"CHECKLIST_NM",
													"CHECKLIST_USERID",
													"CHECKLIST_USERNM",
													"QAHOUHOU",
													"NENSEI",
													"SASITU",
													"STATUS_INFO",
													"STATUS_INFOGROUP",
													"STATUS_POINT_CNT",
													"STATUS_PICTURE_CNT",
													"STATUS_PICTURE_ALL",
													"STATUS_PICTURE_SEND",
													"STATUS_CHECKLIST",
													"STATUS_BORING_CNT",
													"STATUS_BORING_SEND",
													"SHARE_KEY",
													"DATA_PATH" };
	// プロパティタイプ用配列
	public static final Object[] PROPERTY_TYPES = {	String.class,
													String.class,
													String.class,
													String.class,
													String.class,
													String.class,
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
													String.class,
													String.class,
													String.class,
													String.class,
													String.class,
													String.class,
													String.class,
													String.class,
													int.class,
													int.class,
													int.class,
													int.class,
													int.class,
													int.class,
													int.class,
													int.class,
													int.class,
													String.class,
													String.class };

	// ユーザーID
	private String		mUSERID	= "";
	// ユーザーID（予定）
	private String		mUSERID_Y	= "";
	// 端末番号
	private String		mCLIENT_NO	= "";
	// 端末日時
	private String		mCLIENT_DATETIME	= "";
	// ユニークID
	private String		mUNIQUE_ID	= "";
	// ユニークID（予定）
	private String		mUNIQUE_ID_Y	= "";
	// 物件番号
	private String		mBUKKEN_NO	= "";
	// 物件名
	private String		mBUKKEN_NM	= "";
	// 物件住所
	private String		mBUKKEN_ADDRESS	= "";
	// 予定日時
	private String		mBUKKEN_Y_DAY	= "";
	// 作成日時
	private String		mBUKKEN_S_DAY	= "";
	// 最終作業日時
	private String		mBUKKEN_E_DAY	= "";
	// 担当者
	private String		mTANTO	= "";
	// 担当者コード
	private String		mTANTO_CD	= "";
	// ハッシュ種別
	private String		mHASHTYPE	= "";
	// 完了区分
	private int		mCOMPLETE	= 0;
	// サーバーダウンロード区分
	private int		mDOWNLOADDATA	= 0;
	// 最終更新日時
	private String		mLASTUPDATE	= "";
	// パターン設定フラグ
	private String		mPATTERN_FLG	= "0";
	// パターンID
	private String		mPATTERN_ID	= "";
	// パターン名
	private String		mPATTERN_NM	= "";
	// パターンユーザーID
	private String		mPATTERN_USERID	= "";
	// パターンユーザー名
	private String		mPATTERN_USERNM	= "";
	// 写真セットID
	private String		mIMAGESET_ID	= "";
	// 写真セット名
	private String		mIMAGESET_NM	= "";
	// 写真セットユーザーID
	private String		mIMAGESET_USERID	= "";
	// 写真セットユーザー名
	private String		mIMAGESET_USERNM	= "";
	// チェックリストID
	private String		mCHECKLIST_ID	= "";
	// チェックリスト名
	private String		mCHECKLIST_NM	= "";
	// チェックリストユーザーID
	private String		mCHECKLIST_USERID	= "";
	// チェックリストユーザー名
	private String		mCHECKLIST_USERNM	= "";
	// qa算定方法
	private String		mQAHOUHOU	= "";
	// 粘性土係数
	private String		mNENSEI	= "";
	// 砂質土係数
	private String		mSASITU	= "";
	// ステータス：物件情報
	private int		mSTATUS_INFO	= 0;
	// ステータス：物件共有件数
	private int		mSTATUS_INFOGROUP	= 0;
	// ステータス：ポイント件数
	private int		mSTATUS_POINT_CNT	= 0;
	// ステータス：写真件数
	private int		mSTATUS_PICTURE_CNT	= 0;
	// ステータス：写真全件数
	private int		mSTATUS_PICTURE_ALL	= 0;
	// ステータス：写真送信済み件数
	private int		mSTATUS_PICTURE_SEND	= 0;
	// ステータス：チェックリスト
	private int		mSTATUS_CHECKLIST	= 0;
	// ステータス：ボーリング件数
	private int		mSTATUS_BORING_CNT	= 0;
	// ステータス：ボーリング送信済み件数
	private int		mSTATUS_BORING_SEND	= 0;
	// 共有キー
	private String		mSHARE_KEY	= "";
	// データパス
	private String		mDATA_PATH	= "";

	/**
	 * PROPERTY_NAMES の項目を XML_ELEMENT タグで出力する。
	 */
	public String toXmlString() {
		// タグ：要素
		return super.toXmlString(XML_ELEMENT, PROPERTY_NAMES);
	}

	/**
	 * The user ID and its _Y counterpart are separate strings that both start empty. Setting one
	 * leaves the other as it was.
	 */
	public String getUSERID() {
		return mUSERID;
	}
	public void setUSERID(String pUSERID) {
		mUSERID = pUSERID;
	}
	public String getUSERID_Y() {
		return mUSERID_Y;
	}
	public void setUSERID_Y(String pUSERID_Y) {
		mUSERID_Y = pUSERID_Y;
	}
	/**
	 * Client number and client date-time are plain text with no format enforced, so their layout
	 * is whatever the setter receives.
	 */
	public String getCLIENT_NO() {
		return mCLIENT_NO;
	}
	public void setCLIENT_NO(String pCLIENT_NO) {
		mCLIENT_NO = pCLIENT_NO;
	}
	public String getCLIENT_DATETIME() {
		return mCLIENT_DATETIME;
	}
	public void setCLIENT_DATETIME(String pCLIENT_DATETIME) {
		mCLIENT_DATETIME = pCLIENT_DATETIME;
	}
	/**
	 * The unique ID pair works like the user ID pair: two independent strings at indexes 4 and 5,
	 * with no link kept between them.
	 */
	public String getUNIQUE_ID() {
		return mUNIQUE_ID;
	}
	public void setUNIQUE_ID(String pUNIQUE_ID) {
		mUNIQUE_ID = pUNIQUE_ID;
	}
	public String getUNIQUE_ID_Y() {
		return mUNIQUE_ID_Y;
	}
	public void setUNIQUE_ID_Y(String pUNIQUE_ID_Y) {
		mUNIQUE_ID_Y = pUNIQUE_ID_Y;
	}
	public String getBUKKEN_NO() {
		return mBUKKEN_NO;
	}
	public void setBUKKEN_NO(String pBUKKEN_NO) {
		mBUKKEN_NO = pBUKKEN_NO;
	}
	public String getBUKKEN_NM() {
		return mBUKKEN_NM;
	}
	public void setBUKKEN_NM(String pBUKKEN_NM) {
		mBUKKEN_NM = pBUKKEN_NM;
	}
	public String getBUKKEN_ADDRESS() {
		return mBUKKEN_ADDRESS;
	}
	public void setBUKKEN_ADDRESS(String pBUKKEN_ADDRESS) {
		mBUKKEN_ADDRESS = pBUKKEN_ADDRESS;
	}
	/**
	 * The three day fields are Strings. Nothing here parses or validates them, so ordering or
	 * comparing them depends on the format the caller stores.
	 */
	public String getBUKKEN_Y_DAY() {
		return mBUKKEN_Y_DAY;
	}
	public void setBUKKEN_Y_DAY(String pBUKKEN_Y_DAY) {
		mBUKKEN_Y_DAY = pBUKKEN_Y_DAY;
	}
	public String getBUKKEN_S_DAY() {
		return mBUKKEN_S_DAY;
	}
	public void setBUKKEN_S_DAY(String pBUKKEN_S_DAY) {
		mBUKKEN_S_DAY = pBUKKEN_S_DAY;
	}
	public String getBUKKEN_E_DAY() {
		return mBUKKEN_E_DAY;
	}
	public void setBUKKEN_E_DAY(String pBUKKEN_E_DAY) {
		mBUKKEN_E_DAY = pBUKKEN_E_DAY;
	}
	/**
	 * Staff name and staff code are stored separately, and this class does not keep them in step;
	 * changing one does not look up the other.
	 */
	public String getTANTO() {
		return mTANTO;
	}
	public void setTANTO(String pTANTO) {
		mTANTO = pTANTO;
	}
	public String getTANTO_CD() {
		return mTANTO_CD;
	}
	public void setTANTO_CD(String pTANTO_CD) {
		mTANTO_CD = pTANTO_CD;
	}
	public String getHASHTYPE() {
		return mHASHTYPE;
	}
	public void setHASHTYPE(String pHASHTYPE) {
		mHASHTYPE = pHASHTYPE;
	}
	/**
	 * COMPLETE and DOWNLOADDATA are the only ints among the first 18 entries (indexes 15 and 16).
	 * Both start at 0 and take any int without a check.
	 */
	public int getCOMPLETE() {
		return mCOMPLETE;
	}
	public void setCOMPLETE(int pCOMPLETE) {
		mCOMPLETE = pCOMPLETE;
	}
	public int getDOWNLOADDATA() {
		return mDOWNLOADDATA;
	}
	public void setDOWNLOADDATA(int pDOWNLOADDATA) {
		mDOWNLOADDATA = pDOWNLOADDATA;
	}
	public String getLASTUPDATE() {
		return mLASTUPDATE;
	}
	public void setLASTUPDATE(String pLASTUPDATE) {
		mLASTUPDATE = pLASTUPDATE;
	}
	/**
	 * PATTERN_FLG starts at the string "0", the only String field here with a non-empty default.
	 * It is text, not an int, so it must be compared as a string.
	 */
	public String getPATTERN_FLG() {
		return mPATTERN_FLG;
	}
	public void setPATTERN_FLG(String pPATTERN_FLG) {
		mPATTERN_FLG = pPATTERN_FLG;
	}
	/**
	 * Pattern ID, name, owner ID and owner name are four independent fields. Setting the ID alone
	 * leaves the name and owner values unchanged, so all four have to be set together to describe
	 * one pattern.
	 */
	public String getPATTERN_ID() {
		return mPATTERN_ID;
	}
	public void setPATTERN_ID(String pPATTERN_ID) {
		mPATTERN_ID = pPATTERN_ID;
	}
	public String getPATTERN_NM() {
		return mPATTERN_NM;
	}
	public void setPATTERN_NM(String pPATTERN_NM) {
		mPATTERN_NM = pPATTERN_NM;
	}
	public String getPATTERN_USERID() {
		return mPATTERN_USERID;
	}
	public void setPATTERN_USERID(String pPATTERN_USERID) {
		mPATTERN_USERID = pPATTERN_USERID;
	}
	public String getPATTERN_USERNM() {
		return mPATTERN_USERNM;
	}
	public void setPATTERN_USERNM(String pPATTERN_USERNM) {
		mPATTERN_USERNM = pPATTERN_USERNM;
	}
	/**
	 * The photo-set ID, name, owner ID and owner name follow the same rule: four independent
	 * strings with no lookup between them.
	 */
	public String getIMAGESET_ID() {
		return mIMAGESET_ID;
	}
	public void setIMAGESET_ID(String pIMAGESET_ID) {
		mIMAGESET_ID = pIMAGESET_ID;
	}
	public String getIMAGESET_NM() {
		return mIMAGESET_NM;
	}
	public void setIMAGESET_NM(String pIMAGESET_NM) {
		mIMAGESET_NM = pIMAGESET_NM;
	}
	public String getIMAGESET_USERID() {
		return mIMAGESET_USERID;
	}
	public void setIMAGESET_USERID(String pIMAGESET_USERID) {
		mIMAGESET_USERID = pIMAGESET_USERID;
	}
	public String getIMAGESET_USERNM() {
		return mIMAGESET_USERNM;
	}
	public void setIMAGESET_USERNM(String pIMAGESET_USERNM) {
		mIMAGESET_USERNM = pIMAGESET_USERNM;
	}
	/**
	 * The checklist ID, name, owner ID and owner name are likewise four unlinked strings, and a
	 * new record starts with all of them empty.
	 */
	public String getCHECKLIST_ID() {
		return mCHECKLIST_ID;
	}
	public void setCHECKLIST_ID(String pCHECKLIST_ID) {
		mCHECKLIST_ID = pCHECKLIST_ID;
	}
	public String getCHECKLIST_NM() {
		return mCHECKLIST_NM;
	}
	public void setCHECKLIST_NM(String pCHECKLIST_NM) {
		mCHECKLIST_NM = pCHECKLIST_NM;
	}
	public String getCHECKLIST_USERID() {
		return mCHECKLIST_USERID;
	}
	public void setCHECKLIST_USERID(String pCHECKLIST_USERID) {
		mCHECKLIST_USERID = pCHECKLIST_USERID;
	}
	public String getCHECKLIST_USERNM() {
		return mCHECKLIST_USERNM;
	}
	public void setCHECKLIST_USERNM(String pCHECKLIST_USERNM) {
		mCHECKLIST_USERNM = pCHECKLIST_USERNM;
	}
	/**
	 * The qa calculation method and the two soil coefficients are held as Strings, so any
	 * arithmetic has to parse them. An empty default is not a number.
	 */
	public String getQAHOUHOU() {
		return mQAHOUHOU;
	}
	public void setQAHOUHOU(String pQAHOUHOU) {
		mQAHOUHOU = pQAHOUHOU;
	}
	public String getNENSEI() {
		return mNENSEI;
	}
	public void setNENSEI(String pNENSEI) {
		mNENSEI = pNENSEI;
	}
	public String getSASITU() {
		return mSASITU;
	}
	public void setSASITU(String pSASITU) {
		mSASITU = pSASITU;
	}
	/**
	 * STATUS_INFO through STATUS_BORING_SEND are the nine int entries at indexes 34 to 42 of
	 * PROPERTY_TYPES. All start at 0 and accept any value.
	 */
	public int getSTATUS_INFO() {
		return mSTATUS_INFO;
	}
	public void setSTATUS_INFO(int pSTATUS_INFO) {
		mSTATUS_INFO = pSTATUS_INFO;
	}
	public int getSTATUS_INFOGROUP() {
		return mSTATUS_INFOGROUP;
	}
	public void setSTATUS_INFOGROUP(int pSTATUS_INFOGROUP) {
		mSTATUS_INFOGROUP = pSTATUS_INFOGROUP;
	}
	public int getSTATUS_POINT_CNT() {
		return mSTATUS_POINT_CNT;
	}
	public void setSTATUS_POINT_CNT(int pSTATUS_POINT_CNT) {
		mSTATUS_POINT_CNT = pSTATUS_POINT_CNT;
	}
	public int getSTATUS_PICTURE_CNT() {
		return mSTATUS_PICTURE_CNT;
	}
	public void setSTATUS_PICTURE_CNT(int pSTATUS_PICTURE_CNT) {
		mSTATUS_PICTURE_CNT = pSTATUS_PICTURE_CNT;
	}
	/**
	 * The picture counters are not tied together. For example, STATUS_PICTURE_SEND set to 5 while
	 * STATUS_PICTURE_ALL is 3 is stored as it is.
	 */
	public int getSTATUS_PICTURE_ALL() {
		return mSTATUS_PICTURE_ALL;
	}
	public void setSTATUS_PICTURE_ALL(int pSTATUS_PICTURE_ALL) {
		mSTATUS_PICTURE_ALL = pSTATUS_PICTURE_ALL;
	}
	public int getSTATUS_PICTURE_SEND() {
		return mSTATUS_PICTURE_SEND;
	}
	public void setSTATUS_PICTURE_SEND(int pSTATUS_PICTURE_SEND) {
		mSTATUS_PICTURE_SEND = pSTATUS_PICTURE_SEND;
	}
	public int getSTATUS_CHECKLIST() {
		return mSTATUS_CHECKLIST;
	}
	public void setSTATUS_CHECKLIST(int pSTATUS_CHECKLIST) {
		mSTATUS_CHECKLIST = pSTATUS_CHECKLIST;
	}
	/**
	 * The boring count and the boring sent count likewise have no range or consistency check
	 * between them.
	 */
	public int getSTATUS_BORING_CNT() {
		return mSTATUS_BORING_CNT;
	}
	public void setSTATUS_BORING_CNT(int pSTATUS_BORING_CNT) {
		mSTATUS_BORING_CNT = pSTATUS_BORING_CNT;
	}
	public int getSTATUS_BORING_SEND() {
		return mSTATUS_BORING_SEND;
	}
	public void setSTATUS_BORING_SEND(int pSTATUS_BORING_SEND) {
		mSTATUS_BORING_SEND = pSTATUS_BORING_SEND;
	}
	/**
	 * The share key and the data path close both arrays at indexes 43 and 44. Both are Strings
	 * with empty defaults.
	 */
	public String getSHARE_KEY() {
		return mSHARE_KEY;
	}
	public void setSHARE_KEY(String pSHARE_KEY) {
		mSHARE_KEY = pSHARE_KEY;
	}
	/**
	 * DATA_PATH is plain text, and no check is made here that the path exists.
	 */
	public String getDATA_PATH() {
		return mDATA_PATH;
	}
	public void setDATA_PATH(String pDATA_PATH) {
		mDATA_PATH = pDATA_PATH;
	}
}
