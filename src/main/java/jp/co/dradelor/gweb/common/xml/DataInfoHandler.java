package jp.co.dradelor.gweb.common.xml;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.data.common.DataInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 物件情報 SAXハンドラ
 *
 * GWEBINFO 要素ごとに DataInfo を１件作成し、子要素の値をセッターで設定する。
 */
public class DataInfoHandler extends DefaultHandler {

    private List<DataInfo> datalist;

    private DataInfo currentData;

    private StringBuilder mElementContent;

    /**
     * getMessages メソッド 読み込んだ物件情報の取得（パース後に呼び出す）
     *
     * @return List<DataInfo>
     */
    public List<DataInfo> getMessages() {

        if (this.datalist.size() > 0) {
            for(int i = 0; i< datalist.size(); i++){
                DataInfo di = this.datalist.get(i);
                di.setBUKKEN_NO(DataXmlBase.SecurityElementEscape(di.getBUKKEN_NO(),1));
                di.setBUKKEN_NM(DataXmlBase.SecurityElementEscape(di.getBUKKEN_NM(),1));
                di.setBUKKEN_ADDRESS(DataXmlBase.SecurityElementEscape(di.getBUKKEN_ADDRESS(),1));
                di.setTANTO(DataXmlBase.SecurityElementEscape(di.getTANTO(),1));
                datalist.set(i, di);
            }

        }
        return this.datalist;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // 要素の文字列は分割して通知されるため連結する
        mElementContent.append(ch, start, length);
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        this.datalist = new ArrayList<DataInfo>();
        this.mElementContent = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (name.equalsIgnoreCase(DataInfo.XML_ELEMENT)) {
            currentData = new DataInfo();
        }
        mElementContent.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        // 最初の要素より前の子要素は無視する
        if (currentData != null) {
            if (!name.equalsIgnoreCase(DataInfo.XML_ELEMENT)) {
                for (int i = 0; i < DataInfo.PROPERTY_NAMES.length; i++) {
                    if (name.equalsIgnoreCase(DataInfo.PROPERTY_NAMES[i])) {
                        try {
                            // 対応するセッターをリフレクションで呼び出す
                            if (DataInfo.PROPERTY_TYPES[i] == String.class) {
                                Method method = currentData.getClass().getMethod(currentData.msetMethodProfix + DataInfo.PROPERTY_NAMES[i], String.class);
                                method.invoke(currentData, mElementContent.toString());
                                break;
                            } else if (DataInfo.PROPERTY_TYPES[i] == int.class) {
                                Method method = currentData.getClass().getMethod( currentData.msetMethodProfix + DataInfo.PROPERTY_NAMES[i], int.class);
                                method.invoke(currentData, Integer.parseInt(mElementContent.toString()));
                                break;
                            }
                            break;
                        } catch(Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            } else {
                this.datalist.add(this.currentData);
            }
            mElementContent.setLength(0);
        }
    }
}
