/*
 * Posts form fields to the server URL held in the DataSystem over HTTP, and returns either the
 * reply text or a downloaded file saved in a work folder. The constructor builds the work folder
 * from the parent of the send work path. downloadData, postData and uploadData each open a new
 * connection through openConnection, write the body, let checkResponse reject any status other
 * than 200, and then read the reply. Form bodies come from encodeForm, which always adds the phone
 * number as tel; uploadData adds tel itself because it writes a multipart body. Every connection
 * is disconnected in a finally block.
 */
package jp.co.dradelor.gweb.common.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import jp.co.dradelor.gweb.common.util.FileAccess;
import jp.co.dradelor.gweb.data.common.DataSystem;

/**
 * サーバー通信クラス
 * システム設定のサーバーURLへフォーム項目(電話番号付き)をHTTPでPOSTする。
 * 受信したファイルは作業フォルダー(送信作業フォルダーの親/Internet/Work/)に保存する。
 */
public class InternetAccess {

	/** 電話番号の項目名 */
	private static final String PARAM_TEL = "tel";
	/** ファイル名の項目名 */
	private static final String PARAM_FILE = "file";
	/** Internetフォルダー名 */
	private static final String INTERNET_FOLDER = "Internet";
	/** 作業フォルダー名 */
	private static final String WORK_FOLDER = "Work";
	/** タイムアウト(ミリ秒) */
	private static final int TIMEOUT = 30000;
	/** 文字コード */
	private static final String CHARSET = "UTF-8";

	/** システム設定 */
	private DataSystem mDataSystem;
	/** 作業フォルダー */
	private String mWorkFolder;

	/**
	 * コンストラクタ
	 * @param pDataSystem システム設定(サーバーURL、電話番号、送信作業フォルダー)
	 * @param pMakeWorkFolder trueの場合は受信用の作業フォルダーを作成する(送信のみの場合はfalse)
	 */
	public InternetAccess(DataSystem pDataSystem, boolean pMakeWorkFolder) {
		mDataSystem = pDataSystem;
		// Example: a send work path of /sdcard/gweb/Send gives /sdcard/gweb/Internet/Work/. The
		// path ends in a separator, so callers can append a file name directly.
		mWorkFolder = (new File(pDataSystem.getSendWorkPath())).getParent() + File.separator
				+ INTERNET_FOLDER + File.separator + WORK_FOLDER + File.separator;
		// With false, no folder is created, so downloadData can only open its save file if the
		// folder already exists.
		if (pMakeWorkFolder) {
			(new File(mWorkFolder)).mkdirs();
		}
	}

	/**
	 * 作業フォルダーを取得する
	 * @return 作業フォルダーのパス(区切り文字で終わる)
	 */
	public String getWorkFolder() {
		return mWorkFolder;
	}

	/**
	 * サーバーからファイルをダウンロードする
	 * 送信項目にはファイル名と電話番号を加える。
	 * @param pFileName 保存するファイル名(サーバーに要求するファイル名)
	 * @param pParams 送信項目(mode等)
	 * @return 保存したファイルのパス
	 * @throws IOException 通信エラー、サーバーが拒否した場合
	 */
	public String downloadData(String pFileName, HashMap<String, String> pParams) throws IOException {
		// Copies the caller's map so that adding file here, and tel in encodeForm, leaves the
		// caller's map unchanged.
		HashMap<String, String> params = new HashMap<String, String>(pParams);
		params.put(PARAM_FILE, pFileName);
		byte[] body = encodeForm(params);
		HttpURLConnection con = openConnection("application/x-www-form-urlencoded");
		// The requested name is also the saved name, so a later download of the same name replaces
		// the earlier file.
		File saveFile = new File(mWorkFolder + pFileName);
		try {
			OutputStream os = con.getOutputStream();
			os.write(body);
			os.close();
			// The status is read only after the whole body is written, because getResponseCode
			// sends the request and waits for the reply.
			checkResponse(con);
			InputStream is = con.getInputStream();
			OutputStream fos = new FileOutputStream(saveFile);
			try {
				// FileAccess.copyStream closes neither stream, so the inner finally closes both
				// even when the copy fails.
				FileAccess.copyStream(is, fos);
			} finally {
				fos.close();
				is.close();
			}
		} catch (IOException e) {
			// 途中までのファイルは残さない
			saveFile.delete();
			// The same exception is rethrown after the partial file is removed, so the caller
			// still sees the network or status error.
			throw e;
		} finally {
			con.disconnect();
		}
		return saveFile.getPath();
	}

	/**
	 * サーバーにフォーム項目を送信し、応答の文字列を取得する
	 * @param pParams 送信項目(mode等)
	 * @return 応答の文字列
	 * @throws IOException 通信エラー、サーバーが拒否した場合
	 */
	public String postData(HashMap<String, String> pParams) throws IOException {
		// The copy is needed because encodeForm puts tel into the map it is given.
		byte[] body = encodeForm(new HashMap<String, String>(pParams));
		HttpURLConnection con = openConnection("application/x-www-form-urlencoded");
		try {
			OutputStream os = con.getOutputStream();
			os.write(body);
			os.close();
			checkResponse(con);
			// readAnswer decodes the whole reply body as UTF-8.
			return readAnswer(con);
		} finally {
			con.disconnect();
		}
	}

	/**
	 * サーバーにファイルをアップロードする(multipart/form-data)
	 * @param pFilePath 送信するファイルのパス
	 * @param pParams 送信項目(mode等)
	 * @return 応答の文字列
	 * @throws IOException 通信エラー、サーバーが拒否した場合
	 */
	public String uploadData(String pFilePath, HashMap<String, String> pParams) throws IOException {
		File file = new File(pFilePath);
		// The boundary includes the current time in milliseconds, so it changes from call to call.
		String boundary = "----GWebBoundary" + System.currentTimeMillis();
		HashMap<String, String> params = new HashMap<String, String>(pParams);
		params.put(PARAM_TEL, mDataSystem.getPhoneNumber());
		HttpURLConnection con = openConnection("multipart/form-data; boundary=" + boundary);
		try {
			OutputStream os = con.getOutputStream();
			StringBuilder head = new StringBuilder();
			// Each extra field becomes its own part ahead of the file part, and HashMap iteration
			// gives the fields no fixed order.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				head.append("--").append(boundary).append("\r\n");
				head.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
				head.append(entry.getValue()).append("\r\n");
			}
			// The file part always comes last, under the field name file, with the file's own name
			// and a generic binary content type.
			head.append("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(PARAM_FILE)
					.append("\"; filename=\"").append(file.getName()).append("\"\r\n");
			head.append("Content-Type: application/octet-stream\r\n\r\n");
			// The part headers go out as UTF-8, and then the file bytes are streamed straight into
			// the connection, so the file is never held in memory as a whole.
			os.write(head.toString().getBytes(CHARSET));
			InputStream fis = new FileInputStream(file);
			try {
				FileAccess.copyStream(fis, os);
			} finally {
				fis.close();
			}
			// The leading CRLF ends the file content, and the two trailing dashes mark the final
			// boundary.
			os.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
			os.close();
			checkResponse(con);
			return readAnswer(con);
		} finally {
			con.disconnect();
		}
	}

	/**
	 * サーバーURLへの接続を開く(POST)
	 */
	private HttpURLConnection openConnection(String pContentType) throws IOException {
		// A new URL is built from the settings on every call, so a changed server URL takes effect
		// on the next request.
		URL url = new URL(mDataSystem.getServerUrl());
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		// Connecting and reading each wait at most 30 seconds; a timeout reaches the caller as an
		// IOException.
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		con.setRequestMethod("POST");
		// setDoOutput allows a request body to be written, and disabling caches keeps replies from
		// being served from a cache.
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestProperty("Content-Type", pContentType);
		return con;
	}

	/**
	 * フォーム項目(電話番号付き)をURLエンコードする
	 */
	private byte[] encodeForm(HashMap<String, String> pParams) throws IOException {
		// Writes tel into the map it is given, replacing any tel the caller put there; every
		// caller passes a copy.
		pParams.put(PARAM_TEL, mDataSystem.getPhoneNumber());
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : pParams.entrySet()) {
			// The & goes only between pairs. An empty input still produces tel=..., because tel is
			// added first.
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
					.append(URLEncoder.encode(entry.getValue(), CHARSET));
		}
		return sb.toString().getBytes(CHARSET);
	}

	/**
	 * 応答コードを確認する(200以外はサーバーが拒否したとみなす)
	 */
	private void checkResponse(HttpURLConnection pCon) throws IOException {
		// Any status other than 200, other 2xx codes included, counts as a rejection, and the code
		// is put in the message.
		int code = pCon.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("サーバーが拒否しました：" + code);
		}
	}

	/**
	 * 応答の文字列を読み込む
	 */
	private String readAnswer(HttpURLConnection pCon) throws IOException {
		InputStream is = pCon.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			FileAccess.copyStream(is, bos);
		} finally {
			is.close();
		}
		// All bytes are collected before decoding once, so a multibyte character split across
		// reads still decodes intact.
		return bos.toString(CHARSET);
	}
}
