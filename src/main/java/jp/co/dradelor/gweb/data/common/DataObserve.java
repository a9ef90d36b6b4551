/*
 * Holds one checklist record with getters and setters: a sequence number, an overall status, a
 * data file, a creation date, a version string and nine per-group status ints. It produces XML by
 * passing the element tag and the property name list to DataXmlBase. The names array and the types
 * array are parallel with 14 entries each, so index i in one must describe the same field as index
 * i in the other.
 */
package jp.co.dradelor.gweb.data.common;

import jp.co.dradelor.gweb.common.xml.DataXmlBase;

/**
 *
 * 納まり帳（チェックリスト） 格納クラス
 *
 */
public class DataObserve extends DataXmlBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Element tag that wraps one checklist record in the XML output.
	 */
	public static final String XML_ELEMENT = "GWEBOBSERVE";					// タグ：要素

	// プロパティ名用配列
	public static final String[] PROPERTY_NAMES = {	"SEQ_NO",
													"STATUS",
													"DATA_FILE",
													"LOADDATE",
													"AssemblyVersion",
													"STATUS1",
													"STATUS2",
													"STATUS3",
													"STATUS4",
													"STATUS5",
													"STATUS6",
													"STATUS7",
													"STATUS8",
													"STATUS9" };
	// プロパティタイプ用配列
	public static final Object[] PROPERTY_TYPES = {	int.class,
													int.class,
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
													int.class };

	// 連番
	private int		mSEQ_NO	= 0;
	// ステータス
	private int		mSTATUS	= 0;
	// データファイル
	private String		mDATA_FILE	= "";
	// 作成日
	private String		mLOADDATE	= "";
	// チェックリストのバージョン
	private String		mAssemblyVersion	= "";
	// ステータス：グループ1
	private int		mSTATUS1	= 0;
	// ステータス：グループ2
	private int		mSTATUS2	= 0;
	// ステータス：グループ3
	private int		mSTATUS3	= 0;
	// ステータス：グループ4
	private int		mSTATUS4	= 0;
	// ステータス：グループ5
	private int		mSTATUS5	= 0;
	// ステータス：グループ6
	private int		mSTATUS6	= 0;
	// ステータス：グループ7
	private int		mSTATUS7	= 0;
	// ステータス：グループ8
	private int		mSTATUS8	= 0;
	// ステータス：グループ9
	private int		mSTATUS9	= 0;

	/**
	 * PROPERTY_NAMES の項目を XML_ELEMENT タグで出力する。
	 */
	public String toXmlString() {
		// タグ：要素
		return super.toXmlString(XML_ELEMENT, PROPERTY_NAMES);
	}

	/**
	 * Sequence number starts at 0, and nothing in this class makes it unique.
	 */
	public int getSEQ_NO() {
		return mSEQ_NO;
	}
	public void setSEQ_NO(int pSEQ_NO) {
		mSEQ_NO = pSEQ_NO;
	}
	/**
	 * The overall STATUS is independent of the nine group statuses; setting a group value does not
	 * update it.
	 */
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
	public String getLOADDATE() {
		return mLOADDATE;
	}
	public void setLOADDATE(String pLOADDATE) {
		mLOADDATE = pLOADDATE;
	}
	/**
	 * AssemblyVersion keeps its mixed-case spelling in the arrays and in the accessor names. It is
	 * a String with no format check.
	 */
	public String getAssemblyVersion() {
		return mAssemblyVersion;
	}
	public void setAssemblyVersion(String pAssemblyVersion) {
		mAssemblyVersion = pAssemblyVersion;
	}
	/**
	 * STATUS1 to STATUS9 are nine separate ints at indexes 5 to 13 of the arrays, each starting at
	 * 0. There is no indexed accessor, so code that picks a group by number must map it to the
	 * matching getter or setter itself.
	 */
	public int getSTATUS1() {
		return mSTATUS1;
	}
	public void setSTATUS1(int pSTATUS1) {
		mSTATUS1 = pSTATUS1;
	}
	public int getSTATUS2() {
		return mSTATUS2;
	}
	public void setSTATUS2(int pSTATUS2) {
		mSTATUS2 = pSTATUS2;
	}
	public int getSTATUS3() {
		return mSTATUS3;
	}
	public void setSTATUS3(int pSTATUS3) {
		mSTATUS3 = pSTATUS3;
	}
	public int getSTATUS4() {
		return mSTATUS4;
	}
	public void setSTATUS4(int pSTATUS4) {
		mSTATUS4 = pSTATUS4;
	}
	public int getSTATUS5() {
		return mSTATUS5;
	}
	public void setSTATUS5(int pSTATUS5) {
		mSTATUS5 = pSTATUS5;
	}
	public int getSTATUS6() {
		return mSTATUS6;
	}
	public void setSTATUS6(int pSTATUS6) {
		mSTATUS6 = pSTATUS6;
	}
	public int getSTATUS7() {
		return mSTATUS7;
	}
	public void setSTATUS7(int pSTATUS7) {
		mSTATUS7 = pSTATUS7;
	}
	public int getSTATUS8() {
		return mSTATUS8;
	}
	public void setSTATUS8(int pSTATUS8) {
		mSTATUS8 = pSTATUS8;
	}
	public int getSTATUS9() {
		return mSTATUS9;
	}
	public void setSTATUS9(int pSTATUS9) {
		mSTATUS9 = pSTATUS9;
	}
}
