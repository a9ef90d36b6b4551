/*
 * Edits the scheduled date and time of the property selected on the home list. initialize_begin
 * reads the list and selected index that MainListActivity left as delivery data and loads that
 * row's DataInfo. When there is no row or the data cannot be read, it records an error message ID
 * instead. initialize_end either shows that message and returns home, or fills the fields. Saving
 * validates the entry strictly, writes it with seconds to both the schedule and info files, and
 * returns RESULT_DATA_UPDATE.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;
import jp.co.dradelor.gweb.data.dedicated.DataMainListItem;

/**
 * スケジュール画面<br>
 * ホーム画面で選択した物件の予定日時(BUKKEN_Y_DAY)を編集し、予定ファイルと物件情報ファイルに保存する。
 */
public class ScheduleCondActivity extends GWebBaseActivity {

    /** 入力・表示の日時形式 */
    private static final String INPUT_DATE_FORMAT = "yyyy/MM/dd HH:mm";

    /** 保存の日時形式 */
    private static final String SAVE_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

    /**
     * システム
     */
    private DataSystem mDataSystem = null;

    /**
     * 選択した物件の物件情報
     */
    private DataInfo mDataInfo = null;

    /**
     * 編集できない場合のメッセージID(0=編集可)
     */
    private int mErrorMsgId = 0;

    /**
     * 画面の設定を行ってから生成処理を行う。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 画面の設定
        setContentView(R.layout.schedule_cond);
        // 生成処理
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initialize_begin() {
        // システムデータを取得
        this.mDataSystem = getDataSystem();
        // Reset on each initialization so an error from an earlier pass does not linger; 0 means
        // editable.
        this.mErrorMsgId = 0;
        // ホーム画面の一覧と選択行
        ArrayList<DataMainListItem> list = getDeliveryData(MainListActivity.class,
                MainListActivity.DELI_KEY_LIST_DATA);
        int selectedIdx = getDeliveryData(MainListActivity.class,
                MainListActivity.DELI_KEY_SELECTED_IDX);
        // An index at or past the end, such as 0 with an empty list, means there is no property to
        // edit.
        if (selectedIdx >= list.size()) {
            // 物件が無い場合
            this.mErrorMsgId = R.string.schedule_message_no_data;
            return;
        }
        DataMainListItem item = list.get(selectedIdx);
        // 物件番号が空の行は破損データ
        if (!item.getBukkenNo().equals("")) {
            try {
                this.mDataInfo = new DataEdit().getInfoData(this.mDataSystem, item.getDataPath());
            } catch (Exception e) {
                this.mDataInfo = null;
            }
        }
        if (this.mDataInfo == null) {
            this.mErrorMsgId = R.string.schedule_message_crash_data;
        }
    }

    @Override
    protected void initialize_end() {
        // Buttons are not wired when editing is impossible; the dialog's button goes home through
        // onPreviosKeyPush.
        if (this.mErrorMsgId != 0) {
            // 編集できない場合はホーム画面へ戻る
            MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_warning),
                    getText(this.mErrorMsgId), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            onPreviosKeyPush();
                        }
                    });
            return;
        }
        ((TextView) findViewById(R.id.ScheduleTextBukkenNo)).setText(this.mDataInfo.getBUKKEN_NO());
        ((TextView) findViewById(R.id.ScheduleTextBukkenNm)).setText(this.mDataInfo.getBUKKEN_NM());
        // 予定日時は秒を除いて表示する
        String yDay = this.mDataInfo.getBUKKEN_Y_DAY();
        // INPUT_DATE_FORMAT is 16 characters long, so a stored 19-character value with seconds is
        // cut to its first 16 characters; shorter values are shown unchanged.
        if (yDay.length() > INPUT_DATE_FORMAT.length()) {
            yDay = yDay.substring(0, INPUT_DATE_FORMAT.length());
        }
        ((EditText) findViewById(R.id.ScheduleEditYDay)).setText(yDay);
        // 戻る
        Button btn = (Button) findViewById(R.id.ScheduleBtnBack);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPreviosKeyPush();
            }
        });
        // 保存
        btn = (Button) findViewById(R.id.ScheduleBtnSave);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                schedule_save_onclick();
            }
        });
    }

    /**
     * 戻るキーが押された場合：更新なし(5)でホーム画面へ戻る。
     */
    @Override
    protected void onPreviosKeyPush() {
        setDataSystem(this.mDataSystem);
        previousActivity(new Intent(this, MainListActivity.class), RESULT_DATA_NO_UPDATE);
    }

    /**
     * 保存ボタン押下時：予定日時を予定ファイルと物件情報ファイルに保存し、ホーム画面へ戻る(4)。
     * 日時として読めない場合は警告し、保存しない。
     */
    private void schedule_save_onclick() {
        String text = ((EditText) findViewById(R.id.ScheduleEditYDay)).getText().toString().trim();
        SimpleDateFormat inFmt = new SimpleDateFormat(INPUT_DATE_FORMAT);
        // Non-lenient parsing rejects out-of-range fields such as month 13 or minute 60 instead of
        // rolling them over into the next unit.
        inFmt.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date date = inFmt.parse(text, pos);
        // 後ろに余分な文字がある場合も不正とする
        if (date == null || pos.getIndex() != text.length()) {
            MessageDialog.showAlertDialog(this, getText(R.string.common_alert_title_warning),
                    getText(R.string.schedule_message_date_error));
            return;
        }
        // The saved value always carries seconds, formatted as zero, because the input has minute
        // precision.
        this.mDataInfo.setBUKKEN_Y_DAY(new SimpleDateFormat(SAVE_DATE_FORMAT).format(date));
        DataEdit edit = new DataEdit();
        // The schedule file is written first, then the info file with 0 and true, and both writes
        // happen before returning to the home screen.
        edit.updateScheduleData(this.mDataSystem, this.mDataInfo);
        // 作業日(BUKKEN_S_DAY)は変えない
        edit.updateInfoData(this.mDataSystem, this.mDataInfo, 0, true);
        // ホーム画面は一覧を読み直す
        setDataSystem(this.mDataSystem);
        previousActivity(new Intent(this, MainListActivity.class), RESULT_DATA_UPDATE);
    }
}
