/*
 * Checks the repair of damaged property folders. Helpers build a property with DataEdit, then
 * write encrypted copies and hashes of boring zips and photos as the restore expects, some
 * deliberately mismatched. Each test corrupts the data files and marks the folder damaged. It then
 * checks the restore result, the restore list, the log beside the base folder and the data read
 * back.
 */
package jp.co.dradelor.gweb.data.access;

import static jp.co.dradelor.gweb.TestDevice.write;
import static jp.co.dradelor.gweb.data.access.DataEditTest.newBukken;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.util.Base64;

import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.data.common.DataBoring;
import jp.co.dradelor.gweb.data.common.DataCheckListManage;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataImageSetManage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.data.common.DataPatternManage;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * 破損フォルダの修復（DamagedFileAccess.restoreDataFile / restoreImageListFile）。
 */
@RunWith(RobolectricTestRunner.class)
public class DamagedFileAccessTest {

	@Rule public TemporaryFolder mTmp = new TemporaryFolder();

	private DataSystem mDs;

	@Before
	public void setUp() {
		// Each test gets a fresh data system rooted in the temporary folder.
		mDs = DataEditTest.newDataSystem(mTmp);
	}

	/** 平文ファイルを共有キーで暗号化して書く */
	private void encrypt(String pKey, byte[] pPlain, String pOut) throws Exception {
		// ComCrypt encrypts file to file, so the plain bytes pass through a temporary file first.
		File plain = mTmp.newFile();
		Files.write(plain.toPath(), pPlain);
		new ComCrypt(pKey).EncryptFile(plain.getPath(), pOut);
	}

	/** ボーリング１件：zipの.crpとハッシュ（pGoodがfalseなら.crpの中身が違う） */
	private void addBoring(DataEdit pDe, DataInfo pInfo, String pKoban, String pTime, boolean pGood) throws Exception {
		File zip = mTmp.newFile();
		write(zip.getPath(), "zip of " + pKoban);
		DataBoring b = new DataBoring();
		b.setKOBAN(pKoban);
		b.setENTRYDATETIME(pTime);
		b.setDATA_FILE(pKoban + ".zip");
		b.setSTATUS(1);
		// The hash always comes from the real zip; when pGood is false the .crp holds other bytes,
		// so its decrypted contents no longer match and the boring is reported NG.
		b.setHASHCODE(ComputeHash.ComputeFileHashMD5(zip.getPath()));
		pDe.insertBoringData(mDs, pInfo, b);
		encrypt(pInfo.getSHARE_KEY(), pGood ? Files.readAllBytes(zip.toPath()) : "別物".getBytes("UTF-8"),
				pInfo.getDATA_PATH() + mDs.getBORINGPATH() + "/" + pTime + "/" + pKoban + ".zip.crp");
	}

	/** 写真１件：表示用jpg、.crp、.org、ハッシュファイル（pGoodがfalseならjpgが書き換わっている） */
	private void addImage(DataEdit pDe, DataInfo pInfo, int pNo, String pName, boolean pGood) throws Exception {
		String dir = pInfo.getDATA_PATH() + mDs.getIMAGEPATH() + "/";
		byte[] jpg = ("jpeg " + pNo).getBytes("UTF-8");
		Files.write(new File(dir + "P_" + pNo + ".jpg").toPath(), jpg);
		// The hash file holds this MD5, encrypted with the share key and written as one Base64
		// line without wrapping.
		String md5 = ComputeHash.ComputeFileHashMD5(dir + "P_" + pNo + ".jpg");
		encrypt(pInfo.getSHARE_KEY(), jpg, dir + "P_" + pNo + ".jpg.crp");
		encrypt(pInfo.getSHARE_KEY(), jpg, dir + "P_" + pNo + ".jpg.org");
		encrypt(pInfo.getSHARE_KEY(), md5.getBytes("UTF-8"), dir + "work.enc");
		String line = Base64.encodeToString(Files.readAllBytes(new File(dir + "work.enc").toPath()), Base64.NO_WRAP);
		// The work file is deleted so it does not stay in the image folder.
		new File(dir + "work.enc").delete();
		write(dir + "P_" + pNo + ".hash", line + "\n");
		if (!pGood) {
			// Overwriting the jpg after its hash was taken makes this photo NG.
			write(dir + "P_" + pNo + ".jpg", "edited");
		}
		DataImage img = new DataImage();
		img.setIMG_NO(pNo);
		img.setPICTURE_NM(pName);
		img.setDATA_FILE("P_" + pNo + ".jpg");
		img.setHASHCODE("P_" + pNo + ".hash");
		img.setSTATUS(1);
		pDe.insertImageData(mDs, pInfo, img);
		// Both calls are needed; with insertImageData alone the restore fails, as
		// restoreFailsWithoutImageInfoFilesAndKeepsMarker shows.
		pDe.updateImageOneData(mDs, pInfo, img);
	}

	@Test
	public void restoreFromScheduleCheckingHashesAndChecklist() throws Exception {
		DataInfo info = newBukken(mDs, "現場A");
		String path = info.getDATA_PATH();
		DataEdit de = new DataEdit();
		info.setBUKKEN_NO("B-1");
		// Saved before the info file is broken; after restore the observe record points at B-1.OBS
		// instead of X.OBS.
		de.updateScheduleData(mDs, info);
		addBoring(de, info, "K1", "2401011230", true);
		addBoring(de, info, "K2", "2401011300", false);
		addImage(de, info, 1, "外観", true);
		addImage(de, info, 2, "内観", false);
		DataObserve obs = new DataObserve();
		obs.setDATA_FILE("X.OBS");
		de.updateObserveData(mDs, info, obs, false);
		// After restore this checklist reads back as statuses 1, 1, 2, 0.
		write(path + mDs.getOBSERVEPATH() + "/B-1.OBS", "<?xml version=\"1.0\"?><CheckList><CheckVersion><Status>7</Status></CheckVersion>"
				+ "<CheckGroup><Status>9</Status></CheckGroup>"
				+ "<CheckGroup><DataList><Status>0</Status></DataList><Status>1</Status></CheckGroup>"
				+ "<CheckGroup><Status>2</Status></CheckGroup></CheckList>");
		// 物件情報、ボーリング一覧、納まり帳を壊す（.BACKも無い）：.OBSは物件番号から探す
		for (String f : new String[] { mDs.getINFODATFILE(), mDs.getBORINGDATFILE(), mDs.getOBSERVEDATFILE() }) {
			write(path + f, "broken");
			// With the .BACK copies gone, the restore has no backup to fall back on and must
			// rebuild these files.
			new File(path + f + ".BACK").delete();
		}
		// A successful restore removes this marker, as checked below.
		DamagedFileAccess.writeDamagedFile(path);

		assertTrue(DamagedFileAccess.restoreDataFile(mDs, path));

		assertFalse(DamagedFileAccess.isDamagedFileExsits(path));
		List<String> restore = DamagedFileAccess.readRestoreFile(path);
		for (String line : new String[] { "OK物件情報", "OKボーリング:K1", "NGボーリング:K2", "OK写真:外観", "NG写真:内観", "OKチェックリスト" }) {
			assertTrue(line + " in " + restore, restore.contains(line));
		}
		// The restore log sits in the parent of the base folder and starts with the expected first
		// line, followed by the property name and result lines.
		String log = new String(Files.readAllBytes(new File(new File(mDs.getBASEPATH()).getParent(), "GWebDataRestore.txt").toPath()), "UTF-8");
		assertTrue(log.startsWith("09012345678\n") && log.contains("現場A") && log.contains("NGボーリング:K2"));

		DataInfo read = new DataEdit().getInfoData(mDs, path);
		assertEquals("現場A", read.getBUKKEN_NM());
		// Only K1 counts; K2 failed its hash and is dropped from the boring list.
		assertEquals(1, read.getSTATUS_BORING_CNT());
		assertEquals(1, read.getSTATUS_CHECKLIST());
		List<DataBoring> borings = new DataEdit().getBoringData(mDs, read, path);
		assertEquals(1, borings.size());
		assertEquals("K1", borings.get(0).getKOBAN());
		DataObserve readObs = new DataEdit().getObserveData(mDs, read, path);
		assertEquals("B-1.OBS", readObs.getDATA_FILE());
		assertEquals(Arrays.asList(1, 1, 2, 0), Arrays.asList(readObs.getSTATUS(), readObs.getSTATUS1(), readObs.getSTATUS2(), readObs.getSTATUS3()));
	}

	@Test
	public void restoreBuildsNewInfoWithDefaultPattern() throws Exception {
		// The folder name becomes the share key of the rebuilt property, as asserted below.
		File dir = new File(mDs.getBASEPATH() + "20240102030405");
		dir.mkdir();
		String path = dir.getPath() + File.separator;
		// Only a broken info file exists, so the property is rebuilt as new.
		write(path + mDs.getINFODATFILE(), "broken");
		mDs.getListPatternManage().add(new DataPatternManage(new String[] { "u1", "会社", "P1", "標準", "u1", "I1", "u1", "C1", "0" }));
		// P2's last field is 1 and P2 is the pattern chosen; its I2 and C2 ids resolve to names
		// through the image set and checklist rows below.
		mDs.getListPatternManage().add(new DataPatternManage(new String[] { "u1", "会社", "P2", "既定", "u1", "I2", "u1", "C2", "1" }));
		mDs.getListImageSetManage().add(new DataImageSetManage(new String[] { "u1", "会社", "I2", "写真セット2" }));
		mDs.getListCheckListManage().add(new DataCheckListManage(new String[] { "u1", "会社", "C2", "チェック2", "c2.xml" }));

		assertTrue(DamagedFileAccess.restoreDataFile(mDs, path));

		assertTrue(DamagedFileAccess.readRestoreFile(path).contains("OK物件情報(新規として)"));
		// Restoring as new also creates the schedule data file.
		assertTrue(new File(path + mDs.getSCHEDULEDATFILE()).exists());
		DataInfo read = new DataEdit().getInfoData(mDs, path);
		assertTrue(read.getBUKKEN_NO().matches("\\d{14}-5678"));
		assertEquals("20240102030405", read.getSHARE_KEY());
		assertEquals(Arrays.asList("P2", "既定", "写真セット2", "チェック2"),
				Arrays.asList(read.getPATTERN_ID(), read.getPATTERN_NM(), read.getIMAGESET_NM(), read.getCHECKLIST_NM()));
	}

	@Test
	public void restoreFailsWithoutImageInfoFilesAndKeepsMarker() throws Exception {
		DataInfo info = newBukken(mDs, "現場B");
		DataImage img = new DataImage();
		img.setDATA_FILE("P_1.jpg");
		// Only insertImageData is called, without the updateImageOneData step used in addImage,
		// and the restore then fails.
		new DataEdit().insertImageData(mDs, info, img);
		DamagedFileAccess.writeDamagedFile(info.getDATA_PATH());

		assertFalse(DamagedFileAccess.restoreDataFile(mDs, info.getDATA_PATH()));
		// A failed restore leaves the damage marker in place.
		assertTrue(DamagedFileAccess.isDamagedFileExsits(info.getDATA_PATH()));
	}

	@Test
	public void restoreImageListFromImageSetAndInfoFiles() throws Exception {
		DataInfo info = newBukken(mDs, "現場C");
		String path = info.getDATA_PATH();
		// Three image set rows and a blank line; the K2 row does not appear in the rebuilt list,
		// and image 3 takes its name from its own record.
		Files.write(new File(path + mDs.getJIMAGESETFILE()).toPath(), ("a,b,c,d,K1,外観,11,1,0\n\na,b,c,d,K2,不要,10,2,0\na,b,c,d,K3,内観,21,3,1\n").getBytes("Shift_JIS"));
		DataEdit de = new DataEdit();
		DataImage img = new DataImage();
		img.setIMG_NO(3);
		img.setDATA_FILE("P_3.jpg");
		img.setPICTURE_NM("内観写真");
		de.updateImageOneData(mDs, info, img);
		img.setIMG_NO(9);
		img.setDATA_FILE("P_9.jpg");
		img.setPICTURE_NM("追加");
		// Image 9 is not in the image set and is appended after the set rows.
		de.updateImageOneData(mDs, info, img);
		// Image 5 has only this unreadable record.
		write(path + mDs.getIMAGEPATH() + "/P_5.info", "broken");

		// 読めない.infoがあるのでfalse、一覧は保存される
		assertFalse(DamagedFileAccess.restoreImageListFile(mDs, info));

		List<DataImage> list = new DataEdit().getImageData(mDs, info, path);
		assertEquals(3, list.size());
		assertEquals(Arrays.asList("外観", "内観写真", "追加"),
				Arrays.asList(list.get(0).getPICTURE_NM(), list.get(1).getPICTURE_NM(), list.get(2).getPICTURE_NM()));
		// Display order follows list position, so the third entry gets 3.
		assertEquals("3", list.get(2).getDISP_ORDER());
		// The property's picture count matches the three saved entries.
		assertEquals(3, new DataEdit().getInfoData(mDs, path).getSTATUS_PICTURE_ALL());
	}
}
