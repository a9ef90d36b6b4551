/*
 * Holds one row of the main display list: item number, item name, date, time, person in charge, a
 * status number and a data path. Unlike the other data classes, it is not Serializable and has no
 * XML conversion.
 */
package jp.co.dradelor.gweb.data.dedicated;

/**
 * メイン表示リスト格納データクラス
 *
 */
public class DataMainListItem {

	/** 物件No */
	private String mBukkenNo;
	/** 物件名 */
	private String mBukkenNm;
	/** 日付 */
	private String mDate;
	/** 時間 */
	private String mTime;
	/** 担当者 */
	private String mTanto;
	/** ステータス */
	private int mStatus;
	/** データPath */
	private String mDataPath;


	/**
	 * Sets every String to empty and the status to 0, so the getters return no nulls until a
	 * setter or the other constructor supplies one.
	 */
	public DataMainListItem() {
		mBukkenNo = "";
		mBukkenNm = "";
		mDate = "";
		mTime = "";
		mTanto = "";
		mStatus = 0;
		mDataPath = "";
	}

	/**
	 * Stores each argument unchanged, including nulls. The status is a plain int that is not
	 * checked against any constant set.
	 */
	public DataMainListItem(String pBukkenNo,
							String pBukkenNm,
							String pDate,
							String pTime,
							String pTanto,
							int pStatus,
							String pDataPath) {
		mBukkenNo = pBukkenNo;
		mBukkenNm = pBukkenNm;
		mDate = pDate;
		mTime = pTime;
		mTanto = pTanto;
		mStatus = pStatus;
		mDataPath = pDataPath;
	}

	public String getBukkenNo() {
		return mBukkenNo;
	}
	public void setBukkenNo(String pBukkenNo) {
		mBukkenNo = pBukkenNo;
	}

	public String getBukkenNm() {
		return mBukkenNm;
	}
	public void setBukkenNm(String pBukkenNm) {
		mBukkenNm = pBukkenNm;
	}

	public String getDate() {
		return mDate;
	}
	public void setDate(String pDate) {
		mDate = pDate;
	}

	public String getTime() {
		return mTime;
	}
	public void setTime(String pTime) {
		mTime = pTime;
	}

	public String getTanto() {
		return mTanto;
	}
	public void setTanto(String pTanto) {
		mTanto = pTanto;
	}

	public int getStatus() {
		return mStatus;
	}
	public void setStatus(int pStatus) {
		mStatus = pStatus;
	}

	public String getDataPath() {
		return mDataPath;
	}
	public void setDataPath(String pDataPath) {
		mDataPath = pDataPath;
	}
}
