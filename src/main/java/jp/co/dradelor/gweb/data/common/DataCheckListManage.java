/*
 * Holds one checklist entry: user ID, user name, checklist ID, checklist name and file name. It
 * can be built empty or from a positional String array, and it shows its checklist name when
 * displayed.
 */
package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

/**
 * GwebチェックリストIDクラス
  *
 */
public class DataCheckListManage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** ユーザーID */
	private String				mUSERID  			= "";
	/** ユーザー名 */
	private String				mUSERNAME  			= "";
	/** CHECKLIST名 */
	private String				mCHECKLIST_NAME  	= "";
	/** CHECKLIST_ID */
	private String				mCHECKLIST_ID  		= "";
	/** FILE名 */
	private String				mFileName  			= "";

	public DataCheckListManage() {
	}

	/**
	 * Reads the ID from index 2 and the name from index 3, the reverse of the field order above.
	 * Missing trailing entries stay empty strings; for example, three entries leave the name and
	 * the file name empty.
	 */
	public DataCheckListManage(String[] pParams) {

		mUSERID = pParams.length > 0 ?  pParams[0] : "";
		mUSERNAME = pParams.length > 1 ?  pParams[1] : "";
		mCHECKLIST_ID = pParams.length > 2 ?  pParams[2] : "";
		mCHECKLIST_NAME = pParams.length > 3 ?  pParams[3] : "";
		mFileName = pParams.length > 4 ?  pParams[4] : "";
	}

	/**
	 * Lists show the checklist name, not its ID.
	 */
	@Override public String toString() {
		return mCHECKLIST_NAME;
	}

	public String getUSERID() {
		return mUSERID;
	}
	public void setUSERID(String pUSERID) {
		mUSERID = pUSERID;
	}

	public String getUSERNAME() {
		return mUSERNAME;
	}
	public void setUSERNAME(String pUSERNAME) {
		mUSERNAME = pUSERNAME;
	}

	public String getCHECKLIST_NAME() {
		return mCHECKLIST_NAME;
	}
	public void setCHECKLIST_NAME(String pCHECKLIST_NAME) {
		mCHECKLIST_NAME = pCHECKLIST_NAME;
	}

	public String getCHECKLIST_ID() {
		return mCHECKLIST_ID;
	}
	public void setCHECKLIST_ID(String pCHECKLIST_ID) {
		mCHECKLIST_ID = pCHECKLIST_ID;
	}

	public String getFileName() {
		return mFileName;
	}
	public void setFileName(String pFileName) {
		mFileName = pFileName;
	}
}
