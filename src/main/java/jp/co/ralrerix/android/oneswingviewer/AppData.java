/*
 * Lazily created singleton holding app-wide state: text size, bookmarks and the authorization
 * flag. saveAppDataToFile writes the flag and the bookmarks as one JSON object to the app's
 * private files folder, and loadAppDataFromFile resets both and reads them back. The text size is
 * never written to or read from that file.
 */
package jp.co.ralrerix.android.oneswingviewer;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.webkit.WebSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.ralrerix.android.oneswingviewer.WKSJP007Gksj.BuildConfig;

/*
 * Class		: class AppData
 * Description	: アプリ共通データ (シングルトン)。変更されるデータはアプリのfilesフォルダへJSONで保存する
 */
public class AppData
{
	private static final String FILE_NAME = "appdata.json";

	private static AppData sInstance = null;

	public enum UI { V3_PHONE, V3_TABLET }

	// 文字サイズ
	public WebSettings.TextSize mViewTextSize = WebSettings.TextSize.NORMAL;
	// しおり
	public ArrayList<Bookmark> mBookmarks = new ArrayList<Bookmark>();
	// ID認証済み
	private boolean mAuthKokuseijoho = false;

	private AppData()
	{
	}

	/**
	 * Synchronized so that two first calls cannot create two instances.
	 */
	public static synchronized AppData getInstance()
	{
		if (sInstance == null) {
			sInstance = new AppData();
		}
		return sInstance;
	}

	public UI getUI()
	{
		// A smallest width of 600dp or more means tablet: 600 gives V3_TABLET and 599 gives
		// V3_PHONE.
		return (Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600) ? UI.V3_TABLET : UI.V3_PHONE;
	}

	public boolean isModelRelease()
	{
		// True when the build's BuildConfig.DEBUG is false.
		return !BuildConfig.DEBUG;
	}

	public boolean isAuthKokuseijoho()
	{
		return mAuthKokuseijoho;
	}

	public void setAuthKokuseijoho(boolean aAuth)
	{
		mAuthKokuseijoho = aAuth;
	}

	// 保存
	public void saveAppDataToFile(Context aContext)
	{
		try {
			JSONArray bookmarks = new JSONArray();
			for (Bookmark bm : mBookmarks) {
				JSONObject o = new JSONObject();
				o.put("contentNo", bm.getContentNo());
				o.put("fileId", bm.getFileId());
				o.put("anchor", bm.getAnchor());
				o.put("title", bm.getTitle());
				bookmarks.put(o);
			}
			JSONObject data = new JSONObject();
			data.put("authKokuseijoho", mAuthKokuseijoho);
			data.put("bookmarks", bookmarks);
			// MODE_PRIVATE replaces any earlier file rather than appending to it.
			FileOutputStream out = aContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			try {
				out.write(data.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (JSONException e) {
			Log.e("OV", "saveAppDataToFile", e);
		} catch (IOException e) {
			Log.e("OV", "saveAppDataToFile", e);
		}
	}

	// 読み込み (ファイルがなければ初期値)
	public void loadAppDataFromFile(Context aContext)
	{
		// Reset first, so a missing file leaves the defaults and a failed read does not keep
		// values from before.
		mAuthKokuseijoho = false;
		mBookmarks.clear();
		try {
			JSONObject data = new JSONObject(Utility.readText(aContext.openFileInput(FILE_NAME)));
			mAuthKokuseijoho = data.optBoolean("authKokuseijoho", false);
			JSONArray bookmarks = data.optJSONArray("bookmarks");
			for (int i = 0; (bookmarks != null) && (i < bookmarks.length()); i++) {
				JSONObject o = bookmarks.getJSONObject(i);
				// contentNo, fileId and anchor are required: a missing one throws JSONException,
				// which stops the loop and keeps only the bookmarks read so far. title falls back
				// to empty.
				mBookmarks.add(new Bookmark(o.getInt("contentNo"), o.getString("fileId"),
						o.getString("anchor"), o.optString("title", "")));
			}
		} catch (FileNotFoundException e) {
			// 初回起動
		} catch (JSONException e) {
			Log.e("OV", "loadAppDataFromFile", e);
		} catch (IOException e) {
			Log.e("OV", "loadAppDataFromFile", e);
		}
	}
}
