/*
 * Judges whether a licence is still fresh: its ctime field, in Unix seconds, must be less than
 * 2,592,000 seconds (thirty days) older than the clock, so exactly thirty days is already expired.
 */
package jp.co.ralrerix.android.oneswingviewer.custom.aldatix.hodai;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ライセンスの発行日時チェック
 */
public class CtimeUtil {
	/** 有効期間 30日(秒) */
	private static final long VALID_SECONDS = 30L * 24 * 60 * 60;

	/**
	 * ライセンスの発行日時(ctime, Unix秒)から30日経過していないかをチェックする。
	 * @param aLicense ライセンス
	 * @return 30日経過していなければtrue
	 */
	public static boolean checkCtime(JSONObject aLicense) throws JSONException {
		long ctime = aLicense.getLong("ctime");
		long now = System.currentTimeMillis() / 1000;
		return (now - ctime) < VALID_SECONDS;
	}
}
