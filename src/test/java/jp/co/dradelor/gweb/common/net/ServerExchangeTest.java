package jp.co.dradelor.gweb.common.net;

import static jp.co.dradelor.gweb.TestDevice.open;
import static jp.co.dradelor.gweb.TestDevice.waitUntil;
import static jp.co.dradelor.gweb.TestDevice.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradelor.gweb.TestDevice;
import jp.co.dradelor.gweb.apps.activity.MainListActivity;
import jp.co.dradelor.gweb.apps.base.GWebApplication;
import jp.co.dradelor.gweb.apps.service.UpdateAppService;
import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.common.bluetooth.BtSelectActivity;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;
import stubs.server.ServerStandIn;

/**
 * サーバーとのやり取り（設定ファイルの取得、破損データ送信、更新、更新サービス、AGMデバイス一覧）。
 * 一時フォルダをSDカードとし、システム設定の SERVER_URL をサーバーの代役（stubs.server.ServerStandIn）に向ける。
 */
@RunWith(RobolectricTestRunner.class)
public class ServerExchangeTest {

    /** MainListActivity の MENU_VERSION_CHECK（Menu.FIRST + 5） */
    private static final int MENU_VERSION_CHECK = 6;
    /** 破損データのフォルダ */
    private static final String DAMAGED = "20240101090000";

    @Rule public TestDevice mDevice = new TestDevice();
    private DataSystem mDs;
    private File mSrv;
    private ServerStandIn mServer;
    /**
     * Names of the settings files the app expects; each one is placed on the server with the same
     * one-row body, which the first test compares after download.
     */
    private String[] mSettings;

    @Before
    public void setUp() throws Exception {
        mDs = new DataSystem();
        mSettings = TestDevice.settingsFiles(mDs);
        // サーバーの代役: 設定ファイル、AGMデバイス一覧、apk を持つ
        mSrv = mDevice.newFolder("server");
        for (String name : mSettings) {
            write(new File(mSrv, name).getPath(), "001,山田\n");
        }
        // The fourth comma field is the Bluetooth address the last test expects after the list is
        // parsed.
        write(new File(mSrv, mDs.getAGMDEVICEFILE()).getPath(), "AGM01,S001,00:11:22:33:44:55,1,1234\n");
        // The body "apk" is checked again after the update download.
        write(new File(mSrv, "jp.co.dradelor.gweb.boring.apk").getPath(), "apk");
        mServer = new ServerStandIn(mSrv);
        // Written after the server is created, since the URL comes from it.
        write(mDs.getSystemFile(), "SERVER_URL=" + mServer.getUrl() + "\n");
        // 読めない物件フォルダ（破損データ）
        write(mDs.getBASEPATH() + DAMAGED + File.separator + mDs.getINFODATFILE(), "broken");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** 無い設定ファイルをサーバーから取得し、一覧を表示する */
    @Test
    public void missingSettingsAreDownloadedThenListShows() throws Exception {
        // Only the licence is written, so every settings file is missing and has to come from the
        // server before the list appears.
        write(mDs.getLicenseFile(), "licence");
        MainListActivity activity = open(MainListActivity.class, null);
        for (String name : mSettings) {
            assertEquals("001,山田\n", read(mDs.getSettingsPath() + name));
        }
        // The single row is the unreadable property folder planted in setUp.
        assertEquals(1, ((ListView) activity.findViewById(R.id.MainListBukkenList)).getCount());
        assertFalse(activity.isFinishing());
    }

    /** 破損データを送信すると、zipが残り、サーバーに届き、送信済みアイコンと完了ダイアログ */
    @Test
    public void damagedDataIsSent() throws Exception {
        // Licence and settings both exist here, so opening the screen needs no download.
        TestDevice.placeLicenceAndSettings(mDs);
        MainListActivity activity = open(MainListActivity.class, null);
        ListView list = activity.findViewById(R.id.MainListBukkenList);

        sendCrash(list);

        waitForMessage(activity.getString(R.string.mainlist_message_crashdata_send_comp));
        File zip = new File(mDs.getCRASHPATH() + DAMAGED + ".zip");
        assertTrue(zip.exists());
        // The server's copy has the same byte count as the zip kept on the device.
        assertEquals(Files.size(zip.toPath()), new File(mSrv, DAMAGED + ".zip").length());
        // Rows are rebuilt so the status icon shows the new sent state.
        shadowOf(list).populateItems();
        // status_round2 is the icon the row shows once the data has been sent.
        assertEquals(R.drawable.status_round2, shadowOf(list.getChildAt(0)
                .findViewById(R.id.mainlist_dtl_status).getBackground()).getCreatedFromResId());
    }

    /** サーバーが止まっていると、失敗ダイアログでzipは残らない */
    @Test
    public void damagedDataSendFailsWithServerStopped() throws Exception {
        TestDevice.placeLicenceAndSettings(mDs);
        MainListActivity activity = open(MainListActivity.class, null);
        // The server is stopped only after the screen has opened, so startup succeeds and only the
        // send fails.
        mServer.stop();

        sendCrash((ListView) activity.findViewById(R.id.MainListBukkenList));

        waitForMessage(activity.getString(R.string.mainlist_message_crashdata_send_error));
        // On failure no zip is left in the crash folder.
        assertFalse(new File(mDs.getCRASHPATH() + DAMAGED + ".zip").exists());
    }

    /** 新しい版が無ければトースト、あれば確認、apk を Update フォルダへ取得しインストーラーを起動 */
    @Test
    public void versionCheckAndUpdate() throws Exception {
        TestDevice.placeLicenceAndSettings(mDs);
        MainListActivity activity = open(MainListActivity.class, null);

        // With no versions file on the server the check finds nothing newer and only shows a
        // toast.
        shadowOf(activity).clickMenuItem(MENU_VERSION_CHECK);
        waitUntil(() -> activity.getString(R.string.update_dialog_message_no_update).equals(ShadowToast.getTextOfLatestToast()));

        // The versions file now advertises a newer version of the package, so the second check
        // asks to confirm the download.
        write(new File(mSrv, ServerStandIn.VERSIONS_FILE).getPath(), "jp.co.dradelor.gweb.boring=1.0.1\n");
        shadowOf(activity).clickMenuItem(MENU_VERSION_CHECK);
        waitForMessage(activity.getString(R.string.update_dialog_message_confirm_download))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The installer is started asynchronously, so the test waits for the recorded intent
        // before checking the file.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // The apk lands in an Update folder in the parent directory of the base folder.
        File apk = new File(new File(mDs.getBASEPATH()).getParent(), "Update" + File.separator + "jp.co.dradelor.gweb.boring.apk");
        assertEquals("apk", read(apk.getPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    /** ホーム画面が更新サービスを開始し、サービスは新しい版があると通知する */
    @Test
    public void updateServiceNotifiesNewVersion() throws Exception {
        TestDevice.placeLicenceAndSettings(mDs);
        // The versions file is in place before the screen opens, so the service finds a newer
        // version when it runs.
        write(new File(mSrv, ServerStandIn.VERSIONS_FILE).getPath(), "jp.co.dradelor.gweb.boring=1.0.1\n");
        open(MainListActivity.class, null);
        // Opening the home screen only records the service start; the test then runs the service
        // itself from that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateAppService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(UpdateAppService.class, started).create().startCommand(0, 1);

        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification is posted from background work, so the test waits until exactly one
        // exists.
        waitUntil(() -> shadowOf(nm).size() == 1);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_notification_content_text_new_version),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** AGMデバイス一覧が無ければサーバー（mode=dagmta）から取得する */
    @Test
    public void agmDeviceListIsDownloadedWhenMissing() throws Exception {
        // No screen has loaded the system settings here, so they are read into the application
        // directly; the AGM device list is not in the settings folder.
        GWebApplication app = (GWebApplication) RuntimeEnvironment.getApplication();
        app.setDataSystem(DataSystemAccess.loadSystemSettings(app));

        // setup() runs the whole lifecycle up to resume, and the screen starts the download on its
        // own.
        Robolectric.buildActivity(BtSelectActivity.class).setup();

        File list = new File(mDs.getSettingsPath() + mDs.getAGMDEVICEFILE());
        waitUntil(list::exists);
        // The file can exist before it is parsed, so a second wait covers loading it into the data
        // system.
        waitUntil(() -> app.getDataSystem().getListBtAGMMachineManage().size() == 1);
        assertEquals("00:11:22:33:44:55", app.getDataSystem().getListBtAGMMachineManage().get(0).getBTADDRESS());
    }

    // ---- 補助 ----

    /** 破損データの行を長押しし、破損データ送信→確認OK */
    private void sendCrash(ListView pList) {
        // List rows exist only after populateItems, so the long click has a view to act on.
        shadowOf(pList).populateItems();
        pList.getChildAt(0).performLongClick();
        // Index 2 of the long-press menu is the damaged-data send.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Idling the main looper lets the confirmation dialog appear before its OK button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** そのメッセージのダイアログが表示されるまで待つ */
    private AlertDialog waitForMessage(String pMessage) throws Exception {
        // Polls until the latest alert dialog is showing with exactly this message; the dialog is
        // returned so a caller can press its buttons.
        waitUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
                    && pMessage.equals(shadowOf(dialog).getMessage().toString());
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String read(String pPath) throws Exception {
        // Files are compared as UTF-8 text.
        return new String(Files.readAllBytes(new File(pPath).toPath()), "UTF-8");
    }
}
