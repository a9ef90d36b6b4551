/*
 * 【サーバーの代役】 事務所サーバー(アプリの外のコード)の代わりに、127.0.0.1 の起動時に決まるポートで待ち受ける
 * 小さな HTTP サーバー(com.sun.net.httpserver)。与えられたフォルダーのファイルを返し、アップロードをそこに保存し、
 * 版を比べる。アプリ(InternetAccess)が POST するフォーム項目 mode に答える。項目 tel(電話番号)の無い要求は 403。
 *   dsetting / dagmta : 項目 file の名前のファイルをフォルダーから返す(無ければ 404)。
 *                       ライセンスファイル(GWebLicense.dat)は決して返さない(ライセンスチェックはそのまま効く)。
 *   vercheck          : package/version(と mappackage/mapversion)をフォルダーの versions.properties
 *                       (パッケージ名=版)と比べ、新しい版があれば "1"、無ければ "0"。
 *   dapk              : versions.properties の版が項目 version より新しいときだけ <package>.apk を返す(他は 404)。
 *   ucrash            : multipart/form-data の file 部分を同じ名前でフォルダーに保存し "OK"(ライセンスファイル名は保存しない)。
 * システム設定ファイルの SERVER_URL に getUrl() を書くとアプリがここへ繋がる。
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ServerStandIn {

	/** 返さないライセンスファイル名 */
	public static final String LICENCE_FILE = "GWebLicense.dat";
	/** 版を書いたファイル名(パッケージ名=版) */
	public static final String VERSIONS_FILE = "versions.properties";

	private final File mFolder;
	private final HttpServer mServer;

	/**
	 * 空きポートで待ち受けを始める。
	 * @param pFolder 返すファイルとアップロードを置くフォルダー
	 */
	public ServerStandIn(File pFolder) throws IOException {
		mFolder = pFolder;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** システム設定の SERVER_URL に書く URL */
	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/gweb";
	}

	/** 待ち受けを止める */
	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange pEx) throws IOException {
		try {
			byte[] body = readAll(pEx.getRequestBody());
			Map<String, String> fields = new HashMap<>();
			String contentType = pEx.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
				byte[] upload = parseMultipart(body, boundary, fields);
				if (isRefused(pEx, fields)) {
					return;
				}
				File saved = new File(mFolder, new File(String.valueOf(fields.get("filename"))).getName());
				if ("ucrash".equals(fields.get("mode")) && upload != null && !saved.getName().equalsIgnoreCase(LICENCE_FILE)) {
					Files.write(saved.toPath(), upload);
					answer(pEx, 200, "OK".getBytes(StandardCharsets.UTF_8));
				} else {
					answer(pEx, 400, new byte[0]);
				}
				return;
			}
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			if (isRefused(pEx, fields)) {
				return;
			}
			String mode = fields.get("mode");
			if ("dsetting".equals(mode) || "dagmta".equals(mode)) {
				sendFile(pEx, fields.get("file"));
			} else if ("vercheck".equals(mode)) {
				boolean newer = isNewer(fields.get("package"), fields.get("version"))
						|| (fields.containsKey("mappackage") && isNewer(fields.get("mappackage"), fields.get("mapversion")));
				answer(pEx, 200, (newer ? "1" : "0").getBytes(StandardCharsets.UTF_8));
			} else if ("dapk".equals(mode) && isNewer(fields.get("package"), fields.get("version"))) {
				sendFile(pEx, fields.get("package") + ".apk");
			} else {
				answer(pEx, 404, new byte[0]);
			}
		} finally {
			pEx.close();
		}
	}

	/** 電話番号の無い要求を断る */
	private boolean isRefused(HttpExchange pEx, Map<String, String> pFields) throws IOException {
		String tel = pFields.get("tel");
		if (tel == null || tel.isEmpty()) {
			answer(pEx, 403, new byte[0]);
			return true;
		}
		return false;
	}

	/** フォルダーのファイルを返す(ライセンスファイルと無いファイルは 404) */
	private void sendFile(HttpExchange pEx, String pName) throws IOException {
		File file = new File(mFolder, new File(String.valueOf(pName)).getName());
		if (file.getName().equalsIgnoreCase(LICENCE_FILE) || !file.isFile()) {
			answer(pEx, 404, new byte[0]);
			return;
		}
		answer(pEx, 200, Files.readAllBytes(file.toPath()));
	}

	/** versions.properties の版が送られた版より新しいか */
	private boolean isNewer(String pPackage, String pVersion) throws IOException {
		File file = new File(mFolder, VERSIONS_FILE);
		if (pPackage == null || !file.isFile()) {
			return false;
		}
		Properties prop = new Properties();
		try (InputStream is = new FileInputStream(file)) {
			prop.load(is);
		}
		String held = prop.getProperty(pPackage);
		if (held == null) {
			return false;
		}
		String[] a = held.trim().split("\\.");
		String[] b = String.valueOf(pVersion).trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parse(a[i]) : 0;
			int y = i < b.length ? parse(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static int parse(String pPart) {
		try {
			return Integer.parseInt(pPart.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * multipart/form-data を読む。項目は pFields に入れ(ファイル名は "filename")、ファイルの中身を返す。
	 */
	private static byte[] parseMultipart(byte[] pBody, String pBoundary, Map<String, String> pFields) {
		// ISO-8859-1 ならバイトと文字が 1 対 1 なので、位置をそのまま使える
		String text = new String(pBody, StandardCharsets.ISO_8859_1);
		byte[] upload = null;
		for (String part : text.split("--" + java.util.regex.Pattern.quote(pBoundary))) {
			int sep = part.indexOf("\r\n\r\n");
			if (sep < 0) {
				continue;
			}
			String head = part.substring(0, sep);
			String content = part.substring(sep + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = attribute(head, "name");
			String filename = attribute(head, "filename");
			if (filename != null) {
				pFields.put("filename", new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				upload = content.getBytes(StandardCharsets.ISO_8859_1);
			} else if (name != null) {
				pFields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return upload;
	}

	private static String attribute(String pHead, String pName) {
		String key = " " + pName + "=\"";
		int start = pHead.indexOf(key);
		if (start < 0) {
			key = ";" + pName + "=\"";
			start = pHead.indexOf(key);
		}
		if (start < 0) {
			return null;
		}
		start += key.length();
		return pHead.substring(start, pHead.indexOf('"', start));
	}

	private static void answer(HttpExchange pEx, int pCode, byte[] pBody) throws IOException {
		pEx.sendResponseHeaders(pCode, pBody.length == 0 ? -1 : pBody.length);
		if (pBody.length > 0) {
			try (OutputStream os = pEx.getResponseBody()) {
				os.write(pBody);
			}
		}
	}

	private static byte[] readAll(InputStream pIn) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = pIn.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		return bos.toByteArray();
	}
}
