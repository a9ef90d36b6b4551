/*
 * Logs any uncaught exception with the package name and thread name, then forwards it to the
 * handler that was the default before. The constructor only reads the current default handler;
 * installing this object is the caller's job.
 */
package jp.co.dradelor.gweb.apps.base;

import android.content.Context;
import android.util.Log;

/**
 * 未捕捉例外ハンドラ<br>
 * 例外をログに出力し、それまでの既定のハンドラに引き渡す。
 */
public class GWebUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    /** ログタグ */
    private static final String TAG = "GWeb";
    /** コンテキスト */
    private final Context mContext;
    /** それまでの既定のハンドラ */
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * コンストラクタ<br>
     * 画面を開くたびに設定されるため、既定のハンドラが本クラスの場合はその引き渡し先を引き継ぐ。
     * @param pContext コンテキスト
     */
    public GWebUncaughtExceptionHandler(Context pContext) {
        this.mContext = pContext;
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Without this unwrap, each screen that installs a new instance would chain to the
        // previous one, and one crash would log once per screen opened. Unwrapping keeps
        // mDefaultHandler pointing at the original non-GWeb handler.
        if (handler instanceof GWebUncaughtExceptionHandler) {
            handler = ((GWebUncaughtExceptionHandler) handler).mDefaultHandler;
        }
        this.mDefaultHandler = handler;
    }

    /**
     * 未捕捉例外処理
     */
    @Override
    public void uncaughtException(Thread pThread, Throwable pEx) {
        // 例外をログに出力する
        Log.e(TAG, this.mContext.getPackageName() + " uncaught exception in " + pThread.getName(), pEx);
        // 既定のハンドラに引き渡す
        if (this.mDefaultHandler != null) {
            // When no earlier handler existed, the exception is only logged and is not passed on.
            this.mDefaultHandler.uncaughtException(pThread, pEx);
        }
    }
}
