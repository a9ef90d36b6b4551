/*
 * Compresses the files of a folder into a new ZIP file, optionally including subfolders. ZipFolder
 * opens the output and works out the entry prefix, then addFolder recurses through the folder. It
 * adds an explicit folder entry before each subfolder's contents and streams each file in through
 * FileAccess.copyStream.
 */
package jp.co.dradelor.gweb.common.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.dradelor.gweb.common.util.FileAccess;

/**
 * ZIP圧縮クラス
 *
 */
public class ZipUtil {

	/**
	 * ZipFolder メソッド フォルダのZIP圧縮
	 *
	 * @param pFolderPath    圧縮するフォルダ
	 * @param pZipFile       作成するZIPファイル
	 * @param pSubFolderFlg  true:サブフォルダも圧縮する false:フォルダ直下のファイルのみ
	 * @param pEntryPrefix   ZIP内のパスの先頭に付けるフォルダ名（""はZIPの最上位に格納）
	 * @throws IOException
	 */
	public static void ZipFolder(String pFolderPath, String pZipFile, boolean pSubFolderFlg, String pEntryPrefix) throws IOException {

		// false means an existing ZIP file is overwritten, not appended to.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(pZipFile, false));
		try {
			File folder = new File(pFolderPath);
			// Example: prefix data stores a.txt as data/a.txt; an empty prefix stores it as a.txt.
			String prefix = pEntryPrefix.equals("") ? "" : pEntryPrefix + "/";
			addFolder(zos, folder, prefix, pSubFolderFlg);
		} finally {
			zos.close();
		}
	}

	/**
	 * フォルダ内のファイルをZIPに追加
	 */
	private static void addFolder(ZipOutputStream pZos, File pFolder, String pEntryPath, boolean pSubFolderFlg) throws IOException {

		// A missing or unreadable folder throws, and ZipFolder's finally still closes the ZIP file
		// already created.
		File[] files = pFolder.listFiles();
		if (files == null) {
			throw new IOException("フォルダが読めません：" + pFolder.getPath());
		}

		for (File file : files) {
			if (file.isDirectory()) {
				if (pSubFolderFlg) {
					// サブフォルダはエントリ名を「フォルダ名/」として追加
					pZos.putNextEntry(new ZipEntry(pEntryPath + file.getName() + "/"));
					pZos.closeEntry();
					// The recursion extends the entry path with the folder name and a slash, so
					// the folder nesting is kept inside the ZIP.
					addFolder(pZos, file, pEntryPath + file.getName() + "/", pSubFolderFlg);
				}
			} else {
				pZos.putNextEntry(new ZipEntry(pEntryPath + file.getName()));
				InputStream ios = new FileInputStream(file);
				try {
					// copyStream leaves the ZIP stream open, which later entries need.
					FileAccess.copyStream(ios, pZos);
				} finally {
					ios.close();
				}
				pZos.closeEntry();
			}
		}
	}
}
