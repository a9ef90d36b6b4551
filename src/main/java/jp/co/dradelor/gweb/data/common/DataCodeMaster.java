/*
 * Holds one code-master row: a category, a code within that category, and a display name. The
 * CODE_ constants are the four-digit category strings that go in the category field; for example,
 * CODE_OTO ("0004") marks a row from the sound category. Rows can be built empty, from three
 * values, or from a positional array, and they show their name when displayed.
 */
package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

/**
 *
 * コードマスター格納クラス
 *
 */
public class DataCodeMaster implements Serializable {

	private static final long serialVersionUID = 1L;

	// コード区分・判定基準
	public static final String CODE_HKIJYUN = "0001";
	// コード区分・天候(降雨)
	public static final String CODE_WEATHERY = "0002";
	// コード区分・状況
	public static final String CODE_JYOKYO = "0003";
	// コード区分・音
	public static final String CODE_OTO = "0004";
	// コード区分・方法
	public static final String CODE_HOUHOU = "0005";
	// コード区分・粘性
	public static final String CODE_NENSEI = "0006";
	// コード区分・砂質
	public static final String CODE_SASITU = "0007";
	// コード区分・ＮＱＡ出力フラグ
	public static final String CODE_NQAOUTFLG = "0008";
	// コード区分・土質
	public static final String CODE_DOSHITU = "0009";
	// コード区分・ＮＱＡ気象（天候）
	public static final String CODE_WEATHERT = "0010";
	// コード区分・ＮＱＡ気象（天候２）
	public static final String CODE_WEATHERT2 = "0011";
	// コード区分・ＮＱＡ担当者
	public static final String CODE_TANTOSYU = "0012";
	// コード区分・ボーリング図面(地下水位記号)
	public static final String CODE_BORING_GRAPH_DEPTH = "0014";
	// コード区分・ボーリング図面(サイスイ)
	public static final String CODE_BORING_SUII = "0015";
	// コード区分・ボーリング図面(最終処理方法)
	public static final String CODE_BORING_SAISYUHOUHOU = "0016";
	// コード区分・ＳＤＳ形式(評価基準)
	public static final String CODE_SDS_HYOKOKIJUN = "0017";
	// コード区分・ＮＡ→ＪＴＮ変換出力区分
	public static final String CODE_REPORT_OUTKBN_NA_JTN = "0018";
	// コード区分・ＳＤＳ形式(コメント)
	public static final String CODE_SDS_COMMENT = "0019";
	// コード区分・（ＪＨＳ用）状況
	public static final String CODE_JYOKYO_JHS = "0020";
	// コード区分・（ＪＨＳ用）音
	public static final String CODE_OTO_JHS = "0021";
	// コード区分・（ＪＨＳ用）土質
	public static final String CODE_DOSHITU_JHS = "0022";

	// 区分
	private String		mKBN  			= "";
	// コード
	private String		mCODE			= "";
	// 名称
	private String		mNAME  			= "";

	public DataCodeMaster() {
	}

	/**
	 * Takes the values in the order category, code, name, the same order the array constructor
	 * reads them.
	 */
	public DataCodeMaster(String pKBN, String pCODE, String pNAME) {
		mKBN = pKBN;
		mCODE = pCODE;
		mNAME = pNAME;
	}

	/**
	 * Index 0 is the category, 1 the code and 2 the name. Missing entries become empty strings;
	 * for example {"0004"} gives category "0004" with an empty code and name.
	 */
	public DataCodeMaster(String[] pParams) {

		mKBN = pParams.length > 0 ?  pParams[0] : "";
		mCODE = pParams.length > 1 ?  pParams[1] : "";
		mNAME = pParams.length > 2 ?  pParams[2] : "";
	}

	/**
	 * Lists show only the name, so two rows with the same name look identical even if their
	 * categories or codes differ.
	 */
	@Override public String toString() {
		return mNAME;
	}

	public String getKBN() {
		return mKBN;
	}
	public void setKBN(String pKBN) {
		mKBN = pKBN;
	}

	public String getCODE() {
		return mCODE;
	}
	public void setCODE(String pCODE) {
		mCODE = pCODE;
	}

	public String getNAME() {
		return mNAME;
	}
	public void setNAME(String pNAME) {
		mNAME = pNAME;
	}
}
