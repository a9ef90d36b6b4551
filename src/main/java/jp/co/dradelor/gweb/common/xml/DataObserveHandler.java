/*
 * Reads XML records into DataObserve objects by passing DataObserve's record element and property
 * name and type tables to DataXmlHandler, which does all the parsing.
 */
package jp.co.dradelor.gweb.common.xml;

import jp.co.dradelor.gweb.data.common.DataObserve;

/**
 * 納まり帳 SAXハンドラ
 *
 * GWEBOBSERVE 要素ごとに DataObserve を１件作成し、子要素の値をセッターで設定する。
 */
public class DataObserveHandler extends DataXmlHandler<DataObserve> {

    public DataObserveHandler() {
        super(DataObserve.class, DataObserve.XML_ELEMENT, DataObserve.PROPERTY_NAMES, DataObserve.PROPERTY_TYPES);
    }
}
