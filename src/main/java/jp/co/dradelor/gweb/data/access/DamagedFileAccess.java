/*
 * Checks for, creates and removes two marker files inside a data folder, and repairs a damaged
 * folder by rebuilding its property info, boring, image and checklist records from whatever files
 * still pass checks. restoreDataFile is the main path: it reads or recreates the info, verifies
 * each boring and image file by comparing a decrypted file's MD5 with a stored hash, merges the
 * survivors into fresh lists, and saves them through DataEdit. It then writes its OK/NG lines to
 * the DATA_RESTORE marker and appends them to a shared log, and only then deletes the DATA_DAMAGED
 * marker. restoreImageListFile is a lighter pass that rebuilds the image list without hash checks.
 * All members are static and share no state besides the two file-name constants; failures are
 * caught, printed and reported as a boolean or an empty list.
 */
package jp.co.dradelor.gweb.data.access;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.xml.SaxFeedParser;
import jp.co.dradelor.gweb.data.common.DataBoring;
import jp.co.dradelor.gweb.data.common.DataCheckListManage;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataImageSetManage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.data.common.DataPatternManage;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckGroup;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckList;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListCheckVersion;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListDataList;
import jp.co.dradelor.gweb.data.dedicated.DataCheckListXml;

public class DamagedFileAccess {

	/**
	 * Marker file inside the data folder; isDamagedFileExsits only tests that it exists, so its
	 * content does not matter to the methods here.
	 */
	private static final String DATA_DAMAGED_FILENAME = "DATA_DAMAGED";
	/**
	 * Marker file holding the restore result lines, one per line; writeRestoreFile writes it and
	 * readRestoreFile reads it back.
	 */
	private static final String DATA_RESTORE_FILENAME = "DATA_RESTORE";

	/**
	 * データ破棄指示ファイル存在チェック
	 *
	 * @param pPath
	 * @return
	 */
	public static boolean isDamagedFileExsits(String pPath){

		// Any exception leaves this false, so a path that cannot be built reads the same as an
		// absent marker.
		boolean result = false;

		try {
			// Wrapping pPath in File first drops a trailing separator, so "/data/A/" and "/data/A"
			// both give "/data/A/DATA_DAMAGED".
			String workFile = new File(pPath).getPath() + File.separator + DATA_DAMAGED_FILENAME;
			File tmpFile = new File(workFile);
			if (tmpFile.exists()){
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * データ修復指示ファイル存在チェック
	 *
	 * @param pPath
	 * @return
	 */
	public static boolean isRestoreFileExsits(String pPath){

		boolean result = false;

		try {
			// Same path building as for the damaged marker, e.g. "/data/A" gives
			// "/data/A/DATA_RESTORE".
			String workFile = new File(pPath).getPath() + File.separator + DATA_RESTORE_FILENAME;
			File tmpFile = new File(workFile);
			if (tmpFile.exists()){
				result = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * データ破棄指示ファイル削除
	 *
	 * @param pPath
	 * @return
	 */
	public static boolean deleteDamagedFile(String pPath){

		boolean result = false;

		try {
			String workFile = new File(pPath).getPath() + File.separator + DATA_DAMAGED_FILENAME;

			File tmpFile = new File(workFile);
			if (tmpFile.exists()){
				tmpFile.delete();
			}

			// Set whether or not the file existed and whatever delete() returned; only an
			// exception keeps the result false.
			result = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * データ破棄指示ファイル作成
	 *
	 * @param pPath
	 *
	 * @return true:成功 false:失敗
	 */
	public static boolean writeDamagedFile(String pPath) {

		boolean result = false;

		OutputStreamWriter osw = null;

		try {
			String workFile = new File(pPath).getPath() + File.separator + DATA_DAMAGED_FILENAME;
			// Opened with append false, so any earlier marker is overwritten rather than grown.
			FileOutputStream fos = new FileOutputStream(workFile, false);
		    osw = new OutputStreamWriter(fos, "UTF-8");
		    // The single line written here is never read back by this class; only the file's
		    // presence is tested.
		    osw.write("破損" + "\n");

		    osw.flush();
		    osw.close();

		    // Reached only after write, flush and close all succeed; any exception before this
		    // point leaves the result false.
		    result = true;

		}catch(Exception e){
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * データ復元指示ファイル作成
	 *
	 * @param pPath
	 * @return
	 */
	public static boolean writeRestoreFile(String pPath,List<String> pFileList) {

		boolean result = false;

		OutputStreamWriter osw = null;

		try {
			String workFile = new File(pPath).getPath() + File.separator + DATA_RESTORE_FILENAME;
			// Overwrites rather than appends, so the file holds only the lines of the latest
			// restore.
			FileOutputStream fos = new FileOutputStream(workFile, false);
		    osw = new OutputStreamWriter(fos, "UTF-8");

		    // 復元結果の書き込み
		    for (int i = 0; i < pFileList.size(); i++) {
		    	String line = pFileList.get(i);

		    	osw.write(line + "\n");
		    }

		    osw.flush();
		    osw.close();

		    result = true;

		}catch(Exception e){
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Appends to a single log shared by all data folders: phone number, a separator, the info as
	 * XML, another separator, then the result lines. Unlike the other writers, result starts true
	 * and turns false only in the catch.
	 */
	public static boolean writeRestoreRogFile(DataSystem pDataSystem, DataInfo pDataInfo, List<String> pFileList) {

		boolean result = true;

		OutputStreamWriter osw = null;

		try {
			// The log sits in the parent of the base path, e.g. a base path "/x/gweb/data" gives
			// "/x/gweb/GWebDataRestore.txt".
			String workFile = new File(pDataSystem.getBASEPATH()).getParent() + File.separator + "GWebDataRestore.txt";
			// Append mode, so each restore adds a block after the earlier ones.
			FileOutputStream fos = new FileOutputStream(workFile,true);
			osw = new OutputStreamWriter(fos, "UTF-8");

			// 電話番号
			osw.write(pDataSystem.getPhoneNumber() + "\n");
			osw.write( "====================================" + "\n");

			// 物件情報
			osw.write(pDataInfo.toXmlString() + "\n");
			osw.write( "====================================" + "\n");

		    // 復元結果の書き込み
		    for (int i = 0; i < pFileList.size(); i++) {
		    	String line = pFileList.get(i);

		    	osw.write(line + "\n");
		    }

		    osw.flush();
		    osw.close();

		}catch(Exception e){
			e.printStackTrace();
			result = false;
		}

		return result;

	}

	/**
	 * データ復元指示ファイル読み込み
	 *
	 * @param pPath
	 * @return
	 */
	public static List<String> readRestoreFile(String pPath) {

		// Returned as is when the file is missing or reading fails, so callers get an empty list
		// rather than null; lines read before a failure are kept.
		List<String> dataFileList = new ArrayList<String>();

		try {
			String workFile = new File(pPath).getPath() + File.separator + DATA_RESTORE_FILENAME;

	        File tmpFile = new File(workFile);
	        if (tmpFile.exists() ){

	        	File restoreFile = new File(workFile);

	        	BufferedReader br = new BufferedReader(new FileReader(restoreFile));

		        while (true) {
		        	String readLine = br.readLine();

					if ( readLine == null ){
						break ;
					}

					// 空行の場合は処理しない
					if (readLine.equals("")){
						continue;
					}

					dataFileList.add(readLine);
	            }

				br.close();

	        }

		} catch (Exception e) {
			e.printStackTrace();
		}

		return dataFileList;
	}


	/**
	 * データ修復処理
	 *
	 * @param pDataSystem
	 * @param pDataPath
	 * @return
	 */
	public static boolean restoreDataFile(DataSystem pDataSystem,String pDataPath){

		// restoreDataFile repairs the info first, because every later section reads paths and the
		// share key from it, then handles boring, image and checklist data in turn. Each section
		// runs only when its .dat file exists. The four flags record which sections restored
		// something; they decide which files are saved and whether the info is saved on its own at
		// the end. The result is true only if the whole run finishes without an exception.
		boolean result = false;
		boolean restoreInfoFlg = false;
		boolean restoreBoringFlg = false;
		boolean restoreImageFlg = false;
		boolean restoreObserveFlg = false;

		// imageCnt counts verified photos, imageCntAll the photos in the rebuilt list, and
		// boringCnt verified boring records; these feed the STATUS counts.
		int imageCnt = 0;
		int imageCntAll = 0;
		int boringCnt = 0;

		try {
			// All reading and saving of the folder's data files goes through this one DataEdit
			// instance.
			DataEdit dataEdit = new DataEdit();

			// 復元リスト用リスト
			List<String> restoreFileList = new ArrayList<String>();

			// 物件情報の設定
			DataInfo dataInfo = null;

			// A read that throws is treated like a missing file, and both lead into the rebuild
			// below.
			try {
				// INFOファイル読み込み（正常な場合）
				dataInfo = dataEdit.getInfoData(pDataSystem, pDataPath);
			} catch (Exception e) {
				dataInfo = null;
			}

			// INFOファイルがない場合（破損や削除された場合）
			if ( dataInfo == null){

				// 復元データの個別回収
				String scheduleFile = pDataPath + pDataSystem.getSCHEDULEDATFILE();
		        // Paths here are joined by plain concatenation, so pDataPath and the file-name
		        // values from DataSystem must meet without an added separator.
		        if (new File(scheduleFile).exists()){
		        	dataInfo = dataEdit.getScheduleData(pDataSystem, pDataPath);
		        	if ( dataInfo != null){
		        		restoreInfoFlg = true;

		        		restoreFileList.add("OK物件情報");
		        	}
		        }

		        // Reached when neither the info file nor the schedule file gave data, so a new
		        // DataInfo is filled with defaults taken from DataSystem.
		        if ( !restoreInfoFlg) {
		        	// 存在しない場合は新規作成
		        	dataInfo = new DataInfo();

		        	//GUID(ユーザID)作成
					UUID uniqueid = UUID.randomUUID();

					dataInfo.setUSERID(pDataSystem.getUserId_Default());
					dataInfo.setUSERID_Y("");
					dataInfo.setCLIENT_NO(pDataSystem.getPhoneNumber());
					dataInfo.setCLIENT_DATETIME("");
					dataInfo.setUNIQUE_ID(uniqueid.toString());
					dataInfo.setUNIQUE_ID_Y("");

					//物件番号
					//本日日付(yyyyMMddHHmmss)＋端末管理番号下4桁
					SimpleDateFormat dtFmt = new SimpleDateFormat("yyyyMMddHHmmss");
					int phoneNumberLen = pDataSystem.getPhoneNumber().length();
					// Builds the property number as the current time plus "-" plus the last four
					// characters of the phone number, e.g. a phone ending in 5678 gives fourteen
					// time digits then "-5678". A phone number shorter than four characters makes
					// substring throw, which ends in the outer catch with false.
					String default_no = dtFmt.format(new Date()) + "-" + pDataSystem.getPhoneNumber().substring(phoneNumberLen-4);

					dataInfo.setBUKKEN_NO(default_no);
					dataInfo.setBUKKEN_Y_DAY("");
					dataInfo.setBUKKEN_S_DAY("");
					dataInfo.setBUKKEN_E_DAY("");
					dataInfo.setTANTO(pDataSystem.getTantoDefault());
					dataInfo.setTANTO_CD(pDataSystem.getTantoDefault_Cd());
					dataInfo.setHASHTYPE(pDataSystem.getHashType());
					dataInfo.setDATA_PATH("");
					dataInfo.setCOMPLETE(0);
					dataInfo.setBUKKEN_NM("");
					dataInfo.setBUKKEN_ADDRESS("");
					dataInfo.setDOWNLOADDATA(0);		//サーバーダウンロードしていない
					dataInfo.setLASTUPDATE("");			//ダウンロードしていない
					dataInfo.setPATTERN_FLG("0");
					dataInfo.setQAHOUHOU("1");
					dataInfo.setNENSEI("12.50");
					dataInfo.setSASITU("8.0");

					dataInfo.setSTATUS_POINT_CNT(0);
					dataInfo.setSTATUS_PICTURE_CNT(0);
					dataInfo.setSTATUS_PICTURE_ALL(0);
					dataInfo.setSTATUS_CHECKLIST(0);


					//本日日付(yyyy/MM/dd HH:mm:ss)
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					String strClientDate = sdf2.format(new Date());
					dataInfo.setCLIENT_DATETIME(strClientDate);

					dataInfo.setDATA_PATH(pDataPath);

					// The folder's own name becomes the share key, and the same value is later
					// passed to cryptObj.setShareKey before any file is decrypted.
					dataInfo.setSHARE_KEY((new File(pDataPath)).getName());

					// パターン情報の設定
					DataPatternManage defaultDataPatternManage = null;

					// Takes the first pattern with DEFAULT_FLG "1", or else the first pattern in
					// the list. For example, flags "0","0","1" pick index 2 and flags "0","0" pick
					// index 0. An empty list leaves it null, and the next line then throws into
					// the outer catch.
					for (int i = 0; i < pDataSystem.getListPatternManage().size(); i++) {
						if ("1".equals(pDataSystem.getListPatternManage().get(i).getDEFAULT_FLG())) {
							defaultDataPatternManage = pDataSystem.getListPatternManage().get(i);
							break;
						}
						if ( i == 0) {
							defaultDataPatternManage = pDataSystem.getListPatternManage().get(i);
						}
					}

					dataInfo.setPATTERN_ID(defaultDataPatternManage.getPATTERN_ID());
					dataInfo.setPATTERN_NM(defaultDataPatternManage.getPATTERN_NM());
					dataInfo.setPATTERN_USERID(defaultDataPatternManage.getUSERID());
					dataInfo.setPATTERN_USERNM(defaultDataPatternManage.getUSERNAME());

					// Uses the image set whose user id and set id both match the chosen pattern;
					// if none matches, the image-set fields stay unset.
					for (int i = 0; i < pDataSystem.getListImageSetManage().size(); i++) {
						DataImageSetManage dism = pDataSystem.getListImageSetManage().get(i);
						if (dism.getUSERID().equals(defaultDataPatternManage.getIMAGESET_USERID())
							&& dism.getIMAGESET_ID().equals(defaultDataPatternManage.getIMAGESET_ID()) ){

					    	dataInfo.setIMAGESET_ID(dism.getIMAGESET_ID());
					    	dataInfo.setIMAGESET_NM(dism.getIMAGESET_NM());
					    	dataInfo.setIMAGESET_USERID(dism.getUSERID());
					    	dataInfo.setIMAGESET_USERNM(dism.getUSERNAME());

							break;
						}

					}

					// Same match on user id and id for the checklist; with no match the checklist
					// fields stay unset.
					for (int i = 0; i < pDataSystem.getListCheckListManage().size(); i++) {
						DataCheckListManage dclm = pDataSystem.getListCheckListManage().get(i);
						if (dclm.getUSERID().equals(defaultDataPatternManage.getCHECKLIST_USERID())
							&& dclm.getCHECKLIST_ID().equals(defaultDataPatternManage.getCHECKLIST_ID()) ){

							dataInfo.setCHECKLIST_ID(dclm.getCHECKLIST_ID());
							dataInfo.setCHECKLIST_NM(dclm.getCHECKLIST_NAME());
							dataInfo.setCHECKLIST_USERID(dclm.getUSERID());
							dataInfo.setCHECKLIST_USERNM(dclm.getUSERNAME());

							break;
						}

					}

					// scheduleファイルの保存・新規作成
					dataEdit.updateScheduleData(pDataSystem, dataInfo);

					// Both the schedule path and this new-record path set the flag, so once the
					// info could not be read it is always rewritten below.
					restoreInfoFlg = true;
					restoreFileList.add("OK物件情報(新規として)");
		        }

				if ( restoreInfoFlg ){
					// 物件情報の保存・新規作成
					dataEdit.updateInfoData(pDataSystem, dataInfo, 0, false);
				}

			}

			// カウント項目
			dataInfo.setSTATUS_POINT_CNT(0);
			dataInfo.setSTATUS_PICTURE_CNT(0);
			dataInfo.setSTATUS_PICTURE_ALL(0);
			dataInfo.setSTATUS_CHECKLIST(0);
			dataInfo.setSTATUS_BORING_CNT(0);
			dataInfo.setSTATUS_BORING_SEND(0);


			// One crypt object, keyed with the folder's share key, is used for every boring and
			// image check below.
			ComCrypt cryptObj = new ComCrypt("GWEB");
			cryptObj.setShareKey(dataInfo.getSHARE_KEY());


			// ポイント
			if (new File(pDataPath + pDataSystem.getBORINGDATFILE()).exists()) {

				ArrayList<DataBoring> dataBoring;
				try {
					// BORINGファイル読み込み
					dataBoring = (ArrayList<DataBoring>)dataEdit.getBoringData(pDataSystem, dataInfo, pDataPath);
				} catch (Exception e) {
					dataBoring = null;
				}

				// A null or empty list counts as a crash; in that case the records are gathered
				// one by one from the .info files instead.
				boolean boringFileCrash = false;
				if ( dataBoring == null) {
					boringFileCrash = true;
				} else {
					if ( dataBoring.size() == 0 ) {
						boringFileCrash = true;
					}
				}

				ArrayList<DataBoring> dataBoringUpd;

				if ( boringFileCrash ){
					// 復元データの回収

					File[] filesBoringDir = new File(pDataPath + pDataSystem.getBORINGPATH() + File.separator).listFiles();

					// An empty boring folder ends the restore with false at once, before
					// DATA_RESTORE is written or DATA_DAMAGED is removed.
					if (filesBoringDir.length > 0) {
						dataBoringUpd = new ArrayList<DataBoring>();

						for (int i = 0; i < filesBoringDir.length; i++) {
							File[] files = filesBoringDir[i].listFiles(getInfoFileFilter());

							for (int j = 0; j < files.length; j++) {

								DataBoring dataBoringWork;
								try {
									dataBoringWork = dataEdit.getBoringDataInfo(pDataSystem, dataInfo, files[j].toString());
								} catch (Exception e) {
									dataBoringWork = null;
								}
								if ( dataBoringWork == null ){
									String fileNameWork = files[j].getName();
									// When the .info cannot be read, the file name without ".info"
									// identifies the record in the NG line.
									fileNameWork = fileNameWork.replace(".info", "");
									restoreFileList.add("NGボーリング:" + fileNameWork);
								} else {
									if (checkBoringFile(cryptObj, pDataSystem, dataInfo, dataBoringWork)){
										boringCnt++;

										// A verified record with SEQ_NO 0 takes the running count,
										// e.g. the third verified record gets 3; non-zero numbers
										// are kept.
										if (dataBoringWork.getSEQ_NO() == 0){
											dataBoringWork.setSEQ_NO(boringCnt);
										}
										dataBoringUpd.add(dataBoringWork);

										restoreFileList.add("OKボーリング:" + dataBoringWork.getKOBAN());

										restoreBoringFlg = true;
									} else {
										restoreFileList.add("NGボーリング:" + dataBoringWork.getKOBAN());
									}
								}
							}
						}
					} else {
						return false;
					}
				} else {
					dataBoringUpd = new ArrayList<DataBoring>();

					for (int i = 0; i < dataBoring.size(); i++) {
						DataBoring dataBoringWork = dataBoring.get(i);

						if (checkBoringFile(cryptObj, pDataSystem, dataInfo, dataBoringWork)){
							boringCnt++;

							if (dataBoringWork.getSEQ_NO() == 0){
								dataBoringWork.setSEQ_NO(boringCnt);
							}
							dataBoringUpd.add(dataBoringWork);

							restoreFileList.add("OKボーリング:" + dataBoringWork.getKOBAN());

							restoreBoringFlg = true;
						} else {
							restoreFileList.add("NGボーリング:" + dataBoringWork.getKOBAN());
						}
					}
				}

				// The boring file is rewritten only when at least one record passed the check;
				// otherwise STATUS_BORING_CNT stays 0.
				if ( restoreBoringFlg ){
					dataInfo.setSTATUS_BORING_CNT(boringCnt);

					// BORINGファイルの保存
					dataEdit.updateBoringData(pDataSystem, dataInfo, dataBoringUpd, false);
				}

			}

			// 写真
			if (new File(pDataPath + pDataSystem.getIMAGEDATFILE()).exists()) {

				ArrayList<DataImage> dataImage;
				try {
					// IMAGE.DATファイル読み込み
					dataImage = (ArrayList<DataImage>)dataEdit.getImageData(pDataSystem, dataInfo, pDataPath);
				} catch (Exception e) {
					dataImage = null;
				}

				boolean imageFileCrash = false;
				if ( dataImage == null) {
					imageFileCrash = true;
				} else {
					if ( dataImage.size() == 0 ) {
						imageFileCrash = true;
					}
				}

				// With the image list unreadable, a template list is built from the Shift-JIS
				// image-set CSV, and the per-photo .info files are merged into it below.
				if ( imageFileCrash ){

					StringBuilder fileJImageSetPath = new StringBuilder(dataInfo.getDATA_PATH());
					fileJImageSetPath.append(pDataSystem.getJIMAGESETFILE());
					File fileJImageSet = new File(fileJImageSetPath.toString());
					// 復元データの回収
					FileInputStream fisReader = null;

					// BufferedReaderを生成
					BufferedReader reader = null;

					dataImage = new ArrayList<DataImage>();

					if (fileJImageSet.exists()) {
						try {
						    fisReader = new FileInputStream(fileJImageSet);

						    reader = new BufferedReader(new InputStreamReader(fisReader, "shift-jis"));
						    String line;

						    // データを一行ずつ読み込む
							while( (line = reader.readLine())!= null ) {
								if ( line.length() == 0){
						    		continue;
						    	}

							    // 読み込んだデータをカンマで分割する
							    String[] rowItems=line.split(",",-1);

								DataImage dataImageWork = new DataImage();

								dataImageWork.setPICTURE_KIND(rowItems[4]);
								dataImageWork.setPICTURE_NM(rowItems[5]);
								dataImageWork.setDISP_TYPE(rowItems[6]);
								dataImageWork.setGPS_KBN(rowItems[8]);
								dataImageWork.setOUTPUT(1);
								//表示用を設定
								dataImageWork.setIMAGE_NM(rowItems[5]);

								// Rows whose column 6 ends in "0" are skipped; the others are
								// keyed by the number in column 7, e.g. "12" gives IMG_NO 12 and
								// DISP_ORDER "12".
								if ( !rowItems[6].endsWith("0")){
									int imageNo = Integer.parseInt(rowItems[7]);
									dataImageWork.setIMG_NO(imageNo);
									dataImageWork.setDISP_ORDER(String.valueOf(imageNo));

									dataImage.add(dataImageWork);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (fisReader != null) {
								try {
									fisReader.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

						}
					}

					// The template size is the starting total, and it grows below for each
					// verified photo that has no template row.
					imageCntAll = dataImage.size();

				}

				File fileImage = new File(pDataPath + pDataSystem.getIMAGEPATH() + File.separator);

				// Matches names containing ".info" past the first character; see
				// getInfoFileFilter.
				File[] files = fileImage.listFiles(getInfoFileFilter());

				// No .info files at all ends the restore with false, leaving DATA_DAMAGED in
				// place.
				if (files.length > 0) {

					for (int i = 0; i < files.length; i++) {

						DataImage dataImageWork = null;

						boolean failedFlag = false;
						try {
							dataImageWork = dataEdit.getImageDataInfo(pDataSystem, dataInfo, files[i].toString());
						} catch (Exception e) {
							failedFlag = true;
						}

						if ( failedFlag ){
							dataImageWork = null;
						}

						if ( dataImageWork == null ){
							String fileNameWork = files[i].getName();
							// Takes the photo number from the name between the last "_" and the
							// last ".", e.g. "IMG_0007.info" gives 7, and uses the matching
							// template's picture name for the NG line when one exists. A
							// non-numeric part throws into the outer catch.
							int lastBar = fileNameWork.lastIndexOf("_");
							int lastDot = fileNameWork.lastIndexOf(".");

							fileNameWork = fileNameWork.substring(lastBar+1,lastDot);

							int iImgNo = Integer.parseInt(fileNameWork);

							for (int j = 0; j < dataImage.size(); j++) {

								if ( dataImage.get(j).getIMG_NO() == iImgNo ){
									fileNameWork = dataImage.get(j).getPICTURE_NM();
									break;
								}

							}


							restoreFileList.add("NG写真:" + fileNameWork);

						} else {
					        // A photo passes only if its hash file (named by HASHCODE) is
					        // non-empty and decrypts to a non-empty hash, the display file
					        // DATA_FILE has that MD5, DATA_FILE.crp decrypts to a file with the
					        // same MD5, and DATA_FILE.org is non-empty and decrypts. Any failed
					        // step throws and clears the flag.
					        boolean bCheckFlg = true;

							String readFileName;
							try {

								readFileName = pDataPath + pDataSystem.getIMAGEPATH() + File.separator + dataImageWork.getHASHCODE();

								// ファイル容量 0kbはエラー
						        InputStream fileStream = new FileInputStream(readFileName);
						        // For a local file, available() reports the bytes left unread, so
						        // 0 is taken as an empty file.
						        int fileSize = fileStream.available();
						        fileStream.close();

								if (fileSize <= 0){
									throw new Exception("ハッシュコード0kbにてエラー");
								}

								File hashFile = new File(readFileName);

					            BufferedReader br = new BufferedReader(new FileReader(hashFile));

					            String crpLine = br.readLine();
					            br.close();
					            if( crpLine.equals("") ){
									throw new Exception("ハッシュコード複合化エラー");
					            }

					            String hashCode = cryptObj.DecryptString(crpLine);
					            if( hashCode.equals("") ){
									throw new Exception("ハッシュコード複合化エラー");
					            }


								readFileName = pDataPath + pDataSystem.getIMAGEPATH() + File.separator + dataImageWork.getDATA_FILE();

							    FileInputStream jpgStream = new FileInputStream(readFileName);
								fileSize = jpgStream.available();
								jpgStream.close();

								if (fileSize <= 0){
									throw new Exception("JPGファイル0kbにてエラー");
								}

								String hashValue = ComputeHash.ComputeFileHashMD5(readFileName);

								if( !hashCode.equals(hashValue)){
									throw new Exception("表示用ファイル不正");
								}

								readFileName = pDataPath + pDataSystem.getIMAGEPATH() + File.separator + dataImageWork.getDATA_FILE() + ".crp";

							    InputStream crpStream = new FileInputStream(readFileName);
								fileSize = crpStream.available();
								crpStream.close();

								if (fileSize <= 0){
									throw new Exception("CRPファイル0kbにてエラー");
								}

								cryptObj.DecryptFile(readFileName,readFileName + ".dec");

								hashValue = ComputeHash.ComputeFileHashMD5(readFileName + ".dec");

								if( !hashCode.equals(hashValue)){
									throw new Exception("送信用ファイル不正");
								}

								readFileName = pDataPath + pDataSystem.getIMAGEPATH() + File.separator + dataImageWork.getDATA_FILE() + ".org";

							    InputStream orgStream = new FileInputStream(readFileName);
								fileSize = orgStream.available();
								orgStream.close();

								if (fileSize <= 0){
									throw new Exception("ORGファイル0kbにてエラー");
								}

								// The .org decryption is not hash-compared; it only has to
								// complete without throwing.
								cryptObj.DecryptFile(readFileName,readFileName + ".dec");

					        }catch(Exception e){
					        	bCheckFlg = false;

					        	// The temporary .dec copies are removed on failure here, and again
					        	// in finally, so no decrypted copy stays beside the originals.
					        	readFileName = pDataPath + pDataSystem.getIMAGEPATH() + File.separator + dataImageWork.getDATA_FILE() + ".crp.dec";

					        	File workPicfile1 = new File(readFileName);
								if ( workPicfile1.exists() ){
									workPicfile1.delete();
								}

								readFileName = pDataPath + pDataSystem.getIMAGEPATH() + File.separator + dataImageWork.getDATA_FILE() + ".org.dec";

					        	File workPicfile2 = new File(readFileName);
								if ( workPicfile2.exists() ){
									workPicfile2.delete();
								}
							} finally {
					        	// Runs on success too, deleting the decrypted copies made only for
					        	// hashing.
					        	readFileName = pDataPath + pDataSystem.getIMAGEPATH() + File.separator + dataImageWork.getDATA_FILE() + ".crp.dec";

								File workPicfile1 = new File(readFileName);
								if ( workPicfile1.exists() ){
									workPicfile1.delete();
								}

								readFileName = pDataPath + pDataSystem.getIMAGEPATH() + File.separator + dataImageWork.getDATA_FILE() + ".org.dec";

								File workPicfile2 = new File(readFileName);
								if ( workPicfile2.exists() ){
									workPicfile2.delete();
								}
							}

					        if (bCheckFlg){
					        	boolean bSetFlg = false;

					        	// A verified photo overwrites every field of the list entry with
					        	// the same IMG_NO; if no entry has that number it is appended and
					        	// the total grows.
					        	imageCnt++;
								for (int j = 0; j < dataImage.size(); j++) {
									if ( dataImage.get(j).getIMG_NO() == dataImageWork.getIMG_NO() ){
										dataImage.get(j).setAngle(dataImageWork.getAngle());
										dataImage.get(j).setDATA_FILE(dataImageWork.getDATA_FILE());
										dataImage.get(j).setDISP_ORDER(dataImageWork.getDISP_ORDER());
										dataImage.get(j).setDISP_TYPE(dataImageWork.getDISP_TYPE());
										dataImage.get(j).setGPS_KBN(dataImageWork.getGPS_KBN());
										dataImage.get(j).setGPS_LATITUDE(dataImageWork.getGPS_LATITUDE());
										dataImage.get(j).setGPS_LONGITUDE(dataImageWork.getGPS_LONGITUDE());
										dataImage.get(j).setGPS_SATELLITECNT(dataImageWork.getGPS_SATELLITECNT());
										dataImage.get(j).setHASHCODE(dataImageWork.getHASHCODE());
										dataImage.get(j).setIMAGE_NM(dataImageWork.getIMAGE_NM());
										dataImage.get(j).setIMG_NO(dataImageWork.getIMG_NO());
										dataImage.get(j).setLOADDATE(dataImageWork.getLOADDATE());
										dataImage.get(j).setOUTPUT(dataImageWork.getOUTPUT());
										dataImage.get(j).setPICTURE_KIND(dataImageWork.getPICTURE_KIND());
										dataImage.get(j).setPICTURE_NM(dataImageWork.getPICTURE_NM());
										dataImage.get(j).setSTATUS(dataImageWork.getSTATUS());

										bSetFlg = true;

										break;
									}
								}

								if (!bSetFlg) {
									DataImage dataImageAdd = new DataImage();

									dataImageAdd.setAngle(dataImageWork.getAngle());
									dataImageAdd.setDATA_FILE(dataImageWork.getDATA_FILE());
									dataImageAdd.setDISP_ORDER(dataImageWork.getDISP_ORDER());
									dataImageAdd.setDISP_TYPE(dataImageWork.getDISP_TYPE());
									dataImageAdd.setGPS_KBN(dataImageWork.getGPS_KBN());
									dataImageAdd.setGPS_LATITUDE(dataImageWork.getGPS_LATITUDE());
									dataImageAdd.setGPS_LONGITUDE(dataImageWork.getGPS_LONGITUDE());
									dataImageAdd.setGPS_SATELLITECNT(dataImageWork.getGPS_SATELLITECNT());
									dataImageAdd.setHASHCODE(dataImageWork.getHASHCODE());
									dataImageAdd.setIMAGE_NM(dataImageWork.getIMAGE_NM());
									dataImageAdd.setIMG_NO(dataImageWork.getIMG_NO());
									dataImageAdd.setLOADDATE(dataImageWork.getLOADDATE());
									dataImageAdd.setOUTPUT(dataImageWork.getOUTPUT());
									dataImageAdd.setPICTURE_KIND(dataImageWork.getPICTURE_KIND());
									dataImageAdd.setPICTURE_NM(dataImageWork.getPICTURE_NM());
									dataImageAdd.setSTATUS(dataImageWork.getSTATUS());

									dataImage.add(dataImageAdd);

									imageCntAll++;
								}

								restoreFileList.add("OK写真:" + dataImageWork.getPICTURE_NM());

								restoreImageFlg = true;
					        } else {
								restoreFileList.add("NG写真:" + dataImageWork.getPICTURE_NM());
					        }
						}
					}

					// PICTURE_CNT counts verified photos and PICTURE_ALL the whole list, template
					// rows included. For example, 5 template rows plus 3 verified matches and 1
					// verified extra give 4 and 6.
					if ( restoreImageFlg ){
						imageCntAll = dataImage.size();

						dataInfo.setSTATUS_PICTURE_CNT(imageCnt);
						dataInfo.setSTATUS_PICTURE_ALL(imageCntAll);

						dataEdit.updateImageData(pDataSystem, dataInfo, dataImage, false);
					}

				} else {
					// Reached when the image folder has no .info files; the restore ends with
					// false.
					return false;
				}

			}

			// チェックリスト
			if (new File(pDataPath + pDataSystem.getOBSERVEDATFILE()).exists()) {

				DataObserve dataObserve;
				try {
					dataObserve = dataEdit.getObserveData(pDataSystem, dataInfo, pDataPath);
				} catch (Exception e) {
					dataObserve = null;
				}

				String fileNameWork = "";

				// When the observe data cannot be read (getObserveData then gives an empty one with no
				// DATA_FILE), a fresh one is built with the file name BUKKEN_NO plus ".OBS" and all
				// statuses at 0.
				if ( dataObserve == null || dataObserve.getDATA_FILE().equals("") ){
					dataObserve = new DataObserve();

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

					dataObserve.setSEQ_NO(1);
					dataObserve.setDATA_FILE(dataInfo.getBUKKEN_NO() + ".OBS");
					dataObserve.setLOADDATE(sdf.format(new Date()));
					dataObserve.setAssemblyVersion(dataInfo.getCHECKLIST_ID());
					dataObserve.setSTATUS(0);

					dataObserve.setSTATUS1(0);
					dataObserve.setSTATUS2(0);
					dataObserve.setSTATUS3(0);
					dataObserve.setSTATUS4(0);
					dataObserve.setSTATUS5(0);
					dataObserve.setSTATUS6(0);
					dataObserve.setSTATUS7(0);
					dataObserve.setSTATUS8(0);
					dataObserve.setSTATUS9(0);

					fileNameWork = dataInfo.getDATA_PATH() + pDataSystem.getOBSERVEPATH() + File.separator + dataInfo.getBUKKEN_NO()  + ".OBS";

				} else {
					fileNameWork = dataInfo.getDATA_PATH() + pDataSystem.getOBSERVEPATH() + File.separator + dataObserve.getDATA_FILE();

				}

				if ( !fileNameWork.equals("")){

					// XMLファイル読み込み
					DataCheckListXml xmlData;
					try {
						SaxFeedParser sfp = new SaxFeedParser( fileNameWork );
						// Element names are lowercased before being mapped to the classes the
						// parser should build for them.
						HashMap<String, Class<?>> elementsToRead = new HashMap<String, Class<?>>();

						elementsToRead.put("CheckList".toLowerCase(), DataCheckListCheckList.class);
						elementsToRead.put("DataList".toLowerCase(), DataCheckListDataList.class);
						elementsToRead.put("CheckVersion".toLowerCase(), DataCheckListCheckVersion.class);
						elementsToRead.put("CheckGroup".toLowerCase(), DataCheckListCheckGroup.class);

						xmlData = new DataCheckListXml(sfp.parse(elementsToRead));

						int checkGroupCount = xmlData.getmCheckGroupList().size();

						// Starts at group index 1 and sends group i's status to setSTATUSi by
						// reflection, e.g. group 3 goes to setSTATUS3. A non-numeric status or a
						// missing setter (past STATUS9) stops the loop and keeps the statuses set
						// so far.
						for (int i = 1; i < checkGroupCount; i++) {
							try {
								int status =  Integer.parseInt(xmlData.getmCheckGroupList().get(i).getmStatus());

								// チェックリストのステータスセット
								Method setMethod = dataObserve.getClass().getMethod("setSTATUS" + String.valueOf(i), int.class);
								setMethod.invoke(dataObserve, status);
							} catch (Exception errorStatus) {
								break;
							}
						}

						restoreObserveFlg = true;

						restoreFileList.add("OKチェックリスト");

					} catch (Exception e) {
						xmlData = null;
					}

					// When the XML cannot be parsed, the old-format checklist file, if present, is
					// copied to the observe file path instead.
					if ( xmlData == null){

						//旧形式の取り込み
						StringBuilder fileJCheckListPath = new StringBuilder(dataInfo.getDATA_PATH());
						fileJCheckListPath.append(pDataSystem.getJCHECKLISTFILE());
						if (new File(fileJCheckListPath.toString()).exists()){

							FileAccess.copyFile(fileJCheckListPath.toString(),fileNameWork);

							restoreObserveFlg = true;
							restoreFileList.add("OKチェックリスト");

						} else {
							restoreFileList.add("NGチェックリスト");
						}
					}

				} else {
					restoreFileList.add("NGチェックリスト");
				}

				// A restored checklist is marked finished in both the observe record and the info
				// before the observe data is saved.
				if ( restoreObserveFlg ){

					// OBSファイルの保存
					dataObserve.setSTATUS(1);	//終わり

					dataInfo.setSTATUS_CHECKLIST(1);

					dataEdit.updateObserveData(pDataSystem, dataInfo, dataObserve, false);


				}

			}

			// 物件情報の保存
			if (!restoreBoringFlg && !restoreImageFlg && !restoreObserveFlg){
				dataEdit.updateInfoData(pDataSystem, dataInfo, 0, false);
			}

			// 修復結果の保存
			writeRestoreFile(pDataPath,restoreFileList);

			// 修復結果を共通フォルダに保存
			writeRestoreRogFile(pDataSystem,dataInfo,restoreFileList);

			// データ破棄指示ファイルの削除
			deleteDamagedFile(pDataPath);

			result = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}
	/**
	 * 写真情報修復処理
	 *
	 * @param pDataSystem
	 * @param pDataInfo
	 * @return
	 */
	public static boolean restoreImageListFile(DataSystem pDataSystem,DataInfo pDataInfo){

		// The result is true only when no exception occurs and every .info file in the image
		// folder could be read.
		boolean result = false;
		boolean bErrorFlg = false;

		int imageCnt = 0;
		int imageCntAll = 0;

		try {
			DataEdit dataEdit = new DataEdit();

			pDataInfo.setSTATUS_PICTURE_CNT(0);
			pDataInfo.setSTATUS_PICTURE_ALL(0);

			ComCrypt cryptObj = new ComCrypt("GWEB");
			cryptObj.setShareKey(pDataInfo.getSHARE_KEY());

					// Rebuilds the template list from the image-set CSV in the same way as
					// restoreDataFile, with the same column rules.
					StringBuilder fileJImageSetPath = new StringBuilder(pDataInfo.getDATA_PATH());
					fileJImageSetPath.append(pDataSystem.getJIMAGESETFILE());
					File fileJImageSet = new File(fileJImageSetPath.toString());
					// 復元データの回収
					FileInputStream fisReader = null;

					// BufferedReaderを生成
					BufferedReader reader = null;

					ArrayList<DataImage> dataImage = new ArrayList<DataImage>();

					if (fileJImageSet.exists()) {
						try {
						    fisReader = new FileInputStream(fileJImageSet);

						    reader = new BufferedReader(new InputStreamReader(fisReader, "shift-jis"));
						    String line;

						    // データを一行ずつ読み込む
						    while( (line = reader.readLine())!= null ){

						    	if ( line.length() == 0){
						    		continue;
						    	}

							    String[] rowItems=line.split(",",-1);

								DataImage dataImageWork = new DataImage();

								dataImageWork.setPICTURE_KIND(rowItems[4]);
								dataImageWork.setPICTURE_NM(rowItems[5]);
								dataImageWork.setDISP_TYPE(rowItems[6]);
								dataImageWork.setGPS_KBN(rowItems[8]);
								dataImageWork.setOUTPUT(1);
								//表示用を設定
								dataImageWork.setIMAGE_NM(rowItems[5]);

								if (!rowItems[6].endsWith("0")){
									int imageNo = Integer.parseInt(rowItems[7]);
									dataImageWork.setIMG_NO(imageNo);
									dataImageWork.setDISP_ORDER(String.valueOf(imageNo));

									dataImage.add(dataImageWork);
								}
							}

						    reader.close();

						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (fisReader != null) {
								try {
									fisReader.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

						}
					}

					imageCntAll = dataImage.size();

				File fileImage = new File(pDataInfo.getDATA_PATH() + pDataSystem.getIMAGEPATH() + File.separator);

				File[] files = fileImage.listFiles(getInfoFileFilter());

				// Unlike restoreDataFile, an empty image folder does not end the method; the
				// template list alone is saved.
				if (files.length > 0) {

					for (int i = 0; i < files.length; i++) {

						// データファイルの回収
						DataImage dataImageWork;

						try {
							dataImageWork = dataEdit.getImageDataInfo(pDataSystem, pDataInfo, files[i].toString());
					    } catch (Exception e) {
							dataImageWork = null;
					    }

						// No hash check here: any .info that reads successfully counts as a
						// restored photo and is merged by IMG_NO.
						if ( dataImageWork != null){

					        boolean bSetFlg = false;

					        imageCnt++;

							for (int j = 0; j < dataImage.size(); j++) {
								if ( dataImage.get(j).getIMG_NO() == dataImageWork.getIMG_NO() ){
									dataImage.get(j).setAngle(dataImageWork.getAngle());
									dataImage.get(j).setDATA_FILE(dataImageWork.getDATA_FILE());
									dataImage.get(j).setDISP_ORDER(dataImageWork.getDISP_ORDER());
									dataImage.get(j).setDISP_TYPE(dataImageWork.getDISP_TYPE());
									dataImage.get(j).setGPS_KBN(dataImageWork.getGPS_KBN());
									dataImage.get(j).setGPS_LATITUDE(dataImageWork.getGPS_LATITUDE());
									dataImage.get(j).setGPS_LONGITUDE(dataImageWork.getGPS_LONGITUDE());
									dataImage.get(j).setGPS_SATELLITECNT(dataImageWork.getGPS_SATELLITECNT());
									dataImage.get(j).setHASHCODE(dataImageWork.getHASHCODE());
									dataImage.get(j).setIMAGE_NM(dataImageWork.getIMAGE_NM());
									dataImage.get(j).setIMG_NO(dataImageWork.getIMG_NO());
									dataImage.get(j).setLOADDATE(dataImageWork.getLOADDATE());
									dataImage.get(j).setOUTPUT(dataImageWork.getOUTPUT());
									dataImage.get(j).setPICTURE_KIND(dataImageWork.getPICTURE_KIND());
									dataImage.get(j).setPICTURE_NM(dataImageWork.getPICTURE_NM());
									dataImage.get(j).setSTATUS(dataImageWork.getSTATUS());
									bSetFlg = true;

									break;
								}
							}

							if (!bSetFlg) {
								DataImage dataImageAdd = new DataImage();

								dataImageAdd.setAngle(dataImageWork.getAngle());
								dataImageAdd.setDATA_FILE(dataImageWork.getDATA_FILE());
								dataImageAdd.setDISP_ORDER(dataImageWork.getDISP_ORDER());
								dataImageAdd.setDISP_TYPE(dataImageWork.getDISP_TYPE());
								dataImageAdd.setGPS_KBN(dataImageWork.getGPS_KBN());
								dataImageAdd.setGPS_LATITUDE(dataImageWork.getGPS_LATITUDE());
								dataImageAdd.setGPS_LONGITUDE(dataImageWork.getGPS_LONGITUDE());
								dataImageAdd.setGPS_SATELLITECNT(dataImageWork.getGPS_SATELLITECNT());
								dataImageAdd.setHASHCODE(dataImageWork.getHASHCODE());
								dataImageAdd.setIMAGE_NM(dataImageWork.getIMAGE_NM());
								dataImageAdd.setIMG_NO(dataImageWork.getIMG_NO());
								dataImageAdd.setLOADDATE(dataImageWork.getLOADDATE());
								dataImageAdd.setOUTPUT(dataImageWork.getOUTPUT());
								dataImageAdd.setPICTURE_KIND(dataImageWork.getPICTURE_KIND());
								dataImageAdd.setPICTURE_NM(dataImageWork.getPICTURE_NM());
								dataImageAdd.setSTATUS(dataImageWork.getSTATUS());

								dataImage.add(dataImageAdd);

								imageCntAll++;
							}

							continue;

						} else {
							// A failed .info does not stop the loop; it only turns the final
							// result to false.
							bErrorFlg = true;
						}
					}

				}

				//画面表示順を設定
				for (int j = 0; j < dataImage.size(); j++) {
					dataImage.get(j).setDISP_ORDER(String.valueOf(j+1));
				}

				imageCntAll = dataImage.size();

				pDataInfo.setSTATUS_PICTURE_CNT(imageCnt);
				pDataInfo.setSTATUS_PICTURE_ALL(imageCntAll);

				// The image list and then the info are saved even when some .info files failed, so
				// a false result still leaves the partial list on disk.
				dataEdit.updateImageData(pDataSystem, pDataInfo, dataImage, false);

			dataEdit.updateInfoData(pDataSystem, pDataInfo, 0, false);

			result = !bErrorFlg;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * フィルタ(.infoファイルを検索)
	 * @return
	 */
	private static FileFilter getInfoFileFilter() {

		FileFilter filter = new FileFilter() {
    		@Override
			public boolean accept(File file) {
				// Accepts any name with ".info" after its first character, so "a.info" and
				// "a.info.bak" pass but ".info" alone does not.
				if( file.getName().lastIndexOf(".info") > 0 ){
					return true;
				} else {
					return false;
				}
			}
		};
		return filter;
	}

	/**
	 * ボーリングファイルのハッシュチェック
	 *
	 * @param pCryptObj
	 * @param pDataSystem
	 * @param dataInfo
	 * @param dataBoringWork
	 * @return
	 */
	private static boolean checkBoringFile( ComCrypt pCryptObj,DataSystem pDataSystem,DataInfo dataInfo,DataBoring dataBoringWork) {

		boolean retCheck = false;

        String readFileName = null;

		try {
			// The encrypted file lives under DATA_PATH + BORINGPATH, a folder named by
			// ENTRYDATETIME, then DATA_FILE with ".crp".
			readFileName = dataInfo.getDATA_PATH() + pDataSystem.getBORINGPATH() + File.separator  + dataBoringWork.getENTRYDATETIME() + File.separator + dataBoringWork.getDATA_FILE() + ".crp";

			pCryptObj.DecryptFile(readFileName,readFileName + ".dec");

			String hashValue = ComputeHash.ComputeFileHashMD5(readFileName + ".dec");

			// The record passes only when the MD5 of the decrypted copy equals its stored
			// HASHCODE; other exceptions are not caught here and reach the caller's outer catch.
			if ( dataBoringWork.getHASHCODE().equals(hashValue)){
				retCheck = true;
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  finally {
			// The decrypted copy is deleted whether or not the check passed, so only the encrypted
			// file remains.
			File workfile1 = new File(readFileName + ".dec");
			if ( workfile1.exists() ){
				workfile1.delete();
			}
		}

		return retCheck;
	}

}
