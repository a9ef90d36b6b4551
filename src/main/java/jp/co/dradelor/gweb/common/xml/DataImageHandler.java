package jp.co.dradelor.gweb.common.xml;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.data.common.DataImage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 写真 SAXハンドラ
 *
 * GWEBIMAGE 要素ごとに DataImage を１件作成し、子要素の値をセッターで設定する。
 */
public class DataImageHandler extends DefaultHandler {

    private List<DataImage> datalist;

    private DataImage currentData;

    private StringBuilder mElementContent;

    /**
     * getMessages メソッド 読み込んだ写真の取得（パース後に呼び出す）
     *
     * @return List<DataImage>
     */
    public List<DataImage> getMessages() {

        if (this.datalist.size() > 0) {
            for(int i = 0; i< datalist.size(); i++){
                DataImage di = this.datalist.get(i);
                di.setPICTURE_NM(DataXmlBase.SecurityElementEscape(di.getPICTURE_NM(),1));
                di.setIMAGE_NM(DataXmlBase.SecurityElementEscape(di.getIMAGE_NM(),1));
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
        this.datalist = new ArrayList<DataImage>();
        this.mElementContent = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (name.equalsIgnoreCase(DataImage.XML_ELEMENT)) {
            currentData = new DataImage();
        }
        mElementContent.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        // 最初の要素より前の子要素は無視する
        if (currentData != null) {
            if (!name.equalsIgnoreCase(DataImage.XML_ELEMENT)) {
                for (int i = 0; i < DataImage.PROPERTY_NAMES.length; i++) {
                    if (name.equalsIgnoreCase(DataImage.PROPERTY_NAMES[i])) {
                        try {
                            // 対応するセッターをリフレクションで呼び出す
                            if (DataImage.PROPERTY_TYPES[i] == String.class) {
                                Method method = currentData.getClass().getMethod(currentData.msetMethodProfix + DataImage.PROPERTY_NAMES[i], String.class);
                                method.invoke(currentData, mElementContent.toString());
                                break;
                            } else if (DataImage.PROPERTY_TYPES[i] == int.class) {
                                Method method = currentData.getClass().getMethod( currentData.msetMethodProfix + DataImage.PROPERTY_NAMES[i], int.class);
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
