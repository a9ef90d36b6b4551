/*
 * Fetches the list of records held by an AGM device and lets the user pick which to import.
 * initialize_begin takes the device handed over under BtSelectActivity's key, and initialize_end
 * builds an empty multiple-choice list, then either detours to device selection or connects
 * through BtCommService. mHandler sends the list request once connected, showList fills the
 * adapter from the reply, and failures go to receiveError. The import button collects the checked
 * rows, closes this connection and passes the rows and the device to BoringResultActivity.
 * mCommService is shared by all of these, and nulling it in stopComm makes the handler ignore
 * later messages.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.apps.ctrl.ConstructionAnalysisReceiveData;
import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.common.bluetooth.BtCommService;
import jp.co.dradelor.gweb.common.bluetooth.BtSelectActivity;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.common.DataBtAGMMachineManage;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataConstructionImportData;

/**
 * 取込データ選択画面<br>
 * AGMが保持するレコードの一覧を取得し、取込むレコードを選択して孔結果画面へ引き渡す。
 *
 */
public class BoringSelectActivity extends GWebBaseActivity {

    /**
     * AGMへの一覧要求コマンド(応答は「@LIST:ID1,ID2,…」の1フレーム)
     */
    private static final String COMMAND_LIST = "@LIST";

    /**
     * システム
     */
    private DataSystem mDataSystem = null;

    /**
     * 選択デバイス
     */
    private DataBtAGMMachineManage mEquipment = null;

    /**
     * Bluetooth通信
     */
    private BtCommService mCommService = null;

    /**
     * レコード一覧アダプタ
     */
    private ArrayAdapter<DataConstructionImportData> mDataListAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 画面の設定
        setContentView(R.layout.boring_select);

        // 生成処理
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initialize_begin() {

        // システムデータを取得
        this.mDataSystem = getDataSystem();

        // 孔選択画面またはデバイス選択画面から渡されたデバイスを取得
        this.mEquipment = this.getDeliveryData(BtSelectActivity.DELI_KEY_SELECT_DEVICE);
    }

    @Override
    protected void initialize_end() {

        Button btn = (Button) findViewById(R.id.boring_select_previous);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activityFinish();
            }
        });

        btn = (Button) findViewById(R.id.boring_select_import);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boring_select_import_onclick(v);
            }
        });

        // The adapter starts empty and is filled only by showList. It is set up before the device
        // check, so the list view has an adapter even when the screen immediately leaves for
        // device selection.
        this.mDataListAdapter = new ArrayAdapter<DataConstructionImportData>(this,
                android.R.layout.simple_list_item_multiple_choice);
        ListView lsv = (ListView) findViewById(R.id.boring_select_list);
        // Multiple choice mode is what makes getCheckedItemPositions in the import handler return
        // the ticked rows.
        lsv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lsv.setAdapter(this.mDataListAdapter);

        // With no device, a return from BtSelectActivity goes back to BoringActivity through
        // activityFinish, and otherwise device selection is opened; either way no connection is
        // started.
        if (this.mEquipment == null) {

            if (this.getCalledCondition().isCallerClass(BtSelectActivity.class)) {
                // デバイス選択画面でデバイスが選ばれずに戻った場合は孔選択画面へ戻る
                this.activityFinish();

            } else {
                // デバイスが未選択の場合はデバイス選択画面を表示
                this.setDataSystem(this.mDataSystem);
                this.nextActivity(new Intent(this, BtSelectActivity.class), 0);
            }
            return;
        }

        TextView txv = (TextView) findViewById(R.id.boring_select_device);
        txv.setText(this.mEquipment.getMACHINEID());

        // デバイスに接続(接続後、一覧を要求する)
        this.mCommService = new BtCommService(this, this.mHandler);
        // The list request is sent from mHandler after STATE_CONNECTED, not here, because connect
        // completes asynchronously.
        this.mCommService.connect(this.mEquipment.getBTADDRESS(), this.mEquipment.getPINCODE(),
                this.mEquipment.getBTKBN());
    }

    /**
     * 戻るキーが押された場合
     *
     */
    @Override
    protected void onPreviosKeyPush() {

        this.activityFinish();
    }

    /**
     * 通信を終了する
     *
     */
    private void stopComm() {

        if (this.mCommService != null) {
            this.mCommService.stop();
            this.mCommService = null;
        }
    }

    /**
     * 孔選択画面へ戻る
     *
     */
    private void activityFinish() {

        this.stopComm();

        // Always returns to BoringActivity with RESULT_DATA_NO_UPDATE, after closing any open
        // connection.
        this.previousActivity(new Intent(this, BoringActivity.class), RESULT_DATA_NO_UPDATE);
    }

    /**
     * 取込ボタン押下時リスナー<br>
     * 選択されたレコードとデバイスを孔結果画面へ引き渡す。
     *
     * @param pView
     */
    private void boring_select_import_onclick(View pView) {

        ListView lsv = (ListView) findViewById(R.id.boring_select_list);
        SparseBooleanArray checked = lsv.getCheckedItemPositions();

        ArrayList<DataConstructionImportData> selected = new ArrayList<DataConstructionImportData>();
        // Walks adapter positions rather than the sparse array's keys, so only rows that exist are
        // read, and positions never touched read as false. For example, rows 0 to 2 with 0 and 2
        // ticked give a two-element list in display order.
        for (int i = 0; i < this.mDataListAdapter.getCount(); i++) {
            if (checked != null && checked.get(i)) {
                selected.add(this.mDataListAdapter.getItem(i));
            }
        }

        // Nothing is handed over when no row is ticked; the warning is shown and the connection,
        // if still open, is left as it is.
        if (selected.size() == 0) {
            // 取込むレコードが選択されていない場合
            MessageDialog.showAlertDialog(this, this.getText(R.string.common_alert_title_warning),
                    this.getText(R.string.boring_select_message_no_select));
            return;
        }

        // 孔結果画面が接続し直すため、ここでの接続は終了する
        this.stopComm();

        this.setDataSystem(this.mDataSystem);
        // Both values are addressed to BoringResultActivity. The device goes under
        // BtSelectActivity's key, the same key this screen reads its own device from.
        this.setDeliveryData(BoringResultActivity.class, BoringResultActivity.DELI_KEY_SELECT_DATA, selected);
        this.setDeliveryData(BoringResultActivity.class, BtSelectActivity.DELI_KEY_SELECT_DEVICE, this.mEquipment);

        this.nextActivity(new Intent(this, BoringResultActivity.class), 0);
    }

    /**
     * 一覧応答を表示する
     *
     * @param pData 受信フレーム
     */
    private void showList(byte[] pData) {

        ConstructionAnalysisReceiveData anaData;
        try {
            // If the frame cannot be decoded, the stack trace is printed and the frame is dropped
            // without closing the connection, so a later valid frame can still fill the list.
            anaData = new ConstructionAnalysisReceiveData(pData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        // 一覧応答以外は無視する
        if (!anaData.getData().startsWith(COMMAND_LIST)) {
            return;
        }

        // A list reply is final. The connection is closed before filling the adapter, and because
        // mHandler then ignores messages, a second list reply cannot add the rows twice.
        this.stopComm();

        // 先頭はコマンド名、以降がレコードID
        String[] fields = anaData.getAnalyzeData();
        // Starts at index 1 to skip the command field and skips empty fields. For example, fields
        // of command, A, an empty string and B produce two rows, A and B.
        for (int i = 1; i < fields.length; i++) {
            if (fields[i].length() > 0) {
                this.mDataListAdapter.add(new DataConstructionImportData(fields[i]));
            }
        }
    }

    /**
     * Bluetoothサービスから返された情報を受け取るハンドラー
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 終了後の通知は無視する
            if (mCommService == null) {
                return;
            }
            switch (msg.what) {
            // 接続状態変更
            case BtCommService.MESSAGE_STATE_CHANGE:
                if (msg.arg1 == BtCommService.STATE_CONNECTED) {
                    // 接続完了：一覧を要求
                    mCommService.sendWithTerminater(COMMAND_LIST);

                } else if (msg.arg1 == BtCommService.STATE_CONNECT_FAILED || msg.arg1 == BtCommService.STATE_CONNECTION_LOST) {
                    // 接続失敗・切断
                    receiveError();
                }
                break;
            // 受信完了
            case BtCommService.MESSAGE_READ:
                // A read does not stop the service here; showList decides whether the frame ends
                // the exchange.
                showList((byte[]) msg.obj);
                break;
            // 受信異常
            case BtCommService.MESSAGE_CHECK_ERROR:
            case BtCommService.MESSAGE_READ_ERROR:
            case BtCommService.MESSAGE_TIMEOUT:
                receiveError();
                break;
            default:
                break;
            }
        }
    };

    /**
     * 一覧を取得できなかった場合
     *
     */
    private void receiveError() {

        this.stopComm();

        // Only the dialog is shown. The screen stays open with whatever the list holds, and the
        // user leaves with the back button or key.
        MessageDialog.showAlertDialog(this, this.getText(R.string.common_alert_title_error),
                this.getText(R.string.boring_select_message_receive_timeout));
    }
}
