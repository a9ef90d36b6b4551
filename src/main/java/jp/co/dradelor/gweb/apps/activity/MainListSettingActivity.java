/*
 * Shows the settings defined in the mainlist_setting XML resource; PreferenceActivity stores the
 * edited values itself, so no other code is needed.
 */
package jp.co.dradelor.gweb.apps.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import jp.co.dradelor.gweb.boring.R;

/**
 * 設定画面<br>
 * ホーム画面(setPreferencesData)と画面ベースクラス(GPS)が読む共通設定を編集する。
 * 値は既定の共通設定(PreferenceManager.getDefaultSharedPreferences)に保存される。
 */
public class MainListSettingActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 設定項目の読み込み
        addPreferencesFromResource(R.xml.mainlist_setting);
    }
}
