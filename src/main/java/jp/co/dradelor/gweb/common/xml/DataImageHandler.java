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

    @Override
    protected void unescape(DataImage pData) {
        pData.setPICTURE_NM(DataXmlBase.SecurityElementEscape(pData.getPICTURE_NM(),1));
        pData.setIMAGE_NM(DataXmlBase.SecurityElementEscape(pData.getIMAGE_NM(),1));
    }
}
