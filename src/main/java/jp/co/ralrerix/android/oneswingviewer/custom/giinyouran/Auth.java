/*
 * Checks an ID against the licence server by form-POSTing the id and the app's package name to
 * Consts.URL_AUTH and reading back a numeric code. auth builds the encoded body on the calling
 * thread, runs post on a new thread and blocks in join until it ends, so the caller waits as long
 * as the exchange takes. Any encoding, network or parse failure comes back as -1.
 */
package jp.co.ralrerix.android.oneswingviewer.custom.giinyouran;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import jp.co.ralrerix.android.oneswingviewer.Utility;

/**
 * ID認証クラス
 */
public class Auth {
	/**
	 * Used for both the connect and the read timeout, in milliseconds, so a stalled server can
	 * hold auth for about twice this.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * IDをライセンスサーバ(Consts.URL_AUTH)で認証する。
	 * UIスレッドから呼ばれるので、通信はワーカースレッドで行い、その終了を待つ。
	 * @param aActivity アクティビティ
	 * @param aId ID
	 * @return サーバの応答コード(0:認証OK)、応答が数値でない場合は-1
	 */
	public static int auth(Activity aActivity, String aId) {
		final String body;
		try {
			body = "id=" + URLEncoder.encode(aId, "UTF-8")
					+ "&package=" + URLEncoder.encode(aActivity.getPackageName(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return -1;
		}
		// A one-element array lets the anonymous Runnable hand its result back; it stays -1 unless
		// post has finished with a value.
		final int[] result = {-1};
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				result[0] = post(body);
			}
		});
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			Log.e("OV", "auth", e);
		}
		return result[0];
	}

	private static int post(String aBody) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection)new URL(Consts.URL_AUTH).openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			try {
				out.write(aBody.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// The reply is trimmed before parsing, so a body such as "0\n" gives 0, while anything
			// non-numeric is logged and becomes -1.
			return Integer.parseInt(Utility.readText(connection.getInputStream()).trim());
		} catch (IOException e) {
			Log.e("OV", "auth", e);
		} catch (NumberFormatException e) {
			Log.e("OV", "auth", e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return -1;
	}
}
