/*
 * SAX handler base that builds one record object for each occurrence of the record element and
 * fills it from that element's children. startDocument resets the result list and the text buffer.
 * startElement creates a new instance when the record element opens, and characters gathers the
 * text. endElement either calls the matching setter or, on the record's closing tag, adds the
 * object to the list. The list exists only once parsing has begun, so getMessages belongs after
 * the parse.
 */
package jp.co.dradelor.gweb.common.xml;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XMLレコード SAXハンドラ 基底クラス
 *
 * 記録の要素ごとにデータクラスを１件作成し、子要素の値を PROPERTY_NAMES / PROPERTY_TYPES に従い
 * セッターで設定する（DataBoringHandler と同じ読み方）。
 */
public abstract class DataXmlHandler<T extends DataXmlBase> extends DefaultHandler {

    private final Class<T> mDataClass;

    private final String mElement;

    private final String[] mPropertyNames;

    /**
     * Runs parallel to mPropertyNames; only String.class and int.class entries lead to a setter
     * call.
     */
    private final Object[] mPropertyTypes;

    private List<T> datalist;

    /**
     * The record being filled. It stays set after its closing tag, so a property element between
     * records is applied to the previous record.
     */
    private T currentData;

    /**
     * Text of the element being read; it is cleared at every start tag and at every end tag
     * handled after the first record.
     */
    private StringBuilder mElementContent;

    /**
     * コンストラクタ
     *
     * @param pDataClass データクラス
     * @param pElement 記録の要素名
     * @param pPropertyNames プロパティ名
     * @param pPropertyTypes プロパティタイプ
     */
    protected DataXmlHandler(Class<T> pDataClass, String pElement, String[] pPropertyNames, Object[] pPropertyTypes) {
        mDataClass = pDataClass;
        mElement = pElement;
        mPropertyNames = pPropertyNames;
        mPropertyTypes = pPropertyTypes;
    }

    /**
     * getMessages メソッド 読み込んだ記録の取得（パース後に呼び出す）
     *
     * @return List
     */
    public List<T> getMessages() {
        // Returns null before any parse has started, because the list is created in startDocument.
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
        this.datalist = new ArrayList<T>();
        this.mElementContent = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // The qualified name is compared ignoring case, so Record and RECORD both start a new
        // record.
        if (name.equalsIgnoreCase(mElement)) {
            try {
                // The data class needs an accessible no-argument constructor; a failure here
                // aborts the parse as a SAXException.
                currentData = mDataClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new SAXException(e);
            }
        }
        // Clearing at every start drops the whitespace between tags, so only the innermost
        // element's text is kept when it closes.
        mElementContent.setLength(0);
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        // 最初の要素より前の子要素は無視する
        if (currentData != null) {
            if (!name.equalsIgnoreCase(mElement)) {
                // The break below means only the first matching property name is used.
                for (int i = 0; i < mPropertyNames.length; i++) {
                    if (name.equalsIgnoreCase(mPropertyNames[i])) {
                        try {
                            // 対応するセッターをリフレクションで呼び出す
                            if (mPropertyTypes[i] == String.class) {
                                Method method = mDataClass.getMethod(currentData.msetMethodProfix + mPropertyNames[i], String.class);
                                method.invoke(currentData, mElementContent.toString());
                            } else if (mPropertyTypes[i] == int.class) {
                                Method method = mDataClass.getMethod(currentData.msetMethodProfix + mPropertyNames[i], int.class);
                                // Integer.parseInt throws on empty or non-numeric text; the catch
                                // below takes that exception, and the property keeps its previous
                                // value.
                                method.invoke(currentData, Integer.parseInt(mElementContent.toString()));
                            }
                        } catch(Exception e) {
                            // Setter failures are only printed, so one bad value does not stop the
                            // rest of the record from loading.
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            } else {
                // The list keeps the very instance the handler created, with no copy made.
                this.datalist.add(this.currentData);
            }
            // Reached only after the first record has begun; before that, only startElement clears
            // the buffer.
            mElementContent.setLength(0);
        }
    }
}
