/*
 * Reads and deletes three error-list text files kept in one data directory, and shows the message
 * list in a dialog. The static methods build each path as the directory plus a fixed file name.
 * The three read methods return the file's non-blank lines, or an empty list if the file is
 * missing. showErrorMsgListDlg stores the directory in mDataPath before showing
 * CustomDetailDialog, whose onCreate reads the message file from that field and binds its lines to
 * a ListView through ListAdapter.
 */
package jp.co.dradelor.gweb.data.access;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.boring.R;

public class CheckListErrorFileAccess {

	/**
	 * File names have no extension and sit directly in the directory passed to each method.
	 */
	private static final String DATA_ERROR_MSG_LIST_FILENAME = "OBSERVE_ERROR_MSG";
	private static final String DATA_ERROR_GROUP_LIST_FILENAME = "OBSERVE_ERROR_GROUP";
    private static final String DATA_ERROR_ITEM_LIST_FILENAME = "OBSERVE_ERROR_ITEM";

	/**
	 * Read by the dialog's onCreate, so it must be set before show().
	 */
	private String mDataPath;

	/**
	 * Checks only the message file; the group and item files do not affect the result.
	 */
	public static boolean isErrorFileExsits(String pPath) {
		boolean result = false;
		try{
			String workMsgFile = new File(pPath).getPath() + File.separator+ DATA_ERROR_MSG_LIST_FILENAME;
			File tmpMsgFile = new File(workMsgFile);
			if(tmpMsgFile.exists())result = true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Removes whichever of the three files exist. Returns false only when an exception is thrown;
	 * the results of File.delete are not checked.
	 */
	public static boolean deleteErrorFile(String pPath){
		boolean result;
		try {
			String workMsgFile = new File(pPath).getPath() + File.separator+ DATA_ERROR_MSG_LIST_FILENAME;
			File tmpMsgFile = new File(workMsgFile);
			if(tmpMsgFile.exists()){
				tmpMsgFile.delete();
			}
			String workGroupFile = new File(pPath).getPath() + File.separator+ DATA_ERROR_GROUP_LIST_FILENAME;
			File tmpGroupFile = new File(workGroupFile);
			if(tmpGroupFile.exists()){
				tmpGroupFile.delete();
			}
			String workItemFile = new File(pPath).getPath() + File.separator+ DATA_ERROR_ITEM_LIST_FILENAME;
			File tmpItemFile = new File(workItemFile);
			if(tmpItemFile.exists()){
				tmpItemFile.delete();
			}
			result = true;

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Decodes the message file as Shift_JIS and keeps every line except exactly empty ones. For
	 * example, "E01", "", "E02" gives ["E01", "E02"], while a line of spaces is kept. If an
	 * exception occurs partway through, the lines read so far are returned.
	 */
	public static List<String> readErrorMsgListFile(String pPath) {

		List<String> dataFileList = new ArrayList<String>();

        try {
        	String workFile = new File(pPath).getPath() + File.separator+ DATA_ERROR_MSG_LIST_FILENAME;
        	File tmpFile = new File(workFile);
        	if(tmpFile.exists()){
                File csv = new File(workFile);

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(new FileInputStream(csv), "Shift_JIS"));

                String readLine;

                while ((readLine = br.readLine()) != null) {
                	if(!readLine.equals("")){
                		dataFileList.add(readLine);
                	}

                }

                br.close();
        	}

        } catch (Exception e) {
            e.printStackTrace();

        }

        return dataFileList;
	}

	/**
	 * Same reading rules as readErrorMsgListFile, applied to the group file.
	 */
	public static List<String> readErrorGroupListFile(String pPath) {

		List<String> dataFileList = new ArrayList<String>();

        try {
        	String workFile = new File(pPath).getPath() + File.separator+ DATA_ERROR_GROUP_LIST_FILENAME;
        	File tmpFile = new File(workFile);
        	if(tmpFile.exists()){
                File csv = new File(workFile);

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(new FileInputStream(csv), "Shift_JIS"));

                String readLine;

                while ((readLine = br.readLine()) != null) {
                	if(!readLine.equals("")){
                		dataFileList.add(readLine);
                	}

                }

                br.close();
        	}

        } catch (Exception e) {
            e.printStackTrace();

        }

        return dataFileList;
	}

	/**
	 * Same reading rules as readErrorMsgListFile, applied to the item file.
	 */
	public static List<String> readErrorItemListFile(String pPath) {

		List<String> dataFileList = new ArrayList<String>();

        try {
        	String workFile = new File(pPath).getPath() + File.separator+ DATA_ERROR_ITEM_LIST_FILENAME;
        	File tmpFile = new File(workFile);
        	if(tmpFile.exists()){
                File csv = new File(workFile);

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(new FileInputStream(csv), "Shift_JIS"));

                String readLine;

                while ((readLine = br.readLine()) != null) {
                	if(!readLine.equals("")){
                		dataFileList.add(readLine);
                	}

                }

                br.close();
        	}

        } catch (Exception e) {
            e.printStackTrace();

        }

        return dataFileList;
	}

    public void showErrorMsgListDlg(
            Context pContext,
            String pDataPath) {

        // Assigned before show(), because show() triggers onCreate, which reads mDataPath.
        mDataPath = pDataPath;

        CustomDetailDialog mCustomDialog = new CustomDetailDialog(pContext);
        mCustomDialog.show();
    }

    /**
     * Inner, non-static class, so it can read the outer mDataPath.
     */
    class CustomDetailDialog extends Dialog implements View.OnClickListener {

        private List<String> mDataFileList = null;
        private Context mContext;
        private ListView mlist_main;
        private ListAdapter mlist_adapter;

		private Button mBtnCancel;


        public CustomDetailDialog(Context context) {

            super(context);
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle pSavedInstanceState) {
            super.onCreate(pSavedInstanceState);
            // Requested before setContentView, which Android requires for window features.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            LayoutInflater inflater = getLayoutInflater();
            LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.checklist_error_filelist_dlg,
                    null);

            setContentView(dialogLayout);

            mBtnCancel = (Button) findViewById(R.id.CheckListErrorDlgBtnCancel);
            mBtnCancel.setOnClickListener(this);

            // The list is read once, when the dialog is created; lines written to the file later
            // are not shown until a new dialog is opened.
            mDataFileList = CheckListErrorFileAccess.readErrorMsgListFile(mDataPath);

            mlist_main =(ListView) findViewById(R.id.CheckListErrorDlgListView);
            mlist_adapter = new ListAdapter(mContext);
            mlist_main.setAdapter(mlist_adapter);
        }

        @Override
        public void onClick(View pView) {
            if (pView == mBtnCancel) {
                dismiss();
            }
        }

        /**
         * Serves each line of mDataFileList as one row.
         */
        public class ListAdapter extends BaseAdapter {

            Context mContext;

            public ListAdapter(Context context) {
                super();
                mContext = context;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String fileName = mDataFileList.get(position);

                // A recycled row is reused only if its tag equals this line's text; otherwise a
                // new row is inflated and tagged with the text.
                if (convertView == null || !fileName.equals(convertView.getTag())) {

                	View v =  getLayoutInflater().inflate(R.layout.checklist_error_filelist_dlg_dtl, null);
                    v.setTag(fileName);

                    TextView tvFileName = (TextView)v.findViewById(R.id.CheckListErrorMsgText);
                    tvFileName.setText(fileName);

                    convertView = v;
                }

                return convertView;
            }

            @Override
            public int getCount() {
            	// Returns 0 while mDataFileList is null, so the ListView shows no rows before the
            	// file has been read.
            	return (mDataFileList != null && mDataFileList != null) ? mDataFileList.size() : 0;
            }

            @Override
            public Object getItem(int position) {
            	return (mDataFileList != null && mDataFileList != null) ? mDataFileList.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                // The row id is the row's position.
                return position;
            }
        }
    }
}
