package jp.co.ralrerix.android.oneswingviewer.custom.aldatix.hodai;

/**
 * 認証イベントリスナ
 */
public interface AuthEventListener {
	/**
	 * 認証結果の通知
	 * @param aIsError 認証に失敗した場合true
	 */
	void onResult(boolean aIsError);
}
