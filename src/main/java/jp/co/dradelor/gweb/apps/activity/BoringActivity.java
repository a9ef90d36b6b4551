/*
 * Shows the list of boring records for the current info record and sends the user on to device
 * selection, device access or back to InfoActivity. initialize_begin loads the list from the data
 * folder by one of four paths, chosen by how the screen was reached, and records the outcome in
 * mHasUpdated and mHasCrashed. initialize_end reads those fields and either builds the buttons and
 * list or writes a damaged-file marker and shows an alert that closes the screen. Each forward
 * action stores mHasUpdated and the list as delivery data before leaving, so the fallback load
 * path can restore the updated flag on return. Going back reports RESULT_DATA_UPDATE to
 * InfoActivity if any update was seen.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.common.bluetooth.BtCommService;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DamagedFileAccess;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataBoring;
import jp.co.dradelor.gweb.data.common.DataBtAGMMachineManage;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * 孔選択画面
 * 
 */
public class BoringActivity extends GWebBaseActivity {

    /**
     * 遷移履歴受け渡し用：リストデータ
     */
    public static final String DELI_KEY_LIST_DATA = "DATA_BORING_LIST";

    /**
     * 遷移履歴受け渡し用データ:データ更新済フラグ
     */
    public static final String DELI_KEY_HAS_UPDATE = "BORING_UPDATED";

    /**
     * Menu item ids must stay distinct because onOptionsItemSelected switches on them. Menu.FIRST
     * is 1, so this is 1 and MENU_ITEM_IMPORT is 2.
     */
    private final int MENU_ITEM_PREVIOUS = Menu.FIRST; // 戻る

    private final int MENU_ITEM_IMPORT = MENU_ITEM_PREVIOUS + 1; // AGM読込

    private final int MENU_ITEM_DEV_SELECT = 4; // デバイス選択

    private final int MENU_ITEM_BT_MEM_CLEAR = 5; // Bluetooth GWebShieldメモリクリア

    /**
     * システム
     */
    private DataSystem mDataSystem = null;

    /**
     * 情報
     */
    private DataInfo mDataInfo = null;

    /**
     * このアクティビティ生成時に異常が発生したことを示すフラグ
     */
    private boolean mHasCrashed = false;

    /**
     * 工番リストアダプタ
     */
    private DataListAdapter mDataListAdapter = null;

    /**
     * 孔データ
     */
    private ArrayList<DataBoring> mDataBoringListItem = null;

    /**
     * データを更新したかどうかのフラグ
     */
    private boolean mHasUpdated = false;

    /**
     * Every path re-reads the list from disk through DataEdit.getBoringData instead of reusing the
     * list held in delivery data. The paths differ only in how mHasUpdated is set and in which
     * failures count as a crash.
     */
    @Override
    protected void initialize_begin() {

        // システムデータを取得
        this.mDataSystem = getDataSystem();

        // 情報を取得
        this.mDataInfo = getDataInfo();

        // クラッシュフラグを初期状態に戻す
        this.mHasCrashed = false;

        // Returns before any loading, so the list stays null and mHasCrashed stays false.
        if (this.mDataSystem == null || this.mDataInfo == null) {

            // 基本データ保持用オブジェクトのいずれかが取得できなかった場合
            finish();
            return;
        }

        // データ処理用オブジェクトを生成
        DataEdit edit = new DataEdit();

        // 遷移方向を判定
        DataCalledCondition cond = this.getCalledCondition();
        // This is the only path that accepts an empty list as normal and that checks for a null
        // list itself.
        if (cond.getDirection() == DataCalledCondition.TransitionDirection.Forward) {

            // 遷移方向が「前進方向」の場合

            // 孔データにリストを設定
            try {

                // 孔データリスト(List<DataBoring>)を取得
                this.mDataBoringListItem = (ArrayList<DataBoring>) edit.getBoringData(this.mDataSystem,
                        this.mDataInfo, this.mDataInfo.getDATA_PATH());

                // A null result from the loader counts as damaged data.
                if (this.mDataBoringListItem == null) {

                    // 孔データリスト(List<DataBoring>)がnullの場合
                    this.mHasCrashed = true;

                } else {

                    // An empty list is normal only when the boring data file does not exist yet.
                    // If the file exists but yields no records, it is treated as damaged. The path
                    // is built by plain string concatenation with no separator added. The empty
                    // list is not stored as delivery data.
                    if (this.mDataBoringListItem.size() == 0) {
                        File checkFile = new File(this.mDataInfo.getDATA_PATH()
                                + this.mDataSystem.getBORINGDATFILE());

                        if (checkFile.exists()) {
                            this.mHasCrashed = true;
                        }

                    } else {
                        // 戻る場合にデータを有効活用するため、遷移履歴受け渡しデータに設定
                        this.setDeliveryData(this.getClass(), BoringActivity.DELI_KEY_LIST_DATA,
                                this.mDataBoringListItem);
                    }

                }

            } catch (Exception e) {

                // Catches loader exceptions and also a ClassCastException if getBoringData returns
                // a List that is not an ArrayList.
                this.mHasCrashed = true;
            }

        } else if (cond.isCallerClass(BoringResultActivity.class)
                && cond.getResultStatus() == RESULT_DATA_UPDATE) {

            // 遷移方向が「後退方向」で、戻り値が更新ありの孔結果画面の場合：データを更新したとみなす
            this.mHasUpdated = true;

            // 孔データにリストを設定
            try {

                // 孔データリスト(List<DataBoring>)を取得
                this.mDataBoringListItem = (ArrayList<DataBoring>) edit.getBoringData(this.mDataSystem,
                        this.mDataInfo, this.mDataInfo.getDATA_PATH());

                // 戻る場合にデータを有効活用するため、遷移履歴受け渡しデータに設定
                this.setDeliveryData(this.getClass(), BoringActivity.DELI_KEY_LIST_DATA,
                        this.mDataBoringListItem);

            } catch (Exception e) {

                // This branch runs when the screen is returned to from BoringResultActivity with
                // RESULT_DATA_UPDATE. Any failure marks the data as damaged.
                this.mHasCrashed = true;
            }

        } else if (cond.getResultStatus() == RESULT_DATA_UPDATE) {

            // データ更新済みフラグ：true
            this.mHasUpdated = true;

            // 孔データにリストを設定
            try {

                // 孔データリスト(List<DataBoring>)を取得
                this.mDataBoringListItem = (ArrayList<DataBoring>) edit.getBoringData(this.mDataSystem,
                        this.mDataInfo, this.mDataInfo.getDATA_PATH());

                // 戻る場合にデータを有効活用するため、遷移履歴受け渡しデータに設定
                this.setDeliveryData(this.getClass(), BoringActivity.DELI_KEY_LIST_DATA,
                        this.mDataBoringListItem);

            } catch (Exception e) {

                // Reached by any other non-forward return that carries RESULT_DATA_UPDATE. It does
                // the same work as the BoringResultActivity branch.
                this.mHasCrashed = true;
            }

        } else {

            // 遷移方向が「後退方向」で、戻り値が更新ありではない場合

            try {

                // 前画面から渡されたデータ更新済フラグを取得
                this.mHasUpdated = this.getDeliveryData(BoringActivity.DELI_KEY_HAS_UPDATE);

                // 孔データリスト(List<DataBoring>)を取得
                this.mDataBoringListItem = (ArrayList<DataBoring>) edit.getBoringData(this.mDataSystem,
                        this.mDataInfo, this.mDataInfo.getDATA_PATH());

                // 戻る場合にデータを有効活用するため、遷移履歴受け渡しデータに設定
                this.setDeliveryData(this.getClass(), BoringActivity.DELI_KEY_LIST_DATA,
                        this.mDataBoringListItem);

            } catch (Exception e) {

                // The fallback path takes the updated flag from DELI_KEY_HAS_UPDATE, which
                // btnLoadClick, sendDataMEMCL and changeSelectedDevice store before leaving. This
                // keeps an earlier update from being lost across those screens.
                this.mHasCrashed = true;
            }

        }

        // 戻った場合も孔データリストが取得できなければ異常とする
        if (this.mDataBoringListItem == null) {
            // The non-forward paths do not check for null themselves, so a loader that returns
            // null without throwing is caught here.
            this.mHasCrashed = true;
        }

    }

    /**
     * mHasCrashed is set to true only after the null check on mDataInfo has passed, so the error
     * branch can call mDataInfo safely.
     */
    @Override
    protected void initialize_end() {

        // アクティビティ生成時点でエラーがない場合
        if (this.mHasCrashed == false) {

            // The three buttons share listeners with the options menu actions, so a button and its
            // menu item run the same method.
            Button btn = (Button) findViewById(R.id.BoringBtnBack);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    boring_previous_onclick(v);
                }
            });

            btn = (Button) findViewById(R.id.BoringBtnAGMLoad);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    boring_import_onclick(v);
                }
            });

            btn = (Button) findViewById(R.id.BoringBtnMemCls);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    boring_memcls_onclick(v);
                }
            });

            TextView txv = (TextView) findViewById(R.id.boring_survey_name);
            txv.setText(this.mDataInfo.getBUKKEN_NM());

            // リストを表示
            this.mDataListAdapter = new DataListAdapter(this);
            ListView lsv = (ListView) findViewById(R.id.BoringKobanList);
            lsv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    return boring_display_onitemlongclick(parent, view, position, id);
                }
            });
            // The adapter is attached before it is filled, and each add updates the attached list.
            lsv.setAdapter(this.mDataListAdapter);

            // リストにデータを挿入
            for (DataBoring item : this.mDataBoringListItem) {
                // ArrayAdapter.add notifies the ListView after each item by default, so the rows
                // appear in list order.
                this.mDataListAdapter.add(item);
            }

            // 表示が生成された直後は、工番の一覧の先頭アイテムを選択済の状態にする
            if (lsv.getCount() > 0) {
                // setItemChecked has a visible effect only if the layout gives the ListView a
                // choice mode other than none.
                lsv.setItemChecked(0, true);
            }

            // Bluetoothを使用可能にする
            if (this.getCalledCondition().getDirection() == DataCalledCondition.TransitionDirection.Forward) {

                // 遷移方向が「前進」して表示した場合のみ
                BtCommService.activateBluetooth();
            }

            // Bluetooth GWebShieldのメモリ使用率を取得する（基本画面からの引数で引き継ぎ取得）
            BigDecimal bdRitu = this.getDeliveryData(MainListActivity.class,
                    "BT_USE_PERCENT");

            // The usage value comes from delivery data keyed by MainListActivity. When it is
            // absent, the usage text view is left as the layout defines it.
            if (bdRitu != null) {

                TextView dataUse = (TextView) findViewById(R.id.BoringTextDataUse);

                // パーセント表示
                DecimalFormat df1 = new DecimalFormat("0.00");
                // The pattern always shows two decimals, so a usage of 83.456 displays as
                // "83.46%".
                dataUse.setText(df1.format(bdRitu) + "%");

                // compareTo ignores scale, so 80.00 counts as equal to 80 and turns red, while
                // 79.99 stays white.
                if (bdRitu.compareTo(new BigDecimal(80)) >= 0) {
                    dataUse.setTextColor(Color.RED);

                } else {
                    dataUse.setTextColor(Color.WHITE);
                }
            }

        } else {

            // アクティビティ生成時点で異常が発生している場合

            // エラー発生メッセージを表示
            DamagedFileAccess.writeDamagedFile(this.mDataInfo.getDATA_PATH());
            // The damaged marker is written before the dialog is shown. Pressing the dialog button
            // is the only way this screen finishes in the error case.
            MessageDialog.showAlertDialog(this,
                    this.getString(R.string.common_alert_title_data_error),
                    this.getString(R.string.boring_message_crash_data), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

        }

    }

    /**
     * The layout is set before super.onCreate, so any view lookups made during the base class's
     * creation work find the boring layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 画面の設定
        setContentView(R.layout.boring);

        // 生成処理
        super.onCreate(savedInstanceState);
    }

    /**
     * 戻るキーが押された場合
     * 
     */
    @Override
    protected void onPreviosKeyPush() {

        // アクティビティ終了処理
        this.activityFinish();
    }

    /**
     * アクティビティ終了時の再表示時の処理をまとめたメソッド
     * 
     */
    private void activityFinish() {

        // IntentをInfoActivityで生成
        Intent intent = new Intent(this, InfoActivity.class);
        // The result code tells InfoActivity whether any boring data changed while this screen or
        // the screens it opened were in use.
        this.previousActivity(intent,
                (this.mHasUpdated) ? RESULT_DATA_UPDATE : RESULT_DATA_NO_UPDATE);
    }

    /**
     * AGMから孔読み込み要求を発行した場合
     * 
     */
    private void btnLoadClick() {

        // 遷移先の画面にシステムデータを引き継ぐ
        this.setDataSystem(this.mDataSystem);

        // 最後に接続に成功した測量機の設定情報を渡す
        DataBtAGMMachineManage info = this.getLastConnectedInfo();

        // The device info may be null when no last address is saved or no saved machine matches
        // it.
        Intent intent = new Intent(this, BoringSelectActivity.class);
        // The key text "SelectedDeive" must match the key that BoringSelectActivity reads.
        // changeSelectedDevice uses the same key with null.
        this.setDeliveryData(BoringSelectActivity.class, "SelectedDeive", info);

        // Stored so that initialize_begin can restore the updated flag when this screen is shown
        // again without RESULT_DATA_UPDATE.
        this.setDeliveryData(BoringActivity.DELI_KEY_HAS_UPDATE, mHasUpdated);

        // 次画面に値を渡す
        this.setDeliveryData(BoringActivity.DELI_KEY_LIST_DATA, this.mDataBoringListItem);

        this.nextActivity(intent, -1);
    }

    /**
     * Bluetooth GWebShieldのメモリクリアを行う。
     * 
     */
    private void sendDataMEMCL() {

        // 遷移先の画面にシステムデータを引き継ぐ
        this.setDataSystem(this.mDataSystem);

        // The integer 5 passed under BT_MODE is the access mode that BoringDeviceAccessActivity
        // reads from delivery data.
        Intent intent = new Intent(this, BoringDeviceAccessActivity.class);

        // アクセスモードを設定
        this.setDeliveryData(BoringDeviceAccessActivity.class, "BT_MODE",
                Integer.valueOf(5));

        // Stores the same flag and list as btnLoadClick, so initialize_begin's fallback path can
        // restore them on return.
        this.setDeliveryData(BoringActivity.DELI_KEY_HAS_UPDATE, mHasUpdated);

        this.setDeliveryData(BoringActivity.DELI_KEY_LIST_DATA, this.mDataBoringListItem);

        this.nextActivity(intent, -1);
    }

    /**
     * AGM読込ボタン押下時リスナー
     * 
     * @param pView
     */
    private void boring_import_onclick(View pView) {

        this.btnLoadClick();
    }

    /**
     * Bluetooth GWebShieldのメモリクリアボタン押下時リスナー
     * 
     * @param pView
     */
    private void boring_memcls_onclick(View pView) {

        this.sendDataMEMCL();
    }

    /**
     * 戻るボタン押下時リスナー
     * 
     * @param pView
     */
    private void boring_previous_onclick(View pView) {

        // アクティビティ終了(InfoActivityへ戻る)
        activityFinish();
    }

    /**
     * 長押し時リスナー
     * 
     * @param pView
     */
    private boolean boring_display_onitemlongclick(AdapterView<?> pParent, View pView, int pPosition, long pId) {

        // Returning false leaves the long press unconsumed, so the ListView's default handling
        // still applies.
        return false;
    }

    // メニューの生成
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The base menu is built first, then three items are appended in the same group with order
        // 0. They keep the order they are added in.
        super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_ITEM_PREVIOUS, 0, this.getString(R.string.common_btn_back)).setIcon(
                android.R.drawable.ic_menu_close_clear_cancel);
        menu.add(0, MENU_ITEM_IMPORT, 0, this.getString(R.string.boring_btn_load)).setIcon(
                android.R.drawable.ic_menu_rotate);
        menu.add(0, MENU_ITEM_DEV_SELECT, 0, this.getString(R.string.boring_menu_device_select)).setIcon(
                android.R.drawable.ic_menu_manage);
        // Returning true makes the menu displayable.
        return true;
    }

    // メニューの命令に対する処理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        // Each case returns true as handled. Only unknown ids fall through to the base class.
        switch (item.getItemId()) {
        case MENU_ITEM_PREVIOUS:
            // アクティビティ終了処理
            this.activityFinish();
            break;
        case MENU_ITEM_IMPORT:
            // データ読み込み処理
            this.btnLoadClick();
            break;
        case MENU_ITEM_DEV_SELECT:
            // デバイス選択画面を表示
            this.changeSelectedDevice();
            break;
        // Selecting this id does nothing but still reports the item as handled.
        case MENU_ITEM_BT_MEM_CLEAR:
            break;
        default:
            // Ids this screen does not define are passed to GWebBaseActivity.
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    /**
     * 最後に接続に成功した測量機設定情報を取得
     * 
     * @return
     */
    private DataBtAGMMachineManage getLastConnectedInfo() {

        // 最後に読み込んだBluetooth対応測量機のMACアドレスを取得する。
        String devAddress = this.mDataSystem.getBoringLastConnectBTDeviceAddress();

        // アドレス設定なし
        if (devAddress == null || devAddress.length() == 0) {
            // An empty or missing saved address means there is no previous connection.
            return null;
        }

        // アドレスを比較用に整える
        String devAddressCheck = devAddress.replace(":", "");

        // The saved address is compared with colons removed and case ignored, so "a1:b2" matches a
        // stored BTADDRESS of "A1B2".
        String devName = null;
        String devSerial = null;
        String devPinCode = null;
        int devBtKbn = 0;

        // 設定情報を取得
        for (DataBtAGMMachineManage item : this.mDataSystem.getListBtAGMMachineManage()) {

            // Entries whose BTADDRESS differs after normalising are skipped.
            if (devAddressCheck.equalsIgnoreCase(item.getBTADDRESS()) == false) {
                continue;
            }

            // 見つかった場合
            devName = item.getMACHINEID();
            devSerial = item.getSERIALNO();
            devPinCode = item.getPINCODE();
            devBtKbn = item.getBTKBN();

            // The first matching entry wins, so later entries with the same address are ignored.
            break;
        }

        // devName is null both when nothing matched and when the matching entry has a null
        // MACHINEID. Either way no device is returned.
        if (devName == null) {

            return null;

        } else {

            // The new object carries the saved address with its colons, not the stripped
            // comparison form, and an empty last argument.
            return new DataBtAGMMachineManage(devName, devSerial, devAddress, devPinCode, devBtKbn, "");
        }
    }

    /**
     * デバイスの選択を促すメッセージを出さずに測量機設定一覧を表示する。
     * 
     */
    private void changeSelectedDevice() {
        // 遷移先の画面にシステムデータを引き継ぐ
        this.setDataSystem(this.mDataSystem);

        Intent intent = new Intent(this, BoringSelectActivity.class);
        // Passing null under the key that btnLoadClick fills means BoringSelectActivity opens with
        // no device preselected.
        this.setDeliveryData(BoringSelectActivity.class, "SelectedDeive", null);

        // Stores the same flag and list pair as the other forward actions, for restoration on
        // return.
        this.setDeliveryData(BoringActivity.DELI_KEY_HAS_UPDATE, mHasUpdated);
        
        this.setDeliveryData(BoringActivity.DELI_KEY_LIST_DATA, this.mDataBoringListItem);

        this.nextActivity(intent, -1);
    }

    /**
     * Rows are built entirely in getView, so the layout and text view ids given to the super
     * constructor matter only to ArrayAdapter behaviour that is not overridden here.
     */
    private class DataListAdapter extends ArrayAdapter<DataBoring> {

        private LayoutInflater minflater;

        public DataListAdapter(Context pContext) {
            // The row layout is boring_dtl, and the text view id is the one getView fills with the
            // KOBAN value.
            super(pContext, R.layout.boring_dtl, R.id.boring_dtl_kouban);
            this.minflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int pPosition, View pConvertView, ViewGroup pParent) {

            // A fresh row is inflated from boring_dtl for every position.
            View view;

            // インフレーターからビューを生成
            view = minflater.inflate(R.layout.boring_dtl, null);

            // 表示アイテムに対する情報を取得
            DataBoring listdata = this.getItem(pPosition);

            // A null item leaves the freshly inflated row with the layout's default content.
            if (listdata != null) {

                // タグを設定
                String kouban = listdata.getKOBAN();
                String sekoudate = listdata.getENTRYDATE();
                String sekoutime = listdata.getENTRYTIME();
                int honsu = listdata.getHONSU();
                int status = listdata.getSTATUS();

                // The tag joins five fields with no separator. For example, KOBAN "A", date "x",
                // time "y", HONSU 3 and STATUS 1 give "Axy31".
                String tag = kouban + sekoudate + sekoutime + honsu + status;

                view.setTag(tag);

                TextView tvKouban = (TextView) view.findViewById(R.id.boring_dtl_kouban);
                TextView tvDate = (TextView) view.findViewById(R.id.boring_dtl_date);
                TextView tvTime = (TextView) view.findViewById(R.id.boring_dtl_time);
                TextView tvHonsu = (TextView) view.findViewById(R.id.boring_dtl_honsu);
                TextView tvStatus = (TextView) view.findViewById(R.id.boring_dtl_status);

                tvKouban.setText(kouban);
                tvDate.setText(sekoudate);
                tvTime.setText(sekoutime);
                tvHonsu.setText(String.valueOf(honsu));
                tvStatus.setText(this.convertStatus2Text(status));

                // Unsent and error statuses are shown in red. Sent, none and unknown codes are
                // shown in white.
                if (status == DataBoring.STATUS_NOTSEND) {
                    tvStatus.setTextColor(Color.RED);

                } else if (status == DataBoring.STATUS_SENDED) {
                    tvStatus.setTextColor(Color.WHITE);

                } else if (status == DataBoring.STATUS_ERROR) {
                    tvStatus.setTextColor(Color.RED);

                } else {
                    tvStatus.setTextColor(Color.WHITE);
                }
            }

            return view;
        }

        /**
         * Maps the four known status codes to string resources. Every other code falls to the
         * default case.
         */
        private String convertStatus2Text(int pStatus) {

            String statusText;

            switch (pStatus) {

            case DataBoring.STATUS_NON:
                statusText = BoringActivity.this.getString(R.string.boring_status_non);
                break;

            case DataBoring.STATUS_NOTSEND:
                statusText = BoringActivity.this.getString(R.string.boring_status_nosend);
                break;

            case DataBoring.STATUS_SENDED:
                statusText = BoringActivity.this.getString(R.string.boring_status_sended);
                break;

            case DataBoring.STATUS_ERROR:
                statusText = BoringActivity.this.getString(R.string.boring_status_error);
                break;

            default:
                statusText = BoringActivity.this.getString(R.string.boring_status_other);
                // Unknown codes display as the literal dash, because this assignment replaces the
                // resource text read just before it.
                statusText = "－";
                break;
            }

            return statusText;
        }

    }

}
