package jp.co.dradelor.gweb.common.xml;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.data.common.DataObserve;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 納まり帳 SAXハンドラ
 *
 * GWEBOBSERVE 要素ごとに DataObserve を１件作成し、子要素の値をセッターで設定する。
 */
public class DataObserveHandler extends DefaultHandler {

    private List<DataObserve> datalist;

    private DataObserve currentData;

    private StringBuilder mElementContent;

    /**
     * getMessages メソッド 読み込んだ納まり帳の取得（パース後に呼び出す）
     *
     * @return List<DataObserve>
     */
    public List<DataObserve> getMessages() {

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
        this.datalist = new ArrayList<DataObserve>();
        this.mElementContent = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (name.equalsIgnoreCase(DataObserve.XML_ELEMENT)) {
            currentData = new DataObserve();
        }
        mElementContent.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        // 最初の要素より前の子要素は無視する
        if (currentData != null) {
            if (!name.equalsIgnoreCase(DataObserve.XML_ELEMENT)) {
                for (int i = 0; i < DataObserve.PROPERTY_NAMES.length; i++) {
                    if (name.equalsIgnoreCase(DataObserve.PROPERTY_NAMES[i])) {
                        try {
                            // 対応するセッターをリフレクションで呼び出す
                            if (DataObserve.PROPERTY_TYPES[i] == String.class) {
                                Method method = currentData.getClass().getMethod(currentData.msetMethodProfix + DataObserve.PROPERTY_NAMES[i], String.class);
                                method.invoke(currentData, mElementContent.toString());
                                break;
                            } else if (DataObserve.PROPERTY_TYPES[i] == int.class) {
                                Method method = currentData.getClass().getMethod( currentData.msetMethodProfix + DataObserve.PROPERTY_NAMES[i], int.class);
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
