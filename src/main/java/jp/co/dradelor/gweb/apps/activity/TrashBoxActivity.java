/*
 * Lists the newest folders in the trash and restores or deletes the selected one. initialize_begin
 * reads up to TRASH_MAX folders from TRASHPATH in descending name order and builds two parallel
 * lists: a label per folder, and the folder itself. The labels back a single-choice adapter.
 * Restore and delete act on the checked index, and removeRow keeps both lists, the adapter and the
 * selection in step. mHasUpdated records whether anything changed and selects the result code for
 * MainListActivity.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import jp.co.dradelor.gweb.apps.base.GWebBaseActivity;
import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.access.DataEdit;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * ゴミ箱画面<br>
 * ゴミ箱の新しい順にTRASH_MAX件のフォルダを一覧し、選択したフォルダを元に戻す、または削除する。
 */
public class TrashBoxActivity extends GWebBaseActivity {

    /**
     * システム
     */
    private DataSystem mDataSystem = null;

    /**
     * 一覧の表示文字列(物件番号 物件名、読めない場合は破損データ)
     */
    private ArrayList<String> mTrashLabels = null;

    /**
     * 一覧のフォルダ(表示文字列と同じ並び)
     */
    private ArrayList<File> mTrashFolders = null;

    /**
     * 一覧アダプタ
     */
    private ArrayAdapter<String> mAdapter = null;

    /**
     * 元に戻す・削除を行ったかどうかのフラグ(ホーム画面へ4で戻る)
     */
    private boolean mHasUpdated = false;

    /**
     * 画面の設定を行ってから生成処理を行う。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 画面の設定
        setContentView(R.layout.trashbox);
        // 生成処理
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initialize_begin() {
        // システムデータを取得
        this.mDataSystem = getDataSystem();
        this.mHasUpdated = false;
        this.mTrashLabels = new ArrayList<String>();
        this.mTrashFolders = new ArrayList<File>();
        DataEdit edit = new DataEdit();
        // フォルダ名(作成日時)の降順で、表示件数まで
        File[] folders = FileAccess.GetDirectoryList(this.mDataSystem.getTRASHPATH(), FileAccess.SORT_DESC);
        // Stops at whichever is smaller, the folder count or TRASH_MAX; with 30 folders and a
        // limit of 20, only the first 20 of the sorted list are shown.
        for (int n = 0; n < folders.length && n < this.mDataSystem.getTRASH_MAX(); n++) {
            DataInfo dataInfo = null;
            try {
                dataInfo = edit.getInfoData(this.mDataSystem, folders[n].getPath() + File.separator);
            } catch (Exception e) {
                dataInfo = null;
            }
            // Unreadable folders still get a row with the broken-data label, so they can be
            // restored or deleted like any other.
            if (dataInfo == null) {
                this.mTrashLabels.add(getString(R.string.trashbox_crash_data));
            } else {
                this.mTrashLabels.add(dataInfo.getBUKKEN_NO() + " " + dataInfo.getBUKKEN_NM());
            }
            // The folder is added on every pass at the same position as its label, which is what
            // lets one checked index address both lists.
            this.mTrashFolders.add(folders[n]);
        }
    }

    @Override
    protected void initialize_end() {
        // 一覧(単一選択、先頭を選択済)
        ListView lsv = (ListView) findViewById(R.id.TrashBoxList);
        this.mAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, this.mTrashLabels);
        lsv.setAdapter(this.mAdapter);
        lsv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The first row is preselected so the buttons have a target without a tap; an empty list
        // leaves nothing checked, and both buttons then return at once.
        if (lsv.getCount() > 0) {
            lsv.setItemChecked(0, true);
        }
        // 戻る
        Button btn = (Button) findViewById(R.id.TrashBoxBtnBack);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPreviosKeyPush();
            }
        });
        // 元に戻す
        btn = (Button) findViewById(R.id.TrashBoxBtnRestore);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                trashbox_restore_onclick();
            }
        });
        // 削除
        btn = (Button) findViewById(R.id.TrashBoxBtnDelete);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                trashbox_delete_onclick();
            }
        });
    }

    /**
     * 戻るキーが押された場合：変更があれば4(ホーム画面は一覧を読み直す)、無ければ5で戻る。
     */
    @Override
    protected void onPreviosKeyPush() {
        setDataSystem(this.mDataSystem);
        previousActivity(new Intent(this, MainListActivity.class),
                this.mHasUpdated ? RESULT_DATA_UPDATE : RESULT_DATA_NO_UPDATE);
    }

    /**
     * 元に戻すボタン押下時：選択したフォルダを物件フォルダへ移動する。
     */
    private void trashbox_restore_onclick() {
        final int idx = ((ListView) findViewById(R.id.TrashBoxList)).getCheckedItemPosition();
        // INVALID_POSITION occurs when nothing is checked, for example after the last row was
        // removed.
        if (idx == ListView.INVALID_POSITION) {
            return;
        }
        File folder = this.mTrashFolders.get(idx);
        // The folder keeps its name and is placed under BASEPATH, then its row is removed from the
        // list.
        FileAccess.moveDirectory(folder.getPath(), this.mDataSystem.getBASEPATH() + folder.getName());
        removeRow(idx);
    }

    /**
     * 削除ボタン押下時：確認後、選択したフォルダを削除する。
     */
    private void trashbox_delete_onclick() {
        // idx is final because the dialog's listener reads it later; it is taken when the button
        // is pressed, so the confirmed deletion acts on the row checked at that moment.
        final int idx = ((ListView) findViewById(R.id.TrashBoxList)).getCheckedItemPosition();
        if (idx == ListView.INVALID_POSITION) {
            return;
        }
        // The prompt is the row's label followed by the confirmation text; nothing is deleted
        // unless the yes button is pressed.
        MessageDialog.showConfirmYesDialog(this, getText(R.string.common_alert_title_question),
                this.mTrashLabels.get(idx) + getString(R.string.trashbox_message_delete_confirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FileAccess.deleteFile(mTrashFolders.get(idx));
                        removeRow(idx);
                    }
                });
    }

    /**
     * 一覧から行を除き、選択を付け直す。
     * @param pIdx 行
     */
    private void removeRow(int pIdx) {
        this.mHasUpdated = true;
        // Folder and label are removed at the same index to keep the two lists aligned. The
        // adapter was built on mTrashLabels, so notifyDataSetChanged is enough to refresh it.
        this.mTrashFolders.remove(pIdx);
        this.mTrashLabels.remove(pIdx);
        this.mAdapter.notifyDataSetChanged();
        ListView lsv = (ListView) findViewById(R.id.TrashBoxList);
        if (lsv.getCount() > 0) {
            // Reselects the row that took the removed one's place, or the new last row. With three
            // rows, removing row 2 checks row 1, and removing row 0 checks the new row 0. An empty
            // list clears the choice, so getCheckedItemPosition reports no selection.
            lsv.setItemChecked(Math.min(pIdx, lsv.getCount() - 1), true);
        } else {
            lsv.clearChoices();
        }
    }
}
