/*
 * Static helpers for fixed-layout text frames: one parses a four-character hex field at a byte
 * offset, and the other cuts the pile number out of a fixed column range.
 */
package jp.co.dradelor.gweb.apps.ctrl;

import java.nio.charset.StandardCharsets;

/**
 * AGM受信フレーム解析用ユーティリティ
 * <p>
 * フレームはテキストで、数値は4文字の16進文字列(WORD)で表される。
 */
public class ConstructionUtil {

	/** 孔の1回目フレームで杭Noが始まる位置 */
	private static final int ID_OFFSET = 18;
	/** 杭Noの文字数 */
	private static final int ID_LENGTH = 13;

	/**
	 * 4文字の16進文字列(WORD)を数値に変換する
	 *
	 * @param pData フレームのバイト列
	 * @param pOffset WORDの先頭位置
	 * @return 値(0～65535)。16進でない文字があれば NumberFormatException
	 */
	public static int Hex2WORD(byte[] pData, int pOffset) {
		// Reads exactly 4 bytes from pOffset, so "01FF" gives 511; fewer than 4 bytes left throws
		// IndexOutOfBoundsException.
		return Integer.parseInt(new String(pData, pOffset, 4, StandardCharsets.US_ASCII), 16);
	}

	/**
	 * 孔の1回目フレームから杭No(13文字、後ろの空白は除く)を作る
	 *
	 * @param pFrame フレームの文字列
	 * @return 杭No
	 */
	public static String makeID(String pFrame) {
		// Takes characters 18 through 30; a frame shorter than 31 characters throws
		// StringIndexOutOfBoundsException.
		return pFrame.substring(ID_OFFSET, ID_OFFSET + ID_LENGTH).trim();
	}
}
