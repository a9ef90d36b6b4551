/*
 * Base for serializable records that are written to XML and read back by property name.
 * toXmlString builds each child element by calling get plus the property name through reflection.
 * DataXmlHandler calls set plus the same name to read the value back. Each name in a property list
 * therefore needs a matching public getter and setter.
 */
package jp.co.dradelor.gweb.common.xml;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 *
 * XML形式データ 基底クラス
 *
 * 派生クラスのゲッターから要素を組み立て、SAXハンドラはセッターを名前で呼び出す。
 *
 */
public class DataXmlBase implements Serializable {

	private static final long serialVersionUID = 1L;

	// セッター名の接頭辞（ハンドラがリフレクションで使用）
	public final String msetMethodProfix = "set";
	// ゲッター名の接頭辞
	public final String mgetMethodProfix = "get";

	/**
	 * toXmlString メソッド XML文字列の作成
	 *
	 * <TAG><NAME>値</NAME>...</TAG> の形で、各プロパティの値をゲッターから取得する。
	 * 文字列の値はXMLの５文字をエスケープする。
	 *
	 * @param  pTag
	 * @param  pPropertyNames
	 * @return String
	 */
	public String toXmlString(String pTag, String[] pPropertyNames) {

		StringBuilder sb = new StringBuilder();

		sb.append("<").append(pTag).append(">\n");

		for (int i = 0; i < pPropertyNames.length; i++) {
			try {
				// ゲッターを呼び出して値を取得
				Method method = this.getClass().getMethod(mgetMethodProfix + pPropertyNames[i]);
				Object value = method.invoke(this);

				String text;
				if (value instanceof String) {
					// Only strings are escaped; other values go through String.valueOf, so an int
					// 5 becomes 5, and a null value of any type becomes the text null.
					text = SecurityElementEscape((String) value, 0);
				} else {
					text = String.valueOf(value);
				}

				sb.append("<").append(pPropertyNames[i]).append(">");
				sb.append(text);
				sb.append("</").append(pPropertyNames[i]).append(">\n");

			} catch (Exception e) {
				// ゲッターが無いプロパティは出力しない
				e.printStackTrace();
			}
		}

		sb.append("</").append(pTag).append(">\n");

		return sb.toString();
	}

	/**
	 * SecurityElementEscape メソッド XML特殊文字の変換
	 *
	 * @param  pText
	 * @param  pMode 0:エスケープ 1:元に戻す
	 * @return String
	 */
	public static String SecurityElementEscape(String pText, int pMode) {

		// Any pMode other than 0 unescapes. Example: a&lt;b in mode 1 becomes a<b, while &amp;lt;
		// becomes &lt; rather than <, because &amp; is restored last.
		if (pMode == 0) {
			// & は最初に変換する
			return pText.replace("&", "&amp;")
						.replace("<", "&lt;")
						.replace(">", "&gt;")
						.replace("\"", "&quot;")
						.replace("'", "&apos;");
		} else {
			// &amp; は最後に戻す
			return pText.replace("&lt;", "<")
						.replace("&gt;", ">")
						.replace("&quot;", "\"")
						.replace("&apos;", "'")
						.replace("&amp;", "&");
		}
	}
}
