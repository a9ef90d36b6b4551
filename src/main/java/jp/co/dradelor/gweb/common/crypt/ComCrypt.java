/*
 * Protects data with a key derived from a shared string and produces one self-contained blob. The
 * public file and string methods all go through encrypt and decrypt, which both derive the key
 * pair again from mShareKey on each call. Decryption checks integrity before it decrypts anything.
 * Whole files are held in memory while they are processed.
 */
package jp.co.dradelor.gweb.common.crypt;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

import jp.co.dradelor.gweb.common.util.FileAccess;

/**
 *
 * 暗号化クラス
 *
 * 共有キーのSHA-256から鍵を作り、AES(CBC)で暗号化してHMAC-SHA256を付ける。
 * 暗号化データの形式：IV(16バイト) + 暗号文 + HMAC(32バイト)
 * 鍵の違うデータや壊れたデータはHMACが一致しないため、復号時に例外となる。
 *
 */
public class ComCrypt {

	// 暗号方式
	private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	// 認証方式
	private static final String MAC_ALGORITHM = "HmacSHA256";
	// IVの長さ
	private static final int IV_LENGTH = 16;
	// HMACの長さ
	private static final int MAC_LENGTH = 32;

	// 共有キー
	private String mShareKey;

	/**
	 * コンストラクタ
	 *
	 * @param pShareKey 共有キー
	 */
	public ComCrypt(String pShareKey) {
		setShareKey(pShareKey);
	}

	/**
	 * setShareKey メソッド 共有キーの設定
	 *
	 * @param pShareKey
	 */
	public void setShareKey(String pShareKey) {
		mShareKey = pShareKey;
	}

	/**
	 * EncryptFile メソッド ファイルの暗号化
	 *
	 * @param pInFile  平文ファイル
	 * @param pOutFile 暗号化ファイル
	 * @throws IOException
	 */
	public void EncryptFile(String pInFile, String pOutFile) throws IOException {

		// The output file is opened only after encryption succeeds, and any existing file is
		// overwritten.
		writeFile(pOutFile, encrypt(readFile(pInFile)));
	}

	/**
	 * DecryptFile メソッド ファイルの復号
	 *
	 * 復号に失敗した場合は出力ファイルを作らずに例外とする。
	 *
	 * @param pInFile  暗号化ファイル
	 * @param pOutFile 平文ファイル
	 * @throws IOException
	 */
	public void DecryptFile(String pInFile, String pOutFile) throws IOException {

		// decrypt runs before writeFile opens the output file, so a failed check leaves any
		// existing output file untouched.
		writeFile(pOutFile, decrypt(readFile(pInFile)));
	}

	/**
	 * DecryptString メソッド 文字列の復号
	 *
	 * @param pText EncryptFileで作成したデータのBase64文字列
	 * @return 平文（UTF-8）
	 * @throws IOException
	 */
	public String DecryptString(String pText) throws IOException {

		byte[] data;
		try {
			// Malformed Base64 becomes an IOException, so callers handle a single exception type.
			data = Base64.decode(pText, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("Base64変換エラー", e);
		}

		return new String(decrypt(data), "UTF-8");
	}

	/**
	 * 暗号化処理
	 */
	private byte[] encrypt(byte[] pData) throws IOException {

		try {
			// 32 bytes from SHA-256: bytes 0 to 15 are the AES-128 key and bytes 16 to 31 are the
			// HMAC key.
			byte[] keys = makeKeys();

			// IVは毎回乱数で作成
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);

			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			// Because of PKCS5 padding, a 20-byte input becomes 32 bytes of ciphertext, so the
			// whole output is 16+32+32=80 bytes.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys, 0, 16, "AES"), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(pData);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(iv);
			bos.write(body);
			// The HMAC covers the IV and the ciphertext together, so tampering with either one
			// fails verification.
			bos.write(makeMac(keys, bos.toByteArray()));

			return bos.toByteArray();

		} catch (GeneralSecurityException e) {
			throw new IOException("暗号化エラー", e);
		}
	}

	/**
	 * 復号処理
	 */
	private byte[] decrypt(byte[] pData) throws IOException {

		// 48 bytes is the smallest possible size (IV plus HMAC); anything shorter cannot be split
		// and is rejected before any crypto work.
		if (pData.length < IV_LENGTH + MAC_LENGTH) {
			throw new IOException("暗号化データ不正");
		}

		try {
			byte[] keys = makeKeys();

			// 鍵違い・データ破損はHMACの不一致で検出
			byte[] signed = Arrays.copyOfRange(pData, 0, pData.length - MAC_LENGTH);
			byte[] mac = Arrays.copyOfRange(pData, pData.length - MAC_LENGTH, pData.length);
			// Compared in constant time, and checked before decrypting, so padding errors are
			// never reached for altered data.
			if (!MessageDigest.isEqual(mac, makeMac(keys, signed))) {
				throw new IOException("復号エラー");
			}

			Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keys, 0, 16, "AES"), new IvParameterSpec(pData, 0, IV_LENGTH));

			// Decrypts only the bytes between the IV and the HMAC.
			return cipher.doFinal(signed, IV_LENGTH, signed.length - IV_LENGTH);

		} catch (GeneralSecurityException e) {
			throw new IOException("復号エラー", e);
		}
	}

	/**
	 * 共有キーから鍵を作成（前半16バイト：AES、後半16バイト：HMAC）
	 */
	private byte[] makeKeys() throws GeneralSecurityException, IOException {
		// Deterministic: the same share key always yields the same key pair, which is what lets a
		// blob be decrypted later.
		return MessageDigest.getInstance("SHA-256").digest(mShareKey.getBytes("UTF-8"));
	}

	/**
	 * HMACの作成
	 */
	private byte[] makeMac(byte[] pKeys, byte[] pData) throws GeneralSecurityException {
		Mac mac = Mac.getInstance(MAC_ALGORITHM);
		// Uses only the upper half of the key material, so the HMAC key never equals the AES key.
		mac.init(new SecretKeySpec(pKeys, 16, 16, MAC_ALGORITHM));
		return mac.doFinal(pData);
	}

	/**
	 * ファイルの読み込み
	 */
	private byte[] readFile(String pFile) throws IOException {

		InputStream ios = new FileInputStream(pFile);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileAccess.copyStream(ios, bos);
			return bos.toByteArray();
		} finally {
			ios.close();
		}
	}

	/**
	 * ファイルの書き込み
	 */
	private void writeFile(String pFile, byte[] pData) throws IOException {

		FileOutputStream fos = new FileOutputStream(pFile, false);
		try {
			fos.write(pData);
		} finally {
			fos.close();
		}
	}
}
