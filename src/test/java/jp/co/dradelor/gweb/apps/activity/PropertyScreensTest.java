/*
 * Walks from the home screen into the screens it opens (property details, hole list, schedule,
 * trash box and settings) and back, over a temporary storage tree. Each test opens a screen, acts
 * on it, then calls next. next idles the main looper, checks that the screen finished, and opens
 * whatever it started, so each step in the chain must end the current screen. Results are checked
 * in the home list rows and by reading the stored info or schedule data back through DataEdit.
 */
package jp.co.dradelor.gweb.apps.activity;

import static jp.co.dradelor.gweb.TestDevice.alertMessage;
import static jp.co.dradelor.gweb.TestDevice.open;
import static jp.co.dradelor.gweb.TestDevice.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.dradelor.gweb.TestDevice;
import jp.co.dradelor.gweb.apps.base.GWebApplication;
import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * ホーム画面から開く画面（物件情報、孔一覧への出入り、スケジュール、ゴミ箱、設定）。
 * 一時フォルダをSDカードとし、ライセンスファイル・設定ファイル・物件フォルダを置いてホーム画面から操作する。
 */
@RunWith(RobolectricTestRunner.class)
public class PropertyScreensTest {

    /** MainListActivity の MENU_SETTING（Menu.FIRST + 6） */
    private static final int MENU_SETTING = 7;

    /**
     * The rule supplies the temporary storage root used as the SD card.
     */
    @Rule public TestDevice mDevice = new TestDevice();
    private DataSystem mDs;

    @Before
    public void setUp() throws Exception {
        mDs = new DataSystem();
        // The base folder must exist, since the first test counts its entries.
        new File(mDs.getBASEPATH()).mkdirs();
        TestDevice.placeLicenceAndSettings(mDs);
    }

    /** 空の物件番号は警告して保存しない。新規保存は一覧の先頭に、詳細の変更はその行を置き換える */
    @Test
    public void newPropertyFirstAndDetailsReplaceRow() throws Exception {
        DataInfo a = property(mDs.getBASEPATH(), "20240301090000", "B-001", "既存物件");
        MainListActivity main = open(MainListActivity.class, null);

        main.findViewById(R.id.MainListBtnNew).performClick();
        InfoActivity info = next(main, InfoActivity.class);
        info.findViewById(R.id.InfoBtnSave).performClick();
        assertEquals(info.getString(R.string.info_message_bukken_no_empty), latestAlertMessage());
        // Only the existing property's folder is present, so the empty save created nothing.
        assertEquals(1, new File(mDs.getBASEPATH()).list().length);
        input(info, R.id.InfoEditBukkenNo, "B-NEW");
        input(info, R.id.InfoEditBukkenNm, "新規物件");
        info.findViewById(R.id.InfoBtnSave).performClick();

        main = next(info, MainListActivity.class);
        ListView list = main.findViewById(R.id.MainListBukkenList);
        assertEquals(2, list.getCount());
        // The new property takes the first row.
        assertEquals("B-NEW", row(list, 0).getBukkenNo());
        assertEquals("新規物件", new DataEdit().getInfoData(mDs, row(list, 0).getDataPath()).getBUKKEN_NM());

        // Selects the existing property, now in the second row, before opening details.
        list.performItemClick(null, 1, 1);
        main.findViewById(R.id.MainListBtnDisp).performClick();
        info = next(main, InfoActivity.class);
        assertEquals("B-001", ((EditText) info.findViewById(R.id.InfoEditBukkenNo)).getText().toString());
        input(info, R.id.InfoEditBukkenNm, "変更後");
        info.findViewById(R.id.InfoBtnSave).performClick();

        main = next(info, MainListActivity.class);
        list = main.findViewById(R.id.MainListBukkenList);
        assertEquals(2, list.getCount());
        // The row is replaced in place, keeping the count at 2.
        assertEquals("変更後", row(list, 1).getBukkenNm());
        assertEquals("変更後", new DataEdit().getInfoData(mDs, a.getDATA_PATH()).getBUKKEN_NM());
    }

    /** 物件情報からボーリングで孔一覧を開き、戻ると物件情報、さらに戻るとホーム画面（変更なし） */
    @Test
    public void holeListFromPropertyAndBack() throws Exception {
        property(mDs.getBASEPATH(), "20240301090000", "B-001", "既存物件");
        MainListActivity main = open(MainListActivity.class, null);
        main.findViewById(R.id.MainListBtnDisp).performClick();
        InfoActivity info = next(main, InfoActivity.class);

        info.findViewById(R.id.InfoBtnBoring).performClick();
        BoringActivity boring = next(info, BoringActivity.class);
        // The hole list shows the property name as the survey name.
        assertEquals("既存物件", ((TextView) boring.findViewById(R.id.boring_survey_name)).getText().toString());
        boring.findViewById(R.id.BoringBtnBack).performClick();

        info = next(boring, InfoActivity.class);
        assertEquals("B-001", ((EditText) info.findViewById(R.id.InfoEditBukkenNo)).getText().toString());
        info.findViewById(R.id.InfoBtnBack).performClick();
        main = next(info, MainListActivity.class);
        assertEquals(1, ((ListView) main.findViewById(R.id.MainListBukkenList)).getCount());

        // 物件情報の無いまま開かれた孔一覧は、落ちずに閉じる
        ((GWebApplication) main.getApplication()).setDataInfo(null);
        BoringActivity lost = Robolectric.buildActivity(BoringActivity.class).create().get();
        // Waits for the background initialisation, which finishes the screen when there is no
        // property.
        TestDevice.joinInit(lost);
        assertTrue(lost.isFinishing());
    }

    /** 読めない日時は警告して保存しない。保存した予定日時が一覧に出る */
    @Test
    public void scheduleSavedShowsInList() throws Exception {
        DataInfo a = property(mDs.getBASEPATH(), "20240301090000", "B-001", "既存物件");
        MainListActivity main = open(MainListActivity.class, null);
        main.findViewById(R.id.MainListBtnSchedule).performClick();
        ScheduleCondActivity schedule = next(main, ScheduleCondActivity.class);
        assertEquals("B-001", ((TextView) schedule.findViewById(R.id.ScheduleTextBukkenNo)).getText().toString());

        // The day does not exist in that month, so the date is rejected and nothing is stored.
        input(schedule, R.id.ScheduleEditYDay, "2025/02/30 09:30");
        schedule.findViewById(R.id.ScheduleBtnSave).performClick();
        assertEquals(schedule.getString(R.string.schedule_message_date_error), latestAlertMessage());
        assertEquals("", new DataEdit().getInfoData(mDs, a.getDATA_PATH()).getBUKKEN_Y_DAY());

        input(schedule, R.id.ScheduleEditYDay, "2025/04/01 09:30");
        schedule.findViewById(R.id.ScheduleBtnSave).performClick();
        main = next(schedule, MainListActivity.class);
        ListView list = main.findViewById(R.id.MainListBukkenList);
        assertEquals("2025/04/01", row(list, 0).getDate());
        assertEquals("09:30", row(list, 0).getTime());
        // The saved value gains zero seconds; the list splits it into date and time.
        assertEquals("2025/04/01 09:30:00", new DataEdit().getScheduleData(mDs, a.getDATA_PATH()).getBUKKEN_Y_DAY());
    }

    /** 破損データの行は物件情報もスケジュールも開けず、その旨を示してホーム画面へ戻る */
    @Test
    public void damagedRowIsNotEdited() throws Exception {
        // The only property folder is unreadable, so the first row is the damaged one.
        write(mDs.getBASEPATH() + "20240101090000" + File.separator + mDs.getINFODATFILE(), "broken");
        MainListActivity main = open(MainListActivity.class, null);
        main.findViewById(R.id.MainListBtnSchedule).performClick();
        ScheduleCondActivity schedule = next(main, ScheduleCondActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(schedule.getString(R.string.schedule_message_crash_data), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        main = next(schedule, MainListActivity.class);
        main.findViewById(R.id.MainListBtnDisp).performClick();
        InfoActivity info = next(main, InfoActivity.class);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(info.getString(R.string.info_message_crash_data), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, ((ListView) next(info, MainListActivity.class).findViewById(R.id.MainListBukkenList)).getCount());
    }

    /** ゴミ箱は新しい順にTRASH_MAX件。新しい方を元に戻し、もう一方を確認の上で削除。ホーム画面は一覧を読み直す（起動時に有効だったBluetoothは終了後も有効） */
    @Test
    public void trashRestoreAndDelete() throws Exception {
        String trash = mDs.getTRASHPATH() + File.separator;
        property(trash, "20240101090000", "T-001", "古い物件");
        property(trash, "20240201090000", "T-002", "新しい物件");
        property(trash, "20231201090000", "T-000", "表示件数外の物件");
        // Only two trash entries are listed, newest first, so the oldest folder is left out.
        write(mDs.getSystemFile(), "TRASH_MAX=2\n");
        BluetoothAdapter.getDefaultAdapter().enable();
        MainListActivity main = open(MainListActivity.class, null);
        main.findViewById(R.id.MainListBtnDelete).performClick();
        TrashBoxActivity box = next(main, TrashBoxActivity.class);
        ListView list = box.findViewById(R.id.TrashBoxList);
        assertEquals(2, list.getCount());
        // A trash row reads as property number, a space, then property name.
        assertEquals("T-002 新しい物件", list.getItemAtPosition(0));

        // Restore acts on the newest entry; delete then acts on the remaining listed entry after
        // confirmation.
        box.findViewById(R.id.TrashBoxBtnRestore).performClick();
        box.findViewById(R.id.TrashBoxBtnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());
        // Only the entry that was never listed is left in the trash folder.
        assertArrayEquals(new String[] { "20231201090000" }, new File(trash).list());
        box.findViewById(R.id.TrashBoxBtnBack).performClick();

        main = next(box, MainListActivity.class);
        ListView mainList = main.findViewById(R.id.MainListBukkenList);
        assertEquals(1, mainList.getCount());
        // Back from the trash box, home reloads its list and shows the restored property.
        assertEquals("T-002", row(mainList, 0).getBukkenNo());
        main.findViewById(R.id.MainListBtnExit).performClick();
        // Bluetooth was on at start, so exit leaves it on.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    /** 設定画面で変えた値を、次の setPreferencesData が読む */
    @Test
    public void settingChangedIsReadByHome() throws Exception {
        MainListActivity main = open(MainListActivity.class, null);
        // The settings screen is opened through the menu, so the started intent is taken and built
        // directly.
        shadowOf(main).clickMenuItem(MENU_SETTING);
        Intent intent = shadowOf(main).getNextStartedActivity();
        PreferenceActivity setting = Robolectric.buildActivity(MainListSettingActivity.class, intent).setup().get();
        ListView prefs = setting.getListView();
        shadowOf(prefs).populateItems();
        // 0: Bluetooth の見出し、1: デバイスを検索する（既定 ON）
        prefs.performItemClick(prefs.getChildAt(1), 1, prefs.getItemIdAtPosition(1));
        setting.finish();

        // Opening a new property makes home read the preferences again into the application's
        // DataSystem.
        main.findViewById(R.id.MainListBtnNew).performClick();
        DataSystem ds = ((GWebApplication) main.getApplication()).getDataSystem();
        assertFalse(ds.getBtDiscoveryFlg());
        // The other Bluetooth setting keeps its default.
        assertTrue(ds.getBtSelectDeviceListFlg());
    }

    // ---- 補助 ----

    /** pFrom が nextActivity/previousActivity で開いた画面を開く */
    private <T extends Activity> T next(Activity pFrom, Class<T> pClass) throws Exception {
        // Runs the posted finish and startActivity before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pFrom.isFinishing());
        Intent intent = shadowOf(pFrom).getNextStartedActivity();
        assertEquals(pClass.getName(), intent.getComponent().getClassName());
        // open builds the started screen from the intent.
        return open(pClass, intent);
    }

    private static jp.co.dradelor.gweb.data.dedicated.DataMainListItem row(ListView pList, int pPosition) {
        return (jp.co.dradelor.gweb.data.dedicated.DataMainListItem) pList.getItemAtPosition(pPosition);
    }

    private static void input(Activity pActivity, int pId, String pText) {
        ((EditText) pActivity.findViewById(pId)).setText(pText);
    }

    private static String latestAlertMessage() {
        String message = alertMessage();
        // Dismisses the alert so it does not stay showing over the screen as the test goes on.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    /** 物件フォルダ（pParent + pFolder）に物件情報（作業日なし）を書く */
    private DataInfo property(String pParent, String pFolder, String pNo, String pName) {
        File dir = new File(pParent + pFolder);
        dir.mkdirs();
        DataInfo info = new DataInfo();
        info.setBUKKEN_NO(pNo);
        info.setBUKKEN_NM(pName);
        info.setSHARE_KEY(pFolder);
        info.setDATA_PATH(dir.getPath() + File.separator);
        // Written through DataEdit, so the property's last-update time is now.
        new DataEdit().updateInfoData(mDs, info, 0, false);
        return info;
    }
}
