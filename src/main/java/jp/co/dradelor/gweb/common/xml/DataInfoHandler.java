/*
 * Reads property-information XML into DataInfo objects through DataXmlHandler, using DataInfo's
 * element and property tables; DataGroupInfoHandler reuses this handler unchanged.
 */
package jp.co.dradelor.gweb.common.xml;

import jp.co.dradelor.gweb.data.common.DataInfo;

/**
 * 物件情報 SAXハンドラ
 *
 * GWEBINFO 要素ごとに DataInfo を１件作成し、子要素の値をセッターで設定する。
 */
public class DataInfoHandler extends DataXmlHandler<DataInfo> {

    public DataInfoHandler() {
        super(DataInfo.class, DataInfo.XML_ELEMENT, DataInfo.PROPERTY_NAMES, DataInfo.PROPERTY_TYPES);
    }
}
