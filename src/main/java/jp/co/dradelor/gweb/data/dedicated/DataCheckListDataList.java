package jp.co.dradelor.gweb.data.dedicated;

/**
 * チェックリストXML DataList要素クラス
 *
 * SaxFeedParserで要素の区切りとして読み込む。この要素の子要素の値は
 * （CheckGroupの子要素としては）扱わない。
 */
public class DataCheckListDataList {
}
