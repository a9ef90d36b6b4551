package jp.co.dradelor.gweb.apps.activity;

import static jp.co.dradelor.gweb.TestDevice.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.dradelor.gweb.TestDevice;
import jp.co.dradelor.gweb.apps.base.GWebApplication;
import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.common.crypt.ComputeHash;
import jp.co.dradelor.gweb.common.util.BinaryFileAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataBoring;
import jp.co.dradelor.gweb.data.common.DataBtAGMMachineManage;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataConstructionImportData;
import jp.co.dradelor.gweb.data.dedicated.DataConstructionImportProcessData;
import stubs.agm.AgmDeviceStandIn;

/**
 * AGMデータロガーからの取込（BoringResultActivity）。AGM機器の代役（未ペアリング、PINでペアリングされる）に
 * Bluetoothでつなぎ、孔一覧（BoringActivity）へ戻るまで。
 */
@RunWith(RobolectricTestRunner.class)
public class BoringResultActivityTest {

    private static final String A = "A000000000001";
    private static final String B = "B000000000002";

    /**
     * The rule supplies the temporary root folder; getRoot is used below as a scratch place for
     * the decrypted zip.
     */
    @Rule public TestDevice mDevice = new TestDevice();
    private DataSystem mDs;
    private DataInfo mInfo;
    private AgmDeviceStandIn mAgm;
    private BoringResultActivity mActivity;

    @Before
    public void setUp() {
        mDs = new DataSystem();
        // The folder name doubles as the share key, which ComCrypt later uses to decrypt the
        // encrypted zip copy, so both must stay the same value.
        File dir = new File(mDs.getBASEPATH() + "20240301090000");
        dir.mkdirs();
        mInfo = new DataInfo();
        mInfo.setBUKKEN_NO("B-001");
        mInfo.setSHARE_KEY(dir.getName());
        mInfo.setDATA_PATH(dir.getPath() + File.separator);
        // Writes the property's info file so the activities can read the property back from
        // DATA_PATH.
        new DataEdit().updateInfoData(mDs, mInfo, 0, false);
        GWebApplication app = (GWebApplication) RuntimeEnvironment.getApplication();
        app.setDataSystem(mDs);
        app.setDataInfo(mInfo);
        mAgm = new AgmDeviceStandIn("AGM-01", "00:11:22:33:44:55", "1234");
        // Record A carries a GPS fix and two holes: 130 points (enough to need a continuation
        // frame) and 5 points.
        mAgm.addRecord(A).gps("251215093000", "35.681236", "139.767125").hole(3, 12, 130).hole(4, 13, 5);
        // Record B has two holes with the same pair of numbers, which exercises the renaming of a
        // duplicate hole.
        mAgm.addRecord(B).hole(1, 1, 3).hole(1, 1, 2);
        mAgm.start();
    }

    @After
    public void tearDown() {
        mAgm.stop();
    }

    /** 2記録（孔が複数、続きフレーム、GPS、同名孔）を取り込み、ファイル・孔データ・暗号コピーができ、孔一覧に出る */
    @Test
    public void importsTwoRecordsAndHoleListShowsThem() throws Exception {
        start(A, B);
        // Waits for the normal-finish dialog and presses OK, which both ends the import and lets
        // the activity start the hole list.
        finish(R.string.boring_result_message_convert_finish_normal);
        List<DataBoring> borings = new DataEdit().getBoringData(mDs, mInfo, mInfo.getDATA_PATH());
        assertEquals(2, borings.size());
        DataBoring a = borings.get(0);
        assertEquals(A, a.getKOBAN());
        assertEquals(1, a.getSTATUS());
        // HONSU matches the two holes of record A.
        assertEquals(2, a.getHONSU());
        assertEquals("M-01", a.getMACHINEID());
        String folder = mDs.getBoringLoadPath() + a.getENTRYDATETIME() + File.separator;
        String base = folder + A + File.separator + A;
        // .res: 見出し（孔数）と孔ごとの60バイト（杭No、杭番号、開始日時、…、記録点数）
        DataInputStream res = new DataInputStream(new FileInputStream(base + ".res"));
        // Header: a hole count of 2, then 58 filler bytes, so the header is 60 bytes like each
        // hole entry.
        assertEquals(2, BinaryFileAccess.readShort(res));
        BinaryFileAccess.readChar(res, 58);
        assertEquals(A, new String(BinaryFileAccess.readChar(res, 13), "US-ASCII"));
        assertEquals(12, BinaryFileAccess.readShort(res));
        assertEquals("251215091000", new String(BinaryFileAccess.readChar(res, 12), "US-ASCII"));
        // This value equals the depth read from the last (130th) point of the hole file below, so
        // the entry carries the final depth.
        assertEquals(1290, BinaryFileAccess.readShort(res));
        BinaryFileAccess.readChar(res, 6);
        assertEquals(130, BinaryFileAccess.readShort(res));
        res.close();
        // 60 header bytes plus 2 holes × 60 bytes = 180.
        assertEquals(180, new File(base + ".res").length());
        // 孔ファイル: 明細60バイト。130点目（続きフレーム）の深度
        byte[] hole = Files.readAllBytes(new File(base + "003.012").toPath());
        assertEquals(130 * 60, hole.length);
        // The first point begins with the time-of-day part of the start stamp written to the .res
        // entry.
        assertEquals("091000", new String(hole, 0, 6, "US-ASCII"));
        // The depth is a little-endian 16-bit value at offset 6 of each 60-byte point; point 130
        // starts at 129 × 60.
        assertEquals(1290, (hole[129 * 60 + 6] & 0xFF) | (hole[129 * 60 + 7] & 0xFF) << 8);
        assertEquals(5 * 60, new File(base + "004.013").length());
        byte[] gps = Files.readAllBytes(new File(base + ".gps").toPath());
        assertEquals(60, gps.length);
        // 12-character stamp followed by the 9-character latitude padded with spaces to 12.
        assertEquals("251215093000" + "35.681236   ", new String(gps, 0, 24, "US-ASCII"));
        // Two CRLF-terminated lines for the two holes.
        assertEquals("01\r\n01\r\n", new String(Files.readAllBytes(new File(base + ".mtd").toPath()), "US-ASCII"));
        // Entry time, machine id and the device address with its colons removed, tab-separated.
        assertEquals(a.getENTRYDATETIME() + "\tM-01\t001122334455",
                new String(Files.readAllBytes(new File(base + ".agm").toPath()), "US-ASCII"));
        // zip とハッシュ、暗号コピー
        String zip = folder + A + ".zip";
        // The stored hash is the MD5 of the zip, so any later change to the zip would no longer
        // match HASHCODE.
        assertEquals(ComputeHash.ComputeFileHashMD5(zip), a.getHASHCODE());
        try (ZipFile zipped = new ZipFile(zip)) {
            assertNotNull(zipped.getEntry(A + ".res"));
            assertNotNull(zipped.getEntry(A + "003.012"));
        }
        String plain = mDevice.getRoot() + "/plain.zip";
        // The encrypted copy sits under the property's data path in the boring folder for the same
        // entry time; decrypting it with the share key must give back the zip byte for byte.
        new ComCrypt(mInfo.getSHARE_KEY()).DecryptFile(mInfo.getDATA_PATH() + mDs.getBORINGPATH() + File.separator
                + a.getENTRYDATETIME() + File.separator + A + ".zip.crp", plain);
        assertArrayEquals(Files.readAllBytes(new File(zip).toPath()), Files.readAllBytes(new File(plain).toPath()));
        // 2記録目: 同じ打設・杭番号の2孔目は番号を1ずつ進めた名前
        DataBoring b = borings.get(1);
        assertEquals(B, b.getKOBAN());
        String baseB = mDs.getBoringLoadPath() + b.getENTRYDATETIME() + File.separator + B + File.separator + B;
        // The first hole keeps its numbers (001.001) with 3 points; the second, with the same
        // pair, becomes 002.002 with 2 points.
        assertEquals(3 * 60, new File(baseB + "001.001").length());
        assertEquals(2 * 60, new File(baseB + "002.002").length());

        BoringActivity list = back(BoringActivity.class);
        ListView holes = list.findViewById(R.id.BoringKobanList);
        assertEquals(2, holes.getCount());
        // The first row starts out checked.
        assertTrue(holes.isItemChecked(0));
        assertEquals(B, ((DataBoring) holes.getItemAtPosition(1)).getKOBAN());
        // 孔一覧から戻ると物件情報画面へ「更新あり」(4)
        list.findViewById(R.id.BoringBtnBack).performClick();
        Intent info = shadowOf(list).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(4, ((DataCalledCondition) info.getSerializableExtra("gwebActivityCondition")).getResultStatus());
    }

    /** チェック不一致は @ONEMORE で再送を求め、10回続くとその記録はエラーとなり次の記録へ進む */
    @Test
    public void checkFailuresAskOnemoreAndTenFailTheRecord() throws Exception {
        mAgm.breakChecks(10);
        start(A, B);
        finish(R.string.boring_result_message_convert_finish_normal);
        // Ten failed checks end the record, so only nine requests to resend are sent; the tenth
        // failure records the error instead of asking again.
        assertEquals(9, Collections.frequency(mAgm.commands(), "@ONEMORE"));
        assertEquals(mActivity.getString(R.string.boring_result_message_checsum_error), condition(0));
        assertEquals(mActivity.getString(R.string.boring_result_message_convert_complete), condition(1));
        List<DataBoring> borings = new DataEdit().getBoringData(mDs, mInfo, mInfo.getDATA_PATH());
        // Only B is stored, which shows a failed record does not stop the following ones.
        assertEquals(1, borings.size());
        assertEquals(B, borings.get(0).getKOBAN());
    }

    /** @SDNG はその行に示して次へ。@END の数が合わなければ同じ記録をもう一度求め、前の試行のファイルは消える */
    @Test
    public void sdngMarksRowAndEndCountMismatchAsksAgain() throws Exception {
        mAgm.miscountEnd(1);
        start("X000000000009", A);
        finish(R.string.boring_result_message_convert_finish_normal);
        assertEquals(mActivity.getString(R.string.boring_result_message_sdng_command_receive), condition(0));
        assertEquals(mActivity.getString(R.string.boring_result_message_convert_complete), condition(1));
        // A is requested twice: once for the miscounted attempt and once more.
        assertEquals(2, Collections.frequency(mAgm.commands(), "@SD," + A));
        List<DataBoring> borings = new DataEdit().getBoringData(mDs, mInfo, mInfo.getDATA_PATH());
        assertEquals(1, borings.size());
        // Only one entry-time folder exists, so the failed attempt's files were removed, and the
        // full .res length shows the retry wrote a complete set.
        assertEquals(1, new File(mDs.getBoringLoadPath()).list().length);
        assertEquals(180, new File(mDs.getBoringLoadPath() + borings.get(0).getENTRYDATETIME() + "/" + A + "/" + A + ".res")
                .length());
        // 再要求の前の進捗ダイアログは残らない
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    /** @END の数が10回続けて合わなければ、その記録はレコード数不一致のエラーとなる */
    @Test
    public void tenEndCountMismatchesFailTheRecord() throws Exception {
        mAgm.miscountEnd(10);
        start(B);
        finish(R.string.boring_result_message_convert_finish_normal);
        // Ten mismatches give ten requests for the same record before it is failed.
        assertEquals(10, Collections.frequency(mAgm.commands(), "@SD," + B));
        assertEquals(mActivity.getString(R.string.boring_result_message_response_count_disagreement), condition(0));
        assertEquals(0, new DataEdit().getBoringData(mDs, mInfo, mInfo.getDATA_PATH()).size());
    }

    /** 接続が切れると応答なしの警告を出し、OKで孔一覧へ戻る（取込なし、破損扱いにしない） */
    @Test
    public void lostConnectionShowsTimeoutAndGoesBack() throws Exception {
        mAgm.loseConnectionAfter(2);
        start(A);
        finish(R.string.boring_select_message_receive_timeout);
        BoringActivity list = back(BoringActivity.class);
        assertEquals(0, ((ListView) list.findViewById(R.id.BoringKobanList)).getCount());
        // No damaged marker is written into the property folder, so the property is not treated as
        // broken after a lost link.
        assertFalse(new File(mInfo.getDATA_PATH() + "DATA_DAMAGED").exists());
    }

    // ---- 補助 ----

    /** 機器選択画面と同じキーで記録と機器を渡し、取込画面を開く */
    private void start(String... pIds) {
        // Each id becomes one import row, in the order given, which is the order the rows'
        // conditions are read in the tests.
        ArrayList<DataConstructionImportData> list = new ArrayList<DataConstructionImportData>();
        for (String id : pIds) {
            list.add(new DataConstructionImportData(id));
        }
        GWebApplication app = (GWebApplication) RuntimeEnvironment.getApplication();
        app.setDeliveryData(BoringResultActivity.class.getName(), BoringResultActivity.DELI_KEY_SELECT_DATA, list);
        app.setDeliveryData(BoringResultActivity.class.getName(), "SelectedDeive",
                new DataBtAGMMachineManage("M-01", "S-01", "00:11:22:33:44:55", "1234", 0, ""));
        // 孔一覧が AGM読込 で渡す値
        app.setDeliveryData(BoringActivity.class.getName(), BoringActivity.DELI_KEY_HAS_UPDATE, false);
        // setup() runs create, start and resume; the import then runs in the background, so
        // callers must wait through finish.
        mActivity = Robolectric.buildActivity(BoringResultActivity.class).setup().get();
    }

    /** pMessage のダイアログが出るまで待ち、OKを押す */
    private void finish(int pMessage) throws Exception {
        final String message = mActivity.getString(pMessage);
        // Polls until the latest alert is showing with the expected text; this is how the test
        // waits out the background import.
        waitUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK handler, such as starting the next activity, before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 取込画面の行の状態 */
    private String condition(int pRow) {
        ListView list = mActivity.findViewById(R.id.construction_result_import_list);
        // Reads the condition text the import set for that row.
        return ((DataConstructionImportProcessData) list.getItemAtPosition(pRow)).getCondition();
    }

    /** 取込画面が戻った画面を開き、初期化を待つ */
    private <T extends Activity> T back(Class<T> pClass) throws Exception {
        // Takes the intent the import screen started after OK; it must target the expected class.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(pClass.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(pClass, intent).setup().get();
        // The back button gets its listener only at the end of the list screen's background setup,
        // so this marks initialisation as done.
        waitUntil(() -> activity.findViewById(R.id.BoringBtnBack).hasOnClickListeners());
        return activity;
    }
}
