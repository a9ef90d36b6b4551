/*
 * Reads an XML file into a flat list of objects, one for each element whose lower-cased name is a
 * key in the given map. A stack tracks the open mapped elements. Every other closing tag is
 * applied to the innermost one through a case-insensitive search for a setter named setm plus the
 * tag name that takes one String. Objects are added when their start tag is seen, so the list
 * follows document order with outer objects ahead of their children.
 */
package jp.co.dradelor.gweb.common.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XMLファイル読み込みクラス
 *
 * 指定した要素（小文字の要素名 → クラス）ごとにオブジェクトを作成し、
 * その要素の子要素の値を「setm + 子要素名」のセッター（String引数、大文字小文字を区別しない）で設定する。
 * 指定した要素が入れ子の場合、子要素の値は一番内側のオブジェクトに設定する。
 */
public class SaxFeedParser {

	// 読み込むファイル
	private String mFilePath;

	/**
	 * コンストラクタ
	 *
	 * @param pFilePath 読み込むXMLファイル
	 */
	public SaxFeedParser(String pFilePath) {
		mFilePath = pFilePath;
	}

	/**
	 * parse メソッド XMLの読み込み
	 *
	 * @param  pElementsToRead 小文字の要素名と作成するクラス
	 * @return 作成したオブジェクト（文書の順）
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	public List<Object> parse(final HashMap<String, Class<?>> pElementsToRead) throws IOException, SAXException, ParserConfigurationException {

		// Final so the anonymous handler can add to it.
		final List<Object> result = new ArrayList<Object>();

		DefaultHandler handler = new DefaultHandler() {

			// 読み込み中の要素のオブジェクト（入れ子順）
			private List<Object> mStack = new ArrayList<Object>();

			// Text of the current element. It is reset at every start and end tag, so only leaf
			// text reaches a setter.
			private StringBuilder mElementContent = new StringBuilder();

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				mElementContent.append(ch, start, length);
			}

			@Override
			public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
				// Example: the key item matches both <Item> and <ITEM>. The tag is lower-cased
				// before the lookup, so a key with capitals never matches.
				Class<?> cls = pElementsToRead.get(name.toLowerCase());
				if (cls != null) {
					try {
						// cls.newInstance needs a public no-argument constructor; any failure
						// aborts the parse as a SAXException.
						Object obj = cls.newInstance();
						mStack.add(obj);
						result.add(obj);
					} catch (Exception e) {
						throw new SAXException(e);
					}
				}
				mElementContent.setLength(0);
			}

			@Override
			public void endElement(String uri, String localName, String name) throws SAXException {
				// A mapped closing tag pops the innermost object; a well-formed document always
				// closes what it opened, so the stack is never popped when empty.
				if (pElementsToRead.containsKey(name.toLowerCase())) {
					// 指定要素の終了
					mStack.remove(mStack.size() - 1);
				} else if (mStack.size() > 0) {
					// 子要素の値を一番内側のオブジェクトに設定
					Object obj = mStack.get(mStack.size() - 1);
					// getMethods lists only public methods, inherited ones included. A tag with no
					// matching setter is skipped quietly, and a tag outside every mapped element
					// is ignored.
					for (Method method : obj.getClass().getMethods()) {
						if (method.getName().equalsIgnoreCase("setm" + name)
								&& method.getParameterTypes().length == 1
								&& method.getParameterTypes()[0] == String.class) {
							try {
								// Unlike DataXmlHandler, a setter exception here stops the whole
								// parse.
								method.invoke(obj, mElementContent.toString());
							} catch (Exception e) {
								throw new SAXException(e);
							}
							break;
						}
					}
				}
				mElementContent.setLength(0);
			}
		};

		// The file stream is closed in finally whether parsing succeeds or throws.
		InputStream ios = new FileInputStream(mFilePath);
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			parser.parse(ios, handler);
		} finally {
			ios.close();
		}

		return result;
	}
}
