/*
 * Tests DataEdit against a temporary SD card under Robolectric. Each test builds a DataSystem
 * rooted in the JUnit temporary folder and creates a bukken folder with makeBukkenDir and
 * updateInfoData. It then writes through one DataEdit and reads back through a fresh one. The
 * first test covers every write path (info, boring, image, observe, group), checks that no plain
 * text is left behind and that the info counters match the writes. The second test corrupts the
 * info and schedule files and expects recovery from the .BACK copy, including a rebuilt main file.
 * The third copies encrypted files into another folder and expects null or empty results there.
 */
package jp.co.dradelor.gweb.data.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradelor.gweb.TestDevice;
import jp.co.dradelor.gweb.data.common.DataBoring;
import jp.co.dradelor.gweb.data.common.DataImage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataObserve;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * 物件データファイル（DataEdit）：暗号化XMLの書き込みと読み戻し、.BACKからの復旧。
 */
@RunWith(RobolectricTestRunner.class)
public class DataEditTest {

	/**
	 * The rule gives each test a fresh root folder and removes it afterwards, so files written by
	 * one test never reach the next.
	 */
	@Rule public TemporaryFolder mTmp = new TemporaryFolder();

	private DataSystem mDs;

	/** SDカードを一時フォルダにしたシステム設定（物件フォルダの親を作成済み） */
	static DataSystem newDataSystem(TemporaryFolder pTmp) {
		// The temporary folder is mounted as the SD card before the DataSystem is created, so the
		// base path made on the next line lies inside it.
		TestDevice.mountSd(pTmp.getRoot());
		DataSystem ds = new DataSystem();
		// The base folder is made here so that a test creating a folder directly under it, as the
		// third test does, has a parent.
		new File(ds.getBASEPATH()).mkdirs();
		// The first test expects this number back as CLIENT_NO when it reads the info file.
		ds.setPhoneNumber("09012345678");
		return ds;
	}

	/** 新しい物件フォルダ（makeBukkenDir）と物件情報ファイル */
	static DataInfo newBukken(DataSystem pDs, String pName) {
		DataInfo info = new DataInfo();
		info.setBUKKEN_NM(pName);
		new DataEdit().makeBukkenDir(pDs, info);
		// After these two calls info carries DATA_PATH, which every later read and write in the
		// tests uses as the bukken folder.
		new DataEdit().updateInfoData(pDs, info, 1, true);
		return info;
	}

	@Before
	public void setUp() {
		mDs = newDataSystem(mTmp);
	}

	@Test
	public void allFilesWrittenAndReadBack() throws Exception {
		// The name mixes a literal & and < with text that already looks like entities, so the
		// reads below prove that escaping round-trips without decoding the entity text a second
		// time.
		DataInfo info = newBukken(mDs, "R&amp;D棟 &lt;仮&gt; A&B <現場>");
		String path = info.getDATA_PATH();
		File dir = new File(path);
		// The bukken folder's name doubles as the share key.
		assertEquals(dir.getName(), info.getSHARE_KEY());
		assertTrue(new File(path, mDs.getSCHEDULEDATFILE()).exists());
		assertTrue(new File(path, mDs.getBORINGPATH()).isDirectory());
		assertTrue(new File(path, mDs.getIMAGEPATH()).isDirectory());

		DataEdit de = new DataEdit();
		DataBoring b = new DataBoring();
		b.setKOBAN("K1");
		b.setENTRYDATETIME("2401011230");
		b.setDATA_FILE("H1.zip");
		// The sent status is what makes STATUS_BORING_SEND count this boring as 1 below.
		b.setSTATUS(DataBoring.STATUS_SENDED);
		// Each write call returns 1 on success.
		assertEquals(1, de.insertBoringData(mDs, info, b));
		DataImage img = new DataImage();
		img.setPICTURE_NM("外観");
		img.setDATA_FILE("P_1.jpg");
		img.setSTATUS(1);
		assertEquals(1, de.insertImageData(mDs, info, img));
		assertEquals(1, de.updateImageOneData(mDs, info, img));
		DataObserve obs = new DataObserve();
		obs.setDATA_FILE("X.OBS");
		obs.setSTATUS(2);
		obs.setSTATUS3(1);
		assertEquals(1, de.updateObserveData(mDs, info, obs, true));
		List<DataInfo> group = new ArrayList<DataInfo>();
		group.add(new DataInfo());
		group.add(new DataInfo());
		group.get(1).setTANTO("山田");
		assertEquals(1, de.updateGroupData(mDs, info, group, true));

		// 平文は残らない
		assertFalse(new String(Files.readAllBytes(new File(path, mDs.getINFODATFILE()).toPath()), "UTF-8").contains("GWEBINFO"));
		// No leftover .org file may remain in the folder after the writes.
		assertEquals(0, dir.list((d, n) -> n.endsWith(".org")).length);

		// A second DataEdit is used so that nothing held by the writer can satisfy the reads.
		DataEdit reader = new DataEdit();
		DataInfo read = reader.getInfoData(mDs, path);
		assertEquals("R&amp;D棟 &lt;仮&gt; A&B <現場>", read.getBUKKEN_NM());
		assertEquals(1, read.getSTATUS_BORING_CNT());
		assertEquals(1, read.getSTATUS_BORING_SEND());
		assertEquals(1, read.getSTATUS_PICTURE_ALL());
		assertEquals(1, read.getSTATUS_PICTURE_CNT());
		// The observe status 2 set above reads back as STATUS_CHECKLIST, and STATUS_INFOGROUP
		// equals the group size of 2.
		assertEquals(2, read.getSTATUS_CHECKLIST());
		assertEquals(2, read.getSTATUS_INFOGROUP());
		assertEquals("09012345678", read.getCLIENT_NO());
		assertEquals("12.50", read.getNENSEI());
		assertEquals("R&amp;D棟 &lt;仮&gt; A&B <現場>", reader.getScheduleData(mDs, path).getBUKKEN_NM());

		List<DataBoring> borings = reader.getBoringData(mDs, read, path);
		assertEquals(1, borings.size());
		assertEquals("K1", borings.get(0).getKOBAN());
		// The single boring reads back with sequence number 1, although the test never set it.
		assertEquals(1, borings.get(0).getSEQ_NO());
		// A single boring's .info file lies under a folder named by its ENTRYDATETIME and takes
		// its base name from DATA_FILE, so H1.zip entered at 2401011230 maps to 2401011230/H1.info
		// under the boring folder.
		DataBoring one = reader.getBoringDataInfo(mDs, read, path + mDs.getBORINGPATH() + "/2401011230/H1.info");
		assertEquals("K1", one.getKOBAN());
		assertEquals("外観", reader.getImageData(mDs, read, path).get(0).getPICTURE_NM());
		// DISP_ORDER was never set by the test, and the single image reads back with order 1.
		assertEquals("1", reader.getImageDataInfo(mDs, read, path + mDs.getIMAGEPATH() + "/P_1.info").getDISP_ORDER());
		DataObserve readObs = reader.getObserveData(mDs, read, path);
		assertEquals("X.OBS", readObs.getDATA_FILE());
		assertEquals(1, readObs.getSTATUS3());
		List<DataInfo> readGroup = reader.getGroupData(mDs, read, path);
		assertEquals(2, readGroup.size());
		assertEquals("山田", readGroup.get(1).getTANTO());
	}

	@Test
	public void damagedFileReadFromBackAndRewritten() throws Exception {
		DataInfo info = newBukken(mDs, "旧");
		info.setBUKKEN_NM("新");
		// Writing the info a second time leaves the earlier contents (name 旧) in the .BACK file,
		// while the main file holds 新.
		new DataEdit().updateInfoData(mDs, info, 1, true);
		String path = info.getDATA_PATH();
		// This overwrites the main file with text that cannot be decrypted, which forces the
		// reader onto the backup.
		TestDevice.write(path + mDs.getINFODATFILE(), "壊れたデータ");

		assertEquals("旧", new DataEdit().getInfoData(mDs, path).getBUKKEN_NM());
		// 本体が.BACKから作り直されている
		new File(path + mDs.getINFODATFILE() + ".BACK").delete();
		// With the backup deleted, the read still gives 旧; that holds only if the previous read
		// rebuilt the main file from .BACK.
		assertEquals("旧", new DataEdit().getInfoData(mDs, path).getBUKKEN_NM());

		// 予定ファイルは.BACKから予定ファイルへ作り直し、物件情報ファイルは変えない
		info.setBUKKEN_NM("予定");
		new DataEdit().updateScheduleData(mDs, info);
		// The test makes the schedule backup itself by copying the file it has just written.
		Files.copy(new File(path + mDs.getSCHEDULEDATFILE()).toPath(), new File(path + mDs.getSCHEDULEDATFILE() + ".BACK").toPath());
		TestDevice.write(path + mDs.getSCHEDULEDATFILE(), "壊れたデータ");
		assertEquals("予定", new DataEdit().getScheduleData(mDs, path).getBUKKEN_NM());
		// Recovering the schedule file must leave the info file alone, so it still reads 旧.
		assertEquals("旧", new DataEdit().getInfoData(mDs, path).getBUKKEN_NM());
		new File(path + mDs.getSCHEDULEDATFILE() + ".BACK").delete();
		assertEquals("予定", new DataEdit().getScheduleData(mDs, path).getBUKKEN_NM());
	}

	@Test
	public void unusableFilesGiveNullOrEmpty() throws Exception {
		DataInfo a = newBukken(mDs, "A");
		DataEdit de = new DataEdit();
		DataImage img = new DataImage();
		img.setDATA_FILE("P_1.jpg");
		de.insertImageData(mDs, a, img);
		// 別フォルダの鍵で暗号化されたファイルは読めない
		File b = new File(mDs.getBASEPATH() + "20000101000000");
		b.mkdir();
		String pathB = b.getPath() + File.separator;
		Files.copy(new File(a.getDATA_PATH() + mDs.getINFODATFILE()).toPath(), new File(pathB + mDs.getINFODATFILE()).toPath());
		Files.copy(new File(a.getDATA_PATH() + mDs.getIMAGEDATFILE()).toPath(), new File(pathB + mDs.getIMAGEDATFILE()).toPath());

		// An info file that cannot be decrypted gives null, and list reads give empty lists
		// instead of throwing; a missing .info file also gives null.
		assertNull(de.getInfoData(mDs, pathB));
		assertTrue(de.getImageData(mDs, a, pathB).isEmpty());
		assertTrue(de.getBoringData(mDs, a, pathB).isEmpty());
		assertNull(de.getBoringDataInfo(mDs, a, pathB + "none.info"));
		// The originals in A stay readable, which shows the failures come from the change of
		// folder and not from damaged files.
		assertNotNull(de.getInfoData(mDs, a.getDATA_PATH()));
	}
}
