/*
 * Reads photo XML into DataImage objects by giving DataXmlHandler the record element and the
 * property name and type tables from DataImage.
 */
package jp.co.dradelor.gweb.common.xml;

import jp.co.dradelor.gweb.data.common.DataImage;

/**
 * 写真 SAXハンドラ
 *
 * GWEBIMAGE 要素ごとに DataImage を１件作成し、子要素の値をセッターで設定する。
 */
public class DataImageHandler extends DataXmlHandler<DataImage> {

    public DataImageHandler() {
        super(DataImage.class, DataImage.XML_ELEMENT, DataImage.PROPERTY_NAMES, DataImage.PROPERTY_TYPES);
    }
}
