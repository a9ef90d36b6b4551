/*
 * Holds the status text of one import-result row. The constructor throws its title argument away,
 * so only the condition can be read or changed later.
 */
package jp.co.dradelor.gweb.data.dedicated;

/**
 * 取込処理状況(取込結果画面の1行)格納データクラス
 */
public class DataConstructionImportProcessData {

	/** 状態 */
	private String mCondition;

	/**
	 * @param pTitle 見出し(一覧には表示しないため保持しない)
	 * @param pCondition 状態
	 */
	public DataConstructionImportProcessData(String pTitle, String pCondition) {
		mCondition = pCondition;
	}

	public String getCondition() {
		return mCondition;
	}
	public void setCondition(String pCondition) {
		mCondition = pCondition;
	}
}
