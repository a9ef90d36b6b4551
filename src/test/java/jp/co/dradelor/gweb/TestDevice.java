/*
 * Works as a JUnit rule that gives each Robolectric test a fake device. before() creates a
 * temporary folder and mounts its "sd" subfolder as external storage. It also fixes the time zone,
 * grants the phone-state permission, sets a line number and registers disk stats for that folder.
 * after() restores the time zone, and the base class then deletes the folder. The static helpers
 * seed files, open activities and block until background work has reached the main looper, with
 * waitUntil as the shared polling loop.
 */
package jp.co.dradelor.gweb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * テスト用の端末。一時フォルダの下の「sd」をSDカードとし、日本時刻、電話番号、空き容量を用意する（@Rule で使う）。
 * あわせて、テストに共通の補助（ファイルを書く、画面の初期化を待つ、条件を待つ、警告の文言）を持つ。
 */
public class TestDevice extends TemporaryFolder {

    /** 元のタイムゾーン（終了時に戻す） */
    private TimeZone mTimeZone;

    @Override
    protected void before() throws Throwable {
        // Must run first: newFolder can only create folders once the base class has made the
        // temporary root.
        super.before();
        // 日本時刻（タイムゾーン警告を出さない）、SDカード、電話番号、空き容量
        mTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        File sd = newFolder("sd");
        // Mounting has to happen before any DataSystem is built, because its constructor reads the
        // external storage directory only once.
        mountSd(sd);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("09012345678");
        // Registers block counts for the sd path, so StatFs queries on that folder report free
        // space instead of nothing.
        ShadowStatFs.registerStats(sd, 100000, 100000, 100000);
    }

    @Override
    protected void after() {
        TimeZone.setDefault(mTimeZone);
        super.after();
    }

    /** pSd をSDカード（外部ストレージ）とし、マウント済みにする */
    public static void mountSd(File pSd) {
        ShadowEnvironment.setExternalStorageDirectory(pSd.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** 設定ファイルの名前（担当、所属、パターン、画像設定、チェックリスト、コードマスタ） */
    public static String[] settingsFiles(DataSystem pDs) {
        return new String[] { pDs.getTANTOFILE(), pDs.getSYOZOKUFILE(), pDs.getPATTERNFILE(),
                pDs.getIMAGESETFILE(), pDs.getCHECKLISTFILE(), pDs.getCODEMFILE() };
    }

    /** ライセンスファイルと空の設定ファイルを置く */
    public static void placeLicenceAndSettings(DataSystem pDs) throws Exception {
        write(pDs.getLicenseFile(), "licence");
        for (String name : settingsFiles(pDs)) {
            write(pDs.getSettingsPath() + name, "");
        }
    }

    /** 親フォルダを作り、テキストファイルを UTF-8 で書く */
    public static void write(String pPath, String pText) throws Exception {
        // pPath must have a parent folder; a bare file name gives a null parent and a
        // NullPointerException here.
        new File(pPath).getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(pPath);
        fos.write(pText.getBytes("UTF-8"));
        fos.close();
    }

    /** 画面を開き、初期化スレッドの終了（読込中ダイアログが閉じる）まで待つ */
    public static <T extends Activity> T open(Class<T> pClass, Intent pIntent) {
        // The number of dialogs shown so far, so that get(shown) below picks the first dialog
        // opened during setup. If setup opens no dialog, get throws.
        int shown = ShadowDialog.getShownDialogs().size();
        T activity = Robolectric.buildActivity(pClass, pIntent).setup().get();
        Dialog progress = ShadowDialog.getShownDialogs().get(shown);
        // Polls until that loading dialog is dismissed, which marks the end of the screen's
        // start-up work.
        waitUntil(() -> !progress.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** 画面の初期化スレッド（mInitThread）の終了と、その通知の処理を待つ */
    public static void joinInit(Activity pActivity) throws Exception {
        // Reads the private field by name, so the activity must have a Thread field called
        // mInitThread.
        Thread init = ReflectionHelpers.getField(pActivity, "mInitThread");
        // Waits at most 10 seconds, then posts nothing itself; idleMainLooper runs whatever the
        // thread queued for the main thread.
        init.join(10000);
        ShadowLooper.idleMainLooper();
    }

    /** メインルーパーを回しながら条件を待つ（作業スレッド、サーバーや機器の代役） */
    public static void waitUntil(BooleanSupplier pCondition) {
        // 20-second deadline. Each pass runs pending main-looper tasks and sleeps 10 ms, so a
        // condition that a worker thread satisfies by posting to the main thread becomes true
        // within a few passes.
        long end = System.currentTimeMillis() + 20000;
        while (!pCondition.getAsBoolean()) {
            assertTrue("timeout", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt is wrapped unchecked, so lambdas and callers need no throws
                // clause.
                throw new RuntimeException(e);
            }
        }
    }

    /** 最後に出た警告ダイアログの文言 */
    public static String alertMessage() {
        // Throws NullPointerException if no alert dialog has been shown yet.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
