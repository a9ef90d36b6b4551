/*
 * Static helpers for files on external storage: sorted folder listings, deleting whole trees, and
 * copying and moving files and folders. Moves first create the destination's parent folder and
 * remove any existing target, then use File.renameTo. copyStream is the shared byte pump, and the
 * network and ZIP code also use it.
 */
package jp.co.dradelor.gweb.common.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

import android.os.Environment;

/**
 * ファイル操作クラス
 * SDカードの確認、フォルダ・ファイルの一覧、コピー、移動、削除を行う。
 */
public class FileAccess {

	/** 名前の昇順 */
	public static final int SORT_ASC = 0;
	/** 名前の降順 */
	public static final int SORT_DESC = 1;

	/**
	 * SDカードが読み書きできる状態か判定する。
	 * @return マウント済みの場合true
	 */
	public static boolean checkStorageCard() {
		// Only the fully mounted state counts; read-only, shared and removed media all return
		// false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * フォルダ内のフォルダ一覧を名前順で返す。
	 * @param pPath 親フォルダ
	 * @param pSort SORT_ASC または SORT_DESC
	 * @return フォルダ一覧（フォルダが無い場合は空の配列）
	 */
	public static File[] GetDirectoryList(String pPath, int pSort) {
		return GetFileList(pPath, new FileFilter() {
			public boolean accept(File pFile) {
				return pFile.isDirectory();
			}
		}, pSort);
	}

	/**
	 * フォルダ内のファイル一覧を名前順で返す。
	 * @param pPath 親フォルダ
	 * @param pFilter フィルタ
	 * @param pSort SORT_ASC または SORT_DESC
	 * @return ファイル一覧（フォルダが無い場合は空の配列）
	 */
	public static File[] GetFileList(String pPath, FileFilter pFilter, final int pSort) {
		// listFiles returns null when the path is missing or is not a folder; that null becomes an
		// empty array, so callers can loop without a null check.
		File[] files = new File(pPath).listFiles(pFilter);
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File pFile1, File pFile2) {
				// String.compareTo compares UTF-16 code units, so the order is case-sensitive and
				// ASCII uppercase names sort before lowercase ones.
				int rcd = pFile1.getName().compareTo(pFile2.getName());
				// Negating the result reverses the order for SORT_DESC; any other value sorts
				// ascending.
				return pSort == SORT_DESC ? -rcd : rcd;
			}
		});
		return files;
	}

	/**
	 * ファイルを削除する。フォルダの場合は中身ごと削除する。
	 * @param pFile 削除するファイルまたはフォルダ
	 * @return 削除できた場合true
	 */
	public static boolean deleteFile(File pFile) {
		// Children go first because File.delete cannot remove a folder that still has contents.
		// For a plain file listFiles returns null, so only the file itself is deleted. If a child
		// cannot be deleted, the final delete of its folder returns false.
		File[] files = pFile.listFiles();
		if (files != null) {
			for (File file : files) {
				deleteFile(file);
			}
		}
		return pFile.delete();
	}

	/**
	 * ファイルをコピーする。
	 * @param pSrc コピー元ファイル
	 * @param pDest コピー先ファイル
	 * @return コピーできた場合true
	 */
	public static boolean copyFile(String pSrc, String pDest) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(pSrc);
			// Any open, read or write failure turns into a false return instead of an exception.
			os = new FileOutputStream(pDest);
			copyStream(is, os);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// Each close is guarded on its own, so a failure closing the input still lets the
			// output close.
			try { if (is != null) is.close(); } catch (IOException e) {}
			try { if (os != null) os.close(); } catch (IOException e) {}
		}
	}

	/**
	 * 入力の終わりまで出力へ書き写す（どちらも閉じない）。
	 * @param pIn 入力
	 * @param pOut 出力
	 * @throws IOException 読み書きできない場合
	 */
	public static void copyStream(InputStream pIn, OutputStream pOut) throws IOException {
		// Copies in 8 KB chunks until read returns -1; a read that returns 0 bytes just goes round
		// the loop again.
		byte[] buf = new byte[8192];
		int len;
		while ((len = pIn.read(buf)) != -1) {
			pOut.write(buf, 0, len);
		}
	}

	/**
	 * ファイルを移動する（移動先に同名ファイルがあれば置き換える）。
	 * @param pSrc 移動元ファイル
	 * @param pDest 移動先ファイル
	 * @throws IOException 移動できない場合
	 */
	public static void moveFile(String pSrc, String pDest) throws IOException {
		File dest = new File(pDest);
		createDirectory(dest.getParent());
		// The existing target is deleted first because renameTo does not replace an existing file
		// on every platform.
		if (dest.exists()) {
			dest.delete();
		}
		// renameTo works only within one file system, so a move across storage volumes ends here
		// with an exception.
		if (!new File(pSrc).renameTo(dest)) {
			throw new IOException("移動できません：" + pSrc);
		}
	}

	/**
	 * ファイルを同じ名前でフォルダへ移動する。
	 * @param pSrc 移動元ファイル
	 * @param pDestFolder 移動先フォルダ
	 * @param pOverwrite 同名ファイルを置き換える場合true
	 * @throws IOException 移動できない場合（置き換えない同名ファイルがある場合を含む）
	 */
	public static void moveFile(String pSrc, String pDestFolder, boolean pOverwrite) throws IOException {
		File dest = new File(pDestFolder, new File(pSrc).getName());
		// Example: moving /a/x.jpg into /b with pOverwrite false throws if /b/x.jpg exists; with
		// true, the two-argument moveFile replaces it.
		if (dest.exists() && !pOverwrite) {
			throw new IOException("同名のファイルがあります：" + dest.getPath());
		}
		moveFile(pSrc, dest.getPath());
	}

	/**
	 * フォルダを中身ごと移動する。
	 * @param pSrc 移動元フォルダ
	 * @param pDest 移動先フォルダ（同名のフォルダがあれば置き換える）
	 * @return 移動できた場合true
	 */
	public static boolean moveDirectory(String pSrc, String pDest) {
		File dest = new File(pDest);
		// Unlike moveFile, this reports failure through the return value, and by then any old
		// destination tree has already been deleted.
		createDirectory(dest.getParent());
		if (dest.exists()) {
			deleteFile(dest);
		}
		return new File(pSrc).renameTo(dest);
	}

	/**
	 * フォルダを作成する（親フォルダも作成する）。
	 * @param pPath フォルダ
	 * @return フォルダがある場合true
	 */
	public static boolean createDirectory(String pPath) {
		File dir = new File(pPath);
		// An existing folder returns true at once, because mkdirs returns false when it has
		// nothing to create.
		return dir.isDirectory() || dir.mkdirs();
	}
}
