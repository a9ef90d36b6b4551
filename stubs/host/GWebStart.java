/*
 * 【ホスト(端末)の代役・起動】 Robolectric の上でアプリをマニフェストから起動し、画面の内容を表示する。
 *
 * 端末が与えるものだけを用意する: SDカードのフォルダ(-Dgweb.sdcard、無ければ target/sdcard)、
 * 電話番号(-Dgweb.phone)、タイムゾーン(-Dgweb.timezone、無ければこの機械のもの)、
 * AGM データロガーの代役を持つ Bluetooth アダプタ、フォルダ(-Dgweb.server、無ければ target/server)を
 * 配るサーバーの代役。システム設定のサーバーURLはその代役を指す。アプリのチェックは何も飛ばさない:
 * ライセンスファイルの無いSDカードでは、アプリがその名前を示して終了する。
 * 起動: mvn -B -q test -Dtest=GWebStart -Dgweb.sdcard=... (README 参照)
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.dradelor.gweb.apps.activity.MainListActivity;
import jp.co.dradelor.gweb.data.access.DataSystemAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;
import stubs.agm.AgmDeviceStandIn;
import stubs.server.ServerStandIn;

/**
 * アプリの起動(ホストの代役)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFrameworkDialogActivity.class)
public class GWebStart {

	@Test
	public void launch() throws Exception {
		File lSd = new File(System.getProperty("gweb.sdcard", "target/sdcard")).getAbsoluteFile();
		File lServerFolder = new File(System.getProperty("gweb.server", "target/server")).getAbsoluteFile();
		lSd.mkdirs();
		lServerFolder.mkdirs();
		String lTimeZone = System.getProperty("gweb.timezone", "");
		if (!lTimeZone.equals("")) {
			TimeZone.setDefault(TimeZone.getTimeZone(lTimeZone));
		}
		// SDカード(空き容量はこの機械のディスクのもの)
		ShadowEnvironment.setExternalStorageDirectory(lSd.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Total, free and available blocks are all set to this machine's usable space in 4096-byte
		// blocks, capped at Integer.MAX_VALUE, so the card looks empty; a real StatFs reports
		// separate totals.
		int lBlocks = (int) Math.min(Integer.MAX_VALUE, lSd.getUsableSpace() / 4096);
		ShadowStatFs.registerStats(lSd, lBlocks, lBlocks, lBlocks);
		// 電話番号
		Application lApp = RuntimeEnvironment.getApplication();
		shadowOf(lApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(lApp.getSystemService(TelephonyManager.class)).setLine1Number(System.getProperty("gweb.phone", "09000000000"));
		// サーバーの代役と、それを指すシステム設定
		ServerStandIn lServer = new ServerStandIn(lServerFolder);
		DataSystem lDataSystem = DataSystemAccess.loadSystemSettings(lApp);
		lDataSystem.setServerUrl(lServer.getUrl());
		DataSystemAccess.UpdateSystemData(lDataSystem);
		// Bluetooth アダプタと AGM データロガーの代役
		AgmDeviceStandIn lAgm = new AgmDeviceStandIn(lDataSystem.getAGMDeviceName().toUpperCase() + "-01", "00:11:22:33:44:55", "1234");
		lAgm.start();
		System.out.println("SDカード: " + lSd + "  サーバー: " + lServer.getUrl() + " (" + lServerFolder + ")");
		try {
			Intent lIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			MainListActivity lActivity = Robolectric.buildActivity(MainListActivity.class, lIntent).setup().get();
			// 起動処理(ワーカースレッド)の終わりを待つ
			long lEnd = System.currentTimeMillis() + 60000;
			while (progressShowing() && System.currentTimeMillis() < lEnd) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
			print(lActivity);
		} finally {
			lAgm.stop();
			lServer.stop();
		}
	}

	/** 読込中のダイアログが出ているか */
	private static boolean progressShowing() {
		for (Dialog lDialog : ShadowDialog.getShownDialogs()) {
			if (lDialog instanceof ProgressDialog && lDialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** 画面の表示内容(タイトル、一覧の行、ダイアログ)を出力する */
	private static void print(MainListActivity pActivity) {
		System.out.println("==== 画面 ====");
		System.out.println("タイトル: " + pActivity.getTitle());
		ListView lList = (ListView) pActivity.findViewById(jp.co.dradelor.gweb.boring.R.id.MainListBukkenList);
		if (lList != null && lList.getAdapter() != null) {
			shadowOf(lList).populateItems();
			System.out.println("一覧: " + lList.getCount() + " 件");
			for (int i = 0; i < lList.getChildCount(); i++) {
				System.out.println("  " + rowText(lList.getChildAt(i)));
			}
		}
		for (Dialog lDialog : ShadowDialog.getShownDialogs()) {
			if (lDialog instanceof AlertDialog && !(lDialog instanceof ProgressDialog) && lDialog.isShowing()) {
				System.out.println("ダイアログ: [" + shadowOf((AlertDialog) lDialog).getTitle() + "] "
						+ shadowOf((AlertDialog) lDialog).getMessage());
			}
		}
		if (pActivity.isFinishing()) {
			System.out.println("アプリは終了しました。");
		}
	}

	/** 一行の文字を左から順につなぐ */
	private static String rowText(View pView) {
		if (pView instanceof TextView) {
			return ((TextView) pView).getText().toString().replace('\n', ' ');
		}
		StringBuilder lText = new StringBuilder();
		if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				String lPart = rowText(((ViewGroup) pView).getChildAt(i));
				if (!lPart.trim().equals("")) {
					lText.append(lText.length() > 0 ? " | " : "").append(lPart.trim());
				}
			}
		}
		return lText.toString();
	}
}
