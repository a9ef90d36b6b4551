/*
 * Base class for the app's screens that runs each screen's start-up work on a worker thread and
 * manages GPS reception and screen transitions. onCreate reads the transition condition from the
 * Intent and calls doInitialize, which shows a dialog the user cannot cancel and runs
 * initialize_begin on a new thread. The main-thread handler then closes the dialog, calls
 * initialize_end if that work succeeded, and decides from flags and shared preferences whether to
 * start GPS updates. GPS callbacks share static fields (last fix, its time, satellite count) that
 * colour an indicator and, while mBeginLocating is set, store fixes in GpsLocations for lookup by
 * time.
 */
package jp.co.dradelor.gweb.apps.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.dradelor.gweb.apps.activity.MainListActivity;
import jp.co.dradelor.gweb.boring.R;
import jp.co.dradelor.gweb.common.util.MessageDialog;
import jp.co.dradelor.gweb.data.common.DataCalledCondition;
import jp.co.dradelor.gweb.data.common.DataCalledCondition.TransitionDirection;
import jp.co.dradelor.gweb.data.common.DataInfo;
import jp.co.dradelor.gweb.data.common.DataSystem;

/*
 *************************************************************************
 *【処理概要】
 * 　１．onCreate()からdoInitialize()を呼び出して初期化処理を行う。
 * 　　サブクラスは、initialize_begin()メソッド、initialize_end()メソッドを実装し
 * 　　initialize_begin()メソッドに初期化処理を実装する。
 * 　　初期化処理中はアラートメッセージが表示される。初期化中にタッチ処理しても無視される。
 * 　２．初期化処理後に時間のかかる処理は、startNewThread()を呼び出して
 * 　　ワーカースレッドを使用して行う。
 * 　　　画面遷移
 * 　3. タイトルバー・メニュー・戻るボタン
 * 　・nextActivity()から次の画面へ遷移
 * 　・previousActivity()から前の画面に戻る。
 * 　４．GPS位置情報サービスなどが複数個所で必要な機能はこのクラスに集約する。<br>
 ************************************************************************* */

/**
 * アクティビティ画面ベースクラス
 */
public abstract class GWebBaseActivity extends Activity implements
        LocationListener {
    /**
     * Values for mGpsCheckType, compared with equals in the GPS callbacks: GPS_CHECK_T1 selects
     * the check that counts satellites in onLocationChanged and stores fixes there; any other
     * value counts satellites in the status listener and stores fixes there.
     */
    public final static String GPS_CHECK_NORMAL = "0";
    public final static String GPS_CHECK_T1 = "1";
    public final static String GPS_KBN_MUST_VALUE = "1";
    /** 処理結果 */
    public final static int RESULT_NONE = 1; // 状態変更なし
    public final static int RESULT_NORMAL = 2; // 正常
    public final static int RESULT_ABORT = 3; // 異常
    public final static int RESULT_DATA_UPDATE = 4; // データ更新完了
    public final static int RESULT_DATA_NO_UPDATE = 5; // データ更新なし
    public final static int RESULT_NO_DATA = 6; // 結果データなし
    public final static int RESULT_FIRST_USER_GWEB = 7; // 初回ユーザーGweb画面
    /**
     * 位置情報管理
     */
    public static GpsLocations mGpsLocations;
    /** GPS取得判断用変数 */
    protected static boolean mBeginLocating;
    /** GPS 受信インジケータ */
    protected static TextView mGpsIndicator;
    /** GPS取得可・不可判断用変数 */
    protected static boolean mIsGpsAvailable = false;
    /** GPS起動確認用変数 */
    protected static boolean mHaveGpsStarted = false;
    /**
     * Intent extra key under which nextActivity and previousActivity put a DataCalledCondition and
     * onCreate reads it back.
     */
    private static final String INTEN_KEY_GWEB_ACTIVITY_CONDITION = "gwebActivityCondition";
    /** GPSTime */
    private static long mLastLocationMillis;
    /** GPSLocation */
    private static Location mLastLocation;
    /** GPSNewLocation */
    private static boolean mIsNewLocation;
    /** プログレスバー */
    private ProgressDialog mProgressDlg;
    /** サブスレッド起動 */
    private Thread mInitThread;
    /** 処理成功・失敗判断 */
    private boolean mInitSuccess = false;
    /** アプリケーション */
    private GWebApplication mApplication = null;
    /** 呼応された条件 */
    private DataCalledCondition mCalledCondition = null;
    /** DISPATCH */
    private boolean isImputMethodClose = false;
    /** 共通設定:GPS動作フラグ */
    protected boolean mToUseGpsLocating = false;
    /** 共通設定:GPS方式フラグ */
    protected String mGpsCheckType = GPS_CHECK_NORMAL;
    /** GPSListener */
    private GpsStatus.Listener GpsListener;
    /**
     * Created lazily by startRequestLocationUpdates and set back to null by
     * stopRequestLocationUpdates, so non-null means updates were requested and the status listener
     * is registered; the GPS callbacks test it before doing any work.
     */
    private LocationManager mLocationManager;
    /** 衛星数 */
    private int mSatelliteCount = 0;
    /** GPS名前定義 */
    private final String GPS_PROVIDER_NAME = "gps";
    /** プログレスバーメッセージ */
    private int mCurrentProcessMessageId;

    /**
     * コンストラクタ.
     */
    public GWebBaseActivity() {
        super();
    }

    /**
     * アクティビティ生成処理
     */
    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        // Must run first, as Activity requires, before the Intent and application are read.
        super.onCreate(pSavedInstanceState);
        // アプリケーション情報
        this.mApplication = (GWebApplication) getApplication();
        // 呼応された条件
        this.mCalledCondition = (DataCalledCondition) getIntent()
                .getSerializableExtra(INTEN_KEY_GWEB_ACTIVITY_CONDITION);
        // An Intent without the extra (for example the launch Intent) gets a default condition, so
        // getCalledCondition never returns null after onCreate.
        if (this.mCalledCondition == null) {
            this.mCalledCondition = new DataCalledCondition();
        }
        // The application context is passed to the process-wide default exception handler, which
        // each screen's onCreate installs again; it also catches an exception thrown by
        // initialize_begin on the worker. mApplication and mCalledCondition are set before
        // doInitialize so the worker can use them.
        final Context con = getApplicationContext();
        // 例外ハンドラ設定
        Thread.setDefaultUncaughtExceptionHandler(new GWebUncaughtExceptionHandler(con));
        // 前画面からの呼応の場合、呼応された画面の状態はトップではないので、
        // 状態を初期状態に戻す。
        if (this.mCalledCondition.getDirection() == TransitionDirection.Forward
                && this instanceof MainListActivity) {
            // GPS起動状態を初期化
            mHaveGpsStarted = false;
        }
        // 初期化処理の呼び出し
        doInitialize();
    }

    /**
     * このアクティビティの初期化処理を行う。
     * 　initialize_begin()をワーカースレッドで実行し、
     * 　成功した場合はinitialize_end()を呼び出す。
     */
    protected void doInitialize() {
        // Recorded so getCurrentProcessMessageId reports the text now shown;
        // HANDLER_MESSAGE_TYPE_CHANGE_HINT updates it later.
        this.mCurrentProcessMessageId = R.string.message_reading;
        // プログレスダイアログ開始
        this.mProgressDlg = ProgressDialog.show(GWebBaseActivity.this, "",
                getText(this.mCurrentProcessMessageId), true, false);
        // The dialog stays up until the handler dismisses it on HANDLER_MESSAGE_TYPE_INIT_FINISH.
        this.mProgressDlg.setCancelable(false);
        // スレッド初期化処理
        this.mInitThread = new Thread(new Runnable() {
            // Runs off the UI thread; mInitSuccess is written here and read on the UI thread only
            // after the message below is handled.
            public void run() {
                // The finally posts INIT_FINISH even if initialize_begin throws, so the dialog is
                // still closed; mInitSuccess then stays false, initialize_end is skipped, and the
                // exception reaches the default handler set in onCreate.
                try {
                    // 初期化失敗の場合
                    mInitSuccess = false;
                    // 初期化開始処理
                    initialize_begin();
                    // 初期化成功の場合
                    mInitSuccess = true;
                } finally {
                    // 初期化終了を通知
                    mSuperProgressbarHandler
                            .sendEmptyMessage(HANDLER_MESSAGE_TYPE_INIT_FINISH);
                }
            }
        });
        // スレッド実行
        this.mInitThread.start();
    }

    /**
     * ワーカースレッドを開始する。プログレスバーは、スレッドの処理と共に表示される。
     * @param pMsgId メッセージID
     */
    protected void startNewThread(int pMsgId) {
        // Shows a dialog, so it must be called on the UI thread. Unlike doInitialize it does not
        // update mCurrentProcessMessageId.
        this.mProgressDlg = ProgressDialog.show(GWebBaseActivity.this, "",
                getText(pMsgId), true, false);
        this.mProgressDlg.setCancelable(false);
        // ワーカースレッドの生成とメッセージループへの登録
        new Thread(new Runnable() {
            // The finally posts only the private CLEAN message, which closes the dialog. To have
            // newThreadFinishProcess or newThreadProcessError called, the worker must itself send
            // HANDLER_MESSAGE_TYPE_NEW_THREAD_FINISH, _FINISH_AND_CLEAN or _ERROR through
            // mSuperProgressbarHandler.
            public void run() {
                try {
                    // Runs on the worker thread, so it must not touch views directly.
                    newThreadMainProcess();
                } finally {
                    mSuperProgressbarHandler
                            .sendEmptyMessage(HANDLER_MESSAGE_TYPE_NEW_THREAD_CLEAN);
                }
            }
        }).start();
    }

    /**
     * 【上位】
     * ワーカースレッドの処理メソッド
     */
    protected void newThreadMainProcess() {
        // Does nothing by default; subclasses override it with the work started by startNewThread.
        return;
    }

    /**
     * Called on the UI thread by the handler for NEW_THREAD_FINISH and
     * NEW_THREAD_FINISH_AND_CLEAN; does nothing by default.
     */
    protected void newThreadFinishProcess() {
        return;
    }

    /**
     * Called on the UI thread by the handler for NEW_THREAD_ERROR; does nothing by default.
     */
    protected void newThreadProcessError() {
        return;
    }

    /**
     * プログレスダイアログのメッセージを変更する。
     * @param resId メッセージID
     */
    protected void changeAlertMessage(int resId) {
        // If no dialog is showing, the request is dropped and mCurrentProcessMessageId keeps its
        // old value. The change goes through the handler so a worker thread can call this, while
        // setMessage runs on the UI thread.
        if (this.mProgressDlg != null && this.mProgressDlg.isShowing()) {
            Message newMsg = this.mSuperProgressbarHandler
                    .obtainMessage(HANDLER_MESSAGE_TYPE_CHANGE_HINT);
            // The string resource id travels in arg1 and is read back in the CHANGE_HINT case.
            newMsg.arg1 = resId;
            this.mSuperProgressbarHandler.sendMessage(newMsg);
        }
    }

    /**
     * Codes for Message.what in mSuperProgressbarHandler; INIT_FINISH is posted only by the worker
     * started in doInitialize.
     */
    protected final int HANDLER_MESSAGE_TYPE_INIT_FINISH = 0;
    protected final int HANDLER_MESSAGE_TYPE_CHANGE_HINT = 1;
    /**
     * This class never sends FINISH or ERROR itself; a subclass's worker posts them to get the
     * matching callback.
     */
    protected final int HANDLER_MESSAGE_TYPE_NEW_THREAD_FINISH = 2;
    protected final int HANDLER_MESSAGE_TYPE_NEW_THREAD_ERROR = 3;
    /**
     * Private because only startNewThread's finally posts it; it closes the dialog without calling
     * any callback.
     */
    private final int HANDLER_MESSAGE_TYPE_NEW_THREAD_CLEAN = 4;
    // サブクラスに以下の独自メッセージを使用しないこと。
    protected final int HANDLER_MESSAGE_TYPE_NEW_THREAD_FINISH_AND_CLEAN = 5;

    // GUIスレッド用のメッセージハンドラ
    protected Handler mSuperProgressbarHandler = new Handler() {
        /**
         * メッセージ処理
         */
        @Override
        public void handleMessage(Message msg) {
            // The handler is built with the no-argument constructor while the activity's fields
            // are initialised, so it uses the looper of the thread that builds the activity,
            // normally the main thread, and every case below runs there.
            switch (msg.what) {
                case HANDLER_MESSAGE_TYPE_INIT_FINISH:
                    // If onDestroy has already dismissed the dialog, the whole block is skipped,
                    // so a destroyed screen neither calls initialize_end nor starts GPS.
                    // mToUseGpsLocating is read after initialize_end returns, so a subclass may
                    // set it there. The setGpsStatus(false) call below changes nothing on screens
                    // without GPS or without mGpsIndicator.
                    if (mProgressDlg != null && mProgressDlg.isShowing()) {
                        // プログレスダイアログ停止
                        mProgressDlg.dismiss();
                        // 初期化が成功した場合のみ、リソースファイルの内容に従い、画面を設定する。
                        // 初期化中に終了した画面は設定しない。
                        if (mInitSuccess && !isFinishing()) {
                            // 業務画面描画処理
                            initialize_end();
                        }
                        // GPSプリファレンス読み込み
                        boolean locateFlag = mToUseGpsLocating;
                        // GPSを使用しない画面の場合、プリファレンスの設定に従う。
                        if (!locateFlag) {
                            // 位置情報プリファレンス取得
                            final SharedPreferences sp = PreferenceManager
                                    .getDefaultSharedPreferences(GWebBaseActivity.this);
                            // PREFが登録されていない場合、開始ON/終了OFFとする。
                            if (!sp.contains(getString(
                                    R.string.mainlist_setting_gps_start_on_key))) {
                                // 位置情報プリファレンス登録
                                sp.edit().putBoolean(
                                        getString(R.string.mainlist_setting_gps_start_on_key),
                                        true).putBoolean(
                                                getString(R.string.mainlist_setting_gps_finish_off_key),
                                                false).commit();
                                // First run with no stored preference: the defaults are saved
                                // (start on = true, finish off = false) and GPS starts on this
                                // screen.
                                locateFlag = true;
                            } else {
                                // Key present: the stored start-on value decides; the false
                                // default is only a fallback.
                                locateFlag = sp.getBoolean(
                                        getString(R.string.mainlist_setting_gps_start_on_key),
                                        false);
                            }
                        }
                        // mHaveGpsStarted is static and is set in onDestroy of a GPS-using
                        // screen, so it can start GPS here on a screen that would not otherwise
                        // use it.
                        if (locateFlag || mHaveGpsStarted) {
                            //この時点でGPSプロバイダの処理を行う
                            // 位置情報のLocationUpdate開始
                            startRequestLocationUpdates();
                            // 位置情報の受信状態が取得されるまで、受信状態を不可にしておく。
                            setGpsStatus(false);
                        }
                    }
                    // If GPS was not started here, mLocationManager stays null and the GPS
                    // callbacks do nothing.
                    break;
                // Updates the message only while a dialog is showing; otherwise
                // mCurrentProcessMessageId is left unchanged.
                case HANDLER_MESSAGE_TYPE_CHANGE_HINT:
                    if (mProgressDlg != null && mProgressDlg.isShowing()) {
                        mCurrentProcessMessageId = msg.arg1;
                        mProgressDlg.setMessage(getText(mCurrentProcessMessageId));
                    }
                    break;
                // Only calls the callback; the dialog is left open.
                case HANDLER_MESSAGE_TYPE_NEW_THREAD_FINISH:
                    newThreadFinishProcess();
                    break;
                // Only calls the callback; the dialog is left open.
                case HANDLER_MESSAGE_TYPE_NEW_THREAD_ERROR:
                    newThreadProcessError();
                    break;
                // Closes the dialog without calling any callback.
                case HANDLER_MESSAGE_TYPE_NEW_THREAD_CLEAN:
                    if (mProgressDlg != null && mProgressDlg.isShowing()) {
                        // プログレスダイアログ停止
                        mProgressDlg.dismiss();
                    }
                    break;
                // Closes the dialog first and then calls newThreadFinishProcess, so the callback
                // runs with the dialog already gone.
                case HANDLER_MESSAGE_TYPE_NEW_THREAD_FINISH_AND_CLEAN:
                    if (mProgressDlg != null && mProgressDlg.isShowing()) {
                        mProgressDlg.dismiss();
                    }
                    newThreadFinishProcess();
                    break;
                // Unknown codes are ignored.
                default:
                    break;
            }
        }
    };

    /**
     * 【上位】（ワーカースレッド）
     * 初期化処理を行う。
     */
    protected abstract void initialize_begin();

    /**
     * 【上位】（UIスレッド）
     * 初期化が成功した後、画面の設定を行う。
     */
    protected abstract void initialize_end();

    /**
     * GPS reception is not tied to resume and pause: it starts after initialisation and stops only
     * in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * GPS受信を停止し、設定に応じてGPS起動状態を保持する。
     */
    @Override
    protected void onDestroy() {
        // Runs as each screen is destroyed, including through the finish calls in nextActivity and
        // previousActivity.
        super.onDestroy();
        // 表示中のプログレスダイアログを閉じる(初期化中に破棄された場合も窓を残さない)
        if (this.mProgressDlg != null && this.mProgressDlg.isShowing()) {
            // Because the dialog is no longer showing, a HANDLER_MESSAGE_TYPE_INIT_FINISH that
            // arrives later skips initialize_end and the GPS start.
            this.mProgressDlg.dismiss();
        }
        // Updates stop before the carry-over decision; the next screen's INIT_FINISH restarts them
        // if mHaveGpsStarted is left true.
        stopRequestLocationUpdates();// GPS取得解除
        // Only GPS screens change the static flag; a screen without GPS leaves the previous value
        // for the next screen. Example: finish-off false sets it to true, so the next screen
        // starts GPS even with start-on false.
        if (mToUseGpsLocating) {
            // 位置情報プリファレンス取得
            final SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(GWebBaseActivity.this);
            // 位置情報プリファレンス読み込み
            // 終了時に位置情報をOFFにする場合
            if (sp.getBoolean(
                    getString(R.string.mainlist_setting_gps_finish_off_key),
                    false)) {
                // GPS起動状態を初期化
                mHaveGpsStarted = false;
            } else {
                // 位置情報プリファレンス読み込み
                // 開始時に位置情報をONにする切り替えをONにして
                // 終了時に位置情報をOFFにする切り替えがOFFの場合はGPS起動を保持する。
                // 開始時に位置情報をONにする切り替えをOFFした場合はGPS起動を行わない。
                // 終了時に位置情報をOFFにする切り替えがONの場合はGPS起動を保持しない。
                mHaveGpsStarted = true;
            }
        }
    }

    /**
     * 位置情報の受信状態を表示する。
     * 利用不可の場合、Activityのインジケータの背景を赤色にして表示する。
     * 利用可能の場合、背景を緑色にして表示する。
     * @param pAvailable true=受信可能 false=受信不可
     */
    private void setGpsStatus(boolean pAvailable) {
        // Does nothing unless this screen uses GPS and has set mGpsIndicator; mIsGpsAvailable is
        // then written along with the colour.
        if (mToUseGpsLocating && mGpsIndicator != null) {
            mIsGpsAvailable = pAvailable;
            if (pAvailable) {
                // Green for available and red for unavailable, as set by the GPS callbacks below.
                mGpsIndicator.setBackgroundColor(Color.GREEN);
            } else {
                mGpsIndicator.setBackgroundColor(Color.RED);
            }
        }
    }

    /**
     * GPSがOFFの場合にユーザーに警告する。
     * Yesの場合、位置情報サービスの設定メニューを開く。
     * 保存して戻るをタップした場合、このアクティビティに戻る。
     */
    private void alermNoGpsService() {
        // Shown from onProviderDisabled whether or not this screen uses GPS.
        MessageDialog.showInformationDialog(GWebBaseActivity.this,
                getText(R.string.common_alert_title_information),
                getText(R.string.picture_alert_text_gps_off),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_LOCATION_SOURCE_SETTINGS opens the system location settings
                        // screen.
                        final Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // 「戻る」で戻ってこれるように
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This activity is not finished, so leaving the settings screen returns to
                        // it.
                        startActivity(intent);
                    }
                });
    }

    /**
     * 位置情報のLocationUpdate処理を開始する。
     * GPS動作モードフラグがONで、位置情報サービスが使用可能な場合は、GPS最大精度で受信を開始する。
     */
    private void startRequestLocationUpdates() {
        // The manager and the status listener are created and registered only once until
        // stopRequestLocationUpdates clears the manager. Later calls skip this block but still
        // call requestLocationUpdates again.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            GpsListener = new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                    switch (event) {
                        // Sets the flag without repainting the indicator; the next
                        // satellite-status event decides the colour.
                        case GpsStatus.GPS_EVENT_FIRST_FIX:
                            mIsGpsAvailable = true;
                            break;
                        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:// 衛星状態
                            // No work on screens without GPS, after updates stop, or before an
                            // indicator exists.
                            if (mToUseGpsLocating && mLocationManager != null && mGpsIndicator != null) {
                                // 受信状態
                                boolean available = false;
                                // 利用可能な衛星数
                                int satelliteNumAvailable = 0;
                                // T1 check: uses the satellite count saved by onLocationChanged
                                // and stores no fixes here, because onLocationChanged stores them
                                // itself in this mode.
                                if (mGpsCheckType.equals(GPS_CHECK_T1)) {
                                    // Freshness test on elapsedRealtime: with the last fix at
                                    // 10,000 ms, a check at 12,500 gives 2,500 (< 3,000, fresh); a
                                    // check at 13,000 gives exactly 3,000 and stays false.
                                    if (mLastLocation == null) {
                                        available = false;
                                    } else if ((android.os.SystemClock.elapsedRealtime() - mLastLocationMillis) < 3000) {
                                        available = true;
                                    }
                                    // A fresh fix still counts as unavailable if onLocationChanged
                                    // found no satellite used in the fix.
                                    if (available) {
                                        if (mSatelliteCount != 0) {
                                            available = true;
                                        } else {
                                            available = false;
                                        }
                                    }
                                    // The indicator shows the satellite count, or "0" whenever
                                    // reception is judged unavailable.
                                    mIsGpsAvailable = available;
                                    if (mIsGpsAvailable) {
                                        mGpsIndicator.setText(String.valueOf(mSatelliteCount));
                                    } else {
                                        mGpsIndicator.setText("0");
                                    }
                                    // GPSの受信状態を画面に表示する。
                                    setGpsStatus(mIsGpsAvailable);
                                } else {
                                    // Normal check: same 3,000 ms freshness test, but satellites
                                    // used in the fix are counted here from the current GpsStatus.
                                    if (mLastLocation == null) {
                                        available = false;
                                    } else if ((android.os.SystemClock.elapsedRealtime() - mLastLocationMillis) < 3000) {
                                        available = true;
                                    }
                                    // 衛星の状態を取得する。
                                    final GpsStatus status = mLocationManager.getGpsStatus(null);
                                    final Iterable<GpsSatellite> sats = status.getSatellites();
                                    // 測位に使用された衛星の有無
                                    boolean satelliteUseInFix = false;
                                    // If iteration throws, the error is logged and the satellites
                                    // counted so far are kept.
                                    try {
                                        // 衛星数をチェックする。
                                        final Iterator<GpsSatellite> i = sats.iterator();
                                        while (i.hasNext()) {
                                            final GpsSatellite gs = i.next();
                                            if (gs.usedInFix()) {
                                                satelliteNumAvailable++;
                                                satelliteUseInFix = true;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Both a fix from the last 3,000 ms and at least one satellite
                                    // used in a fix are needed.
                                    mIsGpsAvailable = available && satelliteUseInFix;
                                    if (mIsGpsAvailable) {
                                        mGpsIndicator.setText(String.valueOf(satelliteNumAvailable));
                                    } else {
                                        mGpsIndicator.setText("0");
                                    }
                                    // GPSの受信状態を設定。
                                    if ((mLastLocation != null) && (mIsGpsAvailable) && (mIsNewLocation)) {
                                        if (mBeginLocating) {
                                            // mGpsLocations is static and used without a null
                                            // check, so it must be assigned before mBeginLocating
                                            // becomes true.
                                            mGpsLocations.addLocationInfo(mLastLocation, satelliteNumAvailable);
                                        }
                                        mIsNewLocation = false;
                                    }
                                    setGpsStatus(mIsGpsAvailable);
                                }
                            }
                            break;
                        case GpsStatus.GPS_EVENT_STARTED:
                            break;
                        case GpsStatus.GPS_EVENT_STOPPED:
                            break;
                        default:
                            break;
                    }
                }
            };
            // Registered once per manager instance; stopRequestLocationUpdates removes it.
            mLocationManager.addGpsStatusListener(GpsListener);
        }
        try {
            // The "gps" provider with minimum time 0 and minimum distance 0 reports every fix it
            // produces, through this activity's LocationListener methods. If permission is missing
            // or the provider does not exist, the exception is logged and no updates arrive, yet
            // mLocationManager stays non-null.
            mLocationManager.requestLocationUpdates(GPS_PROVIDER_NAME, 0, 0, this);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 他のアクティビティを表示するときなど、GPS受信処理を停止する。
     */
    private void stopRequestLocationUpdates() {
        // The null check lets this be called more than once, as onDestroy does.
        if (mLocationManager != null) {
            // GPS取得の終了
            mLocationManager.removeGpsStatusListener(GpsListener);
            // 位置の更新を受け取らない＝GPSの取得を終了する。
            mLocationManager.removeUpdates(this);
            // Clearing it makes the next startRequestLocationUpdates build a new manager and
            // register the listener again, and makes the GPS callbacks stop working.
            mLocationManager = null;
        }
    }

    /**
     * 位置情報がアップデートされた際に呼び出される。
     * 現在の位置を表すLocationオブジェクトが引数として渡される。
     */
    @Override
    public void onLocationChanged(Location location) {
        // Fixes are ignored on screens without GPS or an indicator, and after updates stopped.
        if (location != null) {
            if (mToUseGpsLocating && mGpsIndicator != null) {
                if (mLocationManager != null) {
                    // Uses elapsedRealtime, the same clock as the 3,000 ms freshness test in the
                    // status listener.
                    mLastLocationMillis = android.os.SystemClock.elapsedRealtime();
                    mLastLocation = location;
                    // In T1 mode the fix is counted and stored here straight away; otherwise it is
                    // only marked new and the status listener stores it on its next
                    // satellite-status event.
                    if (mGpsCheckType.equals(GPS_CHECK_T1)) {
                        // 衛星の個数を取得する。
                        final GpsStatus status = mLocationManager.getGpsStatus(null);
                        final Iterable<GpsSatellite> sats = status.getSatellites();
                        // 利用可能フラグの初期値
                        boolean available = false;
                        // 利用可能な衛星の個数
                        int satelliteNumAvailable = 0;
                        try {
                            // 衛星数をチェックする。
                            final Iterator<GpsSatellite> i = sats.iterator();
                            while (i.hasNext()) {
                                final GpsSatellite gs = i.next();
                                if (gs.usedInFix()) {
                                    satelliteNumAvailable++;
                                    available = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Saved for the T1 freshness check in the status listener; 0 makes that
                        // check report unavailable.
                        mSatelliteCount = satelliteNumAvailable;
                        // mLastLocation was just set, so this needs at least one satellite used in
                        // the fix and mBeginLocating set.
                        if (mLastLocation != null && available && mBeginLocating) {
                            // 撮影時刻に一番近い位置情報を取得にするため、取得時刻を控える。
                            mGpsLocations.addLocationInfo(mLastLocation, satelliteNumAvailable);
                        }
                    } else {
                        // Read and cleared by the status listener's normal check.
                        mIsNewLocation = true;
                    }
                }
            }
        }
    }

    /**
     * プロバイダーが使用不可になった場合に呼び出される。
     * GPSを使用状態の場合に、GPSが使用不可になるとこのメソッドが呼ばれる。
     */
    @Override
    public void onProviderDisabled(String provider) {
        // Reacts only to the "gps" provider. The indicator is painted red only on GPS screens, but
        // the settings alert is shown on any screen that receives this.
        if (GPS_PROVIDER_NAME.equals(provider)) {
            // 位置情報の受信状態で不可にする。（赤色で表示する。）
            setGpsStatus(false);
            // GPSが利用負のでき出ないことを通知するアラートを表示する。
            alermNoGpsService();
        }
    }

    /**
     * プロバイダーが使用可能になった場合に呼び出される。
     */
    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * GPSの状態が変更された場合に呼び出される。
     * 状態は以下のときに呼び出される。
     * ①使用不可（OUT_OF_SERVICE）
     * ②位置情報の作成状態が一時的に使用不可（TEMPORARILY_UNAVAILABLE）
     * ③使用可能（AVAILABLE）
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Only the "gps" provider, and only on screens that use GPS and have an indicator, change
        // the colour here.
        if (GPS_PROVIDER_NAME.equals(provider)) {
            // 設定でGPSを使用する場合のみ処理する。
            if (mToUseGpsLocating && mGpsIndicator != null) {
                // OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE both show red; AVAILABLE shows green.
                // Other values are ignored.
                switch (status) {
                    // 使用不可
                    case LocationProvider.OUT_OF_SERVICE:
                        // 位置情報の受信状態で不可にする。（赤色で表示する。）
                        setGpsStatus(false);
                        break;
                    // 位置情報の作成状態が一時的に使用不可
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        // 位置情報の受信状態で不可にする。（赤色で表示する。）
                        setGpsStatus(false);
                        break;
                    // 使用可能
                    case LocationProvider.AVAILABLE:
                        // 位置情報の受信状態で可能にする。（緑色で表示する。）
                        setGpsStatus(true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * dispatchKeyEvent(イベントを対応するハンドラに振り分ける).
     * @param pEvent イベント.
     * @return true/false
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent pEvent) {
        // The back key is handled here. The down event only sets a flag and still goes to super.
        // The up event calls onPreviosKeyPush and returns false without reaching super, so the
        // activity's default back handling, which acts on key up, never runs.
        boolean result = false;
        // 戻るボタンの押下確認
        if (pEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (pEvent.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    // The flag makes a back-key up without a matching down in this activity do
                    // nothing.
                    this.isImputMethodClose = true;
                    break;
                case KeyEvent.ACTION_UP:
                    if (this.isImputMethodClose) {
                        this.onPreviosKeyPush();
                    }
                    this.isImputMethodClose = false;
                    // result is still false here.
                    return result;
                default:
                    break;
            }
        }
        // Other keys and the back-key down event go through normal dispatch.
        result = super.dispatchKeyEvent(pEvent);
        return result;
    }

    /**
     * 前へボタン押下処理.
     */
    protected void onPreviosKeyPush() {
        // オーバーライド用
    }

    // アプリケーション
    /**
     * 業務データ 共通データを取得する
     */
    protected DataSystem getDataSystem() {
        // Common data is kept on the application object, so every screen shares it.
        return this.mApplication.getDataSystem();
    }

    /**
     * 業務データ 共通データを設定する
     *
     * @param pDataSystem 共通データ
     */
    protected void setDataSystem(DataSystem pDataSystem) {
        // Replaces the shared common data for all screens.
        this.mApplication.setDataSystem(pDataSystem);
    }

    /**
     * 業務データを取得する
     */
    protected DataInfo getDataInfo() {
        // Business data is kept on the application object, so every screen shares it.
        return this.mApplication.getDataInfo();
    }

    /**
     * 業務データを設定する
     *
     * @param pDataInfo 業務データ
     */
    protected void setDataInfo(DataInfo pDataInfo) {
        // Replaces the shared business data for all screens.
        this.mApplication.setDataInfo(pDataInfo);
    }

    /**
     * このActivityに呼応された条件(前の呼び出し元を含む)を取得します。
     */
    protected DataCalledCondition getCalledCondition() {
        // Never null after onCreate; it holds the direction, owner status and calling class sent
        // by the previous screen.
        return this.mCalledCondition;
    }

    /**
     * 引き渡しデータを保存するメソッド
     *
     * @param pKey key
     * @param pData 引き渡しデータ
     */
    protected void setDeliveryData(String pKey, Object pData) {
        // The default group is the runtime class name, so a subclass such as a list screen uses
        // its own fully qualified name, not this base class's.
        String groupName = getClass().getName();
        setDeliveryData(groupName, pKey, pData);
    }

    /**
     * 引き渡しデータを保存するメソッド
     *
     * @param pGroup グループ名
     * @param pKey key
     * @param pData 引き渡しデータ
     */
    protected void setDeliveryData(Class<?> pGroup, String pKey, Object pData) {
        // The Class overload writes into another screen's group, for example to leave data for the
        // screen about to be opened.
        String groupName = pGroup.getName();
        setDeliveryData(groupName, pKey, pData);
    }

    /**
     * 引き渡しデータを保存するメソッド
     *
     * @param pGroup グループ名
     * @param pKey key
     * @param pData 引き渡しデータ
     */
    protected void setDeliveryData(String pGroup, String pKey, Object pData) {
        // Storage and lookup rules for the group and key pair are those of GWebApplication.
        this.mApplication.setDeliveryData(pGroup, pKey, pData);
    }

    /**
     * 引き渡しデータを返却するメソッド
     *
     * @param pKey key
     * @return 引き渡しデータ
     */
    @SuppressWarnings("unchecked")
    protected <T> T getDeliveryData(String pKey) {
        // The cast is unchecked; a type mismatch fails with ClassCastException where the caller
        // uses the result.
        String groupName = getClass().getName();
        return (T) getDeliveryData(groupName, pKey);
    }

    /**
     * 引き渡しデータを返却するメソッド
     *
     * @param pGroup グループ名
     * @param pKey key
     * @return 引き渡しデータ
     */
    @SuppressWarnings("unchecked")
    protected <T> T getDeliveryData(Class<?> pGroup, String pKey) {
        // Reads from another screen's group by its class name.
        String groupName = pGroup.getName();
        return (T) getDeliveryData(groupName, pKey);
    }

    /**
     * 引き渡しデータを返却するメソッド
     *
     * @param pGroup グループ名
     * @param pKey key
     * @return 引き渡しデータ
     */
    @SuppressWarnings("unchecked")
    protected <T> T getDeliveryData(String pGroup, String pKey) {
        // Delegates to the application with the group and key as given.
        return (T) this.mApplication.getDeliveryData(pGroup, pKey);
    }

    /**
     * 引き渡しデータを削除するメソッド
     *
     * @param pKey key
     */
    protected void releaseDeliveryData(String pKey) {
        // Removes an entry from this screen's own group.
        String groupName = getClass().getName();
        releaseDeliveryData(groupName, pKey);
    }

    /**
     * 引き渡しデータを削除するメソッド
     *
     * @param pGroup グループ名
     * @param pKey key
     */
    protected void releaseDeliveryData(Class<?> pGroup, String pKey) {
        // Removes an entry from another screen's group by class name.
        String groupName = pGroup.getName();
        releaseDeliveryData(groupName, pKey);
    }

    /**
     * 引き渡しデータを削除するメソッド
     *
     * @param pGroup グループ名
     * @param pKey key
     */
    protected void releaseDeliveryData(String pGroup, String pKey) {
        // Delegates to the application with the group and key as given.
        this.mApplication.releaseDeliveryData(pGroup, pKey);
    }

    /**
     * 次画面へ遷移する
     *
     * @param pIntent 遷移先のIntent(activityを表す)
     * @param pOwnerStatus 自分の状態が判別出来る固有の番号<br>
     * (使用しない場合、0を设定する)
     */
    protected void nextActivity(Intent pIntent, int pOwnerStatus) {
        // The target's onCreate reads this back; a Forward condition reaching MainListActivity
        // also resets mHaveGpsStarted there.
        DataCalledCondition result = new DataCalledCondition(
                TransitionDirection.Forward, pOwnerStatus, getClass());
        pIntent.putExtra(INTEN_KEY_GWEB_ACTIVITY_CONDITION, result);
        // This screen finishes right after starting the next one, so its onDestroy then stops GPS
        // and decides whether GPS carries over.
        startActivity(pIntent);
        // 前へ戻ることができないようにする。
        finish();
    }

    /**
     * 前画面へ戻る
     *
     * @param pIntent 戻り先のIntent(activityを表す)
     * @param pOwnerStatus 自分の状態が判別出来る固有の番号<br>
     * (使用しない場合、0を设定する)
     */
    protected void previousActivity(Intent pIntent, int pOwnerStatus) {
        // それまでの引き渡しデータをすべて削除する。
        releaseDeliveryData(getClass(), null);
        // The release above runs before the Previous condition is built and the target screen
        // starts.
        DataCalledCondition result = new DataCalledCondition(
                TransitionDirection.Previous, pOwnerStatus, getClass());
        pIntent.putExtra(INTEN_KEY_GWEB_ACTIVITY_CONDITION, result);
        // As in nextActivity, this screen finishes after starting the target, so back navigation
        // goes through explicit Intents, not the back stack.
        startActivity(pIntent);
        // 前へ戻ることができないようにする。
        finish();
    }

    /**
     * Returns the id set by doInitialize or by the last CHANGE_HINT message, not the id passed to
     * startNewThread.
     */
    protected int getCurrentProcessMessageId() {
        return this.mCurrentProcessMessageId;
    }

    /**
     * 位置情報を管理するクラス
     */
    protected class GpsLocations {
        /** 位置情報の時間*/
        public static final String LOCATION_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss.S";
        /** マックスCNT */
        private final int MAX_LOCATION_COUNT = 1000;
        /** 配列key */
        private final String SATELLITE_COUNT_KEY = "SatelliteCount";
        /**
         * Keys under which addLocationInfo stores the satellite count and the wall-clock save time
         * in each Location's extras Bundle; getLocationInfo reads them back.
         */
        private final String LOCALTIME_KEY = "LocalTime";
        /** 位置情報格納変数 */
        private HashMap<Integer, Location> _locations = new HashMap<Integer, Location>();
        /** カレントCNT */
        private int _curCount = 0;
        /** 撮影日時 */
        private String mLOADDATE;
        /** 緯度 */
        private String mGPS_LATITUDE;
        /** 経度 */
        private String mGPS_LONGITUDE;
        /** 衛生数 */
        private int mGPS_SATELLITECNT;
        /**
         * 位置情報を配列に保存する。<br>
         * ここで、GPSから位置情報とともに取得された、
         * 衛星数・時刻を取得する。
         * @param argLocation 位置情報
         * @param pSatelliteCount 衛星数
         */
        protected void addLocationInfo(Location argLocation, int pSatelliteCount) {
            /* 位置情報を保存するCountをカウントアップ */
            if (this._curCount + 1 > MAX_LOCATION_COUNT) {
                // Ring of at most 1,000 slots: after key 1000 the counter wraps to 1 and
                // overwrites the oldest entry, so the map always holds exactly the keys 1..size.
                this._curCount = 1;
            } else {
                this._curCount += 1;
            }
            // setExtras replaces any extras the Location had, and the same Location object passed
            // in is the one put into the map.
            Bundle bundle = new Bundle();
            // 衛星数を保存する
            bundle.putInt(SATELLITE_COUNT_KEY, pSatelliteCount);
            // 撮影時刻に一番近い位置情報を取得にするため、ローカルタイムを保存する。
            bundle.putLong(LOCALTIME_KEY, System.currentTimeMillis());
            // The save time is System.currentTimeMillis, so lookups must pass epoch milliseconds.
            argLocation.setExtras(bundle);
            // 位置情報配列に保存する。
            this._locations.put(Integer.valueOf(this._curCount), argLocation);
        }

        /**
         * 引数に最も近い位置情報を取得する。<br>
         * 位置情報があっても、取得時刻と撮影時刻の差が30秒を超える場合、取得に失敗したとする。
         * @param argPicTime 撮影時刻
         * @return true=取得成功 false=取得失敗
         */
        public boolean getLocationInfo(long argPicTime) {
            // Uses a 30,000 ms (30 second) window.
            return this.getLocationInfo(argPicTime, 30000);
        }

        /**
         * 引数に最も近い位置情報を取得する。<br>
         * 位置情報があっても、取得時刻と撮影時刻の差が成功時間を超える場合、取得に失敗したとする。
         * 成功時間が0の場合は、差を問わず最も近いものを取得する。
         * @param argPicTime 撮影時刻
         * @param argSuccessTime 成功時間
         * @return true=取得成功 false=取得失敗
         */
        public boolean getLocationInfo(long argPicTime, long argSuccessTime) {
            // An empty store returns false and leaves the values from the previous successful
            // lookup in place.
            if (this._locations == null || this._locations.size() == 0) {
                return false;
            }
            /* 取得時刻と撮影時刻との差 */
            long diff = Long.MAX_VALUE;
            /* 最も小さい差のindex */
            int idx = -1;
            /* 一番取得時刻に近いものの移動時間(utc) */
            long time = 0;
            // Keys are filled as 1..n and only reused after wrapping, so looping from 1 to size
            // finds a Location at every key. A strict < keeps the lower key on ties. Example:
            // saved at 1,000,000 and 1,020,000, picture at 1,012,000, window 30,000: the
            // differences are 12,000 and 8,000, so key 2 wins. With a window of 5,000 neither
            // qualifies and the method returns false.
            for (int i = 1; i <= this._locations.size(); i++) {
                Location location = this._locations.get(Integer
                        .valueOf(i));
                /* 取得時刻を比較するためのLocalTime */
                long lt = 0;
                // A Location without extras counts as saved at time 0, so it almost never wins
                // unless argSuccessTime is 0.
                Bundle extras = location.getExtras();
                if (extras != null) {
                    lt = extras.getLong(LOCALTIME_KEY, 0);
                }
                /* 取得時刻とLocalTimeとの差を取得する。 */
                long curDiff = Math.abs(lt - argPicTime);
                // 取得時刻の差が前回のものより少ない場合、そのデータを保存 <br>
                //   ただし、成功時間が指定されている場合は、その時間より大きいものは採用しない。
                if (curDiff < diff) {
                    /* 成功時間をみないなら、最も近いものとする。 */
                    if (argSuccessTime == 0) {
                        diff = curDiff;
                        idx = i;
                        // The reported time is the fix's own time from getTime, not the local save
                        // time used for matching.
                        time = location.getTime();
                    } else if (curDiff <= argSuccessTime) {
                        // 成功時間を上回っていないものが最も近いものとする。
                        diff = curDiff;
                        idx = i;
                        time = location.getTime();
                    }
                }
            }
            // No entry within the window.
            if (idx < 0) {
                return false;
            }
            Location loc = this._locations.get(Integer.valueOf(idx));
            Bundle extras = loc.getExtras();
            if (extras != null) {
                // If the chosen entry has no extras, the satellite count from the previous lookup
                // is kept.
                this.mGPS_SATELLITECNT = extras.getInt(SATELLITE_COUNT_KEY, 0);
            }
            // 日付のフォーマット
            SimpleDateFormat sdf = new SimpleDateFormat(LOCATION_TIME_FORMAT);
            // Formatted in the default locale and time zone with the "yyyy/MM/dd HH:mm:ss.S"
            // pattern.
            this.mLOADDATE = sdf.format(new Date(time));
            // 経度・緯度のフォーマット
            this.mGPS_LONGITUDE = Location.convert(loc.getLongitude(),
                    Location.FORMAT_MINUTES);
            // FORMAT_MINUTES gives "degrees:minutes". A single-digit minute before the decimal
            // point gets a leading zero and its colon is dropped, for example "35:1.506" becomes
            // "3501.506"; the next line removes any colon left, as in "139:45.2" becoming
            // "13945.2".
            this.mGPS_LONGITUDE = this.mGPS_LONGITUDE.replaceAll("(:)(\\d)(\\.)",
                    "0" + "$2" + "$3");
            this.mGPS_LONGITUDE = this.mGPS_LONGITUDE.replaceAll(":", "");
            this.mGPS_LATITUDE = Location.convert(loc.getLatitude(),
                    Location.FORMAT_MINUTES);
            // The latitude gets the same padding and colon removal as the longitude.
            this.mGPS_LATITUDE = this.mGPS_LATITUDE.replaceAll("(:)(\\d)(\\.)",
                    "0" + "$2" + "$3");
            this.mGPS_LATITUDE = this.mGPS_LATITUDE.replaceAll(":", "");
            // All result fields now describe the chosen entry and can be read through the getters.
            return true;
        }

        /**
         * 取得された位置情報の日時を返す。
         * @return String
         */
        public String getLOADDATE() {
            // Date text from the last successful getLocationInfo; null before the first success.
            return this.mLOADDATE;
        }

        /**
         * 取得された緯度をフォーマットする。
         * @return String
         */
        public String getGPS_LATITUDE() {
            // Latitude text from the last successful getLocationInfo; null before the first
            // success.
            return this.mGPS_LATITUDE;
        }

        /**
         * 取得された経度をフォーマットする。
         * @return String
         */
        public String getGPS_LONGITUDE() {
            // Longitude text from the last successful getLocationInfo; null before the first
            // success.
            return this.mGPS_LONGITUDE;
        }

        /**
         * 衛生数操作
         * @return 衛生数
         */
        public int getGPS_SATELLITECNT() {
            // Satellite count stored with the chosen fix; 0 before any successful lookup.
            return this.mGPS_SATELLITECNT;
        }
    }
}
