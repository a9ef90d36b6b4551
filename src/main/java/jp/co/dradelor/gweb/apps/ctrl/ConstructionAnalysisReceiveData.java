/*
 * Wraps one received frame body, keeping both the raw bytes and a Shift_JIS decoding of them, and
 * classifies it by its command prefix. getAnalyzeData splits the text into the command name and
 * its values.
 */
package jp.co.dradelor.gweb.apps.ctrl;

import java.io.UnsupportedEncodingException;

/**
 * AGM受信フレーム(チェック部と終端を除いた本文)の解析クラス
 * <p>
 * 応答フレームは "@SDNUM:3"、"@END,4"、"@SDNG" のように、コマンド名と値を ':' か ',' で区切る。
 */
public class ConstructionAnalysisReceiveData {

	/** 受信データ(バイト列) */
	private final byte[] mByteData;
	/** 受信データ(文字列) */
	private final String mData;

	/**
	 * @param pData 受信フレームの本文
	 */
	public ConstructionAnalysisReceiveData(byte[] pData) throws UnsupportedEncodingException {
		mByteData = pData;
		// Decoded once here so every later check and split works on the same string.
		mData = new String(pData, "Shift_JIS");
	}

	/** 受信データを文字列で返す */
	public String getData() {
		return mData;
	}

	/** 受信データをバイト列で返す */
	public byte[] getByteData() {
		return mByteData;
	}

	/** "@END"(送信終了)か */
	public boolean isEnd() {
		return mData.startsWith("@END");
	}

	/** "@SDNG"(指定データなし)か */
	public boolean isSDNG() {
		return mData.startsWith("@SDNG");
	}

	/** "@SDNUM"(送信フレーム数)か */
	public boolean isSDNUM() {
		return mData.startsWith("@SDNUM");
	}

	/**
	 * ':' と ',' で区切った項目を返す ("@END,4" なら {"@END", "4"})
	 */
	public String[] getAnalyzeData() {
		// String.split drops trailing empty items, so "@SDNG" gives {"@SDNG"} and "@SDNUM:3" gives
		// {"@SDNUM", "3"}.
		return mData.split("[:,]");
	}
}
