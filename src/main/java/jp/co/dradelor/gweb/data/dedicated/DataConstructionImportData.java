/*
 * Wraps the ID of one AGM record chosen for import. toString returns the bare ID, so a list or log
 * that shows the object displays exactly that ID.
 */
package jp.co.dradelor.gweb.data.dedicated;

import java.io.Serializable;

/**
 * AGM取込対象データクラス<br>
 * AGMが保持するレコードのうち、取込を選択されたものを表す。
 *
 */
public class DataConstructionImportData implements Serializable {

	private static final long serialVersionUID = 1L;

	/** レコードID */
	private String				mId  				= "";

	/**
	 * コンストラクタ
	 * @param pId レコードID(AGMの一覧応答に含まれるID)
	 */
	public DataConstructionImportData(String pId) {
		mId = pId;
	}

	@Override public String toString() {
		return mId;
	}

	public String getId() {
		return mId;
	}
}
