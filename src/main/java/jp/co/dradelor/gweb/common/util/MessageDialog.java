/*
 * Shows modal alert, information and OK/Cancel confirmation dialogs. Every public method passes
 * through showDialog, which sets the icon, adds the Cancel button only for confirmations, and
 * blocks dismissal without a button press. Callers learn the user's choice only through the
 * listeners they pass, and a null listener makes its button just close the dialog.
 */
package jp.co.dradelor.gweb.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.co.dradelor.gweb.boring.R;

/**
 * メッセージダイアログ表示クラス
 */
public class MessageDialog {

    /**
     * 警告ダイアログを表示する(OKで閉じるのみ)
     * @param pContext コンテキスト
     * @param pTitle タイトル
     * @param pMessage メッセージ
     */
    public static void showAlertDialog(Context pContext, CharSequence pTitle, CharSequence pMessage) {
        // A null OK listener means OK only closes the dialog.
        showAlertDialog(pContext, pTitle, pMessage, null);
    }

    /**
     * 警告ダイアログを表示する
     * @param pContext コンテキスト
     * @param pTitle タイトル
     * @param pMessage メッセージ
     * @param pOkListener OKボタンのリスナー
     */
    public static void showAlertDialog(Context pContext, CharSequence pTitle, CharSequence pMessage,
            DialogInterface.OnClickListener pOkListener) {
        // Uses the alert icon with no Cancel button, so the trailing null cancel listener is never
        // used.
        showDialog(pContext, android.R.drawable.ic_dialog_alert, pTitle, pMessage, pOkListener, false, null);
    }

    /**
     * 情報ダイアログを表示する
     * @param pContext コンテキスト
     * @param pTitle タイトル
     * @param pMessage メッセージ
     * @param pOkListener OKボタンのリスナー
     */
    public static void showInformationDialog(Context pContext, CharSequence pTitle, CharSequence pMessage,
            DialogInterface.OnClickListener pOkListener) {
        // Same as the alert dialog except for the information icon.
        showDialog(pContext, android.R.drawable.ic_dialog_info, pTitle, pMessage, pOkListener, false, null);
    }

    /**
     * 確認ダイアログ(OK・キャンセル)を表示する
     * @param pContext コンテキスト
     * @param pTitle タイトル
     * @param pMessage メッセージ
     * @param pYesListener OKボタンのリスナー
     */
    public static void showConfirmYesDialog(Context pContext, CharSequence pTitle, CharSequence pMessage,
            DialogInterface.OnClickListener pYesListener) {
        // Without a cancel listener, Cancel only closes the dialog and runs nothing else.
        showConfirmYesDialog(pContext, pTitle, pMessage, pYesListener, null);
    }

    /**
     * 確認ダイアログ(OK・キャンセル)を表示する
     * @param pContext コンテキスト
     * @param pTitle タイトル
     * @param pMessage メッセージ
     * @param pYesListener OKボタンのリスナー
     * @param pNoListener キャンセルボタンのリスナー
     */
    public static void showConfirmYesDialog(Context pContext, CharSequence pTitle, CharSequence pMessage,
            DialogInterface.OnClickListener pYesListener, DialogInterface.OnClickListener pNoListener) {
        // Passing true for pWithCancel adds the negative button, wired to pNoListener.
        showDialog(pContext, android.R.drawable.ic_dialog_alert, pTitle, pMessage, pYesListener, true, pNoListener);
    }

    /**
     * ダイアログを組み立てて表示する<br>
     * ボタンのリスナーを必ず通すため、戻るボタンでは閉じない。
     */
    private static void showDialog(Context pContext, int pIconId, CharSequence pTitle, CharSequence pMessage,
            DialogInterface.OnClickListener pOkListener, boolean pWithCancel,
            DialogInterface.OnClickListener pCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
        builder.setIcon(pIconId);
        builder.setTitle(pTitle);
        builder.setMessage(pMessage);
        // Taps outside the dialog are ignored too, not only the back key.
        builder.setCancelable(false);
        // The OK button is present on every dialog type.
        builder.setPositiveButton(R.string.common_alert_btn_ok, pOkListener);
        if (pWithCancel) {
            builder.setNegativeButton(R.string.common_alert_btn_cancel, pCancelListener);
        }
        // show returns at once without waiting for a button, so any code after the call runs
        // before the user answers; follow-up work belongs in the listeners.
        builder.show();
    }
}
