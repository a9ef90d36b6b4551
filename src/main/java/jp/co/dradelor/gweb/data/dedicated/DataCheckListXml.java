/*
 * Filters a parsed element list down to its CheckGroup objects in document order. Every other
 * element type is skipped.
 */
package jp.co.dradelor.gweb.data.dedicated;

import java.util.ArrayList;
import java.util.List;

/**
 * チェックリストXML（.OBS）格納クラス
 *
 * SaxFeedParserが作成したオブジェクトからチェックグループを取り出す。
 */
public class DataCheckListXml {

	/** チェックグループ一覧（文書の順） */
	private List<DataCheckListCheckGroup> mCheckGroupList = new ArrayList<DataCheckListCheckGroup>();

	/**
	 * @param pElements SaxFeedParser.parseの結果
	 */
	public DataCheckListXml(List<Object> pElements) {
		// Null entries fail instanceof and are skipped; a null list throws NullPointerException.
		for (Object element : pElements) {
			if (element instanceof DataCheckListCheckGroup) {
				mCheckGroupList.add((DataCheckListCheckGroup) element);
			}
		}
	}

	/**
	 * Returns the internal list itself.
	 */
	public List<DataCheckListCheckGroup> getmCheckGroupList() {
		return mCheckGroupList;
	}
}
