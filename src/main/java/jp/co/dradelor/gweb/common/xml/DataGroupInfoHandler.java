package jp.co.dradelor.gweb.common.xml;

/**
 * 物件共有情報 SAXハンドラ
 *
 * 共有情報ファイルは物件情報（GWEBINFO 要素の DataInfo）を複数件持つため、
 * 読み込みは DataInfoHandler をそのまま使う。
 */
public class DataGroupInfoHandler extends DataInfoHandler {
}
