/*
 * Exercises the home screen against a temporary storage tree that setUp fills with licence and
 * settings files. Each test writes property folders in plain or encrypted form, through DataEdit
 * or writeOld to control how old they look. It then opens the screen with TestDevice.open and
 * checks the list rows, the files moved or deleted, the dialogs and the toasts. The helpers drive
 * a row's long-press menu and the retry-mode password menu, and collect every alert shown, because
 * the warning checked may not be the latest one.
 */
package jp.co.dradelor.gweb.apps.activity;

import static jp.co.dradelor.gweb.TestDevice.alertMessage;
import static jp.co.dradelor.gweb.TestDevice.open;
import static jp.co.dradelor.gweb.TestDevice.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradelor.gweb.TestDevice;
import jp.co.dradelor.gweb.apps.service.UpdateAppService;
import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.common.crypt.ComCrypt;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import stubs.host.ShadowFrameworkDialogActivity;

/**
 * ホーム画面（起動と一覧、削除、ゴミ箱移動、リトライモード、終了）。
 * 一時フォルダをSDカードとし、ライセンスファイル・設定ファイル・物件フォルダを置いて起動する。
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFrameworkDialogActivity.class)
public class MainListActivityTest {

    /** MainListActivity の MENU_RETRY_MODE（Menu.FIRST + 11） */
    private static final int MENU_RETRY_MODE = 12;

    /**
     * The rule supplies the temporary storage root used as the SD card.
     */
    @Rule public TestDevice mDevice = new TestDevice();
    private DataSystem mDs;

    @Before
    public void setUp() throws Exception {
        mDs = new DataSystem();
        TestDevice.placeLicenceAndSettings(mDs);
    }

    /** 一覧（新しい順、日時、担当2行、状態アイコン）、破損マーカーと警告、ゴミ箱自動移動と自動削除、タイトルの版 */
    @Test
    public void startShowsListMarksDamagedAndCleansTrash() throws Exception {
        // With these settings, unprocessed properties older than 30 days go to the trash and trash
        // entries older than 365 days are deleted at start.
        write(mDs.getSystemFile(), "TRASH_FLG=1\nTRASH_DATE=30\nAUTO_DELETE_FLG=1\nAUTO_DELETE_DATE=365\n");
        DataInfo a = info(mDs.getBASEPATH(), "20240301090000", "B-002", "作業中物件", "山田太郎次郎");
        a.setBUKKEN_S_DAY("2024/03/05 10:20:00");
        a.setSTATUS_INFO(1);
        new DataEdit().updateInfoData(mDs, a, 0, false);
        DataInfo b = info(mDs.getBASEPATH(), "20240201090000", "B-001", "完了物件", "佐藤");
        b.setBUKKEN_Y_DAY("2024/02/10 08:15:00");
        b.setSTATUS_CHECKLIST(11);
        b.setSTATUS_PICTURE_CNT(1);
        b.setSTATUS_PICTURE_SEND(1);
        b.setSTATUS_BORING_CNT(1);
        b.setSTATUS_BORING_SEND(1);
        new DataEdit().updateInfoData(mDs, b, 0, false);
        // 読めない物件フォルダ
        write(mDs.getBASEPATH() + "20240101090000" + File.separator + mDs.getINFODATFILE(), "broken");
        // 古い未処理の物件 → ゴミ箱へ
        writeOld(info(mDs.getBASEPATH(), "20230101090000", "B-OLD", "古い物件", ""), 60);
        // ゴミ箱の古い物件 → 削除、新しい物件 → 残る
        writeOld(info(mDs.getTRASHPATH() + File.separator, "20220101090000", "T-OLD", "", ""), 400);
        new DataEdit().updateInfoData(mDs, info(mDs.getTRASHPATH() + File.separator, "20220201090000", "T-NEW", "", ""), 0, false);

        MainListActivity activity = open(MainListActivity.class, null);

        ListView list = activity.findViewById(R.id.MainListBukkenList);
        // Two readable properties plus the damaged one; the folder moved to the trash is no longer
        // listed.
        assertEquals(3, list.getCount());
        // Creates the row views so getChildAt returns them.
        shadowOf(list).populateItems();
        // The newer property comes first. A six-character name is split three and three across the
        // two lines; the date and time come from the start day here and from the scheduled day in
        // the next row.
        assertRow(list.getChildAt(0), "B-002", "2024/03/05", "10:20", "山田太", "郎次郎", R.drawable.status_triangle);
        // A two-character name is padded with a space, and the empty second line is three spaces.
        assertRow(list.getChildAt(1), "B-001", "2024/02/10", "08:15", "佐藤 ", "   ", R.drawable.status_round2);
        assertRow(list.getChildAt(2), "破損データ", "", "", "   ", "   ", R.drawable.status_hyphen);
        assertEquals(Color.RED, ((TextView) list.getChildAt(2).findViewById(R.id.mainlist_dtl_bukken_no)).getCurrentTextColor());
        // Start leaves a marker file in the unreadable folder.
        assertTrue(new File(mDs.getBASEPATH() + "20240101090000", "DATA_DAMAGED").exists());
        assertTrue(new File(mDs.getTRASHPATH(), "20230101090000").isDirectory());
        assertFalse(new File(mDs.getBASEPATH() + "20230101090000").exists());
        assertFalse(new File(mDs.getTRASHPATH(), "20220101090000").exists());
        assertTrue(new File(mDs.getTRASHPATH(), "20220201090000").exists());
        // The crash warning is looked for among all shown alerts, since it need not be the latest
        // one.
        assertTrue(alertMessages().contains(activity.getString(R.string.mainlist_message_sendcrashdata_message2)));
        assertEquals(activity.getString(R.string.app_name) + "[Ver.1.0.0]", activity.getTitle().toString());
        // Opening the home screen also starts the update service.
        assertEquals(UpdateAppService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    /** 設定ファイルが無い場合はダイアログで名前を示し、OKでアプリを終了する（ライセンスが最初） */
    @Test
    public void missingSettingsFileIsNamedAndClosesApp() throws Exception {
        // Removes one settings file; setUp placed all of them.
        new File(mDs.getSettingsPath() + mDs.getCODEMFILE()).delete();
        MainListActivity activity = open(MainListActivity.class, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(mDs.getCODEMFILE()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // With the licence and a second settings file missing too, the message names the licence
        // file, so the licence is checked first.
        new File(mDs.getLicenseFile()).delete();
        new File(mDs.getSettingsPath() + mDs.getTANTOFILE()).delete();
        open(MainListActivity.class, null);
        assertTrue(alertMessage().contains(new File(mDs.getLicenseFile()).getName()));
    }

    /** 電話番号も端末IDも取れない場合はエラーを示し、OKで画面を閉じる（メニューの準備で落ちない） */
    @Test
    public void noPhoneNumberNorDeviceIdShowsErrorAndCloses() throws Exception {
        // Clears only the line number on the shadow telephony service.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(null);
        MainListActivity activity = open(MainListActivity.class, null);
        assertEquals(activity.getString(R.string.common_phonenumber_error), alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** 長押し→削除→確認で、フォルダと送信済みzipが消え、トースト、行が消える */
    @Test
    public void deleteRemovesFolderCrashZipAndRow() throws Exception {
        DataInfo a = info(mDs.getBASEPATH(), "20240301090000", "B-002", "物件", "");
        new DataEdit().updateInfoData(mDs, a, 0, false);
        // A crash zip named after the property folder, which deleting the property must remove as
        // well.
        write(mDs.getCRASHPATH() + "20240301090000.zip", "zip");
        MainListActivity activity = open(MainListActivity.class, null);
        ListView list = activity.findViewById(R.id.MainListBukkenList);

        contextMenu(list, 0, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation text starts with the property number.
        assertTrue(shadowOf(confirm).getMessage().toString().startsWith("B-002"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(a.getDATA_PATH()).exists());
        assertFalse(new File(mDs.getCRASHPATH() + "20240301090000.zip").exists());
        // The toast wraps the property number between two resource strings.
        assertEquals(activity.getString(R.string.mainlist_toast_delete_comp) + "B-002"
                + activity.getString(R.string.mainlist_toast_delete_comp_end), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());
    }

    /** 長押し→ゴミ箱へ移動で、行が消え、フォルダがゴミ箱へ移る */
    @Test
    public void moveToTrash() throws Exception {
        new DataEdit().updateInfoData(mDs, info(mDs.getBASEPATH(), "20240301090000", "B-002", "物件", ""), 0, false);
        MainListActivity activity = open(MainListActivity.class, null);
        ListView list = activity.findViewById(R.id.MainListBukkenList);

        // Item 2 of the long-press menu moves the property to the trash.
        contextMenu(list, 0, 2);

        assertEquals(0, list.getCount());
        assertFalse(new File(mDs.getBASEPATH() + "20240301090000").exists());
        // The folder moves whole, info file included.
        assertTrue(new File(mDs.getTRASHPATH(), "20240301090000" + File.separator + mDs.getINFODATFILE()).exists());
    }

    /** 正しいパスワードでリトライモードが切り替わり、違うパスワードは警告 */
    @Test
    public void retryModePassword() throws Exception {
        MainListActivity activity = open(MainListActivity.class, null);
        View hintBar = activity.findViewById(R.id.MainListLLModeHint);
        assertEquals(View.GONE, hintBar.getVisibility());

        // The first correct entry switches retry mode on, which shows the hint bar.
        password(activity, "4031");
        assertEquals(activity.getString(R.string.password_dialog_massage_password_ok2), alertMessage());
        assertEquals(View.VISIBLE, hintBar.getVisibility());
        assertEquals(activity.getString(R.string.mainlist_retry_mode_hint),
                ((TextView) activity.findViewById(R.id.MainListModeHint)).getText().toString());

        // A wrong password leaves the mode as it was.
        password(activity, "1234");
        assertEquals(activity.getString(R.string.password_dialog_massage_password_ng), alertMessage());
        assertEquals(View.VISIBLE, hintBar.getVisibility());

        // The same correct password switches the mode back off.
        password(activity, "4031");
        assertEquals(View.GONE, hintBar.getVisibility());
    }

    /** 終了でBluetoothは起動時に無効だった場合だけ無効に戻る */
    @Test
    public void exitSwitchesBluetoothOffOnlyWhenOffAtStart() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is off before start, and start switches it on.
        adapter.disable();
        MainListActivity activity = open(MainListActivity.class, null);
        assertTrue(adapter.isEnabled());
        activity.findViewById(R.id.MainListBtnExit).performClick();
        // Exit switches it off again because it was off at start.
        assertFalse(adapter.isEnabled());
        assertTrue(activity.isFinishing());

        adapter.enable();
        activity = open(MainListActivity.class, null);
        activity.findViewById(R.id.MainListBtnExit).performClick();
        // When it was already on at start, exit leaves it on.
        assertTrue(adapter.isEnabled());
        assertTrue(activity.isFinishing());
    }

    // ---- 補助 ----

    /** 行を長押しし、コンテキストメニューの項目を選ぶ（0:詳細 1:削除 2:ゴミ箱/破損データ送信） */
    private void contextMenu(ListView pList, int pPosition, int pItem) {
        // Row views must exist before a row can be long-pressed.
        shadowOf(pList).populateItems();
        pList.getChildAt(pPosition).performLongClick();
        // The context menu appears as an alert dialog list, so the item is picked by index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pItem);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** メニューのリトライモードからパスワードを入力してOK */
    private void password(MainListActivity pActivity, String pPassword) {
        // clickMenuItem matches on the item id, so the constant must equal the id the activity
        // gives the menu item.
        shadowOf(pActivity).clickMenuItem(MENU_RETRY_MODE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.password_dialog_input_text)).setText(pPassword);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> alertMessages() {
        // Collects the message of every alert dialog shown so far; dialogs without a message are
        // skipped.
        List<String> messages = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null) {
                messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
            }
        }
        return messages;
    }

    private static void assertRow(View pRow, String pNo, String pDate, String pTime, String pTanto1, String pTanto2, int pIcon) {
        assertEquals(pNo, text(pRow, R.id.mainlist_dtl_bukken_no));
        assertEquals(pDate, text(pRow, R.id.mainlist_dtl_date));
        assertEquals(pTime, text(pRow, R.id.mainlist_dtl_time));
        assertEquals(pTanto1, text(pRow, R.id.mainlist_dtl_tanto_nm));
        assertEquals(pTanto2, text(pRow, R.id.mainlist_dtl_tanto_nm2));
        // Compares the resource the status icon's background was created from.
        assertEquals(pIcon, shadowOf(pRow.findViewById(R.id.mainlist_dtl_status).getBackground()).getCreatedFromResId());
    }

    private static String text(View pRow, int pId) {
        return ((TextView) pRow.findViewById(pId)).getText().toString();
    }

    /** 物件フォルダ（pParent + pFolder）を作り、その物件情報を返す */
    private static DataInfo info(String pParent, String pFolder, String pNo, String pName, String pTanto) {
        // The folder name is used as the share key, which encrypts the info file; nothing is
        // written here.
        File dir = new File(pParent + pFolder);
        dir.mkdirs();
        DataInfo info = new DataInfo();
        info.setBUKKEN_NO(pNo);
        info.setBUKKEN_NM(pName);
        info.setTANTO(pTanto);
        info.setSHARE_KEY(pFolder);
        info.setDATA_PATH(dir.getPath() + File.separator);
        return info;
    }

    /** 最終更新日時を pDays 日前にして物件情報を暗号化して書く（DataEdit は最終更新日時を現在にするため） */
    private void writeOld(DataInfo pInfo, int pDays) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -pDays);
        // Backdates the last update by pDays days, in the same pattern as the stamps used
        // elsewhere in these tests.
        pInfo.setLASTUPDATE(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(calendar.getTime()));
        String org = pInfo.getDATA_PATH() + mDs.getINFODATFILE() + ".org";
        write(org, "<?xml version=\"1.0\" standalone=\"yes\"?>\n<GWEBDATA>\n" + pInfo.toXmlString() + "</GWEBDATA>\n");
        // Encrypts with the share key, as an info file written by DataEdit is, so the app reads it
        // normally but sees the older date; the plain copy is then removed.
        new ComCrypt(pInfo.getSHARE_KEY()).EncryptFile(org, pInfo.getDATA_PATH() + mDs.getINFODATFILE());
        new File(org).delete();
    }
}
