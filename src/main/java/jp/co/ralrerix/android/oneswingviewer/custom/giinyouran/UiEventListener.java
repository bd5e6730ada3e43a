package jp.co.ralrerix.android.oneswingviewer.custom.giinyouran;

/**
 * UIイベントリスナ
 */
public interface UiEventListener {
	/**
	 * 完了の通知
	 * @param aResult 結果
	 */
	void onCompleted(boolean aResult);
}
