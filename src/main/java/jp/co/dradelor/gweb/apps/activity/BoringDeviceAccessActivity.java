/*
 * Drives one command exchange with an AGM device over Bluetooth and shows the reply.
 * initialize_begin picks the command text from the BT_MODE delivery value. It also resolves the
 * target device: either the one handed back by BtSelectActivity or one rebuilt from the last
 * connection stored in DataSystem. initialize_end then either detours to BtSelectActivity or
 * starts BtCommService, and from there control is event driven: mHandler sends the command once
 * the link reports connected, and any reply, error or timeout stops the service and fills the
 * answer text. mCommService is the shared state, and setting it to null makes later handler
 * messages be ignored.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.apps.ctrl.ConstructionAnalysisReceiveData;
import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.common.bluetooth.BtCommService;
import jp.co.dradelor.gweb.common.bluetooth.BtSelectActivity;
import jp.co.dradelor.gweb.data.common.DataBtAGMMachineManage;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * AGMデバイスアクセス画面<br>
 * BT_MODEに応じたコマンド(3:DT-START 4:DT-END 5:MEM-CLEAR)をAGMへ送信し、応答を表示する。
 *
 */
public class BoringDeviceAccessActivity extends GWebBaseActivity {

    /**
     * 遷移履歴受け渡し用：アクセスモード
     */
    public static final String DELI_KEY_BT_MODE = "BT_MODE";

    /**
     * 遷移履歴受け渡し用：この画面を開いた画面の呼応条件(デバイス選択画面を経由しても戻り先を保つ)
     */
    private static final String DELI_KEY_OPEN_CONDITION = "OpenCondition";

    /**
     * システム
     */
    private DataSystem mDataSystem = null;

    /**
     * 送信コマンド
     */
    private String mCommand = null;

    /**
     * 接続デバイス
     */
    private DataBtAGMMachineManage mEquipment = null;

    /**
     * Bluetooth通信
     */
    private BtCommService mCommService = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 画面の設定
        setContentView(R.layout.boring_device_access);

        // 生成処理
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initialize_begin() {

        // システムデータを取得
        this.mDataSystem = getDataSystem();

        // 前進方向で開かれた場合のみ、戻り先として呼応条件を保存
        DataCalledCondition cond = this.getCalledCondition();
        // The opener is stored only on a forward entry. When this screen is re-entered after
        // BtSelectActivity, the called condition describes that device screen, so overwriting here
        // would lose the original opener that activityFinish uses to choose between BoringActivity
        // and MainListActivity.
        if (cond.getDirection() == DataCalledCondition.TransitionDirection.Forward) {
            this.setDeliveryData(DELI_KEY_OPEN_CONDITION, cond);
        }

        // アクセスモードからコマンドを決定
        Integer mode = this.getDeliveryData(DELI_KEY_BT_MODE);
        // Only modes 3, 4 and 5 set a command; a missing mode or any other value leaves mCommand
        // at its initial null.
        if (mode != null) {
            switch (mode.intValue()) {
            case 3:
                this.mCommand = "DT-START";
                break;
            case 4:
                this.mCommand = "DT-END";
                break;
            case 5:
                this.mCommand = "MEM-CLEAR";
                break;
            default:
                break;
            }
        }

        // デバイス選択画面から渡されたデバイス、なければ最後に接続したデバイス
        this.mEquipment = this.getDeliveryData(BtSelectActivity.DELI_KEY_SELECT_DEVICE);
        // Falls back to the last connected device only when a non-empty address is stored. Name,
        // address and PIN come from DataSystem, and the remaining constructor arguments are fixed
        // as empty strings and 0. With no stored address mEquipment stays null and initialize_end
        // sends the user to device selection.
        if (this.mEquipment == null) {
            String devAddress = this.mDataSystem.getBoringLastConnectBTDeviceAddress();
            if (devAddress != null && devAddress.length() > 0) {
                this.mEquipment = new DataBtAGMMachineManage(this.mDataSystem.getBoringLastConnectBTDeviceName(), "",
                        devAddress, this.mDataSystem.getBoringLastConnectBTDevicePin(), 0, "");
            }
        }
    }

    @Override
    protected void initialize_end() {

        // The OK button is wired before the device check so it works on every path, including
        // after an error text has been shown.
        Button btn = (Button) findViewById(R.id.boring_device_access_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activityFinish();
            }
        });

        // With no device, a return from BtSelectActivity without a choice goes back to the opener,
        // and any other entry opens the device screen. Returning early means no BtCommService is
        // ever created on this path.
        if (this.mEquipment == null) {

            if (this.getCalledCondition().isCallerClass(BtSelectActivity.class)) {
                // デバイス選択画面でデバイスが選ばれずに戻った場合は呼び出し元へ戻る
                this.activityFinish();

            } else {
                // デバイスが未選択の場合はデバイス選択画面を表示
                this.setDataSystem(this.mDataSystem);
                this.nextActivity(new Intent(this, BtSelectActivity.class), 0);
            }
            return;
        }

        TextView txv = (TextView) findViewById(R.id.boring_device_access_command);
        // Shows the machine ID and the command text separated by one space, for example the
        // machine ID followed by DT-END for mode 4.
        txv.setText(this.mEquipment.getMACHINEID() + " " + this.mCommand);

        // デバイスに接続(接続後、コマンドを送信する)
        this.mCommService = new BtCommService(this, this.mHandler);
        // Connecting completes asynchronously, so the command is not sent here but in mHandler
        // when STATE_CONNECTED arrives.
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

        // The null check lets stopComm be called from several handler branches and from
        // activityFinish without stopping twice, and nulling the field is what silences mHandler.
        if (this.mCommService != null) {
            this.mCommService.stop();
            this.mCommService = null;
        }
    }

    /**
     * この画面を開いた画面(孔選択画面または基本画面)へ戻る
     *
     */
    private void activityFinish() {

        // Stopping first nulls mCommService, so anything still queued for mHandler is ignored once
        // the screen is leaving.
        this.stopComm();

        DataCalledCondition cond = this.getDeliveryData(DELI_KEY_OPEN_CONDITION);
        Intent intent;
        // Returns to BoringActivity only when the stored opener was that class; with no stored
        // condition, or any other opener, MainListActivity is the destination, always with
        // RESULT_DATA_NO_UPDATE.
        if (cond != null && cond.isCallerClass(BoringActivity.class)) {
            intent = new Intent(this, BoringActivity.class);
        } else {
            intent = new Intent(this, MainListActivity.class);
        }
        this.setDataSystem(this.mDataSystem);
        this.previousActivity(intent, RESULT_DATA_NO_UPDATE);
    }

    /**
     * 応答を表示する
     *
     * @param pText 表示内容
     */
    private void showAnswer(CharSequence pText) {

        TextView txv = (TextView) findViewById(R.id.boring_device_access_answer);
        txv.setText(pText);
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
                // Connected sends the command; failure or loss stops the service and shows the
                // error text. Any other arg1 value is ignored.
                if (msg.arg1 == BtCommService.STATE_CONNECTED) {
                    // 接続完了：コマンド送信
                    mCommService.sendWithTerminater(mCommand);

                } else if (msg.arg1 == BtCommService.STATE_CONNECT_FAILED || msg.arg1 == BtCommService.STATE_CONNECTION_LOST) {
                    // 接続失敗・切断
                    stopComm();
                    showAnswer(getText(R.string.boring_device_access_message_error));
                }
                break;
            // 受信完了
            case BtCommService.MESSAGE_READ:
                // The first complete reply ends the session. stopComm runs before decoding, so a
                // decoding failure still leaves the service stopped; in that case only the stack
                // trace is printed and the answer text stays unchanged.
                stopComm();
                try {
                    showAnswer(new ConstructionAnalysisReceiveData((byte[]) msg.obj).getData());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            // 受信異常
            case BtCommService.MESSAGE_CHECK_ERROR:
            // Check, read and timeout errors are all handled the same way: stop and show the
            // generic error text.
            case BtCommService.MESSAGE_READ_ERROR:
            case BtCommService.MESSAGE_TIMEOUT:
                stopComm();
                showAnswer(getText(R.string.boring_device_access_message_error));
                break;
            default:
                break;
            }
        }
    };
}
