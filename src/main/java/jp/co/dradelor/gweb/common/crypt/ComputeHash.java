/*
 * Streams a file through MD5 in fixed-size blocks and returns the digest as lowercase hex, so
 * memory use does not depend on file size.
 */
package jp.co.dradelor.gweb.common.crypt;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *
 * ハッシュ計算クラス
 *
 */
public class ComputeHash {

	/**
	 * ComputeFileHashMD5 メソッド ファイルのMD5ハッシュ値の取得
	 *
	 * @param  pFilePath
	 * @return MD5の16進文字列（小文字）
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public static String ComputeFileHashMD5(String pFilePath) throws NoSuchAlgorithmException, IOException {

		MessageDigest md = MessageDigest.getInstance("MD5");

		InputStream ios = new FileInputStream(pFilePath);
		try {
			byte[] buf = new byte[8192];
			int len;
			// Stops at end of file, when read returns -1.
			while ((len = ios.read(buf)) > 0) {
				md.update(buf, 0, len);
			}
		} finally {
			ios.close();
		}

		// 16進文字列に変換
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			// Masking turns negative bytes into 0–255, so -1 becomes "ff"; the 16-byte digest
			// always gives 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
