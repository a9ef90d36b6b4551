/*
 * Holds the text of one CheckGroup element's Status child, which stays empty until the parser sets
 * it.
 */
package jp.co.dradelor.gweb.data.dedicated;

/**
 * チェックリストXML CheckGroup要素クラス
 *
 * 子要素 Status の値を持つ。セッターはSaxFeedParserが呼び出す。
 */
public class DataCheckListCheckGroup {

	/** ステータス */
	private String mStatus = "";

	public String getmStatus() {
		return mStatus;
	}
	public void setmStatus(String pStatus) {
		mStatus = pStatus;
	}
}
