/*
 * Holds one Bluetooth machine-management record: machine ID, serial number, address, PIN, a kind
 * number and a user ID. It can be built empty, from separate values, or from a positional String
 * array.
 */
package jp.co.dradelor.gweb.data.common;

import java.io.Serializable;

/**
 * BluetoothペアリングホストIDクラス
  *
 */
public class DataBtAGMMachineManage implements Serializable {

	private static final long serialVersionUID = 1L;

	/** マシンID */
	private String				mMACHINEID  		= "";
	/** シリアルNO */
	private String				mSERIALNO  			= "";
	/** BTアドレス */
	private String				mBTADDRESS  		= "";
	/** PIN番号 */
	private String				mPINCODE  			= "";
	/** ユーザーID */
	private String				mUSERID;
	/** 区分 */
	private int				mBTKBN  			= 0;

	/**
	 * mUSERID has no initializer, so this constructor sets it to an empty string.
	 */
	public DataBtAGMMachineManage() {
		mUSERID = "";
	}

	public DataBtAGMMachineManage(String pMACHINEID, String pSERIALNO, String pBTADDRESS, String pPINCODE, int pBTKBN, String pUSERID) {
		mMACHINEID = pMACHINEID;
		mSERIALNO = pSERIALNO;
		mBTADDRESS = pBTADDRESS;
		mPINCODE = pPINCODE;
		mBTKBN = pBTKBN;
		mUSERID = pUSERID;
	}

	/**
	 * Missing trailing entries fall back to "" or 0; for example {"M1","S1"} gives an empty
	 * address and PIN and kind 0. The kind is read from index 3, before the PIN at index 4. A
	 * non-numeric kind throws NumberFormatException. This constructor never sets mUSERID, so it
	 * stays null.
	 */
	public DataBtAGMMachineManage(String[] pParams) {

		mMACHINEID = pParams.length > 0 ?  pParams[0] : "";
		mSERIALNO = pParams.length > 1 ?  pParams[1] : "";
		mBTADDRESS = pParams.length > 2 ?  pParams[2] : "";
		mBTKBN = pParams.length > 3 ? Integer.parseInt(pParams[3]) : 0;
		mPINCODE = pParams.length > 4 ?  pParams[4] : "";
	}

	/**
	 * Lists display the machine ID.
	 */
	@Override public String toString() {
		return mMACHINEID;
	}

	public String getMACHINEID() {
		return mMACHINEID;
	}
	public void setMACHINEID(String pMACHINEID) {
		mMACHINEID = pMACHINEID;
	}

	public String getSERIALNO() {
		return mSERIALNO;
	}
	public void setSERIALNO(String pSERIALNO) {
		mSERIALNO = pSERIALNO;
	}

	public String getUSERID() {
		return mUSERID;
	}
	public void setUSERID(String pUSERID) {
		mUSERID = pUSERID;
	}

	public String getBTADDRESS() {
		return mBTADDRESS;
	}
	public void setBTADDRESS(String pBTADDRESS) {
		mBTADDRESS = pBTADDRESS;
	}

	public String getPINCODE() {
		return mPINCODE;
	}
	public void setPINCODE(String pPINCODE) {
		mPINCODE = pPINCODE;
	}

	public int getBTKBN() {
		return mBTKBN;
	}
	public void setBTKBN(int pBTKBN) {
		mBTKBN = pBTKBN;
	}
}
