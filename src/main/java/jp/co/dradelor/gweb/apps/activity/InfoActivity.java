/*
 * Loads, edits and saves one property's number, name and person in charge, and is the route from
 * the home list to BoringActivity. On a forward entry, initialize_begin either loads a DataInfo
 * from the handed-over data path or creates a new one with the default person. On return from
 * BoringActivity, it takes back the DataInfo and the saved update flag. initialize_end fills the
 * fields, or, if loading failed, shows an error and returns home. mHasUpdated accumulates whether
 * anything was saved or imported and decides the result code given to MainListActivity.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * 物件情報画面<br>
 * 物件番号・物件名・担当者を表示・編集し、孔選択画面を開く。保存するとホーム画面へ戻る。
 */
public class InfoActivity extends GWebBaseActivity {

    /**
     * 遷移履歴受け渡し用：データパス(ホーム画面が設定する。新規の場合は"")
     */
    public static final String DELI_KEY_DATA_PATH = "DATA_PATH";

    /**
     * 遷移履歴受け渡し用：保存または孔取込済フラグ
     */
    public static final String DELI_KEY_HAS_UPDATE = "INFO_UPDATED";

    /**
     * システム
     */
    private DataSystem mDataSystem = null;

    /**
     * 物件情報
     */
    private DataInfo mDataInfo = null;

    /**
     * 物件情報が読み込めなかったことを示すフラグ
     */
    private boolean mHasCrashed = false;

    /**
     * 保存または孔取込を行ったかどうかのフラグ(ホーム画面へ4で戻る)
     */
    private boolean mHasUpdated = false;

    /**
     * 画面の設定を行ってから生成処理を行う。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 画面の設定
        setContentView(R.layout.info);
        // 生成処理
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initialize_begin() {
        // システムデータを取得
        this.mDataSystem = getDataSystem();
        this.mHasCrashed = false;
        DataCalledCondition cond = this.getCalledCondition();
        // Forward entries read the data path; every other direction is treated as a return from
        // BoringActivity, which is why DELI_KEY_HAS_UPDATE is stored before opening that screen.
        if (cond.getDirection() == DataCalledCondition.TransitionDirection.Forward) {
            // ホーム画面から：データパスの物件情報を読み込む
            this.mHasUpdated = false;
            String dataPath = getDeliveryData(DELI_KEY_DATA_PATH);
            // An empty path means a new property: no file is read, and the person in charge takes
            // DataSystem's default name and code.
            if (dataPath.equals("")) {
                // 新規物件：既定の担当者を設定する
                this.mDataInfo = new DataInfo();
                this.mDataInfo.setTANTO(this.mDataSystem.getTantoDefault());
                this.mDataInfo.setTANTO_CD(this.mDataSystem.getTantoDefault_Cd());
            } else {
                // Any exception while reading, and a null result, both mark the data as
                // unreadable, so initialize_end can leave instead of showing empty fields.
                try {
                    this.mDataInfo = new DataEdit().getInfoData(this.mDataSystem, dataPath);
                } catch (Exception e) {
                    // フォルダが無い場合など
                    this.mDataInfo = null;
                }
                if (this.mDataInfo == null) {
                    this.mHasCrashed = true;
                }
            }
        } else {
            // 孔選択画面からの戻り：渡した物件情報(取込時は更新済)を使う
            this.mDataInfo = getDataInfo();
            // Combines the flag saved before leaving with BoringActivity's result: if either a
            // save happened here earlier or that screen returned RESULT_DATA_UPDATE, the home
            // screen will later get RESULT_DATA_UPDATE.
            Boolean hasUpdated = getDeliveryData(DELI_KEY_HAS_UPDATE);
            // 4は孔が取り込まれたことを示す
            this.mHasUpdated = hasUpdated || cond.getResultStatus() == RESULT_DATA_UPDATE;
        }
    }

    @Override
    protected void initialize_end() {
        // Buttons are never wired on this path; the only way out is the dialog's button, which
        // returns home with RESULT_DATA_NO_UPDATE.
        if (this.mHasCrashed) {
            // 物件情報が読み込めない場合はホーム画面へ戻る
            MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_data_error),
                    getText(R.string.info_message_crash_data), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            returnMainList(RESULT_DATA_NO_UPDATE);
                        }
                    });
            return;
        }
        ((EditText) findViewById(R.id.InfoEditBukkenNo)).setText(this.mDataInfo.getBUKKEN_NO());
        ((EditText) findViewById(R.id.InfoEditBukkenNm)).setText(this.mDataInfo.getBUKKEN_NM());
        ((EditText) findViewById(R.id.InfoEditTanto)).setText(this.mDataInfo.getTANTO());
        // 戻る
        Button btn = (Button) findViewById(R.id.InfoBtnBack);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPreviosKeyPush();
            }
        });
        // ボーリング
        btn = (Button) findViewById(R.id.InfoBtnBoring);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                info_boring_onclick();
            }
        });
        // 保存
        btn = (Button) findViewById(R.id.InfoBtnSave);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                info_save_onclick();
            }
        });
    }

    /**
     * 戻るキーが押された場合：保存・取込済なら4、それ以外は5でホーム画面へ戻る。
     */
    @Override
    protected void onPreviosKeyPush() {
        // A user who saved and then pressed back still reports an update, because saveData set
        // mHasUpdated.
        returnMainList(this.mHasUpdated ? RESULT_DATA_UPDATE : RESULT_DATA_NO_UPDATE);
    }

    /**
     * ボーリングボタン押下時：物件情報を引き継いで孔選択画面を開く。
     * 新規物件は孔データの保存先を作るため先に保存する。
     */
    private void info_boring_onclick() {
        if (!setInputData()) {
            return;
        }
        // saveData also sets mHasUpdated, so the flag stored under DELI_KEY_HAS_UPDATE just below
        // is already true for a new property.
        if (this.mDataInfo.getDATA_PATH().equals("")) {
            saveData();
        }
        // 遷移先の画面にシステムデータ・物件情報を引き継ぐ
        setDataSystem(this.mDataSystem);
        setDataInfo(this.mDataInfo);
        // 戻った時に保存済かどうかを復元する
        setDeliveryData(DELI_KEY_HAS_UPDATE, this.mHasUpdated);
        nextActivity(new Intent(this, BoringActivity.class), Activity.RESULT_OK);
    }

    /**
     * 保存ボタン押下時：物件情報を保存してホーム画面へ戻る(4)。
     */
    private void info_save_onclick() {
        if (!setInputData()) {
            return;
        }
        saveData();
        returnMainList(RESULT_DATA_UPDATE);
    }

    /**
     * 入力内容を物件情報に設定する。
     * 物件番号が空の場合は警告する(ホーム画面では空の物件番号が破損データを表すため)。
     * @return true=設定した false=物件番号が空
     */
    private boolean setInputData() {
        // Only the number is trimmed and checked; name and person are stored as typed, including
        // surrounding spaces or an empty value. Nothing is written to mDataInfo when the check
        // fails.
        String bukkenNo = ((EditText) findViewById(R.id.InfoEditBukkenNo)).getText().toString().trim();
        if (bukkenNo.equals("")) {
            MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_warning),
                    getText(R.string.info_message_bukken_no_empty));
            return false;
        }
        this.mDataInfo.setBUKKEN_NO(bukkenNo);
        this.mDataInfo.setBUKKEN_NM(((EditText) findViewById(R.id.InfoEditBukkenNm)).getText().toString());
        this.mDataInfo.setTANTO(((EditText) findViewById(R.id.InfoEditTanto)).getText().toString());
        return true;
    }

    /**
     * 物件情報を保存する。新規物件は物件フォルダを作成してから保存する。
     */
    private void saveData() {
        DataEdit edit = new DataEdit();
        // The folder is made only when the path is still empty. updateInfoData is then called with
        // 1 here, whereas the schedule screen passes 0 with the note that the work date is kept.
        if (this.mDataInfo.getDATA_PATH().equals("")) {
            edit.makeBukkenDir(this.mDataSystem, this.mDataInfo);
        }
        edit.updateInfoData(this.mDataSystem, this.mDataInfo, 1, true);
        // Set after every save, so the back key reports RESULT_DATA_UPDATE even if the user only
        // saved before opening BoringActivity.
        this.mHasUpdated = true;
    }

    /**
     * ホーム画面へ戻る。4の場合、ホーム画面は物件情報から行を追加または置き換える。
     * @param pResult 4(更新あり) または 5(更新なし)
     */
    private void returnMainList(int pResult) {
        setDataSystem(this.mDataSystem);
        setDataInfo(this.mDataInfo);
        // DataInfo is handed over on every return, including RESULT_DATA_NO_UPDATE and the
        // unreadable-data case, where mDataInfo is null.
        previousActivity(new Intent(this, MainListActivity.class), pResult);
    }
}
