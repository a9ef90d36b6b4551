/*
 * Helpers used in pairs: writeShort and readShort move unsigned 16-bit values low byte first, and
 * writeChar and readChar move raw byte runs of a known length.
 */
package jp.co.dradelor.gweb.common.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * バイナリファイル入出力クラス
 * <p>
 * Windows側のレコード形式に合わせ、2バイト値はすべてリトルエンディアン(下位バイトが先)で読み書きする。
 * DataOutputStream と RandomAccessFile はどちらも DataOutput なので、同じメソッドで書き込める。
 */
public class BinaryFileAccess {

	/**
	 * バイト列をそのまま書き込む
	 *
	 * @param pOut 出力先
	 * @param pData 書き込むバイト列
	 */
	public static void writeChar(DataOutput pOut, byte[] pData) throws IOException {
		pOut.write(pData);
	}

	/**
	 * 2バイト値(WORD)をリトルエンディアンで書き込む
	 *
	 * @param pOut 出力先
	 * @param pValue 値(下位16ビットを書き込む)
	 */
	public static void writeShort(DataOutput pOut, int pValue) throws IOException {
		// Example: 0x1234 is written as 0x34 and then 0x12. Bits above 16 are dropped, so 70000 is
		// written as 4464.
		pOut.write(pValue & 0xFF);
		pOut.write((pValue >> 8) & 0xFF);
	}

	/**
	 * 指定バイト数を読み込む
	 *
	 * @param pIn 入力元
	 * @param pLength バイト数
	 * @return 読み込んだバイト列
	 */
	public static byte[] readChar(DataInput pIn, int pLength) throws IOException {
		byte[] lData = new byte[pLength];
		// readFully throws EOFException if the input ends before pLength bytes; a pLength of 0
		// returns an empty array.
		pIn.readFully(lData);
		return lData;
	}

	/**
	 * リトルエンディアンの2バイト値(WORD)を読み込む
	 *
	 * @param pIn 入力元
	 * @return 値(0～65535)
	 */
	public static int readShort(DataInput pIn) throws IOException {
		int lLow = pIn.readUnsignedByte();
		int lHigh = pIn.readUnsignedByte();
		// Both bytes are read unsigned, so 0x34,0x12 gives 0x1234 and 0xFF,0xFF gives 65535, never
		// a negative value.
		return lLow | (lHigh << 8);
	}
}
