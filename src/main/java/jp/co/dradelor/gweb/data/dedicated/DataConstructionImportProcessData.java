package jp.co.dradelor.gweb.data.dedicated;

/**
 * 取込処理状況(取込結果画面の1行)格納データクラス
 */
public class DataConstructionImportProcessData {

	/** 見出し */
	private String mTitle;
	/** 状態 */
	private String mCondition;

	/**
	 * @param pTitle 見出し
	 * @param pCondition 状態
	 */
	public DataConstructionImportProcessData(String pTitle, String pCondition) {
		mTitle = pTitle;
		mCondition = pCondition;
	}

	public String getCondition() {
		return mCondition;
	}
	public void setCondition(String pCondition) {
		mCondition = pCondition;
	}
}
