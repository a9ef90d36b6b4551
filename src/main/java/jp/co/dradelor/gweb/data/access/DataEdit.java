/*
 * Stores the records of one property folder as XML files encrypted with ComCrypt, and reads them
 * back. Each reader decrypts a data file into a sibling ".org" plaintext, parses it with the
 * matching SAX handler and deletes the plaintext in finally. The info, boring, image and observe
 * readers fall back to the ".BACK" copy when the main file is missing, empty or unreadable, and
 * rewrite the main file from that copy. The writers serialize to ".org", delete the old encrypted
 * file, encrypt the plaintext into place and delete the plaintext, some first copying a non-empty
 * old file to ".BACK". The list writers, updateObserveData and the group methods also store counts
 * or status in the DataInfo and rewrite the info file through updateInfoData. Folder readers take
 * the key from the folder name and writers from SHARE_KEY, and makeBukkenDir sets both to the same
 * name for new folders.
 */
package jp.co.dradelor.gweb.data.access;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.xml.DataBoringHandler;
import jp.co.dradelor.gweb.common.xml.DataGroupInfoHandler;
import jp.co.dradelor.gweb.common.xml.DataImageHandler;
import jp.co.dradelor.gweb.common.xml.DataInfoHandler;
import jp.co.dradelor.gweb.common.xml.DataObserveHandler;
import jp.co.dradelor.gweb.data.common.DataBoring;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * Each instance holds one ComCrypt whose key is set again before every decrypt or encrypt, plus
 * two lists that the insert methods load once and then keep in memory, so later inserts on the
 * same instance append to that first-loaded list without rereading the file.
 */
public class DataEdit {

	// 暗号化クラス
	private ComCrypt mCrypt;

	// 拡張子：ONEINFOEXT
	private static final String FILE_EXTENSION_ONEINFO = ".info";
	// 拡張子：ZIP
	private static final String FILE_EXTENSION_ZIP = ".zip";
	// 拡張子：JPG
	private static final String FILE_EXTENSION_JPG = ".jpg";

	// 電子小黒板、データ一覧項目
	private List<DataBoring> mBoringListdata = null;
	// 写真項目
	private List<DataImage> mImageListdata = null;


	/**
	 * コンストラクタ
	 *
	 */
	public DataEdit() {

		// An exception while creating ComCrypt is only printed, so construction always completes,
		// but mCrypt then stays null for every later read or write.
		try {

			// 暗号化クラス初期化
			mCrypt = new ComCrypt("GWEB");

			// The lists start null so that the first insertBoringData or insertImageData call
			// loads them from disk.
			mBoringListdata = null;
			mImageListdata = null;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * getInfoData メソッド 物件情報の取得
	 *
	 * @param  pDataSystem
	 * @param  pDataPath
	 * @return dataInfo
	 */
	public DataInfo getInfoData(DataSystem pDataSystem, String pDataPath) {

		// File names are joined to pDataPath by plain concatenation, so pDataPath must already end
		// with a separator, as the DATA_PATH set by makeBukkenDir does.
		return getInfoData(pDataSystem, pDataPath, pDataSystem.getINFODATFILE());
	}

	/**
	 * getScheduleData メソッド スケジュールデータの取得
	 *
	 * @param  pDataSystem
	 * @param  pDataPath
	 * @return dataInfo
	 */
	public DataInfo getScheduleData(DataSystem pDataSystem, String pDataPath) {

		// Uses the same decrypt, parse, default and backup steps as the info file, only with the
		// schedule file name; makeBukkenDir creates this file for a new folder.
		return getInfoData(pDataSystem, pDataPath, pDataSystem.getSCHEDULEDATFILE());
	}

	/**
	 * getInfoData メソッド 物件情報の取得
	 *
	 * @param  pDataSystem
	 * @param  pDataPath
	 * @param  pFileName
	 * @return dataInfo
	 */
	public DataInfo getInfoData(DataSystem pDataSystem, String pDataPath, String pFileName) {

			DataInfo dataInfo;
			// orgFile and orgFileB start null so that finally deletes only the plaintext paths
			// that were actually built.
			String orgFile = null;
			String crpFile;
			String orgFileB	= null;
			String crpFileB	= null;
			// Every branch below leaves this true, so the backup step runs whenever the main file
			// did not return a record.
			boolean bBackRestore = true;
			File chkDir;
			File chkFile = null;

			try {

				// java.io.File drops a trailing separator, so for pDataPath "base/NAME/"
				// chkDir.getName() is "NAME", the folder name used as the decrypt key.
				chkDir = new File(pDataPath);
				// With pDataPath "D/" and pFileName "F", crpFile is "D/F", the plaintext is
				// "D/F.org" and the backup pair below is "D/F.BACK" and "D/F.BACK.org".
				orgFile = pDataPath + pFileName + ".org";
				// 復号ファイルパス
				crpFile = pDataPath + pFileName;

				// A missing folder throws IOException, which the outer catch wraps in
				// RuntimeException; the backup step is not tried.
				if (!chkDir.exists()){
					throw new IOException("フォルダが削除されています。");
				}

				chkFile = new File(crpFile);
				if (chkFile.exists()) {
					// Any failure in this inner try, including open, decrypt, parse or an empty
					// handler list at get(0), is swallowed so control falls through to the backup
					// step.
					try {
						// 復号するファイルサイズが０以上の場合
						FileInputStream iosFileSize = new FileInputStream(crpFile);
						// available() on a freshly opened FileInputStream serves as the size
						// check; 0 bytes goes to the backup step.
						int intFileSizeI = iosFileSize.available();
						iosFileSize.close();
						// The key is the folder name because SHARE_KEY is inside the encrypted
						// file and is not known until it is parsed.
						if (intFileSizeI > 0) {

							// 復号キーをセット
							mCrypt.setShareKey(chkDir.getName());

							// ファイルを復号する
							mCrypt.DecryptFile(crpFile, orgFile);

							// 復号後のファイルが存在する場合、内容を表示
							InputStream ios = new FileInputStream(orgFile);

							SAXParserFactory factory = SAXParserFactory.newInstance();

							// パーサーの生成
							SAXParser parser = factory.newSAXParser();

							// SAXパーサーの作成
							DataInfoHandler handler = new DataInfoHandler();

							// パース実行
							parser.parse(ios, handler);

							// Only the first parsed record is used; updateInfoData writes exactly
							// one DataInfo between the GWEBDATA tags.
							dataInfo = handler.getMessages().get(0);

							// 共有キーが無ければフォルダ名を設定
							if (dataInfo.getSHARE_KEY().equals("")) {
								// An empty SHARE_KEY is filled with the folder name, the key just
								// used to decrypt, so later writes encrypt with the same key.
								dataInfo.setSHARE_KEY(chkDir.getName());
							}

							ios.close();

							// 各種不正データの修正
							dataInfo.setDATA_PATH(pDataPath);
							// 未設定の項目に初期値設定
							if (dataInfo.getQAHOUHOU().equals("")) {
								// This and the three checks below set values only when the parsed
								// field is empty: QAHOUHOU "1", NENSEI "12.50", SASITU "8.00" and
								// CLIENT_NO the system phone number; fields that are present are
								// kept.
								dataInfo.setQAHOUHOU("1");
							}

							if (dataInfo.getNENSEI().equals("")) {
								dataInfo.setNENSEI("12.50");
							}

							if (dataInfo.getSASITU().equals("")) {
								dataInfo.setSASITU("8.00");
							}

							if (dataInfo.getCLIENT_NO().equals("")) {
								dataInfo.setCLIENT_NO(pDataSystem.getPhoneNumber());
							}

							// Returning here still runs finally, so the decrypted plaintext is
							// deleted on success too.
							return dataInfo;

						} else {
							// .datが0byteの場合、バックアップファイルのチェック
							bBackRestore = true;
						}
					} catch (Exception e) {
						// 読み込みに失敗した場合、バックアップファイルのチェック
					}

				} else {
					// ファイルが存在しない場合、バックアップファイルのチェック
					bBackRestore = true;
				}

				if (bBackRestore) {

					// 復号するバックアップファイルの作成
					crpFileB = pDataPath + pFileName + ".BACK";
					// orgFileB is assigned only here, so finally deletes the backup plaintext just
					// when this branch was reached.
					orgFileB = pDataPath + pFileName + ".BACK" + ".org";

					chkFile = new File(crpFileB);
					if (chkFile.exists()) {

						// 復号キーをセット
						mCrypt.setShareKey(chkDir.getName());

						// ファイルを復号する
						mCrypt.DecryptFile(crpFileB, orgFileB);

						// バックアップファイルを読み込む
						InputStream ios = new FileInputStream(orgFileB);

						SAXParserFactory factory = SAXParserFactory.newInstance();
						SAXParser parser = factory.newSAXParser();
						DataInfoHandler handler = new DataInfoHandler();
						parser.parse(ios, handler);
						// Failures in this backup branch are not caught locally; they reach the
						// outer catch and surface as RuntimeException.
						dataInfo = handler.getMessages().get(0);
						if (dataInfo.getSHARE_KEY().equals("")) {
							dataInfo.setSHARE_KEY(chkDir.getName());
						}
						ios.close();
						// 各種不正データの修正
						dataInfo.setDATA_PATH(pDataPath);
						if (dataInfo.getQAHOUHOU().equals("")) {
							dataInfo.setQAHOUHOU("1");
						}
						if (dataInfo.getNENSEI().equals("")) {
							dataInfo.setNENSEI("12.50");
						}

						if (dataInfo.getSASITU().equals("")) {
							dataInfo.setSASITU("8.00");
						}

						if (dataInfo.getCLIENT_NO().equals("")) {
							dataInfo.setCLIENT_NO(pDataSystem.getPhoneNumber());
						}

						// バックアップデータからデータファイルを再生成する
						DataEdit cDataEdit = new DataEdit();
						// A fresh instance rewrites the main file from the recovered record with
						// pUpdateFlg 0 and no backup, so only LASTUPDATE is restamped on the
						// returned object and the good .BACK is not overwritten by the damaged
						// main file.
						cDataEdit.updateInfoData(pDataSystem, dataInfo, 0, false, pFileName);
						return dataInfo;
					}

				}

				// Reached only when the main file gave no record and no .BACK file exists; callers
				// get null, not an empty DataInfo.
				return null;

			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {

				// Plaintext copies are removed on every exit path, including return and exception.
				if (orgFile != null) {
					new File(orgFile).delete();
				}
				if (orgFileB != null) {
					new File(orgFileB).delete();
				}
			}

	}

	/**
	 * getBoringData メソッド 電子小黒板の取得
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @param  pDataPath
	 * @return List<DataBoring>
	 */
	public List<DataBoring> getBoringData(DataSystem pDataSystem, DataInfo pDataInfo, String pDataPath) {

		String orgFile = null;
		String crpFile;
		String orgFileB	= null;
		String crpFileB	= null;
		boolean bBackRestore;
		List<DataBoring> dataBoring;
		File chkDir;
		File chkFile;

		try {

			// まずデータパスが存在しない場合
			if (pDataPath.equals("")) {
				dataBoring = new ArrayList<DataBoring>();
				return dataBoring;
			}

			// フォルダチェック
			chkDir = new File(pDataPath);

			orgFile = pDataPath + pDataSystem.getBORINGDATFILE() + ".org";
			crpFile = pDataPath + pDataSystem.getBORINGDATFILE();
			bBackRestore = true;

			try {
				// The loop runs at most once; break leaves it toward the backup step, and a
				// missing file throws FileNotFoundException below, which is also swallowed.
				while (true) {

					InputStream ios;

					FileInputStream iosFileSize = new FileInputStream(crpFile);
					int intFileSizeI = iosFileSize.available();
					iosFileSize.close();

					if (intFileSizeI > 0) {

						// 復号キーをセット
						mCrypt.setShareKey(chkDir.getName());

						// ファイルを復号する
						mCrypt.DecryptFile(crpFile, orgFile);

						chkFile = new File(orgFile);
						if (chkFile.exists()) {

							// 復号後のファイルが存在する場合、内容を表示
							ios = new FileInputStream(orgFile);

							SAXParser parser = SAXParserFactory.newInstance().newSAXParser();

							DataBoringHandler handler = new DataBoringHandler();

							parser.parse(ios, handler);

							ios.close();

							// All parsed records are returned regardless of their status.
							dataBoring = handler.getMessages();

							return dataBoring;

						}
					}

					// Reached when the file is empty or decryption produced no plaintext file.
					bBackRestore = true;
					break;
				}
			} catch (Exception e) {
				// 読み込みに失敗した場合、バックアップファイルから復元する
			}

			// Runs once: break at the recovered list keeps it, otherwise the empty list below is
			// used, so this method returns an empty list rather than null when nothing can be
			// read.
			while (true){
				// バックアップデータからのデータファイルの復元はここで行う
				if (bBackRestore) {

					InputStream ios;

					// 復号するバックアップファイルの作成
					crpFileB = pDataPath + pDataSystem.getBORINGDATFILE() + ".BACK";
					orgFileB = pDataPath + pDataSystem.getBORINGDATFILE() + ".BACK" + ".org";

					if (new File(crpFileB).exists()) {

						// 復号キーをセット
						mCrypt.setShareKey(chkDir.getName());

						// ファイルを復号する
						mCrypt.DecryptFile(crpFileB, orgFileB);

						if (new File(orgFileB).exists()) {
							// バックアップファイルを読み込む
							ios = new FileInputStream(orgFileB);

							SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
							DataBoringHandler handler = new DataBoringHandler();
							parser.parse(ios, handler);
							ios.close();
							// バックアップデータからデータファイルを再生成する
							DataEdit cDataEdit = new DataEdit();
							// updateBoringData also recounts STATUS_BORING_CNT and
							// STATUS_BORING_SEND and rewrites the info file with pUpdateFlg 1 and
							// backup, so recovering the list also stamps BUKKEN_E_DAY and
							// refreshes the info .BACK.
							cDataEdit.updateBoringData(pDataSystem, pDataInfo, handler.getMessages(), false);
							// return
							dataBoring = handler.getMessages();
							break;
						}
					}
				}
				// No backup file, or decryption left no plaintext: the result is an empty list.
				dataBoring = new ArrayList<DataBoring>();
				break;
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {

			if (orgFile != null) {
				new File(orgFile).delete();
			}
			if (orgFileB != null) {
				new File(orgFileB).delete();
			}
		}

		return dataBoring;
	}

	/**
	 * getImageData メソッド 写真の取得
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @param  pDataPath
	 * @return List<DataImage>
	 */
	public List<DataImage> getImageData(DataSystem pDataSystem, DataInfo pDataInfo, String pDataPath) {

		String orgFile = null;
		String crpFile;
		String orgFileB	= null;
		String crpFileB	= null;
		boolean bBackRestore;
		List<DataImage> dataImage;
		File chkDir;
		File chkFile;

		try {

			// フォルダチェック
			chkDir = new File(pDataPath);

			// Unlike getBoringData there is no empty-path shortcut here; the paths are built from
			// pDataPath as given.
			orgFile = pDataPath + pDataSystem.getIMAGEDATFILE() + ".org";
			crpFile = pDataPath + pDataSystem.getIMAGEDATFILE();
			bBackRestore = true;

			try {
				// Same single-pass loop as getBoringData: empty, missing or unreadable files all
				// lead to the backup step below.
				while (true) {

					InputStream ios;

					FileInputStream iosFileSize = new FileInputStream(crpFile);
					int intFileSizeI = iosFileSize.available();
					iosFileSize.close();

					if (intFileSizeI > 0) {

						// 復号キーをセット
						mCrypt.setShareKey(chkDir.getName());

						// ファイルを復号する
						mCrypt.DecryptFile(crpFile, orgFile);

						chkFile = new File(orgFile);
						if (chkFile.exists()) {

							// 復号後のファイルが存在する場合、内容を表示
							ios = new FileInputStream(orgFile);

							SAXParser parser = SAXParserFactory.newInstance().newSAXParser();

							DataImageHandler handler = new DataImageHandler();

							parser.parse(ios, handler);

							ios.close();

							dataImage = handler.getMessages();

							return dataImage;

						}
					}

					bBackRestore = true;
					break;
				}
			} catch (Exception e) {
				// 読み込みに失敗した場合、バックアップファイルから復元する
			}

			while (true){
				// バックアップデータからのデータファイルの復元はここで行う
				if (bBackRestore) {

					InputStream ios;

					// 復号するバックアップファイルの作成
					crpFileB = pDataPath + pDataSystem.getIMAGEDATFILE() + ".BACK";
					orgFileB = pDataPath + pDataSystem.getIMAGEDATFILE() + ".BACK" + ".org";

					if (new File(crpFileB).exists()) {

						// 復号キーをセット
						mCrypt.setShareKey(chkDir.getName());

						// ファイルを復号する
						mCrypt.DecryptFile(crpFileB, orgFileB);

						if (new File(orgFileB).exists()) {
							// バックアップファイルを読み込む
							ios = new FileInputStream(orgFileB);

							SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
							DataImageHandler handler = new DataImageHandler();
							parser.parse(ios, handler);
							ios.close();
							// バックアップデータからデータファイルを再生成する
							DataEdit cDataEdit = new DataEdit();
							// updateImageData recounts the three picture totals from the recovered
							// list and rewrites the info file with backup.
							cDataEdit.updateImageData(pDataSystem, pDataInfo, handler.getMessages(), false);
							// return
							dataImage = handler.getMessages();
							break;
						}
					}
				}
				// With no readable backup the result is an empty list, never null.
				dataImage = new ArrayList<DataImage>();
				break;
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {

			if (orgFile != null) {
				new File(orgFile).delete();
			}
			if (orgFileB != null) {
				new File(orgFileB).delete();
			}
		}

		return dataImage;
	}

	/**
	 * getBoringDataInfo メソッド 電子小黒板１件の取得
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @param  pDataFile
	 * @return DataBoring
	 */
	public DataBoring getBoringDataInfo(DataSystem pDataSystem, DataInfo pDataInfo, String pDataFile) {

		String orgFile = null;
		String crpFile;
		String orgFileB	= null;
		DataBoring dataBoring;

		try {

			// pDataFile is the full path of one item file, such as the ones insertBoringOneData
			// writes, not a folder.
			orgFile = pDataFile + ".org";
			crpFile = pDataFile;

			while (true) {
				InputStream ios;
				SAXParserFactory factory;

				FileInputStream iosFileSize = new FileInputStream(crpFile);
				int intFileSizeI = iosFileSize.available();
				iosFileSize.close();

				// The key comes from pDataInfo.getSHARE_KEY() because the item file sits in a
				// subfolder, so no folder name is taken here.
				if (intFileSizeI > 0) {

					// 復号キーをセット
					mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

					// ファイルを復号する
					mCrypt.DecryptFile(crpFile, orgFile);

					// 復号後のファイルが存在する場合、内容を表示
					File chkFile = new File(orgFile);
					if (chkFile.exists()) {

						ios = new FileInputStream(orgFile);

						factory = SAXParserFactory.newInstance();
						SAXParser parser = factory.newSAXParser();

						DataBoringHandler handler = new DataBoringHandler();
						parser.parse(ios, handler);
						ios.close();

						// Only the first record of the item file is returned.
						dataBoring = handler.getMessages().get(0);
						return dataBoring;
					}
				}
				break;
			}

		} catch (Exception e) {
			// Any failure, including a missing file, yields null here; no backup is tried for
			// single items.
			return null;
		} finally {

			if (orgFile != null) {
				File wfile = new File(orgFile);
				wfile.delete();
			}
			if (orgFileB != null) {
				File wfile = new File(orgFileB);
				wfile.delete();
			}
		}

		// An empty file or a decrypt that leaves no plaintext also yields null.
		return null;
	}

	/**
	 * getImageDataInfo メソッド 写真１件の取得
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @param  pDataFile
	 * @return DataImage
	 */
	public DataImage getImageDataInfo(DataSystem pDataSystem, DataInfo pDataInfo, String pDataFile) {

		String orgFile = null;
		String crpFile;
		String orgFileB	= null;
		DataImage dataImage;

		try {

			// Same steps as getBoringDataInfo, with DataImageHandler; the key is SHARE_KEY and any
			// failure returns null.
			orgFile = pDataFile + ".org";
			crpFile = pDataFile;

			while (true) {
				InputStream ios;
				SAXParserFactory factory;

				FileInputStream iosFileSize = new FileInputStream(crpFile);
				int intFileSizeI = iosFileSize.available();
				iosFileSize.close();

				if (intFileSizeI > 0) {

					// 復号キーをセット
					mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

					// ファイルを復号する
					mCrypt.DecryptFile(crpFile, orgFile);

					// 復号後のファイルが存在する場合、内容を表示
					File chkFile = new File(orgFile);
					if (chkFile.exists()) {

						ios = new FileInputStream(orgFile);

						factory = SAXParserFactory.newInstance();
						SAXParser parser = factory.newSAXParser();

						DataImageHandler handler = new DataImageHandler();
						parser.parse(ios, handler);
						ios.close();

						// Only the first record is returned.
						dataImage = handler.getMessages().get(0);
						return dataImage;
					}
				}
				break;
			}

		} catch (Exception e) {
			return null;
		} finally {

			if (orgFile != null) {
				File wfile = new File(orgFile);
				wfile.delete();
			}

			if (orgFileB != null) {
				File wfile = new File(orgFileB);
				wfile.delete();
			}
		}

		return null;
	}

	/**
	 * getObserveData メソッド 納まり帳の取得
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @param  pDataPath
	 * @return DataObserve
	 */
	public DataObserve getObserveData(DataSystem pDataSystem, DataInfo pDataInfo, String pDataPath) {

		DataObserve dataObserve;
		String orgFile = null;
		String crpFile;
		String orgFileB	= null;
		String crpFileB	= null;
		boolean bBackRestore;
		File chkDir;
		File chkFile;

		try {

			chkDir = new File(pDataPath);

			// Decrypted with the folder name as key, like the other folder readers.
			orgFile = pDataPath + pDataSystem.getOBSERVEDATFILE() + ".org";
			crpFile = pDataPath + pDataSystem.getOBSERVEDATFILE();
			bBackRestore = true;

			try {
				while (true) {
					InputStream ios;

					FileInputStream iosFileSize = new FileInputStream(crpFile);
					int intFileSizeI = iosFileSize.available();
					iosFileSize.close();

					if (intFileSizeI > 0) {

						// 復号キーをセット
						mCrypt.setShareKey(chkDir.getName());
						// ファイルを復号する
						mCrypt.DecryptFile(crpFile, orgFile);

						chkFile = new File(orgFile);
						if (chkFile.exists()) {
							ios = new FileInputStream(orgFile);
							SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
							DataObserveHandler handler = new DataObserveHandler();
							parser.parse(ios, handler);
							ios.close();

							// The observe file holds one record, so only the first is taken.
							dataObserve = handler.getMessages().get(0);
							return dataObserve;
						}
					}

					bBackRestore = true;
					break;
				}
			} catch (Exception e) {
				// 読み込みに失敗した場合、バックアップファイルから復元する
			}

			while (true){
				if (bBackRestore) {
					InputStream ios;

					// 復号するバックアップファイルの作成
					crpFileB = pDataPath + pDataSystem.getOBSERVEDATFILE() + ".BACK";
					orgFileB = pDataPath + pDataSystem.getOBSERVEDATFILE() + ".BACK" + ".org";

					if (new File(crpFileB).exists()) {

						// 復号キーをセット
						mCrypt.setShareKey(chkDir.getName());

						// ファイルを復号する
						mCrypt.DecryptFile(crpFileB, orgFileB);

						if (new File(orgFileB).exists()) {
							// バックアップファイルを読み込む
							ios = new FileInputStream(orgFileB);
							SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
							DataObserveHandler handler = new DataObserveHandler();
							parser.parse(ios, handler);
							ios.close();
							// バックアップデータからデータファイルを再生成する
							DataEdit cDataEdit = new DataEdit();
							// updateObserveData also copies the record's status into
							// STATUS_CHECKLIST and rewrites the info file with pUpdateFlg 1 and
							// backup.
							cDataEdit.updateObserveData(pDataSystem, pDataInfo, handler.getMessages().get(0), false);
							// return
							dataObserve = handler.getMessages().get(0);
							break;
						}
					}
				}
				// With no usable backup a new empty DataObserve is returned, never null.
				dataObserve = new DataObserve();
				break;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {

			if (orgFile != null) {
				File wfile = new File(orgFile);
				wfile.delete();
			}
			if (orgFileB != null) {
				File wfile = new File(orgFileB);
				wfile.delete();
			}
		}
		return dataObserve;
	}

	/**
	 * getGroupData メソッド 物件共有情報の取得
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @param  pDataPath
	 * @return List<DataInfo>
	 */
	public List<DataInfo> getGroupData(DataSystem pDataSystem, DataInfo pDataInfo, String pDataPath) {

		List<DataInfo> dataGroup;
		String orgFile = null;
		String crpFile;
		String orgFileB	= null;
		File chkDir;
		File chkFile;

		try {

			chkDir = new File(pDataPath);

			orgFile = pDataPath + pDataSystem.getGROUPDATFILE() + ".org";
			crpFile = pDataPath + pDataSystem.getGROUPDATFILE();

			// No backup fallback here: a missing or unreadable file is rethrown as
			// RuntimeException instead of being recovered.
			while (true) {
				InputStream ios;
				SAXParserFactory factory;

				try {
					FileInputStream iosFileSize = new FileInputStream(crpFile);
					int intFileSizeI = iosFileSize.available();
					iosFileSize.close();

					if (intFileSizeI > 0) {

						// 復号キーをセット
						mCrypt.setShareKey(chkDir.getName());

						// ファイルを復号する
						mCrypt.DecryptFile(crpFile, orgFile);

						chkFile = new File(orgFile);
						if (chkFile.exists()) {

							// 復号後のファイルが存在する場合、内容を表示
							ios = new FileInputStream(orgFile);

							factory = SAXParserFactory.newInstance();

							SAXParser parser = factory.newSAXParser();

							DataGroupInfoHandler handler = new DataGroupInfoHandler();

							parser.parse(ios, handler);

							ios.close();

							dataGroup = handler.getMessages();

							return dataGroup;
						}
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

				// Only an empty file, or a decrypt that leaves no plaintext, reaches this point
				// and yields an empty list.
				dataGroup = new ArrayList<DataInfo>();
				break;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {

			if (orgFile != null) {
				File wfile = new File(orgFile);
				wfile.delete();
			}
			if (orgFileB != null) {
				File wfile = new File(orgFileB);
				wfile.delete();
			}
		}

		return dataGroup;
	}

	/**
	 * updateInfoData メソッド 物件情報の更新
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @param  pUpdateFlg
	 * @param  pBackUpFlg
	 * @param  pFileName
	 * @return int
	 */
	public int updateInfoData(DataSystem pDataSystem, DataInfo pDataInfo, int pUpdateFlg, boolean pBackUpFlg, String pFileName) {

		FileOutputStream fos;
		OutputStreamWriter wps;
		String strUpdate = "";
		int rtnResult = -1;
		String inFile = null;
		String outFile = "";

		try {

			while (true) {

				// Timestamps use "yyyy/MM/dd HH:mm:ss" in the JVM's default time zone, the format
				// the other writers also store.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				strUpdate = sdf.format(new Date());

				// With pUpdateFlg 1, BUKKEN_S_DAY is set only if empty and BUKKEN_E_DAY always;
				// any other value skips both, while LASTUPDATE is set in every case.
				if (pUpdateFlg == 1) {
					if (pDataInfo.getBUKKEN_S_DAY().equals("")) {
						// 最初に作成した年月日をセット
						pDataInfo.setBUKKEN_S_DAY(strUpdate);
					}

					// 最後に更新した年月日をセット
					pDataInfo.setBUKKEN_E_DAY(strUpdate);
				}

				// 最終更新日を設定
				pDataInfo.setLASTUPDATE(strUpdate);

				// DATA_PATH must be set and end with a separator, since the name is appended
				// directly.
				inFile = pDataInfo.getDATA_PATH() + pFileName + ".org";
				outFile = pDataInfo.getDATA_PATH() + pFileName;

				// The copy is taken before the overwrite and only from a non-empty file, so a
				// zero-length file never replaces a good .BACK.
				if (pBackUpFlg) {

					File chkFile = new File(outFile);
					if (chkFile.exists()) {
						FileInputStream iosFileSize = new FileInputStream(outFile);
						int intFileSizeI = iosFileSize.available();
						iosFileSize.close();

						if (intFileSizeI > 0) {
							// バックアップファイルの作成
							FileAccess.copyFile(outFile, outFile + ".BACK");
						}
					}

				}

				// append is false, so any stale plaintext from an earlier run is truncated.
				fos = new FileOutputStream(inFile, false);

				// 文字コードは「UTF-8」
				wps = new OutputStreamWriter(fos, "UTF-8");

				// This wrapper and one record match what getInfoData parses with get(0).
				wps.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
				wps.write("<GWEBDATA>\n");
				wps.write(pDataInfo.toXmlString());
				wps.write("</GWEBDATA>\n");

				wps.flush();
				wps.close();

				// 復号キーをセット
				mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

				// The old encrypted file is removed before EncryptFile writes the new one.
				File chkFile = new File(outFile);
				if (chkFile.exists()) {
					chkFile.delete();
				}
				// ファイルを暗号化する
				mCrypt.EncryptFile(inFile, outFile);

				// 処理成功
				rtnResult = 1;

				break;
			}

		} catch (Exception e) {

			throw new RuntimeException(e);
		} finally {

			// If the plaintext cannot be deleted, this return replaces a pending RuntimeException
			// with rtnResult, which is still -1 if the write did not finish.
			if (inFile != null) {
				File wfile = new File(inFile);
				if (!wfile.delete()) {
					// 一時ファイルを削除できない場合は処理結果を返す
					return rtnResult;
				}
			}

		}

		return rtnResult;
	}

	/**
	 * updateInfoData メソッド 物件情報の更新
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @param  pUpdateFlg
	 * @param  pBackUpFlg
	 * @return int
	 */
	public int updateInfoData(DataSystem pDataSystem, DataInfo pDataInfo, int pUpdateFlg, boolean pBackUpFlg) {

		// Writes the info file name, the path all count updates in this class go through.
		return updateInfoData(pDataSystem, pDataInfo, pUpdateFlg, pBackUpFlg, pDataSystem.getINFODATFILE());

	}

	/**
	 * Writes the schedule file with pUpdateFlg 0 and no backup, so only LASTUPDATE is stamped;
	 * makeBukkenDir calls this for new folders.
	 */
	public int updateScheduleData(DataSystem pDataSystem, DataInfo pDataInfo) {

		return updateInfoData(pDataSystem, pDataInfo, 0, false, pDataSystem.getSCHEDULEDATFILE());

	}

	/**
	 * updateBoringData メソッド 電子小黒板の更新
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @param  pDataBoring
	 * @param  pBackUpFlg
	 * @return int
	 */
	public int updateBoringData(DataSystem pDataSystem, DataInfo pDataInfo, List<DataBoring> pDataBoring, boolean pBackUpFlg) {

		FileOutputStream fos;
		OutputStreamWriter wps;
		int rtnResult = -1;
		String inFile = null;
		String outFile = "";
		int boring_cnt = 0;
		int boring_send_cnt = 0;

		try {

			// The loop runs once; break is its only exit.
			while (true) {

				// ファイル作成
				inFile = pDataInfo.getDATA_PATH() + pDataSystem.getBORINGDATFILE() + ".org";
				outFile = pDataInfo.getDATA_PATH() + pDataSystem.getBORINGDATFILE();

				if (pBackUpFlg) {

					File chkFile = new File(outFile);
					if (chkFile.exists()) {
						FileInputStream iosFileSize = new FileInputStream(outFile);
						int intFileSizeI = iosFileSize.available();
						iosFileSize.close();

						if (intFileSizeI > 0) {
							// バックアップファイルの作成
							FileAccess.copyFile(outFile, outFile + ".BACK");
						}
					}
				}

				// ファイル作成
				fos = new FileOutputStream(inFile, false);

				// 文字コードは「UTF-8」
				wps = new OutputStreamWriter(fos, "UTF-8");

				// 電子小黒板の配列数分ループさせテキスト出力
				wps.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
				wps.write("<GWEBDATA>\n");
				// Every record is written, but only those not STATUS_NON are counted, and of those
				// only STATUS_SENDED counts as sent; statuses NON, SENDED and one other give
				// boring_cnt 2 and boring_send_cnt 1.
				for (int i = 0; i < pDataBoring.size(); i++) {

					DataBoring wdata = pDataBoring.get(i);

					if (wdata.getSTATUS() != DataBoring.STATUS_NON) {

						boring_cnt += 1;
						if (wdata.getSTATUS() == DataBoring.STATUS_SENDED) {

							boring_send_cnt += 1;
						}
					}

					wps.write(wdata.toXmlString());
				}

				wps.write("</GWEBDATA>\n");
				wps.flush();
				wps.close();

				// 復号キーをセット
				mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

				// 暗号化ファイルが存在する場合は削除
				File chkFile = new File(outFile);
				if (chkFile.exists()) {
					chkFile.delete();
				}
				// ファイルを暗号化する
				mCrypt.EncryptFile(inFile, outFile);

				// 物件情報項目更新
				pDataInfo.setSTATUS_BORING_CNT(boring_cnt);
				pDataInfo.setSTATUS_BORING_SEND(boring_send_cnt);

				// The counts are stored only after the list file is encrypted, and the info
				// rewrite uses pUpdateFlg 1 and backup.
				int updateResult = this.updateInfoData(pDataSystem, pDataInfo, 1, true);

				// A negative result from updateInfoData becomes -1 here; otherwise the method
				// reports 1.
				if (updateResult < 0) {
					// updateInfoDataにエラー発生
					rtnResult = -1;
				} else {
					// 処理成功
					rtnResult = 1;

				}

				break;
			}

		} catch (Exception e) {

			throw new RuntimeException(e);
		} finally {
			if (inFile != null) {
				File wfile = new File(inFile);
				if(!wfile.delete()){
					// 一時ファイルを削除できない場合は処理結果を返す
					return rtnResult;
				}
			}
		}

		return rtnResult;
	}

	/**
	 * updateImageData メソッド 写真の更新
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @param  pDataImage
	 * @param  pBackUpFlg
	 * @return int
	 */
	public int updateImageData(DataSystem pDataSystem, DataInfo pDataInfo, List<DataImage> pDataImage, boolean pBackUpFlg) {

		FileOutputStream fos;
		OutputStreamWriter wps;
		int rtnResult = -1;
		String inFile = null;
		String outFile = "";
		int picture_cnt = 0;
		int picture_cnt_all = 0;
		int picture_send_cnt = 0;

		try {
			// Same single-pass write as updateBoringData, for the image list file.
			while (true) {

				// ファイル作成
				inFile = pDataInfo.getDATA_PATH() + pDataSystem.getIMAGEDATFILE() + ".org";
				outFile = pDataInfo.getDATA_PATH() + pDataSystem.getIMAGEDATFILE();

				if (pBackUpFlg) {

					File chkFile = new File(outFile);
					if (chkFile.exists()) {
						FileInputStream iosFileSize = new FileInputStream(outFile);
						int intFileSizeI = iosFileSize.available();
						iosFileSize.close();

						if (intFileSizeI > 0) {
							// バックアップファイルの作成
							FileAccess.copyFile(outFile, outFile + ".BACK");
						}
					}
				}

				// ファイル作成
				fos = new FileOutputStream(inFile, false);

				// 文字コードは「UTF-8」
				wps = new OutputStreamWriter(fos, "UTF-8");

				// 写真の配列数分ループさせテキスト出力
				wps.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
				wps.write("<GWEBDATA>\n");
				for (int i = 0; i < pDataImage.size(); i++) {
					DataImage wdata = pDataImage.get(i);

					// picture_cnt_all counts every record, picture_cnt those with status not 0,
					// and picture_send_cnt those with status 2; statuses 0, 1 and 2 give 3, 2 and
					// 1.
					picture_cnt_all += 1;

					// 無効データならカウントアップしない
					if (wdata.getSTATUS() != 0) {

						picture_cnt += 1;
						if (wdata.getSTATUS() == 2) {
							picture_send_cnt += 1;
						}
					}
					wps.write(wdata.toXmlString());
				}
				wps.write("</GWEBDATA>\n");
				wps.flush();
				wps.close();

				// 復号キーをセット
				mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

				// 暗号化ファイルが存在する場合は削除
				File chkFile = new File(outFile);
				if (chkFile.exists()) {
					chkFile.delete();
				}
				// ファイルを暗号化する
				mCrypt.EncryptFile(inFile, outFile);

				// 物件情報項目更新
				pDataInfo.setSTATUS_PICTURE_ALL(picture_cnt_all);
				pDataInfo.setSTATUS_PICTURE_CNT(picture_cnt);
				pDataInfo.setSTATUS_PICTURE_SEND(picture_send_cnt);

				// All three totals are stored before the info file is rewritten with backup.
				int updateResult = this.updateInfoData(pDataSystem, pDataInfo, 1, true);

				if (updateResult < 0) {
					// updateInfoDataにエラー発生
					rtnResult = -1;
				} else {
					// 処理成功
					rtnResult = 1;
				}

				break;
			}
		} catch (Exception e) {

			throw new RuntimeException(e);
		} finally {
			if (inFile != null) {
				File wfile = new File(inFile);
				if(!wfile.delete()){
					// 一時ファイルを削除できない場合は処理結果を返す
					return rtnResult;
				}
			}
		}

		return rtnResult;
	}

	/**
	 * insertBoringOneData メソッド 電子小黒板１件の登録
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @param  pDataBoring
	 * @return int
	 */
	public int insertBoringOneData(DataSystem pDataSystem, DataInfo pDataInfo, DataBoring pDataBoring) {

		FileOutputStream fos;
		OutputStreamWriter wps;
		int rtnResult = -1;
		String inFile = null;
		String outFile = "";
		String strFile;

		try {

			while (true) {
				// 電子小黒板のファイル名の生成

				strFile = new File(pDataBoring.getDATA_FILE()).getName();
				// 拡張子を取り除く
				strFile = (strFile.replace(FILE_EXTENSION_ZIP, ""));
				// 拡張子「ONEINFOEXT」付加
				strFile = strFile + FILE_EXTENSION_ONEINFO;
				// A DATA_FILE of ".../abc.zip" becomes "abc", then "abc.info", then ENTRYDATETIME
				// + separator + "abc.info"; replace removes every ".zip" in the name, not only a
				// trailing one.
				strFile = pDataBoring.getENTRYDATETIME() + File.separator + strFile;

				// ディレクトリを作成
				File wfile = new File(pDataInfo.getDATA_PATH() + pDataSystem.getBORINGPATH() + File.separator + pDataBoring.getENTRYDATETIME());
				// mkdir creates only the last level, so the BORINGPATH folder must already exist,
				// as insertBoringData ensures.
				if (!wfile.exists()) {
					wfile.mkdir();
				}

				// ファイル作成
				inFile = pDataInfo.getDATA_PATH() + pDataSystem.getBORINGPATH() + File.separator + strFile + ".org";
				// The item file is written with no backup and does not change the list file or the
				// info counts.
				outFile = pDataInfo.getDATA_PATH() + pDataSystem.getBORINGPATH() + File.separator + strFile;

				fos = new FileOutputStream(inFile, false);

				// 文字コードは「UTF-8」
				wps = new OutputStreamWriter(fos, "UTF-8");

				wps.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
				wps.write("<GWEBDATA>\n");

				wps.write(pDataBoring.toXmlString());

				wps.write("</GWEBDATA>\n");

				wps.flush();
				wps.close();

				// 復号キーをセット
				mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

				// 暗号化ファイルが存在する場合は削除
				File chkFile = new File(outFile);
				if (chkFile.exists()) {
					chkFile.delete();
				}
				// ファイルを暗号化する
				mCrypt.EncryptFile(inFile, outFile);

				// 処理成功
				rtnResult = 1;

				break;

			}
		} catch (Exception e) {

			throw new RuntimeException(e);
		} finally {

			if (inFile != null) {
				File wfile = new File(inFile);
				if(!wfile.delete()){
					// 一時ファイルを削除できない場合は処理結果を返す
					return rtnResult;
				}
			}
		}

		return rtnResult;
	}

	/**
	 * Writes one DataImage to its own encrypted file in IMAGEPATH, named from DATA_FILE with
	 * ".jpg" replaced by ".info", so "p.jpg" becomes "p.info"; there is no date subfolder and no
	 * mkdir, and neither the image list nor the info file is changed.
	 */
	public int updateImageOneData(DataSystem pDataSystem, DataInfo pDataInfo, DataImage pDataImage) {

		FileOutputStream fos;
		OutputStreamWriter wps;
		int rtnResult = -1;
		String inFile = null;
		String outFile = "";
		String strFile;

		try {

			while (true) {

				// 写真のファイル名の生成
				strFile = new File(pDataImage.getDATA_FILE()).getName();

				// 拡張子を取り除く
				strFile = (strFile.replace(FILE_EXTENSION_JPG, ""));
				// 拡張子「ONEINFOEXT」付加
				strFile = strFile + FILE_EXTENSION_ONEINFO;

				// ファイル作成
				inFile = pDataInfo.getDATA_PATH() + pDataSystem.getIMAGEPATH() + File.separator + strFile + ".org";
				outFile = pDataInfo.getDATA_PATH() + pDataSystem.getIMAGEPATH() + File.separator + strFile;

				fos = new FileOutputStream(inFile, false);

				// 文字コードは「UTF-8」
				wps = new OutputStreamWriter(fos, "UTF-8");

				wps.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
				wps.write("<GWEBDATA>\n");

				wps.write(pDataImage.toXmlString());

				wps.write("</GWEBDATA>\n");

				wps.flush();
				wps.close();

				// 復号キーをセット
				mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

				// 暗号化ファイルが存在する場合は削除
				File chkFile = new File(outFile);
				if (chkFile.exists()) {
					chkFile.delete();
				}
				// ファイルを暗号化する
				mCrypt.EncryptFile(inFile, outFile);


				// 処理成功
				rtnResult = 1;

				break;

			}
		} catch (Exception e) {

			throw new RuntimeException(e);
		} finally {

			if (inFile != null) {
				File wfile = new File(inFile);
				if(!wfile.delete()){
					// 一時ファイルを削除できない場合は処理結果を返す
					return rtnResult;
				}
			}
		}

		return rtnResult;
	}

	/**
	 * updateObserveData メソッド 納まり帳の更新
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @param  pDataObserve
	 * @param  pBackUpFlg
	 * @return int
	 */
	public int updateObserveData(DataSystem pDataSystem, DataInfo pDataInfo, DataObserve pDataObserve, boolean pBackUpFlg) {

		FileOutputStream fos;
		OutputStreamWriter wps;
		int rtnResult = -1;
		String inFile = null;
		String outFile = "";

		try {
			while (true) {
				// ファイル作成
				inFile = pDataInfo.getDATA_PATH() + pDataSystem.getOBSERVEDATFILE() + ".org";
				outFile = pDataInfo.getDATA_PATH() + pDataSystem.getOBSERVEDATFILE();

				if (pBackUpFlg) {

					File chkFile = new File(outFile);
					if (chkFile.exists()) {
						FileInputStream iosFileSize = new FileInputStream(outFile);
						int intFileSizeI = iosFileSize.available();
						iosFileSize.close();

						if (intFileSizeI > 0) {
							// バックアップファイルの作成
							FileAccess.copyFile(outFile, outFile + ".BACK");
						}
					}
				}

				// ファイル作成
				fos = new FileOutputStream(inFile, false);

				// 文字コードは「UTF-8」
				wps = new OutputStreamWriter(fos, "UTF-8");

				wps.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
				wps.write("<GWEBDATA>\n");

				wps.write(pDataObserve.toXmlString());

				wps.write("</GWEBDATA>\n");

				wps.flush();
				wps.close();

				// 復号キーをセット
				mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

				// 暗号化ファイルが存在する場合は削除
				File chkFile = new File(outFile);
				if (chkFile.exists()) {
					chkFile.delete();
				}
				// ファイルを暗号化する
				mCrypt.EncryptFile(inFile, outFile);

				// 物件情報更新情報設定
				pDataInfo.setSTATUS_CHECKLIST(pDataObserve.getSTATUS());

				// STATUS_CHECKLIST takes the observe record's status before the info file is
				// rewritten with pUpdateFlg 1 and backup.
				int updateResult = this.updateInfoData(pDataSystem, pDataInfo, 1, true);

				if (updateResult < 0) {
					// updateInfoDataにエラー発生
					rtnResult = -1;
				} else {
					// 処理成功
					rtnResult = 1;

				}

				break;
			}
		} catch (Exception e) {

			throw new RuntimeException(e);
		} finally {

			if (inFile != null) {
				File wfile = new File(inFile);
				if(!wfile.delete()){
					// 一時ファイルを削除できない場合は処理結果を返す
					return rtnResult;
				}
			}
		}

		return rtnResult;
	}

	/**
	 * insertBoringData メソッド 電子小黒板の登録
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @param  pDataBoring
	 * @return int
	 */
	public int insertBoringData(DataSystem pDataSystem, DataInfo pDataInfo, DataBoring pDataBoring) {

		FileOutputStream fos;
		OutputStreamWriter wps;
		int rtnResult = -1;
		String inFile = null;
		String outFile = "";
		int boring_cnt = 0;
		int boring_send_cnt = 0;

		try {
			while (true) {

				// データパスが存在しない場合
				if ("".equals(pDataInfo.getDATA_PATH())) {
					makeBukkenDir(pDataSystem, pDataInfo);
				}

				// ディレクトリを作成 電子小黒板データ
				File wfile;
				// Also covers folders that existed before the boring subfolder was needed.
				wfile = new File(pDataInfo.getDATA_PATH() + pDataSystem.getBORINGPATH());
				if (!wfile.exists()) {
					wfile.mkdir();
				}

				// 電子小黒板データ
				if (mBoringListdata == null) {
					// 電子小黒板リスト取得
					mBoringListdata = getBoringData(pDataSystem, pDataInfo, pDataInfo.getDATA_PATH());
				}

				// 電子小黒板に設定されているインデックス設定
				if (mBoringListdata.size() == 0) {
					// Both branches give list size + 1, so with 3 loaded items the new SEQ_NO is
					// 4, and an empty list gives 1.
					pDataBoring.setSEQ_NO(1);
				} else {
					pDataBoring.setSEQ_NO(mBoringListdata.size() + 1);
				}

				// The new item joins the cached list before writing, so it is part of the
				// rewritten file and the counts below.
				mBoringListdata.add(pDataBoring);

				inFile = pDataInfo.getDATA_PATH() + pDataSystem.getBORINGDATFILE() + ".org";
				outFile = pDataInfo.getDATA_PATH() + pDataSystem.getBORINGDATFILE();

				File chkFile = new File(outFile);
				// Unlike updateBoringData, the backup copy here is unconditional whenever the old
				// file is non-empty.
				if (chkFile.exists()) {
					FileInputStream iosFileSize = new FileInputStream(outFile);
					int intFileSizeI = iosFileSize.available();
					iosFileSize.close();

					if (intFileSizeI > 0) {
						// バックアップファイルの作成
						FileAccess.copyFile(outFile, outFile + ".BACK");
					}
				}

				// ファイル作成
				fos = new FileOutputStream(inFile, false);

				// 文字コードは「UTF-8」
				wps = new OutputStreamWriter(fos, "UTF-8");

				// 電子小黒板の配列数分ループさせテキスト出力
				wps.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
				wps.write("<GWEBDATA>\n");
				// Counting rule is the same as in updateBoringData: not STATUS_NON counts,
				// STATUS_SENDED also counts as sent.
				for (int i = 0; i < mBoringListdata.size(); i++) {
					DataBoring wdata = mBoringListdata.get(i);

					if (wdata.getSTATUS() != DataBoring.STATUS_NON) {
						boring_cnt += 1;
						if (wdata.getSTATUS() == DataBoring.STATUS_SENDED) {
							boring_send_cnt += 1;
						}
					}

					wps.write(wdata.toXmlString());
				}

				wps.write("</GWEBDATA>\n");

				wps.flush();
				wps.close();

				// 復号キーをセット
				mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

				// 暗号化ファイルが存在する場合は削除
				chkFile = new File(outFile);
				if (chkFile.exists()) {
					chkFile.delete();
				}

				// ファイルを暗号化する
				mCrypt.EncryptFile(inFile, outFile);

				// The per-item file is written after the list file; a result other than 1 leaves
				// rtnResult -1 and skips the info update.
				int result = this.insertBoringOneData(pDataSystem, pDataInfo, pDataBoring);
				if (result != 1) {
					break;
				}

				// 物件情報項目更新
				pDataInfo.setSTATUS_BORING_CNT(boring_cnt);
				pDataInfo.setSTATUS_BORING_SEND(boring_send_cnt);

				// The info file is rewritten with pUpdateFlg 1 and backup after both boring files
				// exist.
				int updateResult = this.updateInfoData(pDataSystem, pDataInfo, 1, true);

				if (updateResult < 0) {
					// updateInfoDataにエラー発生
					rtnResult = -1;
				} else {
					// 処理成功
					rtnResult = 1;
				}

				break;
			}

		} catch (Exception e) {

			throw new RuntimeException(e);
		} finally {

			if (inFile != null) {
				File wfile = new File(inFile);
				if(!wfile.delete()){
					// 一時ファイルを削除できない場合は処理結果を返す
					return rtnResult;
				}
			}
		}

		return rtnResult;
	}

	/**
	 * insertImageData メソッド 写真の登録
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @param  pDataImage
	 * @return int
	 */
	public int insertImageData(DataSystem pDataSystem, DataInfo pDataInfo, DataImage pDataImage) {

		FileOutputStream fos;
		OutputStreamWriter wps;
		int rtnResult = -1;
		String inFile = null;
		String outFile = "";
		int picture_cnt = 0;
		int picture_cnt_all = 0;
		int picture_send_cnt = 0;

		try {
			while (true) {

				// 写真
				if (mImageListdata == null) {
					// 写真リスト取得
					mImageListdata = getImageData(pDataSystem, pDataInfo, pDataInfo.getDATA_PATH());
				}

				// 写真に設定されているインデックス設定
				if (mImageListdata.size() == 0) {
					// IMG_NO and DISP_ORDER both become list size + 1, DISP_ORDER as a string; 2
					// loaded images give 3 and "3".
					pDataImage.setIMG_NO(1);

					// 表示順
					pDataImage.setDISP_ORDER("1");
				} else {
					pDataImage.setIMG_NO(mImageListdata.size() + 1);

					// 表示順
					pDataImage.setDISP_ORDER(String.valueOf(mImageListdata.size() + 1));
				}

				// 写真リストに１件追加
				mImageListdata.add(pDataImage);

				// ファイル作成
				inFile = pDataInfo.getDATA_PATH() + pDataSystem.getIMAGEDATFILE() + ".org";
				outFile = pDataInfo.getDATA_PATH() + pDataSystem.getIMAGEDATFILE();

				File chkFile = new File(outFile);
				// The backup copy is unconditional whenever the old image list file is non-empty.
				if (chkFile.exists()) {
					FileInputStream iosFileSize = new FileInputStream(outFile);
					int intFileSizeI = iosFileSize.available();
					iosFileSize.close();

					if (intFileSizeI > 0) {
						// バックアップファイルの作成
						FileAccess.copyFile(outFile, outFile + ".BACK");

					}
				}

				// There is no empty DATA_PATH check or folder creation here, and
				// updateImageOneData is not called.
				fos = new FileOutputStream(inFile, false);

				// 文字コードは「UTF-8」
				wps = new OutputStreamWriter(fos, "UTF-8");

				// 写真の配列数分ループさせテキスト出力
				wps.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
				wps.write("<GWEBDATA>\n");
				for (int i = 0; i < mImageListdata.size(); i++) {
					DataImage imageTemp = mImageListdata.get(i);

					// Same counting as updateImageData: every record, status not 0, and status 2.
					picture_cnt_all += 1;

					if (imageTemp.getSTATUS() != 0) {
						// 無効データならカウントアップしない
						picture_cnt += 1;
						if (imageTemp.getSTATUS() == 2) {
							picture_send_cnt += 1;
						}
					}
					wps.write(imageTemp.toXmlString());
				}
				wps.write("</GWEBDATA>\n");

				wps.flush();
				wps.close();

				// 復号キーをセット
				mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

				// 暗号化ファイルが存在する場合は削除
				chkFile = new File(outFile);
				if (chkFile.exists()) {
					chkFile.delete();
				}
				// ファイルを暗号化する
				mCrypt.EncryptFile(inFile, outFile);

				// 物件情報項目更新
				pDataInfo.setSTATUS_PICTURE_ALL(picture_cnt_all);
				pDataInfo.setSTATUS_PICTURE_CNT(picture_cnt);
				pDataInfo.setSTATUS_PICTURE_SEND(picture_send_cnt);

				// The three totals are stored before the info file is rewritten with backup.
				int updateResult = this.updateInfoData(pDataSystem, pDataInfo, 1, true);

				if (updateResult < 0) {
					// updateInfoDataにエラー発生

					rtnResult = -1;
				} else {
					// 処理成功
					rtnResult = 1;
				}

				break;
			}
		} catch (Exception e) {

			throw new RuntimeException(e);
		} finally {

			if (inFile != null) {
				File wfile = new File(inFile);
				if(!wfile.delete()){
					// 一時ファイルを削除できない場合は処理結果を返す
					return rtnResult;
				}
			}
		}

		return rtnResult;
	}

	/**
	 * updateGroupData メソッド 物件共有情報の更新
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @param  pDataGroup
	 * @param  pBackUpFlg
	 * @return int
	 */
	public int updateGroupData(DataSystem pDataSystem, DataInfo pDataInfo, List<DataInfo> pDataGroup, boolean pBackUpFlg) {

		FileOutputStream fos;
		OutputStreamWriter wps;
		int rtnResult = -1;
		String inFile = null;
		String outFile = "";

		try {

			while (true) {

				// ファイル作成
				inFile = pDataInfo.getDATA_PATH() + pDataSystem.getGROUPDATFILE() + ".org";
				outFile = pDataInfo.getDATA_PATH() + pDataSystem.getGROUPDATFILE();

				if (pBackUpFlg) {

					File chkFile = new File(outFile);
					if (chkFile.exists()) {
						FileInputStream iosFileSize = new FileInputStream(outFile);
						int intFileSizeI = iosFileSize.available();
						iosFileSize.close();

						if (intFileSizeI > 0) {
							// バックアップファイルの作成
							FileAccess.copyFile(outFile, outFile + ".BACK");
						}
					}
				}

				// ファイル作成

				fos = new FileOutputStream(inFile, false);

				// 文字コードは「UTF-8」
				wps = new OutputStreamWriter(fos, "UTF-8");

				wps.write("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
				wps.write("<GWEBDATA>\n");
				// Each entry is written as a full DataInfo record in list order; getGroupData
				// returns all of them.
				for (int i = 0; i < pDataGroup.size(); i++) {
					wps.write(pDataGroup.get(i).toXmlString());
				}
				wps.write("</GWEBDATA>\n");

				wps.flush();
				wps.close();

				// 復号キーをセット
				mCrypt.setShareKey(pDataInfo.getSHARE_KEY());

				// 暗号化ファイルが存在する場合は削除
				File chkFile = new File(outFile);
				if (chkFile.exists()) {
					chkFile.delete();
				}
				// ファイルを暗号化する
				mCrypt.EncryptFile(inFile, outFile);

				// 物件情報項目更新
				pDataInfo.setSTATUS_INFOGROUP(pDataGroup.size());

				// STATUS_INFOGROUP is the number of entries just written, set before the info file
				// is rewritten with backup.
				int updateResult = this.updateInfoData(pDataSystem, pDataInfo, 1, true);

				if (updateResult < 0) {
					// updateInfoDataにエラー発生

					rtnResult = -1;
				} else {
					// 処理成功
					rtnResult = 1;
				}

				break;
			}

		} catch (Exception e) {

			throw new RuntimeException(e);
		} finally {

			if (inFile != null) {
				File wfile = new File(inFile);
				if(!wfile.delete()){
					// 一時ファイルを削除できない場合は処理結果を返す
					return rtnResult;
				}
			}
		}

		return rtnResult;
	}

	/**
	 * deleteGroupData メソッド 物件共有情報の削除
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @return int
	 */
	public int deleteGroupData(DataSystem pDataSystem, DataInfo pDataInfo) {

		int rtnResult = -1;
		String inFile = null;
		String outFile = "";
		try {

			// ファイル作成
			inFile = pDataInfo.getDATA_PATH() + pDataSystem.getGROUPDATFILE() + ".org";
			outFile = pDataInfo.getDATA_PATH() + pDataSystem.getGROUPDATFILE();

			// 暗号化ファイルを削除
			File chkFile = new File(outFile);
			// The result of delete is not checked, so a missing group file still leads to the info
			// update; any .BACK copy is left in place.
			chkFile.delete();

			// 物件情報項目更新
			pDataInfo.setSTATUS_INFOGROUP(0);

			// 物件情報を更新
			int updateResult = this.updateInfoData(pDataSystem, pDataInfo, 1, true);

			if (updateResult < 0) {
				// updateInfoDataにエラー発生
				rtnResult = -1;
			} else {
				// 処理成功
				rtnResult = 1;
			}

		} catch (Exception e) {

			throw new RuntimeException(e);
		} finally {

			if (inFile != null) {
				File wfile = new File(inFile);
				if(!wfile.delete()){
					// 一時ファイルを削除できない場合は処理結果を返す
					return rtnResult;
				}
			}
		}

		return rtnResult;
	}

	/**
	 * makeBukkenDir メソッド
	 *
	 * @param  pDataSystem
	 * @param  pDataInfo
	 * @return DataInfo
	 */
	public DataInfo makeBukkenDir(DataSystem pDataSystem, DataInfo pDataInfo) {

		// ユニークID生成
		UUID uniqueid = UUID.randomUUID();

		// 物件情報のユーザIDを設定
		pDataInfo.setUSERID(pDataSystem.getUserId_Default());

		// 物件情報の電話番号を設定
		pDataInfo.setCLIENT_NO(pDataSystem.getPhoneNumber());

		// A random UUID, independent of the folder name chosen below.
		pDataInfo.setUNIQUE_ID(uniqueid.toString());

		// フォーマットの種類を指定
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		// 現在時刻を取得(同じ秒の物件フォルダがある場合は空いている次の秒)
		Date dtDataPath = new Date();
		// Each taken name moves the candidate one second later: if folders for seconds S and S+1
		// exist, the loop runs twice and S+2 is used; BASEPATH is joined directly, so it must end
		// with a separator.
		while (new File(pDataSystem.getBASEPATH() + sdf1.format(dtDataPath)).exists()) {
			dtDataPath = new Date(dtDataPath.getTime() + 1000L);
		}
		// CLIENT_DATETIME below uses a fresh new Date(), so it can differ from this name when the
		// loop advanced.
		String strDataPath = sdf1.format(dtDataPath);

		// 現在時刻を取得　yyyy/MM/dd HH:mm:ss　形式の物
		String strClientDate = sdf2.format(new Date());

		// The folder name is the current time as yyyyMMddHHmmss and is reused below as SHARE_KEY.
		// Readers decrypt with the folder name, so the two must stay equal.
		String newPath = pDataSystem.getBASEPATH() + strDataPath;
		File wfile = new File(newPath);
		// The results of mkdir are not checked here or for the subfolders below.
		wfile.mkdir();

		// ディレクトリを作成 写真
		wfile = new File(newPath + File.separator + pDataSystem.getIMAGEPATH());
		// The image, boring and observe subfolders are created under the new folder, so the
		// writers can create files there without calling mkdir.
		wfile.mkdir();

		// ディレクトリを作成 電子小黒板
		wfile = new File(newPath + File.separator + pDataSystem.getBORINGPATH());
		wfile.mkdir();

		// ディレクトリを作成 納まり帳
		wfile = new File(newPath + File.separator + pDataSystem.getOBSERVEPATH());
		wfile.mkdir();

		// 自動採番した時刻を端末日時へと設定
		pDataInfo.setCLIENT_DATETIME(strClientDate);

		// データパスを各種初期設定
		pDataInfo.setDATA_PATH(newPath + File.separator);
		// 自動採番時刻を鍵文字に設定
		pDataInfo.setSHARE_KEY(strDataPath);

		// 物件情報の作成
		updateScheduleData(pDataSystem, pDataInfo);

		// The same pDataInfo object is returned, now with DATA_PATH, SHARE_KEY, IDs and dates set,
		// after the schedule file has been written with that key.
		return pDataInfo;
	}
}
