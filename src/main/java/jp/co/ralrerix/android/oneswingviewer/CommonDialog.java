/*
 * Shows a plain alert through the context given at construction, which must be able to host
 * dialogs.
 */
package jp.co.ralrerix.android.oneswingviewer;

import android.app.AlertDialog;
import android.content.Context;

/*
 * Class		: class CommonDialog
 * Description	: 共通ダイアログクラス
 */
public class CommonDialog
{
	private Context mContext = null;

	public CommonDialog(Context aContext)
	{
		mContext = aContext;
	}

	// タイトルとメッセージをOKボタン付きで表示
	public void showOk(String aTitle, String aMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(aTitle);
		builder.setMessage(aMessage);
		// A null listener means OK only closes the dialog.
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}
}
