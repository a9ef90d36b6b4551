/*
 * Read-only holder for one row of the pattern settings file. The row links a pattern to a photo
 * set and a checklist, each with its owner user ID, and carries a default flag. All values come
 * from the constructor's column array, and there are no setters.
 */
package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

/**
 * GwebパターンIDクラス
 *
 * パターン設定ファイルの１行（既定パターン、写真セット、チェックリストの組み合わせ）
 */
public class DataPatternManage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** ユーザーID */
	private String				mUSERID  			= "";
	/** ユーザー名 */
	private String				mUSERNAME  			= "";
	/** PATTERN_ID */
	private String				mPATTERN_ID  		= "";
	/** PATTERN名 */
	private String				mPATTERN_NM  		= "";
	/** 写真セットのユーザーID */
	private String				mIMAGESET_USERID  	= "";
	/** 写真セットID */
	private String				mIMAGESET_ID  		= "";
	/** チェックリストのユーザーID */
	private String				mCHECKLIST_USERID  	= "";
	/** チェックリストID */
	private String				mCHECKLIST_ID  		= "";
	/** 既定フラグ（"1"で既定） */
	private String				mDEFAULT_FLG  		= "";

	/**
	 * 列の順：ユーザーID、ユーザー名、パターンID、パターン名、写真セットのユーザーID、写真セットID、
	 * チェックリストのユーザーID、チェックリストID、既定フラグ。足りない列は空文字とする。
	 */
	public DataPatternManage(String[] pParams) {

		// Each column is read only if the array reaches it. A six-column row fills up to the
		// photo-set ID and leaves the checklist user ID, checklist ID and default flag empty.
		// Columns past the ninth are ignored, and a null array throws NullPointerException.
		mUSERID = pParams.length > 0 ?  pParams[0] : "";
		mUSERNAME = pParams.length > 1 ?  pParams[1] : "";
		mPATTERN_ID = pParams.length > 2 ?  pParams[2] : "";
		mPATTERN_NM = pParams.length > 3 ?  pParams[3] : "";
		mIMAGESET_USERID = pParams.length > 4 ?  pParams[4] : "";
		mIMAGESET_ID = pParams.length > 5 ?  pParams[5] : "";
		mCHECKLIST_USERID = pParams.length > 6 ?  pParams[6] : "";
		mCHECKLIST_ID = pParams.length > 7 ?  pParams[7] : "";
		mDEFAULT_FLG = pParams.length > 8 ?  pParams[8] : "";
	}

	public String getUSERID() {
		return mUSERID;
	}

	public String getUSERNAME() {
		return mUSERNAME;
	}

	public String getPATTERN_ID() {
		return mPATTERN_ID;
	}

	public String getPATTERN_NM() {
		return mPATTERN_NM;
	}

	public String getIMAGESET_USERID() {
		return mIMAGESET_USERID;
	}

	public String getIMAGESET_ID() {
		return mIMAGESET_ID;
	}

	public String getCHECKLIST_USERID() {
		return mCHECKLIST_USERID;
	}

	public String getCHECKLIST_ID() {
		return mCHECKLIST_ID;
	}

	/**
	 * A missing ninth column gives an empty string, so such a row is never the default.
	 */
	public String getDEFAULT_FLG() {
		return mDEFAULT_FLG;
	}
}
