/*
 * Read-only holder for one row of the photo-set settings file, built from columns that are already
 * split. There are no setters, so the values are fixed at construction.
 */
package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

/**
 * Gweb写真セットIDクラス
 *
 * 写真セット設定ファイルの１行
 */
public class DataImageSetManage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** ユーザーID */
	private String				mUSERID  			= "";
	/** ユーザー名 */
	private String				mUSERNAME  			= "";
	/** 写真セットID */
	private String				mIMAGESET_ID  		= "";
	/** 写真セット名 */
	private String				mIMAGESET_NM  		= "";

	/**
	 * 列の順：ユーザーID、ユーザー名、写真セットID、写真セット名。足りない列は空文字とする。
	 */
	public DataImageSetManage(String[] pParams) {

		// Each column is guarded by the array length. A one-element row such as {"u1"} leaves the
		// other three fields empty, columns past the fourth are ignored, and a null array throws
		// NullPointerException.
		mUSERID = pParams.length > 0 ?  pParams[0] : "";
		mUSERNAME = pParams.length > 1 ?  pParams[1] : "";
		mIMAGESET_ID = pParams.length > 2 ?  pParams[2] : "";
		mIMAGESET_NM = pParams.length > 3 ?  pParams[3] : "";
	}

	public String getUSERID() {
		return mUSERID;
	}

	public String getUSERNAME() {
		return mUSERNAME;
	}

	public String getIMAGESET_ID() {
		return mIMAGESET_ID;
	}

	public String getIMAGESET_NM() {
		return mIMAGESET_NM;
	}
}
