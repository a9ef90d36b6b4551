package jp.co.dradelor.gweb.apps.activity;

import static jp.co.dradelor.gweb.TestDevice.alertMessage;
import static jp.co.dradelor.gweb.TestDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import jp.co.dradelor.gweb.TestDevice;
import jp.co.dradelor.gweb.apps.base.GWebApplication;
import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.common.bluetooth.BtSelectActivity;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataBtAGMMachineManage;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataConstructionImportData;
import stubs.agm.AgmDeviceStandIn;

/**
 * AGM機器の画面(DT-START、デバイス選択、取込データ選択、孔一覧からのMEM-CLEAR)を、
 * AGMデータロガーの代役を相手に画面から動かす。
 */
@RunWith(RobolectricTestRunner.class)
public class AgmDeviceScreensTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    @Rule public TestDevice mDevice = new TestDevice();

    private GWebApplication mApp;
    private AgmDeviceStandIn mAgm;
    private AgmDeviceStandIn mUnregistered;
    private File mRoot;
    private String mDataPath;

    @Before
    public void setUp() throws Exception {
        // The adapter is reported as enabled before any screen checks it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        mRoot = new File(Environment.getExternalStorageDirectory(), "GWeb");
        write("Settings/dagmta.csv", "AGM-01,SN1,001122334455,0,1234\n");
        mAgm = new AgmDeviceStandIn("AGM-01", ADDRESS, "1234");
        // Record order matters: chooseRecordsAndHandThemOver expects the second ID at list
        // position 1.
        mAgm.addRecord("A000000000001");
        mAgm.addRecord("A000000000002");
        mAgm.start();
        mApp = (GWebApplication) RuntimeEnvironment.getApplication();
        // Ends with File.separator, in the same form as DataSystem's folder paths, and is used as
        // the project's DATA_PATH in holeList.
        mDataPath = new File(mRoot, "Data/P1").getPath() + File.separator;
        new File(mDataPath).mkdirs();
    }

    @After
    public void tearDown() {
        mAgm.stop();
        if (mUnregistered != null) {
            mUnregistered.stop();
        }
    }

    /** 基本画面のメニューからDT-STARTを送り、応答を見てOKで基本画面へ戻る */
    @Test
    public void dtStartFromHomeAndBack() throws Exception {
        // Only this test opens the home screen, so only it needs the license file and the empty
        // settings files.
        TestDevice.placeLicenceAndSettings(new DataSystem());
        lastDevice();

        MainListActivity home = Robolectric.buildActivity(MainListActivity.class).setup().get();
        waitUntil(() -> ((ListView) home.findViewById(R.id.MainListBukkenList)).getAdapter() != null);
        shadowOf(home).clickMenuItem(13); // DT-START
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.mainlist_message_dtstart_confirm), shadowOf(confirm).getMessage().toString());
        // Confirming starts the access screen; open() below waits for that intent.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        BoringDeviceAccessActivity access = open(home, BoringDeviceAccessActivity.class);
        assertEquals("DT-START:OK", answerOf(access));
        assertEquals(Arrays.asList("DT-START"), mAgm.commands());

        // OK returns to the home screen, which is rebuilt from the next started intent and must
        // load its list again.
        access.findViewById(R.id.boring_device_access_ok).performClick();
        MainListActivity back = open(access, MainListActivity.class);
        waitUntil(() -> ((ListView) back.findViewById(R.id.MainListBukkenList)).getAdapter() != null);
    }

    /** 孔一覧からMEM-CLEARを送り、孔一覧へ戻る(破損扱いにならない) */
    @Test
    public void memClearFromHoleListAndBack() throws Exception {
        lastDevice();
        BoringActivity boring = holeList();
        boring.findViewById(R.id.BoringBtnMemCls).performClick();

        BoringDeviceAccessActivity access = open(boring, BoringDeviceAccessActivity.class);
        assertEquals("MEM-CLEAR:OK", answerOf(access));

        access.findViewById(R.id.boring_device_access_ok).performClick();
        BoringActivity back = open(access, BoringActivity.class);
        ListView list = back.findViewById(R.id.BoringKobanList);
        // Waits for either the list or an alert, so a failure dialog ends the wait early;
        // assertNotNull then fails in that case instead of timing out.
        waitUntil(() -> list.getAdapter() != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotNull(list.getAdapter());
        // MEM-CLEAR must not leave the DATA_DAMAGED marker in the project folder.
        assertFalse(new File(mDataPath, "DATA_DAMAGED").exists());
    }

    /**
     * 孔一覧のAGM読込で機器未選択なら、検索(登録外の機器は一覧を取り直そうとし、取れなくても登録済だけを載せる)・
     * PINでのペアリング・履歴10件・機器の保存をして取込データ選択へ戻る
     */
    @Test
    public void chooseDeviceByDiscoveryAndPairing() throws Exception {
        // AGM-02 is not in dagmta.csv and uses a different PIN, so it plays the unregistered
        // device found by discovery.
        mUnregistered = new AgmDeviceStandIn("AGM-02", "66:77:88:99:AA:BB", "0000");
        mUnregistered.start();
        StringBuilder hist = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            hist.append("OLD" + i + ",S,AABBCCDDEE0" + i + ",0,0000\n");
        }
        write("Settings/devicehistory.csv", hist.toString());
        BoringActivity boring = holeList();
        boring.findViewById(R.id.BoringBtnAGMLoad).performClick();
        BoringSelectActivity select = open(boring, BoringSelectActivity.class);

        BtSelectActivity bt = open(select, BtSelectActivity.class);
        RadioGroup group = bt.findViewById(R.id.bt_select_device_group);
        // Only one radio button appears: the discovered unregistered AGM-02 is not listed, only
        // the registered AGM-01.
        waitUntil(() -> group.getChildCount() == 1);
        group.check(0);
        bt.findViewById(R.id.bt_select_select).performClick();
        BoringSelectActivity back = open(bt, BoringSelectActivity.class);

        List<String> lines = Files.readAllLines(new File(mRoot, "Settings/devicehistory.csv").toPath());
        assertEquals(10, lines.size());
        assertTrue(lines.get(0).startsWith("AGM-01,"));
        assertEquals("OLD8,S,AABBCCDDEE08,0,0000", lines.get(9));
        // The chosen device is saved as the last connected one and is visible after reloading the
        // system file.
        assertEquals(ADDRESS, DataSystemAccess.loadSystemSettings(mApp).getBoringLastConnectBTDeviceAddress());
        assertEquals(android.bluetooth.BluetoothDevice.BOND_BONDED, mAgm.device().getBondState());
        assertEquals(2, listOf(back).getCount());

        // 2回目: 孔一覧のデバイス選択では、ペアリング済みの機器を解除してから検索するので、同じ機器が載り、PINで再びペアリングする
        back.findViewById(R.id.boring_select_previous).performClick();
        BoringActivity hole = open(back, BoringActivity.class);
        waitUntil(() -> ((ListView) hole.findViewById(R.id.BoringKobanList)).getAdapter() != null);
        shadowOf(hole).clickMenuItem(4); // デバイス選択
        BtSelectActivity again = open(open(hole, BoringSelectActivity.class), BtSelectActivity.class);
        RadioGroup found = again.findViewById(R.id.bt_select_device_group);
        waitUntil(() -> found.getChildCount() == 1);
        // The bond made in the first round has been removed before the list appears.
        assertEquals(android.bluetooth.BluetoothDevice.BOND_NONE, mAgm.device().getBondState());
        found.check(0);
        again.findViewById(R.id.bt_select_select).performClick();
        open(again, BoringSelectActivity.class);
        // Choosing again pairs once more with the PIN from the device settings.
        assertEquals(android.bluetooth.BluetoothDevice.BOND_BONDED, mAgm.device().getBondState());
    }

    /** 記録の一覧から選んで取込画面へ。未選択は警告 */
    @Test
    public void chooseRecordsAndHandThemOver() throws Exception {
        lastDevice();
        BoringActivity boring = holeList();
        boring.findViewById(R.id.BoringBtnAGMLoad).performClick();
        BoringSelectActivity select = open(boring, BoringSelectActivity.class);
        ListView list = listOf(select);
        // Item text is the record ID, so position 1 is the second record added in setUp.
        assertEquals("A000000000002", list.getItemAtPosition(1).toString());

        // With nothing checked, import only shows a warning and starts no screen.
        select.findViewById(R.id.boring_select_import).performClick();
        assertEquals(select.getString(R.string.boring_select_message_no_select), alertMessage());
        assertTrue(shadowOf(select).peekNextStartedActivity() == null);

        list.setItemChecked(1, true);
        select.findViewById(R.id.boring_select_import).performClick();
        assertEquals(BoringResultActivity.class.getName(),
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        // Delivery data is keyed by the target activity's class name plus a key; the cast is
        // unchecked because the stored value is an Object.
        List<DataConstructionImportData> chosen = (List<DataConstructionImportData>) mApp.getDeliveryData(
                BoringResultActivity.class.getName(), BoringResultActivity.DELI_KEY_SELECT_DATA);
        assertEquals(1, chosen.size());
        assertEquals("A000000000002", chosen.get(0).getId());
        // The literal key must match, character for character, the one under which the select
        // screen stores the chosen device.
        assertEquals(ADDRESS, ((DataBtAGMMachineManage) mApp.getDeliveryData(
                BoringResultActivity.class.getName(), "SelectedDeive")).getBTADDRESS());
        // Only the list request was sent; choosing records and handing them over sends no further
        // command.
        assertEquals(Arrays.asList("@LIST"), mAgm.commands());
    }

    /**
     * デバイス選択画面から選ばずに戻ると、取込データ選択は孔一覧へ戻る(デバイス選択を繰り返さない)。
     * ペアリング済みで名前の取れない機器があっても検索する
     */
    @Test
    public void noDeviceChosenReturnsToHoleList() throws Exception {
        mUnregistered = new AgmDeviceStandIn("AGM-02", "66:77:88:99:AA:BB", "0000");
        mUnregistered.start();
        // A bonded device with no name must not break discovery; the wait below still ends with
        // exactly one entry.
        shadowOf(mUnregistered.device()).setName(null);
        shadowOf(mUnregistered.device()).setBondState(BluetoothDevice.BOND_BONDED);
        BoringActivity boring = holeList();
        boring.findViewById(R.id.BoringBtnAGMLoad).performClick();
        BoringSelectActivity select = open(boring, BoringSelectActivity.class);
        BtSelectActivity bt = open(select, BtSelectActivity.class);
        RadioGroup group = bt.findViewById(R.id.bt_select_device_group);
        waitUntil(() -> group.getChildCount() == 1);

        // Leaving without choosing: the select screen must send the user straight back to the hole
        // list rather than reopen device selection.
        bt.findViewById(R.id.bt_select_previous).performClick();
        open(open(bt, BoringSelectActivity.class), BoringActivity.class);
    }

    /** 機器につながらない場合はエラーを表示し、OKで呼び出し元へ戻る */
    @Test
    public void unreachableDeviceShowsError() throws Exception {
        lastDevice();
        mAgm.stop();
        BoringActivity boring = holeList();
        boring.findViewById(R.id.BoringBtnMemCls).performClick();
        BoringDeviceAccessActivity access = open(boring, BoringDeviceAccessActivity.class);
        assertEquals(access.getString(R.string.boring_device_access_message_error), answerOf(access));
        access.findViewById(R.id.boring_device_access_ok).performClick();
        open(access, BoringActivity.class);
    }

    //-------------------------------------------------------------------------
    // 補助
    //-------------------------------------------------------------------------
    /** 最後に接続した機器をシステム設定に書く */
    private void lastDevice() throws Exception {
        // Overwrites the whole system file with just these three keys, which is enough for the
        // screens to use AGM-01 without choosing.
        write("GWebSystem.ini", "BT_DEVICE_ADDRESS=" + ADDRESS + "\nBT_DEVICE_NAME=AGM-01\nBT_DEVICE_PIN=1234\n");
    }

    /** 物件の孔一覧を開く(物件情報画面から開かれたときと同じく、共通データと物件情報を持つ) */
    private BoringActivity holeList() {
        // Loaded only after the test has written its files, so the screens see lastDevice's
        // values. BoringActivity reads the DataSystem and DataInfo from the application, so both
        // must be set before it is built.
        mApp.setDataSystem(DataSystemAccess.loadSystemSettings(mApp));
        DataInfo info = new DataInfo();
        info.setDATA_PATH(mDataPath);
        mApp.setDataInfo(info);
        BoringActivity boring = Robolectric.buildActivity(BoringActivity.class).setup().get();
        // A set adapter means the hole list's start-up work has finished.
        waitUntil(() -> ((ListView) boring.findViewById(R.id.BoringKobanList)).getAdapter() != null);
        return boring;
    }

    private void write(String pName, String pText) throws Exception {
        TestDevice.write(new File(mRoot, pName).getPath(), pText);
    }

    /** pFrom が開いた画面を起動する(開くまで待つ) */
    private static <T extends Activity> T open(Activity pFrom, Class<T> pClass) {
        // getNextStartedActivity consumes the intent, so a second open() on the same activity
        // waits for the next screen it starts.
        waitUntil(() -> shadowOf(pFrom).peekNextStartedActivity() != null);
        Intent intent = shadowOf(pFrom).getNextStartedActivity();
        assertEquals(pClass.getName(), intent.getComponent().getClassName());
        // Builds the target directly from the intent, so extras pass through but no real
        // navigation or back stack is involved.
        return Robolectric.buildActivity(pClass, intent).setup().get();
    }

    /** 取込データ選択画面の一覧(記録が届くまで待つ) */
    private static ListView listOf(BoringSelectActivity pSelect) {
        ListView list = pSelect.findViewById(R.id.boring_select_list);
        // An adapter with no items counts as not loaded yet; the wait ends only once at least one
        // record has arrived.
        waitUntil(() -> list.getAdapter() != null && list.getCount() > 0);
        return list;
    }

    /** デバイスアクセス画面の応答(届くまで待つ) */
    private static String answerOf(BoringDeviceAccessActivity pAccess) {
        TextView answer = pAccess.findViewById(R.id.boring_device_access_answer);
        // Empty text means no answer yet; the wait ends when either the device reply or the error
        // text is shown.
        waitUntil(() -> answer.getText().length() > 0);
        return answer.getText().toString();
    }
}
