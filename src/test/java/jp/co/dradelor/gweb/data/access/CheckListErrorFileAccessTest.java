/*
 * Writes the three Shift_JIS error files into a temporary folder and reads them back through the
 * static readers. It then shows the messages in the list dialog on a bare Activity and deletes the
 * files again.
 */
package jp.co.dradelor.gweb.data.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.dradelor.gweb.boring.R;

/**
 * チェックリストのエラー一覧（CheckListErrorFileAccess）。
 */
@RunWith(RobolectricTestRunner.class)
public class CheckListErrorFileAccessTest {

	@Rule public TemporaryFolder mTmp = new TemporaryFolder();

	@Test
	public void errorFilesReadShownAndDeleted() throws Exception {
		String path = mTmp.getRoot().getPath();
		// Blank lines in the files are left out of the lists that are read, as the expected values
		// show.
		Files.write(new File(path + "/OBSERVE_ERROR_MSG").toPath(), "外観写真が未撮影です\n\n基礎の項目が未入力です\n".getBytes("Shift_JIS"));
		Files.write(new File(path + "/OBSERVE_ERROR_GROUP").toPath(), "1\n\n3\n".getBytes("Shift_JIS"));
		Files.write(new File(path + "/OBSERVE_ERROR_ITEM").toPath(), "1,2\n".getBytes("Shift_JIS"));

		assertTrue(CheckListErrorFileAccess.isErrorFileExsits(path));
		assertEquals(Arrays.asList("外観写真が未撮影です", "基礎の項目が未入力です"), CheckListErrorFileAccess.readErrorMsgListFile(path));
		assertEquals(Arrays.asList("1", "3"), CheckListErrorFileAccess.readErrorGroupListFile(path));
		assertEquals(Arrays.asList("1,2"), CheckListErrorFileAccess.readErrorItemListFile(path));

		// A plain Activity is enough to host the dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new CheckListErrorFileAccess().showErrorMsgListDlg(activity, path);
		// The dialog is shown through the main looper, so the looper is idled before the latest
		// dialog is fetched.
		ShadowLooper.idleMainLooper();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		ListView list = dlg.findViewById(R.id.CheckListErrorDlgListView);
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 holds the second message, because blank lines take no row.
		TextView row = list.getAdapter().getView(1, null, list).findViewById(R.id.CheckListErrorMsgText);
		assertEquals("基礎の項目が未入力です", row.getText().toString());
		dlg.findViewById(R.id.CheckListErrorDlgBtnCancel).performClick();
		assertFalse(dlg.isShowing());

		assertTrue(CheckListErrorFileAccess.deleteErrorFile(path));
		assertFalse(CheckListErrorFileAccess.isErrorFileExsits(path));
		// Deleting clears every file in the folder, and reading afterwards gives an empty list
		// rather than failing.
		assertEquals(0, new File(path).list().length);
		assertTrue(CheckListErrorFileAccess.readErrorGroupListFile(path).isEmpty());
	}
}
