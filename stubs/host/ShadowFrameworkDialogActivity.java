/*
 * 【ホスト(端末)の代役】 Activity.showDialog(int) を実機のフレームワークと同じ順序で行うシャドウ。
 *
 * 実機の Activity は onCreateDialog → Dialog の onCreate(内容の組み込み)→ onPrepareDialog → show の順で、
 * onPrepareDialog は表示のたびに呼ばれる。Robolectric の ShadowActivity は Dialog の onCreate より前に
 * onPrepareDialog を(初回だけ)呼ぶため、onPrepareDialog でダイアログ内のビューを探すコードが null を受ける。
 * 使うテストが @Config(shadows = ...) で指定する。
 */
package stubs.host;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * 管理ダイアログをフレームワークの順序で作成・準備・表示する Activity のシャドウ(ホストの代役)
 */
@Implements(Activity.class)
public class ShadowFrameworkDialogActivity extends ShadowActivity {

    @RealObject private Activity mRealActivity;
    /**
     * Dialogs stay cached by id for the life of the shadow, and nothing in this class removes an
     * entry. In Activity, by contrast, removeDialog drops the managed dialog, so the next
     * showDialog calls onCreateDialog again.
     */
    private final Map<Integer, Dialog> mDialogs = new HashMap<Integer, Dialog>();

    @Implementation
    @Override
    protected boolean showDialog(int pId, Bundle pArgs) {
        Dialog dialog = mDialogs.get(pId);
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(Activity.class, mRealActivity, "onCreateDialog",
                    ClassParameter.from(int.class, pId), ClassParameter.from(Bundle.class, pArgs));
            if (dialog == null) {
                return false;
            }
            ReflectionHelpers.callInstanceMethod(Dialog.class, dialog, "dispatchOnCreate",
                    ClassParameter.from(Bundle.class, null));
            mDialogs.put(pId, dialog);
        }
        ReflectionHelpers.callInstanceMethod(Activity.class, mRealActivity, "onPrepareDialog",
                ClassParameter.from(int.class, pId), ClassParameter.from(Dialog.class, dialog),
                ClassParameter.from(Bundle.class, pArgs));
        dialog.show();
        return true;
    }
}
