package jp.co.dradelor.gweb.apps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradelor.gweb.TestDevice;
import jp.co.dradelor.gweb.apps.base.GWebApplication;
import jp.co.dradelor.gweb.boring.R;

/**
 * issue 2: MainListActivity は manifest から作られ、アプリ自身のリソースでレイアウトが展開される。
 */
@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    @Test
    public void mainListIsBuiltFromManifestAndInflatesOwnLayout() throws Exception {
        MainListActivity activity = Robolectric.buildActivity(MainListActivity.class).create().get();
        // manifest: アプリケーションクラスと targetSdkVersion
        assertTrue(activity.getApplication() instanceof GWebApplication);
        assertEquals(30, activity.getApplicationInfo().targetSdkVersion);
        // mainlist.xml のビューと、strings.xml のボタン名
        assertTrue(activity.findViewById(R.id.MainListBukkenList) instanceof ListView);
        assertTrue(activity.findViewById(R.id.MainListLLModeHint) instanceof LinearLayout);
        assertEquals("詳細表示", ((Button) activity.findViewById(R.id.MainListBtnDisp)).getText().toString());
        assertEquals("終了", ((Button) activity.findViewById(R.id.MainListBtnExit)).getText().toString());
        // 状態アイコン
        assertEquals(24, activity.getResources().getDrawable(R.drawable.status_round2, null).getIntrinsicWidth());
        // 初期化スレッドの終了を待つ
        TestDevice.joinInit(activity);
    }
}
