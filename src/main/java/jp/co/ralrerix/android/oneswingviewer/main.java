/*
 * Start-up activity: it loads saved app data and shows the ID dialog, and only when that dialog
 * reports success does it start the licence check. A failed ID check, a false return from auth or
 * an error result all finish the activity. onDestroy releases the Auth object if one was created.
 */
package jp.co.ralrerix.android.oneswingviewer;

import android.app.Activity;
import android.os.Bundle;

import jp.co.ralrerix.android.oneswingviewer.custom.aldatix.hodai.Auth;
import jp.co.ralrerix.android.oneswingviewer.custom.aldatix.hodai.AuthEventListener;
import jp.co.ralrerix.android.oneswingviewer.custom.giinyouran.Ui;
import jp.co.ralrerix.android.oneswingviewer.custom.giinyouran.UiEventListener;

/*
 * Class		: class main extends Activity implements Const
 * Description	: 起動アクティビティ。ID認証の後、ストアアプリのライセンス認証を行う
 */
public class main extends Activity implements Const
{
	private Ui mUi = null;
	private Auth mAuth = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 保存データの読み込み
		AppData.getInstance().loadAppDataFromFile(this);

		// ID認証
		mUi = new Ui(this);
		mUi.setOnUiEventListener(new UiEventListener() {
			public void onCompleted(boolean aResult) {
				if (aResult) {
					startAuth();
				} else {
					finish();
				}
			}
		});
		mUi.inputIDDailog();
	}

	// ライセンス認証
	private void startAuth()
	{
		mAuth = new Auth();
		mAuth.setOnAuthEventListener(new AuthEventListener() {
			public void onResult(boolean aIsError) {
				if (aIsError) {
					finish();
				}
			}
		});
		// A false return ends the activity at once; otherwise the outcome arrives later through
		// the listener, where only an error finishes it.
		if (!mAuth.auth(this)) {
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		if (mAuth != null) {
			mAuth.destroy();
			mAuth = null;
		}
		super.onDestroy();
	}
}
