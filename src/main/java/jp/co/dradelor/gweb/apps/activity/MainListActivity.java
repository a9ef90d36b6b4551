/*
 * Runs the home screen, which lists the survey data folders stored under the configured base path
 * and routes the user to detail, new-entry, schedule, trash and device screens. initialize_begin
 * first gates everything on airplane mode being off and a phone identity being readable. It then
 * loads system settings and, when it is entered forward, builds mDataMainListItem through
 * loadData; when it returns from another screen it patches or reloads that list. initialize_end
 * checks storage and the settings files, wires the ListView and buttons, and runs the first-start
 * checks. Update checks, APK downloads and damaged-data uploads run on worker threads that report
 * back through Handlers bound to the UI thread.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.apps.service.UpdateAppService;
import jp.co.dradelor.gweb.apps.service.UpdateCommon;
import jp.co.dradelor.gweb.apps.service.UpdateMapService;
import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.common.bluetooth.BtCommService;
import jp.co.dradelor.gweb.common.net.InternetAccess;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DamagedFileAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.access.DownLoadSettings;
import jp.co.dradelor.gweb.data.access.ErrorData;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataCalledCondition.TransitionDirection;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataMainListItem;

/**
 * ホーム画面
 */
public class MainListActivity extends GWebBaseActivity {
    // メニューIDを定義。
    private final int MENU_DISP = Menu.FIRST;
    /**
     * Menu IDs are consecutive offsets from Menu.FIRST, so options-menu and context-menu items all
     * share one ID space and each switch case in onOptionsItemSelected and onContextItemSelected
     * maps to exactly one action.
     */
    private final int MENU_NEW = MENU_DISP + 1;
    private final int MENU_SCHEDULE = MENU_DISP + 2;
    private final int MENU_DEL = MENU_DISP + 3;
    private final int MENU_EXIT = MENU_DISP + 4;
    private final int MENU_VERSION_CHECK = MENU_DISP + 5;
    private final int MENU_SETTING = MENU_DISP + 6;
    private final int SUB_MENU_DISP = MENU_DISP + 7;
    private final int SUB_MENU_DEL = MENU_DISP + 8;
    private final int SUB_MENU_TRASH = MENU_DISP + 9;
    private final int SUB_MENU_CRASH = MENU_DISP + 10;
    private final int MENU_RETRY_MODE = MENU_DISP + 11;
    private final int MENU_BT_DTSTART = MENU_DISP + 12;
    private final int MENU_BT_DTEND = MENU_DISP + 13;
    private final int MENU_BT_MEM_CLEAR1 = MENU_DISP + 14;
    private final int MENU_BT_MEM_CLEAR2 = MENU_DISP + 15;
    private final int SUB_MENU_LOGGER = MENU_DISP + 16;
    /**
     * System settings object that most methods read paths and flags from; it is assigned only
     * inside the airplane-mode and phone-identity branch of initialize_begin, so it stays null
     * when those startup checks fail.
     */
    private DataSystem mDataSystem = null;
    /**
     * Rows shown by the list; loadData replaces it with a new ArrayList, and the detail, schedule,
     * trash and device screens receive it through setDeliveryData under DELI_KEY_LIST_DATA.
     */
    private ArrayList<DataMainListItem> mDataMainListItem = null;
    /**
     * Index of the highlighted row; it is set by item clicks and context actions, handed to other
     * screens, and moved back by one after a deletion.
     */
    private int mSelectedIdx;
    /**
     * 0 when every required settings file exists, otherwise the code of the first missing file as
     * set by systemSettingsCheck; initialize_end turns a nonzero value into a blocking warning
     * that finishes the activity.
     */
    private int mSettingFlg;
    /**
     * Written by updateCheckMain on the worker thread and read by updateCheckEnd after the handler
     * message arrives on the UI thread.
     */
    private boolean mHasNewVersion;
    /**
     * Outcome of the last damaged-data upload; it is reset to false by the starting thread and
     * read by sendCrashDataEnd to pick the success or failure dialog.
     */
    private boolean mSendCrashData;
    /**
     * Full path of the downloaded app APK after it is moved into the update folder, or "" when
     * nothing was downloaded or the move failed; updateProgramEnd installs it only when non-empty.
     */
    private String mUpdateApkFileApp;
    private String mUpdateApkFileMap;
    /**
     * Edit mode received back from InfoActivity; ADD inserts a new row at the top and UPD
     * overwrites the row at mSelectedIdx.
     */
    private int mEditMode;
    /**
     * Number of the row chosen for deletion or trashing; DeleteData keeps it in a field because
     * the confirmation callback and DeleteDataEnd run later.
     */
    private String mSelectedBukkenno;
    private String mSelectedBukkennm;
    /**
     * Folder of the row acted on; both the delete confirmation and the single damaged-data upload
     * read it after the dialog closes, so it must be set before they are shown.
     */
    private String mSelectedDatapath;
    // 各処理から戻ってきた場合を判別
    private final int REQUEST_INFO = 1;
    /**
     * Request codes compared against requestCode in onActivityResult; only the schedule and info
     * codes trigger a reload there.
     */
    private final int REQUEST_SCHEDULE = 2;
    private final int REQUEST_TRASH = 3;
    /**
     * Dialog ID passed to showDialog, onCreateDialog and onPrepareDialog for the retry-mode
     * password prompt.
     */
    private final int PASSWORD_DIALOG = 4;
    // リスト
    private ListView mList_main;
    /**
     * Adapter built over mDataMainListItem in initialize_end; many methods call
     * notifyDataSetChanged on it, so it must exist before any of them run.
     */
    private ListAdapter mList_adapter;
    // 破損データ有無
    private boolean mCrashflg = false;
    //　処理中ステータス
    public static final int STATUS_NO_WORK = 0;
    /**
     * Row status values produced by StatusCheck and turned into the hyphen, triangle and round
     * icons by ListAdapter.getView.
     */
    public static final int STATUS_WORKING = 1;
    public static final int STATUS_COMPLETE = 2;
    // 編集用データキーを定義。
    public static final String DELI_KEY_LIST_DATA = "DATA_LIST";
    /**
     * Keys for the data exchanged with other screens through setDeliveryData and getDeliveryData.
     */
    public static final String DELI_KEY_EDIT_MODE = "EDIT_MODE";
    public static final String DELI_KEY_SELECTED_IDX = "SELECTED_IDX";
    public static final String DELI_KEY_BT_USE_PERCENT = "BT_USE_PERCENT";
    /**
     * Edit modes sent to the next screen and read back on return; EDIT_MODE_ETC is sent to the
     * device screen, and initialize_begin reloads all rows for any mode other than ADD or UPD.
     */
    public static final int EDIT_MODE_ADD = 1;
    public static final int EDIT_MODE_UPD = 2;
    public static final int EDIT_MODE_DEL = 3;
    public static final int EDIT_MODE_ETC = 9;
    // Version Check Result
    protected final int HANDLER_MESSAGE_TYPE_CHECK_FINISH = 0;
    /**
     * Message codes for the worker-thread handlers: the check result and the download result; the
     * damaged-data upload also reuses the UPDATE_FINISH value.
     */
    protected final int HANDLER_MESSAGE_TYPE_UPDATE_FINISH = 1;
    protected final int HANDLER_MESSAGE_TYPE_THREAD_FINISH = 2;
    // Update Path
    public final String UPDATE_WORK_FOLDER = "Update";

    /**
     * One progress dialog shared by all background tasks; each task overwrites it on start, and
     * its handler dismisses whichever dialog is current.
     */
    private ProgressDialog mProgressDlg;
    /**
     * Bottom padding reserved for the mode-hint bar; initialize_begin sets 60 when it is still 0,
     * and onWindowFocusChanged replaces it with the measured height of the hint view.
     */
    private int mHintHeight = 0; // お知らせ領域の高さ
    /**
     * Nonzero when the system setting reports airplane mode on; any nonzero value blocks normal
     * startup in initialize_begin and initialize_end.
     */
    private int mAirplane_mode = 0; // 機内モード
    /**
     * True when either the line-1 phone number or the device ID can be read; when false, startup
     * shows an error that finishes the activity.
     */
    private boolean mPhoneNumberGet = false; // 電話番号取得可否

    /**
     * 画面（初回表示時）初期化
     */
    protected void initialize_begin() {
        // Tells whether the screen was opened forward or is being returned to, and with which
        // result; the rest of the method branches on it.
        DataCalledCondition cond = getCalledCondition(); // インテント設定情報
        mSettingFlg = 0;
        mHasNewVersion = false;
        mCrashflg = false;
        // Keeps a height already measured by onWindowFocusChanged and applies 60 only when none
        // has been measured yet.
        if(mHintHeight == 0){
            mHintHeight = 60;
        }
        // 機内モード
        mAirplane_mode = 0;
        // getInt throws SettingNotFoundException when the setting is absent; mAirplane_mode then
        // stays 0, so a missing setting is treated as airplane mode off.
        try {
            mAirplane_mode = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // 電話番号取得確認
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A non-blank number is enough; when the number is null or blank, a non-null device ID
        // still counts as a readable phone identity.
        String phoneNumber = telephonyManager.getLine1Number();
        // Blank means empty after trimming, so a number made only of spaces falls through to the
        // device ID test.
        if(phoneNumber != null) {
            if(phoneNumber.trim().equals("")) {
                String deviceId = telephonyManager.getDeviceId();
                if(deviceId != null) {
                    mPhoneNumberGet = true;
                }
            } else {
                mPhoneNumberGet = true;
            }
        } else {
            String deviceId = telephonyManager.getDeviceId();
            if(deviceId != null) {
                mPhoneNumberGet = true;
            }
        }
        // 電話番号を取得できた場合のみ以下の処理を実行
        if(mAirplane_mode == 0 && mPhoneNumberGet) {
            // 呼び出し状態を判断。
            if (cond.getDirection() == TransitionDirection.Forward) {
                // システム設定値をSDカードから読み込む。
                mDataSystem = DataSystemAccess.loadSystemSettings(this);
                // shared preferencesを反映
                setPreferencesData();
                // Clears every notification posted by this app, so messages left from an earlier
                // run do not remain after a fresh start.
                NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                // Internet作業フォルダーを削除
                InternetAccess internetAccess = new InternetAccess(mDataSystem, true);
                // Deletes the internet work folder that InternetAccess reports, so each forward
                // start begins with an empty temporary area.
                File workFolder = new File(internetAccess.getWorkFolder());
                FileAccess.deleteFile(workFolder);
                // Shows the message for the current process before the possibly slow settings
                // download that follows.
                int currentMessageID = getCurrentProcessMessageId();
                changeAlertMessage(currentMessageID);
                // 設定ファイルの存在確認。
                if(!systemSettingsCheck()){
                    // 自動ダウンロード機能
                    changeAlertMessage(R.string.mainlist_init_setting_message);
                    // Runs only when a settings file is missing; a return code of 1 or 2 causes
                    // the settings to be reloaded from storage, and any other code leaves
                    // mDataSystem as it was.
                    DownLoadSettings downloadSet = new DownLoadSettings();
                    int rcd = downloadSet.UpdateSettings(mDataSystem);
                    // Reloading would reset the retry-mode flag, which is kept only in memory, so
                    // it is saved before loadSystemSettings and restored afterwards.
                    if (rcd == 1 || rcd == 2) {
                        // リトリートモードを待避
                        boolean retryModeFlg = mDataSystem.getRetryModeFlg();
                        // システム設定の再取得
                        mDataSystem = DataSystemAccess.loadSystemSettings(this);
                        // リトリートモードを復帰
                        mDataSystem.setRetryModeFlg(retryModeFlg);
                    }
                }
                // The check is repeated because the download may have supplied the missing files;
                // the failing code left in mSettingFlg is what initialize_end reports.
                if(systemSettingsCheck()){
                    // データ読み込み
                    loadData();
                }
                // A fresh start resets editing to add mode with the first row selected.
                mEditMode = EDIT_MODE_ADD;
                mSelectedIdx = 0;
            }
            else
            {   // 他からの戻り場合
                // On return, settings come from the copy stored with setDataSystem before leaving,
                // so in-memory flags such as retry mode survive the round trip.
                mDataSystem = getDataSystem();
                // A data-update result from InfoActivity with mode ADD or UPD patches one row in
                // place; every other data-update case rereads all folders.
                if (cond.getResultStatus() == RESULT_DATA_UPDATE) { // 戻り操作(正常)で戻ってきた場合
                    // 登録/更新 完了(リスト内容の更新)
                    if (cond.isCallerClass(InfoActivity.class)) {   // InfoActivityからの戻りの場合
                        // The list handed to InfoActivity comes back through the delivery data,
                        // and the edited row is applied to that instance.
                        mDataMainListItem = getDeliveryData(DELI_KEY_LIST_DATA);
                        mEditMode = getDeliveryData(DELI_KEY_EDIT_MODE);
                        // Add and update modes rebuild one row from the DataInfo that InfoActivity
                        // left; other modes, such as a delete, need the full reload in the else
                        // branch.
                        if (mEditMode == EDIT_MODE_ADD || mEditMode == EDIT_MODE_UPD) {
                            // INFO情報取得
                            DataInfo dataInfo = getDataInfo();
                            DataMainListItem dataMainItem = null;
                            // ADD creates a blank row; UPD reuses the row at the index sent back,
                            // so that index must still be valid in the returned list.
                            if(mEditMode == EDIT_MODE_ADD){
                                dataMainItem = new DataMainListItem();
                            }
                            else if(mEditMode == EDIT_MODE_UPD){
                                mSelectedIdx = getDeliveryData(DELI_KEY_SELECTED_IDX);
                                dataMainItem = mDataMainListItem.get(mSelectedIdx);
                            }
                            // Builds the row exactly as loadData does, so a patched row looks the
                            // same as one produced by a full reload.
                            dataMainItem.setBukkenNo(dataInfo.getBUKKEN_NO());
                            dataMainItem.setBukkenNm(dataInfo.getBUKKEN_NM());
                            // Shows the start date, falling back to the planned date when the
                            // start date is empty.
                            String work = dataInfo.getBUKKEN_S_DAY();
                            if(work.equals("")){
                                work = dataInfo.getBUKKEN_Y_DAY();
                            }
                            // When both dates are empty the row shows blank date and time instead
                            // of failing in substring.
                            if(work.equals("")){
                                dataMainItem.setDate("");
                                dataMainItem.setTime("");
                            }else{
                                // Takes characters 0 to 9 as the date and 11 to 15 as the time, so
                                // a value shaped like "yyyy/MM/dd HH:mm" splits cleanly; any
                                // shorter non-empty value throws StringIndexOutOfBoundsException.
                                dataMainItem.setDate(work.substring(0,10));
                                dataMainItem.setTime(work.substring(11,16));
                            }
                            dataMainItem.setTanto(dataInfo.getTANTO());
                            dataMainItem.setStatus(StatusCheck(dataInfo));
                            dataMainItem.setDataPath(dataInfo.getDATA_PATH());
                            // New rows go to index 0, the top of the list, while mSelectedIdx
                            // stays unchanged.
                            if(mEditMode == EDIT_MODE_ADD){
                                // リストに追加する
                                mDataMainListItem.add(0, dataMainItem);
                            }
                            else if(mEditMode == EDIT_MODE_UPD){
                                // リストに更新した情報を更新する
                                mDataMainListItem.set(mSelectedIdx, dataMainItem);
                            }
                        }
                        else{
                            // リトリートモードと起動時のBluetooth状態を待避
                            boolean retryModeFlg = mDataSystem.getRetryModeFlg();
                            // Both in-memory flags are saved before the reload and restored after
                            // it: retry mode and the Bluetooth state at startup, which
                            // applicattionFinish later uses to decide whether to switch Bluetooth
                            // off.
                            boolean bluetoothEnabled = mDataSystem.getBluetoothEnabled();
                            // システム設定の再取得
                            mDataSystem = DataSystemAccess.loadSystemSettings(this);
                            // リトリートモードと起動時のBluetooth状態を復帰
                            mDataSystem.setRetryModeFlg(retryModeFlg);
                            mDataSystem.setBluetoothEnabled(bluetoothEnabled);
                            // データ読み込み
                            loadData();
                            // After a full reload the row positions may differ, so the selection
                            // is reset to the first row.
                            mEditMode = EDIT_MODE_ADD;
                            mSelectedIdx = 0;
                        }
                    }
                    else{
                        // リトリートモードと起動時のBluetooth状態を待避
                        boolean retryModeFlg = mDataSystem.getRetryModeFlg();
                        boolean bluetoothEnabled = mDataSystem.getBluetoothEnabled();
                        // システム設定の再取得
                        mDataSystem = DataSystemAccess.loadSystemSettings(this);
                        // リトリートモードと起動時のBluetooth状態を復帰
                        mDataSystem.setRetryModeFlg(retryModeFlg);
                        mDataSystem.setBluetoothEnabled(bluetoothEnabled);
                        // データ読み込み
                        loadData();
                        mEditMode = EDIT_MODE_ADD;
                        mSelectedIdx = 0;
                    }
                }
                else
                {
                    // 引き渡しデータを復元する。
                    mDataMainListItem = getDeliveryData(DELI_KEY_LIST_DATA);
                    // For a cancel or any result other than data update, the list, mode and
                    // selection sent out are restored unchanged, without touching storage.
                    mEditMode = getDeliveryData(DELI_KEY_EDIT_MODE);
                    mSelectedIdx = getDeliveryData(DELI_KEY_SELECTED_IDX);
                }
            }
        }
    }

    /**
     * 画面初期化
     */
    protected void initialize_end() {
        // コントロール初期化。
        if(!mPhoneNumberGet){
            // 電話番号が取得できない場合
            MessageDialog.showAlertDialog(MainListActivity.this
                    , getText(R.string.common_alert_title_error)
                    , getString(R.string.common_phonenumber_error)
                    ,new DialogInterface.OnClickListener() {public void onClick(DialogInterface dlg, int sumthin){
                        MainListActivity.this.finish();
                    }});
        }
        else if(mAirplane_mode != 0){
            // Airplane mode is tested only after the phone-identity check fails to stop startup;
            // either alert finishes the activity when dismissed.
            MessageDialog.showAlertDialog(MainListActivity.this
                    , getText(R.string.common_alert_title_warning)
                    , getString(R.string.common_airplane_mode_error)
                    ,new DialogInterface.OnClickListener() {public void onClick(DialogInterface dlg, int sumthin){
                        MainListActivity.this.finish();
                    }});
        }
        else{
            //外部ストレージチェック
            if (!FileAccess.checkStorageCard()) {
                // Without usable external storage none of the data folders can be read, so the
                // activity closes after the warning.
                MessageDialog.showAlertDialog(MainListActivity.this
                        , getText(R.string.common_alert_title_warning)
                        , getString(R.string.common_storage_card_error)
                        ,new DialogInterface.OnClickListener() {public void onClick(DialogInterface dlg, int sumthin){
                            MainListActivity.this.finish();
                        }});
            } else {
                // A missing settings file stops startup: the message names the missing file, or
                // shows the raw code when no case matches.
                if(mSettingFlg != 0){
                    String strMsg;
                    // Codes follow the order in which systemSettingsCheck tests files, for example
                    // 2 for the person-in-charge file and 8 for the code master.
                    switch(mSettingFlg){
                        case 1:
                            strMsg = MessageFormat.format(getString(R.string.mainlist_setting_message_not),
                                    getString(R.string.mainlist_settingfilename_licence));
                            break;
                        case 2:
                            strMsg = MessageFormat.format(getString(R.string.mainlist_setting_message_not),
                                    getString(R.string.mainlist_settingfilename_tanto));
                            break;
                        case 3:
                            strMsg = MessageFormat.format(getString(R.string.mainlist_setting_message_not),
                                    getString(R.string.mainlist_settingfilename_syozoku));
                            break;
                        case 4:
                            strMsg = MessageFormat.format(getString(R.string.mainlist_setting_message_not),
                                    getString(R.string.mainlist_settingfilename_pattern));
                            break;
                        case 5:
                            strMsg = MessageFormat.format(getString(R.string.mainlist_setting_message_not),
                                    getString(R.string.mainlist_settingfilename_imageset));
                            break;
                        case 6:
                            strMsg = MessageFormat.format(getString(R.string.mainlist_setting_message_not),
                                    getString(R.string.mainlist_settingfilename_checklist));
                            break;
                        case 7:
                            strMsg = MessageFormat.format(getString(R.string.mainlist_setting_message_not),
                                    getString(R.string.mainlist_settingfilename_geokarte));
                            break;
                        case 8:
                            strMsg = MessageFormat.format(getString(R.string.mainlist_setting_message_not),
                                    getString(R.string.mainlist_settingfilename_codemaster));
                            break;
                        // Codes without their own case show the number itself formatted into the
                        // same message.
                        default:
                            strMsg = MessageFormat.format(getString(R.string.mainlist_setting_message_not),
                                    String.valueOf(mSettingFlg));
                            break;
                    }
                    // Dismissing this warning finishes the activity, so the list is never built
                    // while a settings file is missing.
                    MessageDialog.showAlertDialog(MainListActivity.this
                            , getText(R.string.common_alert_title_warning)
                            , strMsg
                            ,new DialogInterface.OnClickListener() {public void onClick(DialogInterface dlg, int sumthin){
                                MainListActivity.this.finish();
                            }});
                }
                else{
                    // mList_adapterとmainlist_dtl.xmlを関連づける
                    mList_main = (ListView)findViewById(R.id.MainListBukkenList);
                    // The adapter reads rows from mDataMainListItem, so that list must already be
                    // filled by initialize_begin at this point.
                    mList_adapter = new ListAdapter(this);                                        // 建物リスト表示用アダプタ
                    mList_main.setAdapter(mList_adapter);
                    // Lets views inside each row take focus, combined with single choice so that
                    // one row at a time shows as checked.
                    mList_main.setItemsCanFocus(true);                                          // リスト内のView部品のフォーカスを可
                    mList_main.setChoiceMode(ListView.CHOICE_MODE_SINGLE);                      // 単一選択
                    // A click changes the selection only when a different row is tapped, and
                    // redraws the rows so the highlight follows.
                    mList_main.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
                            // 選択時
                            if(mSelectedIdx != position){
                                // Only the index is stored; the detail button and the options menu
                                // read it later to pick the row.
                                mSelectedIdx = position;
                                mList_adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    // Long-press on a row opens the menu built in onCreateContextMenu.
                    registerForContextMenu(mList_main);
                    // 詳細表示
                    Button btnDisp = (Button)findViewById(R.id.MainListBtnDisp);
                    btnDisp.setOnClickListener(OnBtnDispClick);
                    // 新規登録
                    Button btnNew = (Button)findViewById(R.id.MainListBtnNew);
                    btnNew.setOnClickListener(OnBtnNewClick);
                    // スケジュール
                    Button btnSchedule = (Button)findViewById(R.id.MainListBtnSchedule);
                    btnSchedule.setOnClickListener(OnBtnScheduleClick);
                    // ゴミ箱
                    Button btnDel = (Button)findViewById(R.id.MainListBtnDelete);
                    btnDel.setOnClickListener(OnBtnDeleteClick);
                    // 終了
                    Button btnExit = (Button)findViewById(R.id.MainListBtnExit);
                    btnExit.setOnClickListener(OnBtnExitClick);
                    // リストを更新
                    mList_adapter.notifyDataSetChanged();
                    // setItemChecked needs a row to exist, so an empty list leaves nothing
                    // checked.
                    if(mList_main.getCount() > 0){
                        mList_main.setItemChecked(mSelectedIdx, true);
                    }
                    // 呼び出し状態を判断。
                    if (getCalledCondition().getDirection() == TransitionDirection.Forward) {
                        // サービスの開始(アプリ自動更新)
                        Intent updateAppService = new Intent(this, UpdateAppService.class);
                        // The update services start only on a forward start, so returning from
                        // another screen does not start them again; onDestroy stops them.
                        this.startService(updateAppService);
                        // The map update service runs only when the map package named in settings
                        // is installed, and onDestroy repeats the same test when stopping it.
                        if (UpdateCommon.isGmapInstalled(this, mDataSystem.getMAP_PACKGE())) {
                            // サービスの開始(地図自動更新)
                            Intent updateMapService = new Intent(this, UpdateMapService.class);
                            this.startService(updateMapService);
                        }
                    }
                    // メッセージ
                    changeHintMsgDisp();
                    // 詳細表示
                    Button btnDispEnable = (Button)findViewById(R.id.MainListBtnDisp);
                    btnDispEnable.setEnabled(true);
                    // 呼び出し状態を判断。
                    if (getCalledCondition().getDirection() == TransitionDirection.Forward) {
                        // A damaged folder without a restore file takes priority, so the
                        // trash-overflow warning is skipped on that start.
                        if(mCrashflg){
                            // 破損データメッセージ
                            confirmSendCrashData();
                        }
                        else{
                            // With automatic trash moving on, warns when the trash holds more
                            // folders than the configured maximum; for example, a maximum of 50
                            // and 51 folders shows the warning.
                            if(mDataSystem.getTRASH_FLG().equals("1")){
                                // ごみ箱のデータが表示件数を超えている場合
                                if(FileAccess.GetDirectoryList(mDataSystem.getTRASHPATH(), FileAccess.SORT_DESC).length > mDataSystem.getTRASH_MAX()){
                                    MessageDialog.showAlertDialog(MainListActivity.this
                                            , getText(R.string.common_alert_title_warning)
                                            , getText(R.string.trashbox_disp_message));
                                }
                            }
                        }
                        // 空き容量チェック
                        checkDiskSpace();
                        // The device zone is compared with the Tokyo zone by display name; a
                        // different name leads on to an hour comparison.
                        TimeZone tzDef = TimeZone.getDefault();
                        //日本の標準時刻を設定
                        TimeZone tzJpn = TimeZone.getTimeZone("Asia/Tokyo");
                        // タイムゾーンチェック
                        if(!tzDef.getDisplayName().equals(tzJpn.getDisplayName())){
                            // 日本時刻とデバイス時刻を比較
                            Calendar calDef = Calendar.getInstance(tzDef);
                            // Both calendars read the same instant, so only the hour of day in
                            // each zone is compared; a zone with another name but the same current
                            // hour passes.
                            Calendar calJpn = Calendar.getInstance(tzJpn);
                            int hour_def = calDef.get(Calendar.HOUR_OF_DAY);
                            int hour_jpn = calJpn.get(Calendar.HOUR_OF_DAY);
                            // Any difference in the hour counts; for example, a device set to UTC
                            // reads an hour nine less than Tokyo time, or a different day's hour,
                            // and gets the warning.
                            if(Math.abs(hour_def - hour_jpn) != 0){
                                // The beep keeps sounding until the user closes the alert, whose
                                // handler stops the tone and releases the generator.
                                final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
                                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                                // 警告音を鳴らし、確認したら止めて解放する
                                MessageDialog.showAlertDialog(MainListActivity.this
                                    , getText(R.string.common_alert_title_warning)
                                    , getString(R.string.common_timezone_error)
                                    , new DialogInterface.OnClickListener() {public void onClick(DialogInterface dlg, int sumthin){
                                        toneGenerator.stopTone();
                                        toneGenerator.release();
                                    }});
                                // Returning here skips the Bluetooth setup below, so on this start
                                // the initial Bluetooth state is not recorded.
                                return;
                            }
                        }
                        // Bluetooth 初期化
                        mDataSystem.setBluetoothEnabled(BtCommService.isBluetoothEnabled());
                        // Records whether Bluetooth was already on before switching it on;
                        // applicattionFinish reads that flag to switch Bluetooth off again only if
                        // it started off.
                        BtCommService.activateBluetooth();
                    }
                }
            }
        }
    }

    /**
     * 空き容量(KB)チェック
     */
    private void checkDiskSpace() {
        // 空き容量(KB)
        StatFs sf= new StatFs(mDataSystem.getBASEPATH());
        // Free bytes for the app are available blocks times block size, then divided by 1024 to
        // give KB.
        float dFreeSize = (float) sf.getAvailableBlocks() * sf.getBlockSize() / 1024;
        int ifreeSize = (int) dFreeSize;
        // The limit is 100000 KB, about 97.7 MB; below it an attention dialog is shown, but
        // startup continues.
        if(ifreeSize < 100000){
            MessageDialog.showAlertDialog(MainListActivity.this
                    , getText(R.string.common_alert_title_attention)
                    , getText(R.string.mainlist_message_warning_disk_space));
        }
    }

    /**
     * 更新確認ダイアログを表示
     */
    private void confirmUpdateProgram(){
//      アプリを更新しますか。
        MessageDialog.showConfirmYesDialog(
                MainListActivity.this,
                getText(R.string.common_alert_title_question),
                getText(R.string.update_dialog_message_confirm_download),
                new DialogInterface.OnClickListener() {
                    // Choosing yes starts the download thread, which shows its own progress
                    // dialog.
                    public void onClick(DialogInterface dlg, int sumthin) {
//                        アプリの更新を実行する。
                        startUpdateThread();
                    }
                });
    }

    /**
     * 破損データメッセージダイアログを表示
     */
    private void confirmSendCrashData(){
        // 建物情報の復元ができません
        MessageDialog.showAlertDialog(MainListActivity.this
                , getText(R.string.common_alert_title_warning)
                , getText(R.string.mainlist_message_sendcrashdata_message2)
                ,new DialogInterface.OnClickListener() {public void onClick(DialogInterface dlg, int sumthin){
                    // 何もしない
                }});
    }

    /**
     * アップデートチェックを別スレッドで開始
     */
    protected void startUpdateCheckThread() {
//      プログレスダイアログを表示。
        mProgressDlg = ProgressDialog.show(this, "", getText(R.string.message_verchecking), true, false);
        // The dialog is indeterminate and cannot be cancelled, so the user waits until the handler
        // dismisses it.
        mProgressDlg.setCancelable(false); // キャンセルを不可とする。
        // 更新処理を別スレッドで開始。
        new Thread(new Runnable() {
            public void run() {
                try {
                    updateCheckMain();
                } finally  {
                    // Posting from finally means the dialog is dismissed and updateCheckEnd runs
                    // even if updateCheckMain throws.
                    mUpdateProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_CHECK_FINISH);
                }
            }
        }).start();
    }

    /**
     * アップデートダウンロードを別スレッドで開始
     */
    protected void startUpdateThread() {
//      プログレスダイアログを表示。
        mProgressDlg = ProgressDialog.show(this, "", getText(R.string.update_notification_content_text_downloading), true, false);
        // Same pattern as the check thread: the download runs off the UI thread, and installation
        // happens in the handler on the UI thread.
        mProgressDlg.setCancelable(false); // キャンセルを不可とする。
        // 更新処理を別スレッドで開始。
        new Thread(new Runnable() {
            public void run() {
                try {
                    updateProgramMain();
                } finally  {
                    // Posted in finally so a failed download still closes the dialog;
                    // updateProgramEnd then finds empty paths and installs nothing.
                    mUpdateProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_UPDATE_FINISH);
                }
            }
        }).start();
    }

    /**
     * 破損データ送信を別スレッドで開始(すべて)
     */
    protected void startSendCrashDataThreadAll() {
//      プログレスダイアログを表示。
        mProgressDlg = ProgressDialog.show(this, "", getText(R.string.mainlist_message_sendcrashdata_message1), true, false);
        // Uploads every damaged folder under the base path; the result lands in mSendCrashData and
        // is reported by mSendCrashDataProgressbarHandler.
        mProgressDlg.setCancelable(false); // キャンセルを不可とする。
        // 送信処理を別スレッドで開始。
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Cleared before the upload so a result left from an earlier run cannot be
                    // reported as this one's outcome.
                    mSendCrashData = false;
                    sendCrashDataMain(true);
                } finally  {
                    // The finally block guarantees that the progress dialog is dismissed and a
                    // result dialog is shown even if sendCrashDataMain throws.
                    mSendCrashDataProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_UPDATE_FINISH);
                }
            }
        }).start();
    }

    /**
     * 破損データ送信を別スレッドで開始
     */
    protected void startSendCrashDataThread() {
//      プログレスダイアログを表示。
        mProgressDlg = ProgressDialog.show(this, "", getText(R.string.mainlist_message_sendcrashdata_message1), true, false);
        // Uploads only the folder in mSelectedDatapath, which the context-menu action sets before
        // showing its confirmation.
        mProgressDlg.setCancelable(false); // キャンセルを不可とする。
        // 送信処理を別スレッドで開始。
        new Thread(new Runnable() {
            public void run() {
                try {
                    mSendCrashData = false;
                    sendCrashDataMain(false);
                } finally  {
                    mSendCrashDataProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_UPDATE_FINISH);
                }
            }
        }).start();
    }

    /**
     * 最新バージョン有無チェック処理
     */
    protected void updateCheckMain() {
        // Cleared first, so any exception below leaves the result as no update available.
        mHasNewVersion = false;
        try {
            // update確認
            boolean mapAppFlg = false;
            // "0" is sent as the map version when the map app is not installed, with mapAppFlg
            // false.
            String mapVer = "0";
            if(UpdateCommon.isGmapInstalled(this, mDataSystem.getMAP_PACKGE())){
                // 地図アプリがインストールされた場合のみ以下の処理を実行
                mapAppFlg = true;
                PackageManager pm = getPackageManager();
                // Throws NameNotFoundException if the package vanished after the install check;
                // the catch below logs it and leaves mHasNewVersion false.
                PackageInfo packageInfo = pm.getPackageInfo(mDataSystem.getMAP_PACKGE(), PackageManager.GET_META_DATA);
                mapVer = packageInfo.versionName;
            }

            // 電話番号セット
            mDataSystem.setPhoneNumber(DataSystemAccess.getPhoneNumber(this));
            // Stores the settings with the fresh phone number so the updated copy is the one kept
            // for later returns to this screen.
            setDataSystem(mDataSystem);

            // アップデート有無判断
            mHasNewVersion = UpdateCommon.checkIfExistUpdate(mDataSystem, getPackageName(), mapAppFlg, mapVer);
        } catch(Exception e) {
            e.printStackTrace();
        } finally  {
            // Also signals mSuperProgressbarHandler, separate from the message the calling thread
            // posts to mUpdateProgressbarHandler.
            mSuperProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_CHECK_FINISH);
        }
    }

    /**
     * アップデート処理
     */
    protected void updateProgramMain() {
        // Both paths start empty, so an exception before they are set means updateProgramEnd
        // installs nothing.
        mUpdateApkFileApp = "";
        mUpdateApkFileMap = "";
        try {
            mDataSystem.setPhoneNumber(DataSystemAccess.getPhoneNumber(this));
            setDataSystem(mDataSystem);
            // update apk取得
            mUpdateApkFileApp = UpdateCommon.getLastestApk(this, mDataSystem);
            // "0" and "" both mean no APK was fetched.
            if (!mUpdateApkFileApp.equals("0") && !mUpdateApkFileApp.equals("")) {
                // 完了した場合はUpdateフォルダーの下に移動
                String strUpdateFolder = (new File(mDataSystem.getBASEPATH())).getParent() + File.separator + UPDATE_WORK_FOLDER + File.separator;
                File tmpFile = new File(mUpdateApkFileApp);
                try {
                    // Moves the APK into an Update folder beside the base folder, taking the
                    // parent of BASEPATH; for a BASEPATH of /a/data and a file app.apk the target
                    // becomes /a/Update/app.apk.
                    FileAccess.moveFile(mUpdateApkFileApp, strUpdateFolder + tmpFile.getName());
                    mUpdateApkFileApp = strUpdateFolder + tmpFile.getName();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed move clears the path so a half-moved file is never handed to the
                    // installer.
                    mUpdateApkFileApp = "";
                }
            } else {
                mUpdateApkFileApp = "";
            }
            // The phone number is set again before the map request, in the same way as before the
            // app request.
            mDataSystem.setPhoneNumber(DataSystemAccess.getPhoneNumber(this));
            setDataSystem(mDataSystem);
            // 地図apk取得
            mUpdateApkFileMap = UpdateCommon.getMapApk(this, mDataSystem);
            // Same "0" or "" test and move as for the app APK, into the same Update folder.
            if (!mUpdateApkFileMap.equals("0") && !mUpdateApkFileMap.equals("")) {
                // 完了した場合はUpdateフォルダーの下に移動
                String strUpdateFolder = (new File(mDataSystem.getBASEPATH())).getParent() + File.separator + UPDATE_WORK_FOLDER + File.separator;
                File tmpFile = new File(mUpdateApkFileMap);
                try {
                    FileAccess.moveFile(mUpdateApkFileMap, strUpdateFolder + tmpFile.getName());
                    mUpdateApkFileMap = strUpdateFolder + tmpFile.getName();
                } catch (Exception e) {
                    e.printStackTrace();
                    mUpdateApkFileMap = "";
                }
            } else {
                mUpdateApkFileMap = "";
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally  {
            // Also signals mSuperProgressbarHandler, like updateCheckMain does.
            mSuperProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_UPDATE_FINISH);
        }
    }

    /**
     * アップデート終了処理
     */
    protected void updateProgramEnd() {
        // Runs on the UI thread from the handler; the app APK is handed to the installer first and
        // the map APK second.
        try {
            // app update
            if (mUpdateApkFileApp != null && !mUpdateApkFileApp.equals("")) {
                UpdateCommon.startInstallation(this, mUpdateApkFileApp);
            }
            // 地図アップデート
            if (mUpdateApkFileMap != null && !mUpdateApkFileMap.equals("")) {
                // Only when both packages are pending does it wait 2000 ms between the two
                // installer launches; this sleep blocks the UI thread.
                if (mUpdateApkFileApp != null && !mUpdateApkFileApp.equals("")) {
                    try {
                        // アプリアップデート⇒地図アップデートの順で実行（2秒待つ）
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Starts the map install whether or not an app install came before it, as long as
                // a map path exists.
                UpdateCommon.startInstallation(this, mUpdateApkFileMap);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新有無確認
     */
    protected void updateCheckEnd() {
        // Read after the worker thread ends, since the handler runs only after the thread's
        // finally block posts its message.
        if (mHasNewVersion) {
            // 新しいバージョンが見つかりました。アプリを更新しますか。
            confirmUpdateProgram();
        }
        else {
            // 新しいバージョンが存在しません。
            Toast.makeText(this, R.string.update_dialog_message_no_update, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 破損データ送信処理
     */
    protected void sendCrashDataMain(boolean pAllFlg) {
        // pAllFlg true scans every folder under the base path; false uploads only
        // mSelectedDatapath.
        try {
            if(pAllFlg) {
                // すべて
                // 電話番号セット
                mDataSystem.setPhoneNumber(DataSystemAccess.getPhoneNumber(this));
                setDataSystem(mDataSystem);
                InternetAccess internetAccess = new InternetAccess(mDataSystem, false);
                DataEdit de = new DataEdit();
                // Reads the same folder list that loadData uses, in the same descending sort.
                File[] subFile = FileAccess.GetDirectoryList(mDataSystem.getBASEPATH(), FileAccess.SORT_DESC);
                // Set to true before the loop, so when no folder needs sending the result is
                // success; any failed send below turns it false.
                mSendCrashData = true;
                for(int n = 0;n < subFile.length;n++){
                    if(subFile[n].isDirectory()) {
                        boolean crashflg = false;
                        try{
                            // A folder counts as damaged when its info cannot be read: either
                            // getInfoData returns null or it throws.
                            DataInfo dataInfo = de.getInfoData(mDataSystem, subFile[n].getPath() + File.separator);
                            if( dataInfo == null){
                                crashflg = true;
                            }
                        }catch(Exception e) {
                            crashflg = true;
                        }
                        // データ破損の場合
                        if(crashflg){
                            // 送信済みファイルがある場合は対象外
                            File crashFile = new File(mDataSystem.getCRASHPATH() + subFile[n].getName() + ".zip");
                            // A zip of the same name in the crash folder marks the folder as
                            // already sent, so it is skipped and not uploaded twice.
                            if(crashFile.exists()){
                                crashflg = false;
                            }
                        }
                        // データ破損の場合
                        if(crashflg){
                            ErrorData senderror = new ErrorData();
                            // A negative return code from SendDataCrash marks the whole batch as
                            // failed, but the loop keeps sending the remaining folders.
                            if(senderror.SendDataCrash(internetAccess, mDataSystem, subFile[n].getPath()) < 0){
                                mSendCrashData = false;
                            }
                        }
                    }
                }
            }
            else{
                // 選択ファイルのみ
                // 電話番号セット
                mDataSystem.setPhoneNumber(DataSystemAccess.getPhoneNumber(this));
                setDataSystem(mDataSystem);
                ErrorData senderror = new ErrorData();
                // Single mode uses the overload without InternetAccess; a return of zero or more
                // counts as success.
                if(senderror.SendDataCrash(mDataSystem, mSelectedDatapath) >= 0){
                    mSendCrashData = true;
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            // 送信中の例外は送信失敗とする
            mSendCrashData = false;
        } finally  {
            // Also signals mSuperProgressbarHandler; the result dialog comes from the thread's own
            // post to mSendCrashDataProgressbarHandler.
            mSuperProgressbarHandler.sendEmptyMessage(HANDLER_MESSAGE_TYPE_UPDATE_FINISH);
        }
    }

    /**
     * 破損データ送信結果メッセージ
     */
    protected void sendCrashDataEnd() {
        // Runs on the UI thread from mSendCrashDataProgressbarHandler after the upload thread
        // finishes.
        if(mSendCrashData) {
            // Redraws the rows so that damaged rows whose crash zip now exists show the round icon
            // in getView.
            mList_adapter.notifyDataSetChanged();
            // データ送信完了をユーザーに通知
            MessageDialog.showAlertDialog(MainListActivity.this
                    , getText(R.string.common_alert_title_information)
                    , getString(R.string.mainlist_message_crashdata_send_comp)
                    , new DialogInterface.OnClickListener() { public void onClick(DialogInterface dlg, int sumthin){
                        // 何もしない
                    }
            });
        } else {
            // データ送信失敗をユーザーに通知
            MessageDialog.showAlertDialog(MainListActivity.this
                    , getText(R.string.common_alert_title_warning)
                    , getString(R.string.mainlist_message_crashdata_send_error)
                    , new DialogInterface.OnClickListener() { public void onClick(DialogInterface dlg, int sumthin){
                        // 何もしない
                    }
            });
        }
    }

    /**
     * Sets the layout before calling super.onCreate, so the views are in place before the base
     * class's onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The mainlist layout provides every view ID looked up in this class.
        setContentView(R.layout.mainlist);
        super.onCreate(savedInstanceState);
    }

    /**
     * Rebuilds the mode-hint bar each time the screen comes back into view; before settings are
     * loaded the bar is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // メッセージ
        String hintText = null;
        // Demo text comes first and retry text is appended after it; changeHintMsgDisp builds the
        // two in the opposite order.
        if(mDataSystem != null && mDataSystem.getDemoModeFlg()){
            hintText = getString(R.string.mainlist_demo_mode_hint);
        }
        // When only retry mode is on, hintText is still null here, so it starts from "" instead of
        // the text "null".
        if(mDataSystem != null && mDataSystem.getRetryModeFlg()){
            hintText = (hintText == null ? "" : hintText) + getString(R.string.mainlist_retry_mode_hint);
        }
        // A visible bar gets bottom padding of mHintHeight on the main layout so the bar does not
        // cover the last rows.
        if(hintText != null){
            TextView tvModeHint = (TextView)findViewById(R.id.MainListModeHint);
            tvModeHint.setText(hintText);
            LinearLayout lyoutMain = (LinearLayout)findViewById(R.id.MainListLLModeHint);
            lyoutMain.setVisibility(View.VISIBLE);
            lyoutMain = (LinearLayout)findViewById(R.id.MainList_main);
            // Uses the last measured hint height, or 60 before any measurement.
            lyoutMain.setPadding(0,0,0,mHintHeight);
        }else{
            LinearLayout lyoutMain = (LinearLayout)findViewById(R.id.MainListLLModeHint);
            lyoutMain.setVisibility(View.GONE);
            lyoutMain = (LinearLayout)findViewById(R.id.MainList_main);
            lyoutMain.setPadding(0,0,0,0);
        }
    }

    /**
     * Measures the hint bar once the window has focus, since view heights are known only after
     * layout.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            TextView tvModeHint = (TextView)findViewById(R.id.MainListModeHint);
            // A hidden bar measures 0, so the previous value is kept instead of removing the
            // padding.
            if(tvModeHint.getHeight() != 0){
                mHintHeight = tvModeHint.getHeight();
            }
        }
    }

    /**
     * アプリ終了
     */
    @Override
    protected void onDestroy() {
        // The cleanup below runs only when startup passed both checks, because only then is
        // mDataSystem loaded; without this test it would be null here.
        super.onDestroy();
        // Stops both update services started by initialize_end; the empty catch means a failure
        // here does not block the folder cleanup that follows.
        if(mAirplane_mode == 0 && mPhoneNumberGet) {
            // サービスの停止（アプリ自動更新）
            try{
                Intent updateService = new Intent(this,UpdateAppService.class);
                this.stopService(updateService);
                // 地図アプリがインストールされた場合のみ以下の処理を実行
                if(UpdateCommon.isGmapInstalled(this, mDataSystem.getMAP_PACKGE())){
                    Intent updateMapService = new Intent(this,UpdateMapService.class);
                    this.stopService(updateMapService);
                }
            }catch(Exception e){}
            // Internetフォルダーを削除
            String workFolder = (new File(mDataSystem.getSendWorkPath())).getParent() + File.separator + "Internet" + File.separator;
            // Deletes the "Internet" folder next to the parent of the send work path, but only if
            // it exists.
            File tmpFile = new File(workFolder);
            if(tmpFile.exists()){
                FileAccess.deleteFile(tmpFile);
            }
        }
    }

    /**
     * The back or previous key takes the same path as the exit button, so the Bluetooth state is
     * restored before closing.
     */
    @Override
    protected void onPreviosKeyPush(){
        // 終了処理
        applicattionFinish();
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Grouping and order values fix the display order of the items; the detail and new actions
        // sit in one submenu.
        super.onCreateOptionsMenu(menu);
        // addメソッドの第2引数順にmenuitemが表示されるわけではない
        // サブメニューを使ってメニュー表示の順序を設定
        SubMenu subMenuBukken = menu.addSubMenu(getString(R.string.mainlist_menu_bukken));
        subMenuBukken.setIcon(android.R.drawable.ic_menu_edit);
        // Menu items reuse the button actions: onOptionsItemSelected calls performClick on the
        // matching button.
        subMenuBukken.add(0, MENU_DISP, 0, getString(R.string.mainlist_btn_disp)).setIcon(android.R.drawable.ic_menu_edit);
        subMenuBukken.add(1, MENU_NEW, 1, getString(R.string.mainlist_btn_new)).setIcon(android.R.drawable.ic_menu_add);
        // Two memory-clear items exist: this top-level one for normal mode and one inside the
        // data-logger submenu for retry mode; onPrepareOptionsMenu shows only one of them.
        menu.add(2, MENU_BT_MEM_CLEAR1, 2, getString(R.string.mainlist_menu_mem_clear)).setIcon(android.R.drawable.ic_menu_manage);
        menu.add(3, MENU_SCHEDULE, 3, getString(R.string.mainlist_btn_schedule)).setIcon(android.R.drawable.ic_menu_agenda);
        menu.add(4, MENU_DEL, 4, getString(R.string.mainlist_btn_trash)).setIcon(android.R.drawable.ic_menu_delete);
        menu.add(5, MENU_SETTING, 5, getString(R.string.mainlist_menu_setting)).setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(6, MENU_VERSION_CHECK, 6, getString(R.string.mainlist_menu_ver_check)).setIcon(android.R.drawable.ic_menu_recent_history);
        menu.add(7, MENU_EXIT, 7, getString(R.string.common_btn_exit)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        menu.add(8, MENU_RETRY_MODE, 8, getString(R.string.mainlist_menu_retry_mode)).setIcon(android.R.drawable.ic_menu_rotate);
        // The data-logger submenu holds the device commands, and its visibility follows retry
        // mode.
        SubMenu subMenuDataLogger = menu.addSubMenu(2, SUB_MENU_LOGGER, 1, getString(R.string.mainlist_menu_data_logger));
        subMenuDataLogger.setIcon(android.R.drawable.ic_menu_manage);
        // Both memory-clear IDs lead to sendDataMEMCL, so the two entries behave the same.
        subMenuDataLogger.add(2, MENU_BT_MEM_CLEAR2, 3, getString(R.string.mainlist_menu_mem_clear)).setIcon(android.R.drawable.ic_menu_manage);
        subMenuDataLogger.add(2, MENU_BT_DTSTART, 4, getString(R.string.mainlist_menu_dtstart)).setIcon(android.R.drawable.ic_menu_add);
        subMenuDataLogger.add(2, MENU_BT_DTEND, 5, getString(R.string.mainlist_menu_dtend)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return true;
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu opens, so toggling retry mode through the password dialog
        // changes the menu on its next display.
        if(mDataSystem.getRetryModeFlg()){
            menu.findItem(MENU_BT_MEM_CLEAR1).setVisible(false);
            menu.findItem(SUB_MENU_LOGGER).setVisible(true);
        }
        else{
            menu.findItem(MENU_BT_MEM_CLEAR1).setVisible(true);
            menu.findItem(SUB_MENU_LOGGER).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown IDs go to the superclass, whose return value is passed through.
        boolean result = true;

        switch(item.getItemId()) {
            // 詳細表示
            case MENU_DISP:
                // Reuses the button listeners through performClick, so menu and button follow one
                // code path.
                Button btnDisp = (Button)findViewById(R.id.MainListBtnDisp);
                btnDisp.performClick();
                break;
            // 新規登録
            case MENU_NEW:
                Button btnNew = (Button)findViewById(R.id.MainListBtnNew);
                btnNew.performClick();
                break;
            // スケジュール
            case MENU_SCHEDULE:
                Button btnSchedule = (Button)findViewById(R.id.MainListBtnSchedule);
                btnSchedule.performClick();
                break;
            // ゴミ箱
            case MENU_DEL:
                Button btnDel = (Button)findViewById(R.id.MainListBtnDelete);
                btnDel.performClick();
                break;
            // 終了
            case MENU_EXIT:
                // Same exit path as the exit button, including restoring the Bluetooth state.
                applicattionFinish();
                break;
            // バージョンチェック
            case MENU_VERSION_CHECK:
                // Starts a manual update check; a found update leads to the download confirmation.
                startUpdateCheckThread();
                break;
            // 設定
            case MENU_SETTING:
                Intent settingIntent = new Intent(this, MainListSettingActivity.class);
                startActivity(settingIntent);
                break;
            // リトリートモード
            case MENU_RETRY_MODE:
                changeRetryMode();
                break;
            // DT-START
            case MENU_BT_DTSTART:
                sendDataDTSTART();
                break;
            // DT-END
            case MENU_BT_DTEND:
                sendDataDTEND();
                break;
            // MEM-CLEAR
            case MENU_BT_MEM_CLEAR1:
            // Both memory-clear menu IDs share one action.
            case MENU_BT_MEM_CLEAR2:
                sendDataMEMCL();
                break;
            default:
                // Returns the superclass result so menu items this class does not handle keep
                // their default behaviour.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * ListViewのコンテキストメニューを表示
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The list is the only view registered for a context menu, so v is the ListView and
        // menuInfo holds the pressed position.
        super.onCreateContextMenu(menu, v, menuInfo);
        // The position comes from the long-pressed row, not from mSelectedIdx, so the menu acts on
        // the row pressed.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
        ListView lsv = (ListView)v;
        // A damaged-file marker in the row's folder decides which third action is offered.
        DataMainListItem item = (DataMainListItem) lsv.getItemAtPosition(acmi.position);
        // Normal rows offer detail, delete and move to trash.
        if(!DamagedFileAccess.isDamagedFileExsits(item.getDataPath())){
            menu.setHeaderTitle(getString(R.string.mainlist_contextmenu_title));
            menu.add(Menu.NONE, SUB_MENU_DISP, Menu.NONE, getString(R.string.mainlist_btn_disp));
            menu.add(Menu.NONE, SUB_MENU_DEL, Menu.NONE, getString(R.string.mainlist_btn_delete));
            menu.add(Menu.NONE, SUB_MENU_TRASH, Menu.NONE, getString(R.string.mainlist_context_menu_trash));
        }
        else{
            // 破損データの場合
            menu.setHeaderTitle(getString(R.string.mainlist_contextmenu_title));
            // Damaged rows offer detail, delete and upload of the damaged data in place of move to
            // trash.
            menu.add(Menu.NONE, SUB_MENU_DISP, Menu.NONE, getString(R.string.mainlist_btn_disp));
            menu.add(Menu.NONE, SUB_MENU_DEL, Menu.NONE, getString(R.string.mainlist_btn_delete));
            menu.add(Menu.NONE, SUB_MENU_CRASH, Menu.NONE, getString(R.string.mainlist_context_menu_crash));
        }
    }

    /**
     * ListViewのコンテキストメニュー選択時イベント
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every action uses info.position, the long-pressed row, rather than the row clicked
        // earlier.
        boolean result = true;
        DataMainListItem itemList;
        // Cast to the adapter menu info to get the pressed row's position.
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        switch(item.getItemId()) {
            case SUB_MENU_DISP:
                // item was already used by getItemId above, so this test is always true at this
                // point.
                if (item != null) {
                    itemList = mList_adapter.getItem(info.position);
                    // Selects the long-pressed row so the returned screen and the list highlight
                    // refer to it.
                    mSelectedIdx = info.position;
                    // Applies saved preferences and stores the settings before leaving, the same
                    // steps the detail button takes.
                    setPreferencesData();
                    // システム設定値を設定
                    setDataSystem(mDataSystem);
                    // InfoActivityを開く。
                    Intent intent = new Intent(this, InfoActivity.class);
                    // 編集用データをセット。
                    setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
                    setDeliveryData(DELI_KEY_EDIT_MODE, EDIT_MODE_UPD);
                    setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
                    // The folder path is sent only to InfoActivity, under the key "DATA_PATH".
                    setDeliveryData(InfoActivity.class, "DATA_PATH", itemList.getDataPath());
                    // 画面表示を行う。
                    nextActivity(intent, Activity.RESULT_OK);
                }
                break;
            case SUB_MENU_DEL:
                if (item != null) {
                    // 削除
                    DeleteData(info.position);
                }
                break;
            // Moves a normal row's folder into the trash folder under the same name.
            case SUB_MENU_TRASH:
                // ごみ箱に移動
                itemList = mList_adapter.getItem(info.position);
                // The row moves only when its number is not the "" literal (tested with !=);
                // loadData gives damaged rows that literal as their number.
                if(itemList.getBukkenNo() != ""){
                    mSelectedBukkenno = itemList.getBukkenNo();
                    mSelectedDatapath = itemList.getDataPath();
                    mSelectedIdx = info.position;
                    // The row is taken out of the list and the list redrawn before the folder is
                    // moved, so the folder move happens after the row has left the screen.
                    mDataMainListItem.remove(mSelectedIdx);
                    mList_adapter.notifyDataSetChanged();
                    // ごみ箱に移動
                    FileAccess.moveDirectory(mSelectedDatapath, mDataSystem.getTRASHPATH()+ File.separator + (new File(mSelectedDatapath)).getName());
                }
                break;
            case SUB_MENU_CRASH:
                // 破損データ送信
                itemList = mList_adapter.getItem(info.position);
                // Offers the upload only when the number is the "" literal that loadData gives
                // damaged rows.
                if(itemList.getBukkenNo() == ""){
                    // 対象データのパスを保持
                    mSelectedDatapath = itemList.getDataPath();
                    // The upload thread starts only after the user confirms; it reads
                    // mSelectedDatapath stored above.
                    MessageDialog.showConfirmYesDialog(
                            MainListActivity.this,
                            getText(R.string.common_alert_title_question),
                            getText(R.string.mainlist_message_sendcrashdata_confirm2),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dlg, int sumthin) {
                                    // 選択したデータを処理
                                    startSendCrashDataThread();
                                }
                            });
                }
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
     }

    /**
     * 詳細表示ボタンＯＮＣＬＩＣＫイベント。
     */
    private OnClickListener OnBtnDispClick = new OnClickListener(){
        // Opens the row at mSelectedIdx in InfoActivity in update mode.
        public void onClick(View v) {
            ListView lsv = (ListView)findViewById(R.id.MainListBukkenList);
            // An empty list does nothing; getItemAtPosition can also return null, which is checked
            // next.
            if(lsv.getCount() > 0){
               DataMainListItem itemList = (DataMainListItem)lsv.getItemAtPosition(mSelectedIdx);
               // Preferences and settings are stored before leaving so InfoActivity and the return
               // path in initialize_begin see the current values.
               if(itemList != null){
                // shared preferencesを反映
                setPreferencesData();
                // システム設定値を設定
                setDataSystem(mDataSystem); // システム設定値をＡＣＴＩＶＩＴＹに復帰時用設定。
                // InfoActivityを開く。
                Intent intent = new Intent(MainListActivity.this, InfoActivity.class);
                   // 編集用データをセット。
                setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
                setDeliveryData(DELI_KEY_EDIT_MODE, EDIT_MODE_UPD);
                setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
                setDeliveryData(InfoActivity.class, "DATA_PATH", itemList.getDataPath());
                // 画面表示を行う。
                nextActivity(intent, Activity.RESULT_OK);
               }
            }
        }
    };

    /**
     * 新規登録ボタンＯＮＣＬＩＣＫイベント。
     */
    private OnClickListener OnBtnNewClick = new OnClickListener(){
        // Opens InfoActivity in add mode with an empty data path; on return initialize_begin
        // inserts the new row at index 0.
        public void onClick(View v) {
                // shared preferencesを反映
                setPreferencesData();
            // システム設定値を設定
            setDataSystem(mDataSystem); // システム設定値をＡＣＴＩＶＩＴＹに復帰時用設定。
            // InfoActivityを開く。
            Intent intent = new Intent(MainListActivity.this, InfoActivity.class);
            // 編集用データをセット。
            setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
            // Selection 0 is sent because a new row is later inserted at the top.
            setDeliveryData(DELI_KEY_EDIT_MODE, EDIT_MODE_ADD);
            setDeliveryData(DELI_KEY_SELECTED_IDX, 0);
            setDeliveryData(InfoActivity.class, "DATA_PATH", "");
            // 画面表示を行う。
            nextActivity(intent, Activity.RESULT_OK);
        }
    };

    /**
     * スケジュールボタンＯＮＣＬＩＣＫイベント。
     */
    private OnClickListener OnBtnScheduleClick = new OnClickListener(){
        // Opens the schedule screen with the current list and selection; a RESULT_OK return with
        // the schedule request code reloads data in onActivityResult.
        public void onClick(View v) {
                // shared preferencesを反映
                setPreferencesData();
            // システム設定値を設定
            setDataSystem(mDataSystem); // システム設定値をＡＣＴＩＶＩＴＹに復帰時用設定。
            // ScheduleCondActivityを開く。
            Intent intent = new Intent(MainListActivity.this, ScheduleCondActivity.class);
            // 編集用データをセット。
            setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
            // Update mode is passed to the schedule screen; its meaning there is decided by that
            // screen.
            setDeliveryData(DELI_KEY_EDIT_MODE, EDIT_MODE_UPD);
            setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
            // 画面表示を行う。
            nextActivity(intent, Activity.RESULT_OK);
        }
    };

    /**
     * ゴミ箱ボタンＯＮＣＬＩＣＫイベント。
     */
    private OnClickListener OnBtnDeleteClick = new OnClickListener(){
        // Opens the trash screen, passing the current edit mode, selection and list so they can be
        // restored on return.
        public void onClick(View v) {
            // shared preferencesを反映
            setPreferencesData();
            // システム設定値を設定
            setDataSystem(mDataSystem); // システム設定値をＡＣＴＩＶＩＴＹに復帰時用設定。
            // TrashBoxActivityを開く。
            Intent intent = new Intent(MainListActivity.this, TrashBoxActivity.class);
            // 編集用データをセット。
            setDeliveryData(DELI_KEY_EDIT_MODE, mEditMode);
            // The current selection is passed on so it can be restored unchanged after a cancel.
            setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
            setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
            // 画面表示を行う。
            nextActivity(intent, Activity.RESULT_OK);
        }
    };

    /**
     * 終了ボタンＯＮＣＬＩＣＫイベント。
     */
    private OnClickListener OnBtnExitClick = new OnClickListener(){
        // Routes through applicattionFinish so the Bluetooth state is restored before finishing.
        public void onClick(View v) {
            applicattionFinish();
        }
    };

    /**
     * 建物リスト読み込み。
     */
    private int loadData() {
        // Always returns 0; any exception that reaches the outer catch ends the scan quietly,
        // keeping the rows collected up to that point.
        try{
            // A new list object replaces the old one, so code holding the previous reference does
            // not see the new rows.
            mDataMainListItem = new ArrayList<DataMainListItem>();
            DataEdit de = new DataEdit();
            DataInfo dataInfo = null;
            // Reset here and raised below only for a damaged folder that has no restore file.
            mCrashflg = false;
            // Folder order follows GetDirectoryList with SORT_DESC, and rows are appended in that
            // order.
            File[] subFile = FileAccess.GetDirectoryList(mDataSystem.getBASEPATH(),FileAccess.SORT_DESC);
            for(int n = 0;n < subFile.length;n++){
                if(subFile[n].isDirectory()) {
                    boolean crashflg = false;
                    boolean addflg = false;
                    try{
                        // 破損ファイルがある場合
                        if(DamagedFileAccess.isDamagedFileExsits(subFile[n].getPath() + File.separator)){
                            // A damaged-file marker from an earlier run is trusted without reading
                            // the info again, and the row is shown as damaged.
                            crashflg = true;
                            addflg = true;
                        }
                        else{
                            // A null result is a read failure: the folder is marked damaged on
                            // disk, so later scans go through the marker branch.
                            dataInfo = de.getInfoData(mDataSystem, subFile[n].getPath() + File.separator);
                            // Marking the folder as damaged makes the context menu offer the
                            // upload action for it.
                            if( dataInfo == null){
                                // データ読み込みエラー
                                crashflg = true;
                                addflg = true;
                                // 破損ファイルを作成
                                DamagedFileAccess.writeDamagedFile(subFile[n].getPath() + File.separator);
                            }
                            else{
                                // ごみ箱自動移動の有無
                                if(mDataSystem.getTRASH_FLG().equals("1")){
                                    // With automatic trash moving on, a readable folder is listed
                                    // unless its date falls before the cutoff; it is moved to
                                    // trash only in the untouched and fully-sent cases below.
                                    addflg = true;
                                    // 基準日付
                                    Calendar calendar = Calendar.getInstance();
                                    // The cutoff is now minus TRASH_DATE days; with TRASH_DATE 30,
                                    // anything dated more than 30 days ago is moved.
                                    calendar.add(Calendar.DAY_OF_MONTH, (mDataSystem.getTRASH_DATE() * -1));
                                    // The cutoff is formatted as yyyyMMddHHmmss so that it
                                    // compares as text with dates whose "/", ":" and spaces are
                                    // stripped.
                                    SimpleDateFormat dtFmt = new SimpleDateFormat("yyyyMMddHHmmss");
                                    try{
                                        // 未処理データの場合
                                        if(dataInfo.getSTATUS_CHECKLIST() == 0 && dataInfo.getSTATUS_PICTURE_CNT() == 0 && dataInfo.getSTATUS_BORING_CNT() == 0
                                                && dataInfo.getSTATUS_INFO()== 0){
                                            // Untouched folder (all four counters 0): its date is
                                            // the later of the planned date and the last update,
                                            // falling back to the last update alone, then to the
                                            // folder name.
                                            String strDate = null;
                                            if(!dataInfo.getBUKKEN_Y_DAY().equals("")){
                                                strDate = dataInfo.getBUKKEN_Y_DAY();
                                                // When both dates exist, the one that compares
                                                // greater as stripped text, meaning the later one,
                                                // is used.
                                                if(!dataInfo.getLASTUPDATE().equals("")){
                                                    String strDate1 = dataInfo.getLASTUPDATE();
                                                    String strDate2 = strDate.replace("/", "").replace(":", "").replace(" ", "");
                                                    String strDate3 = strDate1.replace("/", "").replace(":", "").replace(" ", "");
                                                    // 日付での比較
                                                    if(strDate2.compareTo(strDate3) < 0){
                                                        // strDate1の方が日付が新しい
                                                        strDate = strDate1;
                                                    }
                                                }
                                            }
                                            else if(!dataInfo.getLASTUPDATE().equals("")){
                                                strDate = dataInfo.getLASTUPDATE();
                                            }
                                            // When neither date is set, the folder name is
                                            // compared with the cutoff as text.
                                            if(strDate == null){
                                                // フォルダー名から取得
                                                strDate = subFile[n].getName();
                                            }
                                            // Strips separators so "yyyy/MM/dd HH:mm:ss" becomes
                                            // "yyyyMMddHHmmss"; a shorter value that matches the
                                            // start of the cutoff compares as smaller and is
                                            // moved.
                                            strDate = strDate.replace("/", "").replace(":", "").replace(" ", "");
                                            // 日付での比較
                                            if(strDate.compareTo(dtFmt.format(calendar.getTime())) < 0){
                                                // ごみ箱に移動
                                                FileAccess.moveDirectory(subFile[n].getPath(), mDataSystem.getTRASHPATH()+ File.separator + subFile[n].getName());
                                                // A moved folder is not listed, since it now sits in
                                                // the trash.
                                                addflg = false;
                                            }
                                        }
                                        // 送信済みデータの場合
                                        else if(dataInfo.getSTATUS_CHECKLIST() != 1
                                                && dataInfo.getSTATUS_CHECKLIST() != 2
                                                && dataInfo.getSTATUS_PICTURE_CNT() == dataInfo.getSTATUS_PICTURE_SEND()
                                                && dataInfo.getSTATUS_BORING_CNT() == dataInfo.getSTATUS_BORING_SEND()
                                                && dataInfo.getSTATUS_INFO()!= 1){
                                            // Fully sent folder (checklist status not 1 or 2, all
                                            // pictures and borings sent, info status not 1): same
                                            // date choice, with the end date as a further
                                            // fallback.
                                            String strDate = null;
                                            if(!dataInfo.getBUKKEN_Y_DAY().equals("")){
                                                strDate = dataInfo.getBUKKEN_Y_DAY();
                                                if(!dataInfo.getLASTUPDATE().equals("")){
                                                    String strDate1 = dataInfo.getLASTUPDATE();
                                                    String strDate2 = strDate.replace("/", "").replace(":", "").replace(" ", "");
                                                    String strDate3 = strDate1.replace("/", "").replace(":", "").replace(" ", "");
                                                    // 日付での比較
                                                    if(strDate2.compareTo(strDate3) < 0){
                                                        // strDate1の方が日付が新しい
                                                        strDate = strDate1;
                                                    }
                                                }
                                            }
                                            else if(!dataInfo.getLASTUPDATE().equals("")){
                                                strDate = dataInfo.getLASTUPDATE();
                                            }
                                            else if(!dataInfo.getBUKKEN_E_DAY().equals("")){
                                                // The end date is tried only when neither the
                                                // planned date nor the last update is set.
                                                strDate = dataInfo.getBUKKEN_E_DAY();
                                            }
                                            if(strDate == null){
                                                // フォルダー名から取得
                                                strDate = subFile[n].getName();
                                            }
                                            // Same stripping and text comparison as in the
                                            // untouched case.
                                            strDate = strDate.replace("/", "").replace(":", "").replace(" ", "");
                                            // 日付での比較
                                            if(strDate.compareTo(dtFmt.format(calendar.getTime())) < 0){
                                                // ごみ箱に移動
                                                FileAccess.moveDirectory(subFile[n].getPath(), mDataSystem.getTRASHPATH()+ File.separator + subFile[n].getName());
                                                addflg = false;
                                            }
                                        }
                                    }
                                    catch(Exception ex){
                                        ex.printStackTrace();
                                        // A failure while choosing the date or moving the folder
                                        // leaves the folder off the list instead of marking it
                                        // damaged.
                                        addflg = false;
                                    }
                                }
                                else{
                                    // With automatic trash moving off, every readable folder is
                                    // listed.
                                    addflg = true;
                                }
                            }
                        }
                    }catch(Exception e) {
                        // Any exception while reading marks the folder as damaged both in the list
                        // and on disk.
                        crashflg = true;
                        addflg = true;
                        DamagedFileAccess.writeDamagedFile(subFile[n].getPath() + File.separator);
                    }
                    // Normal rows copy the fields from dataInfo; damaged rows get a fixed label
                    // and empty fields.
                    if(addflg){
                        // データがある場合
                        if(!crashflg){
                            DataMainListItem dataMainItem = new DataMainListItem();
                            // dataInfo is reused across loop passes, but on this path it was just
                            // read for the current folder.
                            dataMainItem.setBukkenNo(dataInfo.getBUKKEN_NO());
                            dataMainItem.setBukkenNm(dataInfo.getBUKKEN_NM());
                            // Same date choice as in initialize_begin: the start date, or the
                            // planned date when the start date is empty.
                            String work = dataInfo.getBUKKEN_S_DAY();
                            if(work.equals("")){
                                work = dataInfo.getBUKKEN_Y_DAY();
                            }
                            if(work.equals("")){
                                dataMainItem.setDate("");
                                dataMainItem.setTime("");
                            }else{
                                // Requires at least 16 characters, the same rule as when
                                // initialize_begin patches a row.
                                dataMainItem.setDate(work.substring(0,10));
                                dataMainItem.setTime(work.substring(11,16));
                            }
                            dataMainItem.setTanto(dataInfo.getTANTO());
                            dataMainItem.setStatus(StatusCheck(dataInfo));
                            // The path ends with a separator, matching the form passed to
                            // DamagedFileAccess and getInfoData.
                            dataMainItem.setDataPath(subFile[n].getPath() + File.separator);
                            mDataMainListItem.add(dataMainItem);
                        }
                        else{
                            // Damaged rows get an empty number; the context menu and getView
                            // detect damaged rows from that.
                            DataMainListItem dataMainItem = new DataMainListItem();
                            // データ破損の場合は No はブランク、名称は"破損データ"
                            dataMainItem.setBukkenNo("");
                            // A fixed label built from Unicode escapes is shown as the name of
                            // damaged rows.
                            dataMainItem.setBukkenNm("\u7834"+"\u640d"+"\u30C7\u30fc\u30BF");
                            dataMainItem.setDate("");
                            dataMainItem.setTime("");
                            dataMainItem.setTanto("");
                            dataMainItem.setStatus(STATUS_NO_WORK);
                            dataMainItem.setDataPath(subFile[n].getPath() + File.separator);
                            mDataMainListItem.add(dataMainItem);
                            // 復元ファイルがない破損データの有無
                            if(!mCrashflg){
                                // Only a damaged folder without a restore file raises mCrashflg,
                                // which makes initialize_end show the damaged-data warning.
                                if(!DamagedFileAccess.isRestoreFileExsits(subFile[n].getPath() + File.separator)){
                                    mCrashflg = true;
                                }
                            }
                        }
                    }
                }
            }
            // 古いゴミ箱データを削除
            if(mDataSystem.getAUTO_DELETE_FLG().equals("1")){
                // With automatic deletion on, trash folders older than AUTO_DELETE_DATE days are
                // deleted for good.
                File[] subFileTrash = FileAccess.GetDirectoryList(mDataSystem.getTRASHPATH(),FileAccess.SORT_DESC);
                for(int n = 0;n < subFileTrash.length;n++){
                    // フォルダの場合(データ)
                    if(subFileTrash[n].isDirectory()) {
                        // This read sits outside the inner try, so an exception here ends the
                        // whole scan through the outer catch; a null result just skips the folder.
                        DataInfo dataInfoTrash = de.getInfoData(mDataSystem, subFileTrash[n].getPath() + File.separator);
                        if( dataInfoTrash != null){
                            // 基準日付
                            Calendar calendar = Calendar.getInstance();
                            // Cutoff is now minus AUTO_DELETE_DATE days; for example, 90 deletes
                            // trash dated more than 90 days ago.
                            calendar.add(Calendar.DAY_OF_MONTH, (mDataSystem.getAUTO_DELETE_DATE() * -1));
                            SimpleDateFormat dtFmtAutoDel = new SimpleDateFormat("yyyyMMddHHmmss");
                            try{
                                String strDate = null;
                                // Prefers the last update, then the end date, then the planned
                                // date, and finally the folder name.
                                if(!dataInfoTrash.getLASTUPDATE().equals("")){
                                    strDate = dataInfoTrash.getLASTUPDATE();
                                }
                                else if(!dataInfoTrash.getBUKKEN_E_DAY().equals("")){
                                    strDate = dataInfoTrash.getBUKKEN_E_DAY();
                                }
                                else if(!dataInfoTrash.getBUKKEN_Y_DAY().equals("")){
                                    strDate = dataInfoTrash.getBUKKEN_Y_DAY();
                                }
                                if(strDate == null){
                                    // フォルダー名から取得
                                    strDate = subFileTrash[n].getName();
                                }
                                // Stripped and compared as text with the yyyyMMddHHmmss cutoff,
                                // the same as the trash move above.
                                strDate = strDate.replace("/", "").replace(":", "").replace(" ", "");
                                // 日付での比較
                                if(strDate.compareTo(dtFmtAutoDel.format(calendar.getTime())) < 0){
                                    // ごみ箱から削除
                                    FileAccess.deleteFile(new File(subFileTrash[n].getPath()));
                                }
                            }
                            catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }catch(Exception ex){}

        // Callers never check the result; failures show only as a shorter list.
        return 0;
    }

    /**
     * 他Activityから戻ってきた場合の処理
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ){
        // Reloads only for RESULT_OK from the schedule or info request codes; other requests and
        // results leave the list alone.
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            // Settings and preferences are reloaded on the UI thread first; only the folder scan
            // runs in the background thread.
            if(requestCode == REQUEST_SCHEDULE || requestCode == REQUEST_INFO){
                // データ読み込み
                mProgressDlg = ProgressDialog.show(this, "", getText(R.string.message_reading));
                // システム設定値をSDカードから読み込む。
                mDataSystem = DataSystemAccess.loadSystemSettings(this);
                // shared preferencesを反映
                setPreferencesData();
                // loadData runs off the UI thread while the reading dialog is shown.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            loadData();
                        } catch(Exception e) {
                            e.printStackTrace();
                        } finally  {
                            // Posted in finally so the dialog closes even when loading fails.
                            progressbarHandler.sendEmptyMessage(0);
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * スレッド終了時のイベント
     */
    Handler progressbarHandler = new Handler() {
        // Created on the UI thread as a field, so handleMessage runs there and may touch views.
        public void handleMessage(Message msg) {
            // The adapter is redrawn only when a progress dialog exists, in the same call that
            // dismisses it.
            if(mProgressDlg != null) {
                mProgressDlg.dismiss();
                mList_adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * アップデートチェックダイアログ
     */
    protected Handler mUpdateProgressbarHandler = new Handler() {
        // Runs on the UI thread: dismisses the progress dialog, then continues the check or
        // install step.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // アップデートチェック
                case HANDLER_MESSAGE_TYPE_CHECK_FINISH:
                    // isShowing guards against dismissing a dialog that is already closed.
                    if (mProgressDlg != null && mProgressDlg.isShowing()){
                        mProgressDlg.dismiss();
                    }
                    updateCheckEnd();
                    break;
                // アップデート処理
                case HANDLER_MESSAGE_TYPE_UPDATE_FINISH:
                    if (mProgressDlg != null && mProgressDlg.isShowing()){
                        mProgressDlg.dismiss();
                    }
                    updateProgramEnd();
                    break;
                default:
            }
        }
    };

    /**
     * 破損データ送信ダイアログ
     */
    protected Handler mSendCrashDataProgressbarHandler = new Handler() {
        // Handles only the upload-finished message; any other code is ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_TYPE_UPDATE_FINISH:
                    if (mProgressDlg != null && mProgressDlg.isShowing()){
                        mProgressDlg.dismiss();
                    }
                    // データ送信完了
                    sendCrashDataEnd();
                    break;
                default:
            }
        }
    };

    /**
     * 指定された建物のデータを物理削除する。
     */
    private boolean DeleteData(int position){
        // Shows a confirmation; the files are deleted only in the yes callback, so this method
        // returns true before anything is deleted.
        DataMainListItem itemList;
        itemList = mList_adapter.getItem(position);
        // Stored in fields because the dialog callback and DeleteDataEnd run after this method
        // returns.
        mSelectedBukkenno = itemList.getBukkenNo();
        mSelectedBukkennm = itemList.getBukkenNm();
        mSelectedDatapath = itemList.getDataPath();
        mSelectedIdx = position;
        StringBuilder msg = new StringBuilder();
        // The message uses the row number, or the name when the number is the "" literal given to
        // damaged rows, followed by the confirm text.
        msg.setLength(0);
        // メッセージ表示
        if(mSelectedBukkenno != "")
        {
            msg.append(mSelectedBukkenno);
        }
        else{
            msg.append(mSelectedBukkennm);
        }
        // Appends the confirmation wording after the number or name.
        msg.append(getText(R.string.mainlist_message_delete_confirm));
        MessageDialog.showConfirmYesDialog(
                MainListActivity.this,
                getText(R.string.common_alert_title_question),
                msg.toString(),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int sumthin) {
                        // The path ends with a separator, but java.io.File drops trailing
                        // separators, so getName returns the folder name used for the crash zip.
                        File targetFile = new File(mSelectedDatapath);
                        // データ削除
                        FileAccess.deleteFile(targetFile);
                        // 破損ファイルがある場合
                        File crashFile = new File(mDataSystem.getCRASHPATH() + targetFile.getName() + ".zip");
                        // Deletes the matching crash zip as well, so a later folder with the same
                        // name is not taken as already sent.
                        if(crashFile.exists()){
                            FileAccess.deleteFile(crashFile);
                        }
                        // リストから削除
                        mDataMainListItem.remove(mSelectedIdx);
                        // Removes the row at mSelectedIdx, which still holds the pressed position
                        // unless the selection changed while the dialog was open.
                        mList_adapter.notifyDataSetChanged();
                        // 後続処理
                        DeleteDataEnd();
                    }
                });
        return true;
    }

    /**
     * 削除完了後の処理。
     */
    private void DeleteDataEnd(){
        // Builds the toast from a prefix, the number (or name for damaged rows) and a suffix.
        StringBuilder msg = new StringBuilder();
        msg.setLength(0);
        msg.append(getText(R.string.mainlist_toast_delete_comp));
        if(mSelectedBukkenno != ""){
            msg.append(mSelectedBukkenno);
        }
        else{
            msg.append(mSelectedBukkennm);
        }
        msg.append(getText(R.string.mainlist_toast_delete_comp_end));
        Toast.makeText(this, msg.toString(), Toast.LENGTH_SHORT).show();
        // Moves the selection one row up after a removal; deleting row 3 selects row 2, and
        // deleting row 0 stays at 0.
        if(mList_main.getCount() > 0){
            // Decrements first and then clamps to 0, so the index never goes negative.
            mSelectedIdx--;
            if(mSelectedIdx < 0){
                mSelectedIdx = 0;
            }
            mList_main.setItemChecked(mSelectedIdx, true);
        }
    }

    /**
     * ステータスルール
      */
    private int StatusCheck(DataInfo pDataInfo){
        // 未処理
        if(pDataInfo.getSTATUS_CHECKLIST() == 0 && pDataInfo.getSTATUS_PICTURE_CNT() == 0
                && pDataInfo.getSTATUS_BORING_CNT() == 0 && pDataInfo.getSTATUS_INFO()== 0){
            // All four counters at zero means nothing has been done.
            return STATUS_NO_WORK;
        }

        if(pDataInfo.getSTATUS_CHECKLIST() == 0 && pDataInfo.getSTATUS_PICTURE_CNT() == 0
                && pDataInfo.getSTATUS_BORING_CNT() == 0 && pDataInfo.getSTATUS_INFO()== 0){
            return STATUS_NO_WORK;
        }
        // 完了判定
        if(pDataInfo.getSTATUS_CHECKLIST() == 11 || pDataInfo.getSTATUS_CHECKLIST() == 12){
            // Complete needs a checklist status of 11 or 12, at least one picture and one boring,
            // and every picture and boring sent; a zero count falls through to working.
            if(pDataInfo.getSTATUS_PICTURE_CNT() != 0 && pDataInfo.getSTATUS_BORING_CNT() != 0){
                // For example, 3 pictures with 3 sent and 2 borings with 2 sent passes; 3 pictures
                // with 2 sent is working.
                if(pDataInfo.getSTATUS_PICTURE_CNT() == pDataInfo.getSTATUS_PICTURE_SEND()
                        && pDataInfo.getSTATUS_BORING_CNT() == pDataInfo.getSTATUS_BORING_SEND()){
                    // An info status of 0 or 2 gives complete; any other value, such as 1, gives
                    // working.
                    if(pDataInfo.getSTATUS_INFO() == 0){
                        return STATUS_COMPLETE;
                    }
                    else if(pDataInfo.getSTATUS_INFO() == 2){
                        return STATUS_COMPLETE;
                    }
                    else{
                        return STATUS_WORKING;
                    }
                }
                else{
                    // Unsent pictures or borings keep the row at working even when the checklist
                    // is done.
                    return STATUS_WORKING;
                }
            }
        }
        // 途中
        return STATUS_WORKING;
    }

    /**
     * 環境設定値を設定する。
     */
    private void setPreferencesData(){
        // shared preferencesを反映
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Bluetooth探索、デバイス一覧選択
        boolean bBtDiscoveryFlg;
        // Presence of the discovery key alone decides: when it is missing, both Bluetooth flags
        // are written as true and committed together.
        boolean bBtSelectDeviceListFlg;
        // On first use each preference is written with its default, so later reads and the
        // settings screen find a stored value.
        if(!sp.contains(getString(R.string.mainlist_setting_bluetooth_discovery_key))){
            SharedPreferences.Editor editor = sp.edit();
            bBtDiscoveryFlg = true;
            bBtSelectDeviceListFlg = true;
            editor
            .putBoolean(getString(R.string.mainlist_setting_bluetooth_discovery_key), bBtDiscoveryFlg)
            .putBoolean(getString(R.string.mainlist_setting_bluetooth_select_devicelist_key), bBtSelectDeviceListFlg)
            .commit();
        }
        else{
            bBtDiscoveryFlg = sp.getBoolean(getString(R.string.mainlist_setting_bluetooth_discovery_key), true);
            bBtSelectDeviceListFlg = sp.getBoolean(getString(R.string.mainlist_setting_bluetooth_select_devicelist_key), true);
        }
        // Preferences are copied into mDataSystem, which must already be loaded; this method
        // dereferences it without a null check.
        mDataSystem.setBtDiscoveryFlg(bBtDiscoveryFlg);
        mDataSystem.setBtSelectDeviceListFlg(bBtSelectDeviceListFlg);
        // GPS　Nonキャッチ写真の登録許可フラグ
        boolean bPictureSendNoGpsFlg;
        // Sending pictures without a GPS fix defaults to false.
        if(!sp.contains(getString(R.string.mainlist_setting_picturesend_nogps_key))){
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(getString(R.string.mainlist_setting_picturesend_nogps_key), false).commit();
            bPictureSendNoGpsFlg = false;
        }
        else{
            bPictureSendNoGpsFlg = sp.getBoolean(getString(R.string.mainlist_setting_picturesend_nogps_key), false);
        }
        mDataSystem.setPictureSendNoGpsFlg(bPictureSendNoGpsFlg);
        // 写真の既定の向き
        boolean bPictureDefaultOrientationFlg;
        // Default picture orientation defaults to true.
        if(!sp.contains(getString(R.string.mainlist_setting_picturesend_default_orientation_key))){
            SharedPreferences.Editor editor = sp.edit();
            bPictureDefaultOrientationFlg = true;
            editor.putBoolean(getString(R.string.mainlist_setting_picturesend_default_orientation_key), bPictureDefaultOrientationFlg).commit();
        } else {
            bPictureDefaultOrientationFlg = sp.getBoolean(getString(R.string.mainlist_setting_picturesend_default_orientation_key), true);
        }
        mDataSystem.setPictureDefaultOrientationFlg(bPictureDefaultOrientationFlg);
        // GPSキャッチイベント
        String strGPSCatchEventType;
        // GPS catch event type is kept as a string and defaults to "0".
        if(!sp.contains(getString(R.string.mainlist_setting_gps_catch_event_type_key))){
            SharedPreferences.Editor editor = sp.edit();
            strGPSCatchEventType = "0";
            editor.putString(getString(R.string.mainlist_setting_gps_catch_event_type_key), strGPSCatchEventType).commit();
        } else {
            strGPSCatchEventType = sp.getString(getString(R.string.mainlist_setting_gps_catch_event_type_key), "0");
        }
        mDataSystem.setGPSCatchEventType(strGPSCatchEventType);
        // 撮影画面の表示方向
        boolean bCameraDisplayDirectionFlg;
        // Camera display direction defaults to false.
        if(!sp.contains(getString(R.string.mainlist_setting_camera_display_direction_key))){
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(getString(R.string.mainlist_setting_camera_display_direction_key), false).commit();
            bCameraDisplayDirectionFlg = false;
        } else {
            bCameraDisplayDirectionFlg = sp.getBoolean(getString(R.string.mainlist_setting_camera_display_direction_key), false);
        }
        mDataSystem.setCameraDisplayDirectionFlg(bCameraDisplayDirectionFlg);
        // 情報入力項目タイプ
        String strInfoInputItemType;
        // getString throws ClassCastException when the key holds another type; the catch
        // overwrites it with the default "1".
        try {
            if(!sp.contains(getString(R.string.mainlist_setting_info_input_item_type_key))){
                SharedPreferences.Editor editor = sp.edit();
                strInfoInputItemType = "1";
                editor.putString(getString(R.string.mainlist_setting_info_input_item_type_key), strInfoInputItemType).commit();
            } else {
                strInfoInputItemType = sp.getString(getString(R.string.mainlist_setting_info_input_item_type_key), "1");
            }
            mDataSystem.setInfoInputItemType(strInfoInputItemType);
        } catch(Exception ex) {
            // 保存値の型が合わない場合
            SharedPreferences.Editor editor = sp.edit();
            // The stored value is replaced with "1" so the next read no longer hits the type
            // error.
            strInfoInputItemType = "1";
            editor.putString(getString(R.string.mainlist_setting_info_input_item_type_key), strInfoInputItemType).commit();
            mDataSystem.setInfoInputItemType(strInfoInputItemType);
        }
        // チェックリストの移動方法
        String strCheckListMoveOperationType;
        try {
            if(!sp.contains(getString(R.string.mainlist_setting_checkList_move_operation_type_key))){
                SharedPreferences.Editor editor = sp.edit();
                strCheckListMoveOperationType = "1";
                editor.putString(getString(R.string.mainlist_setting_checkList_move_operation_type_key), strCheckListMoveOperationType).commit();
            } else {
                strCheckListMoveOperationType = sp.getString(getString(R.string.mainlist_setting_checkList_move_operation_type_key), "1");
            }
            mDataSystem.setCheckListMoveOperationType(strCheckListMoveOperationType);
        } catch(Exception ex) {
            // 保存値の型が合わない場合
            SharedPreferences.Editor editor = sp.edit();
            strCheckListMoveOperationType = "1";
            editor.putString(getString(R.string.mainlist_setting_checkList_move_operation_type_key), strCheckListMoveOperationType).commit();
            mDataSystem.setCheckListMoveOperationType(strCheckListMoveOperationType);
        }
    }

    /**
     * リトリートモード
     */
    private void changeRetryMode(){
        // パスワード入力ダイアログ表示
        showDialog(PASSWORD_DIALOG);
    }

    /**
     * パスワードダイアログ
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case PASSWORD_DIALOG:
            // パスワード入力
            final View inputView = LayoutInflater.from(this).inflate(R.layout.password_dialog, null);
            // Built once for PASSWORD_DIALOG and reused by showDialog; onPrepareDialog clears the
            // input on each showing.
            dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
                  .setTitle(R.string.password_dialog_title).setView(inputView)
                  .setPositiveButton(R.string.common_alert_btn_ok, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                          /* OKﾎﾞﾀﾝがｸﾘｯｸされたときの処理 */
                          // 入力されたパスワードを取得
                          EditText edtbx = (EditText)inputView.findViewById(R.id.password_dialog_input_text);
                          // Only an exact match with the fixed code toggles retry mode; any other
                          // input, including empty, shows the rejection message.
                          if(edtbx.getText().toString().equals("4031")){
                              changeMode(1);
                          }
                          else{
                              changeMode(0);
                          }
                      }
                  }).setNegativeButton(R.string.common_alert_btn_cancel, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                          /* ｷｬﾝｾﾙﾎﾞﾀﾝがｸﾘｯｸされたときの処理 */
                      }
                  }).create();
            break;
        default:
            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case PASSWORD_DIALOG:
            // 入力欄をクリア
            EditText edt = (EditText) dialog.findViewById(R.id.password_dialog_input_text);
            // Clears the field on every showing, since the reused dialog would otherwise keep the
            // previous entry.
            edt.setText("");
            break;

        default:
            break;
        }
    }

    /**
     * リトリートモード切替
     */
    private void changeMode(int mode){
        // mode 1 toggles retry mode and shows the new state; mode 0 only shows the rejection.
        String msg = null;
        if(mode == 1){
            // Toggles the in-memory flag; it is carried across screens through setDataSystem and
            // restored around settings reloads in initialize_begin.
            if(mDataSystem.getRetryModeFlg()){
                mDataSystem.setRetryModeFlg(false);
                msg = getString(R.string.password_dialog_massage_password_ok1);
            }
            else{
                mDataSystem.setRetryModeFlg(true);
                msg = getString(R.string.password_dialog_massage_password_ok2);
            }
            // メッセージ
            changeHintMsgDisp();
            MessageDialog.showInformationDialog(MainListActivity.this
                    , getText(R.string.common_alert_title_information)
                    , msg
                    ,new DialogInterface.OnClickListener() {public void onClick(DialogInterface dlg, int sumthin){}});
        }
        else{
            // Retry mode stays unchanged after a wrong entry.
            msg = getString(R.string.password_dialog_massage_password_ng);
            MessageDialog.showAlertDialog(MainListActivity.this
                    , getText(R.string.common_alert_title_warning)
                    , msg
                    ,new DialogInterface.OnClickListener() {public void onClick(DialogInterface dlg, int sumthin){}});
        }
    }

    /**
     * リトリート/デモモードメッセージ変更表示
     */
    private void changeHintMsgDisp(){
        // Rebuilds the title and the hint bar; the title is set with the version in both branches.
        String hintText = "";
        if(mDataSystem != null && mDataSystem.getRetryModeFlg()){
            hintText = getString(R.string.mainlist_retry_mode_hint);
            // Reads mDataSystem in both branches, so it must be non-null whenever this runs.
            setTitle(getString(R.string.app_name) + "[Ver." +  mDataSystem.getAssemblyVersion() + "]");
        }
        else{
            setTitle(getString(R.string.app_name) + "[Ver." +  mDataSystem.getAssemblyVersion() + "]");
        }
        // Demo text is appended after retry text here; onResume puts demo first.
        if(mDataSystem != null && mDataSystem.getDemoModeFlg()){
            hintText += getString(R.string.mainlist_demo_mode_hint);
        }
        // An empty hint hides the bar and removes the bottom padding, matching onResume.
        if(!hintText.equals("")){
            TextView tvModeHint = (TextView)findViewById(R.id.MainListModeHint);
            tvModeHint.setText(hintText);
            LinearLayout lyoutMain = (LinearLayout)findViewById(R.id.MainListLLModeHint);
            lyoutMain.setVisibility(View.VISIBLE);
            lyoutMain = (LinearLayout)findViewById(R.id.MainList_main);
            lyoutMain.setPadding(0,0,0,mHintHeight);
        }else{
            LinearLayout lyoutMain = (LinearLayout)findViewById(R.id.MainListLLModeHint);
            lyoutMain.setVisibility(View.GONE);
            lyoutMain = (LinearLayout)findViewById(R.id.MainList_main);
            lyoutMain.setPadding(0,0,0,0);
        }
    }

    /**
     *  BT DTSTART
     */
    private void sendDataDTSTART() {
        // The device start command runs only after the user confirms; cancel does nothing.
        MessageDialog.showConfirmYesDialog(
            MainListActivity.this,
            getText(R.string.common_alert_title_question),
            getString(R.string.mainlist_message_dtstart_confirm),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int sumthin) {
                    sendDataDTSTARTRun();
                }
            },
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //  キャンセルボタンの処理
                }
            });
    }

    /**
     * Opens the device access screen with BT_MODE 3 and passes the list, EDIT_MODE_ETC and
     * selection, so the return path in initialize_begin rereads all rows.
     */
    private void sendDataDTSTARTRun() {
        // システム設定値を設定
        setDataSystem(mDataSystem); // システム設定値をＡＣＴＩＶＩＴＹに復帰時用設定。
        // BoringDeviceAccessActivityを開く。
        Intent intent = new Intent(MainListActivity.this, BoringDeviceAccessActivity.class);
        // BT_MODE values 3, 4 and 5 choose the start, end and memory-clear operations in these
        // three methods.
        setDeliveryData(BoringDeviceAccessActivity.class, "BT_MODE", 3);
        // 編集用データをセット。
        setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
        setDeliveryData(DELI_KEY_EDIT_MODE, MainListActivity.EDIT_MODE_ETC);
        setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
        // 画面表示を行う。
        nextActivity(intent, Activity.RESULT_OK);
    }

    /**
     *  BT DTEND
     */
    private void sendDataDTEND() {
        // Same confirm-then-run pattern as the start command, for the end command.
        MessageDialog.showConfirmYesDialog(
            MainListActivity.this,
            getText(R.string.common_alert_title_question),
            getString(R.string.mainlist_message_dtend_confirm),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int sumthin) {
                    sendDataDTENDRun();
                }
            },
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    //  キャンセルボタンの処理
                }
            });
    }

    /**
     * Same as sendDataDTSTARTRun except for BT_MODE 4.
     */
    private void sendDataDTENDRun() {
        // システム設定値を設定
        setDataSystem(mDataSystem); // システム設定値をＡＣＴＩＶＩＴＹに復帰時用設定。
        // BoringDeviceAccessActivityを開く。
        Intent intent = new Intent(MainListActivity.this, BoringDeviceAccessActivity.class);
        // BT_MODE 4 is passed for the end command.
        setDeliveryData(BoringDeviceAccessActivity.class, "BT_MODE", 4);
        // 編集用データをセット。
        setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
        setDeliveryData(DELI_KEY_EDIT_MODE, MainListActivity.EDIT_MODE_ETC);
        setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
        // 画面表示を行う。
        nextActivity(intent, Activity.RESULT_OK);
    }

    /**
     *  BT MEM-CL
     */
    private void sendDataMEMCL() {
        // システム設定値を設定
        setDataSystem(mDataSystem); // システム設定値をＡＣＴＩＶＩＴＹに復帰時用設定。
        // BoringDeviceAccessActivityを開く。
        Intent intent = new Intent(MainListActivity.this, BoringDeviceAccessActivity.class);
        // The memory-clear command opens the device screen directly with BT_MODE 5, without a
        // confirmation dialog.
        setDeliveryData(BoringDeviceAccessActivity.class, "BT_MODE", 5);
        // 編集用データをセット。
        setDeliveryData(DELI_KEY_LIST_DATA, mDataMainListItem);
        setDeliveryData(DELI_KEY_EDIT_MODE, MainListActivity.EDIT_MODE_ETC);
        setDeliveryData(DELI_KEY_SELECTED_IDX, mSelectedIdx);
        // 画面表示を行う。
        nextActivity(intent, Activity.RESULT_OK);
    }

    /**
     * Switches Bluetooth off only when it was off at startup, as recorded in initialize_end; a
     * Bluetooth that was already on stays on.
     */
    private void applicattionFinish() {
        // 起動時にBluetoothが無効だった場合は無効に戻す
        if (!mDataSystem.getBluetoothEnabled()) {
            // Called before finish so Bluetooth is restored even though onDestroy does not touch
            // it.
            BtCommService.inactivateBluetooth();
        }
        finish();
    }
    /**
     * システム設定ファイルチェック
     *
     * @return ファイル無しの場合は"false"を、ファイル有りの場合は"true"を返す。
     */
    private boolean systemSettingsCheck() {
        // Checks the files in a fixed order and stops at the first missing one, so mSettingFlg
        // names only that file.
        boolean rcd = false; // 返り値用

        try {
            // Cleared first so a complete set of files leaves 0 for initialize_end.
            mSettingFlg = 0;
            // ファイル有無判定
            if (!(new File(mDataSystem.getLicenseFile())).exists()) {
                // License file first (code 1), then the files under the settings path: codes 2 to
                // 6 and 8 in the order they are tested.
                mSettingFlg = 1;
            }
            else if (!(new File(mDataSystem.getSettingsPath() + mDataSystem.getTANTOFILE())).exists()) {
                mSettingFlg = 2;
            }
            else if (!(new File(mDataSystem.getSettingsPath() + mDataSystem.getSYOZOKUFILE())).exists()) {
                mSettingFlg = 3;
            }
            else if (!(new File(mDataSystem.getSettingsPath() + mDataSystem.getPATTERNFILE())).exists()) {
                mSettingFlg = 4;
            }
            else if (!(new File(mDataSystem.getSettingsPath() + mDataSystem.getIMAGESETFILE())).exists()) {
                mSettingFlg = 5;
            }
            else if (!(new File(mDataSystem.getSettingsPath() + mDataSystem.getCHECKLISTFILE())).exists()) {
                mSettingFlg = 6;
            }
            else if (!(new File(mDataSystem.getSettingsPath() + mDataSystem.getCODEMFILE())).exists()) {
                // The code master is reported as 8, which matches case 8 in initialize_end.
                mSettingFlg = 8;
            }
            else{
                rcd = true;
            }
        } catch (Exception e) {
            // An exception returns false while mSettingFlg keeps what was set before it, possibly
            // 0, so initialize_end then shows no settings warning.
            return rcd;
        }

        return rcd;
    }

    /**
     * リストアダプタクラス。
     */
    public class ListAdapter extends ArrayAdapter<DataMainListItem> {
        /**
         * Binds to mDataMainListItem as it is when the adapter is built and uses mainlist_dtl
         * rows.
         */
        public ListAdapter(Context context) {
            // The name TextView ID is passed so that the base getView can fill a new row before
            // the fields are overwritten below.
            super(context, R.layout.mainlist_dtl, R.id.mainlist_dtl_bukken_nm, mDataMainListItem);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row; only a new row is inflated through the base class.
            if (convertView == null) {
                convertView = super.getView(position, convertView, parent);
            }

            // Reads the field list by position directly instead of through getItem.
            DataMainListItem listdata = mDataMainListItem.get(position);
            String bukkenno = listdata.getBukkenNo();
            String bukkennm = listdata.getBukkenNm();
            String bukkendate = listdata.getDate();
            String bukkentime = listdata.getTime();
            String tanto = listdata.getTanto();
            int status = listdata.getStatus();
            // The tag joins all shown fields and the status into one string.
            String tag = bukkenno + bukkennm + bukkendate + bukkentime + tanto + status;

            convertView.setTag(tag);
            TextView tvBukkenNo = (TextView) convertView.findViewById(R.id.mainlist_dtl_bukken_no);
            TextView tvBukkenNm = (TextView) convertView.findViewById(R.id.mainlist_dtl_bukken_nm);
            TextView tvDate = (TextView) convertView.findViewById(R.id.mainlist_dtl_date);
            TextView tvTime = (TextView) convertView.findViewById(R.id.mainlist_dtl_time);
            TextView tvTantoNm = (TextView) convertView.findViewById(R.id.mainlist_dtl_tanto_nm);
            TextView tvTantoNm2 = (TextView) convertView.findViewById(R.id.mainlist_dtl_tanto_nm2);
            TextView tvStatus = (TextView) convertView.findViewById(R.id.mainlist_dtl_status);

            tvBukkenNo.setText(bukkenno);
            tvBukkenNm.setText(bukkennm);
            tvDate.setText(bukkendate);
            tvTime.setText(bukkentime);

            // Pads with six spaces so both substrings below are safe; for example, "ABCDE" shows
            // "ABC" on the first line and "DE " on the second.
            tanto += "      ";
            tvTantoNm.setText(tanto.substring(0, 3));
            tvTantoNm2.setText(tanto.substring(3, 6));
            // A row whose number is the "" literal is drawn as damaged: red label in the number
            // field and a blank name.
            if(bukkenno == ""){
                tvBukkenNo.setText("\u7834"+"\u640d"+"\u30C7\u30fc\u30BF");
                tvBukkenNo.setTextColor(Color.RED);
                tvBukkenNm.setText("");
                // 復元ファイルがあるか確認
                if(!DamagedFileAccess.isRestoreFileExsits(listdata.getDataPath() + File.separator)){
                    // サーバーに送信済みか確認
                    File dataFilePath = new File(listdata.getDataPath());
                    // Without a restore file, an existing crash zip means the data was already
                    // sent (round icon); otherwise a hyphen is shown.
                    File crashFile = new File(mDataSystem.getCRASHPATH() + dataFilePath.getName() + ".zip");
                    if(crashFile.exists()){
                        tvStatus.setBackgroundResource(R.drawable.status_round2);
                    }
                    else{
                        tvStatus.setBackgroundResource(R.drawable.status_hyphen);
                    }
                }
                else{
                    // 復元ファイルがある場合
                    tvStatus.setBackgroundResource(R.drawable.status_round2);
                }
            }
            else{
                // White number text resets the red colour left on a recycled view that last showed
                // a damaged row.
                tvBukkenNo.setTextColor(Color.WHITE);
                // ●：完了 ▲：作業中 –：未処理
                if(status == STATUS_WORKING){
                    // Working shows a triangle, complete a round icon, and any other status a
                    // hyphen.
                    tvStatus.setBackgroundResource(R.drawable.status_triangle);
                }
                else if(status == STATUS_COMPLETE){
                    tvStatus.setBackgroundResource(R.drawable.status_round2);
                }
                else{
                    tvStatus.setBackgroundResource(R.drawable.status_hyphen);
                }
            }
            return convertView;
        }
    }
}
