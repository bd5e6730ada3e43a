/*
 * Builds the viewer's dialogs on mActivity: ID entry for authentication, which is skipped once
 * AppData records success; the prompt to download a new app or book; and a fatal
 * authentication-error dialog. Success is reported through UiEventListener.onCompleted(true).
 * Steps that end the app are posted to mHandler, so they run after the current click handler
 * returns.
 */
package jp.co.ralrerix.android.oneswingviewer.custom.giinyouran;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;

import jp.co.ralrerix.android.oneswingviewer.AppData;
import jp.co.ralrerix.android.oneswingviewer.CommonDialog;
import jp.co.ralrerix.android.oneswingviewer.WKSJP007Gksj.R;

/**
 * UIクラス
 *
 */
public class Ui {
	private CommonDialog  mCommonDialog    = null;
	private Activity mActivity = null;
	/**
	 * Bound to the Looper of the thread that constructs the Ui.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * コンストラクタ
	 * 
	 * @param aActivity
	 */
	public Ui(Activity aActivity) {
		mActivity    = aActivity;
		mCommonDialog    = new CommonDialog(mActivity);
	}
	
	/**
	 * While this is null, neither the skip path nor a successful ID entry reports completion.
	 */
	UiEventListener mUiEventListener = null;
	/**
	 * 認証イベントリスナを設定する。
	 * @param aUiEventListener
	 */
	public void setOnUiEventListener(UiEventListener aUiEventListener) {
		mUiEventListener = aUiEventListener;
	}
	
	public void inputIDDailog() {
		// The flag is set and saved in the OK handler, so once an ID has been accepted, later
		// calls report success without showing a dialog.
		if (AppData.getInstance().isAuthKokuseijoho()) {
			if (mUiEventListener != null) {
				mUiEventListener.onCompleted(true);
			}
			return;
		}
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
		final EditText editView = new EditText(mActivity);
		editView.setHint(R.string.custom_giinyouran_auth_dialog_hint);
		editView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);	//英大文字入力
		alertDialogBuilder.setTitle(R.string.custom_giinyouran_auth_dialog_title);
		alertDialogBuilder.setMessage(R.string.custom_giinyouran_auth_dialog_message);
		alertDialogBuilder.setView(editView);
		// The dialog cannot be cancelled and has only an OK button, so it closes only after an ID,
		// possibly empty, is checked.
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.custom_giinyouran_auth_dialog_button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface aDialog, int aWhichButton) {
				//入力されたID
				final String inputID = editView.getText().toString();
				//認証チェック
				final int r = Auth.auth(mActivity, inputID);
				// A nonzero result from Auth.auth is an error code, and termApp shows it and then
				// ends the activity.
				if (r != 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							termApp(r);
						}
					});
					
				} else {
					//認証チェックOK.
					AppData.getInstance().setAuthKokuseijoho(true);
					// Saving to file keeps the flag across restarts, which is what the check at
					// the top of this method relies on.
					AppData.getInstance().saveAppDataToFile(mActivity);
					//Listener通知
					if (mUiEventListener != null) mUiEventListener.onCompleted(true);
				}
			}
		});
		alertDialogBuilder.show();
	}
	public enum ASKDIALOGNEWTYPE {APP, BOOK};

	public void askDownloadNewAppDialog(ASKDIALOGNEWTYPE aType) {
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
		
		alertDialogBuilder.setTitle(R.string.custom_giinyouran_askDownloadNewApp_dialog_title);
		
		// APP and BOOK differ only in the message; the title, the buttons and the OK target are
		// the same.
		String message = mActivity.getString((aType == ASKDIALOGNEWTYPE.APP) ? R.string.custom_giinyouran_askDownloadNewApp_dialog_message : R.string.custom_giinyouran_askDownloadNewBook_dialog_message);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.custom_giinyouran_askDownloadNewApp_dialog_button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface aDialog, int aWhichButton) {
				// OK always opens URL_APKDOWNLOAD with ACTION_VIEW; if no activity can handle it,
				// startActivity throws ActivityNotFoundException.
				Uri uri = Uri.parse(Consts.URL_APKDOWNLOAD);
				
				Intent intent  = new Intent(Intent.ACTION_VIEW, uri);

				mActivity.startActivity(intent);
				
				// Finishing is posted so that it runs after the view intent has been started and
				// this click has returned.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mActivity.finish();	//アプリ終了
					}
				});
				
			}
		});
			// Cancel only closes the dialog, and the app keeps running.
			alertDialogBuilder.setNegativeButton(R.string.custom_giinyouran_askDownloadNewApp_dialog_button_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface aDialog, int aWhichButton) {
						
				}
			});
			alertDialogBuilder.show();
	}
	
	/**
	 * APP終了
	 * @param aErrorCode
	 */
	private void termApp(int aErrorCode) {
		String title = mActivity.getString(R.string.custom_giinyouran_auth_error_title);
		String message = mActivity.getString(R.string.custom_giinyouran_auth_error_message);
		// Every "{0}" in the message becomes the code; for example, code 3 turns "error {0}" into
		// "error 3".
		message = message.replace("{0}", Integer.toString(aErrorCode));
		//認証エラーメッセージ AlertDialog生成
		AlertDialog.Builder alertDialogBuilderError = new AlertDialog.Builder(mActivity);
		alertDialogBuilderError.setTitle(title);
		alertDialogBuilderError.setMessage(message);
		alertDialogBuilderError.setCancelable(false);
		alertDialogBuilderError.setPositiveButton(R.string.custom_giinyouran_auth_error_button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface aDialog, int aWhichButton) {
				// The only way out of this dialog is OK, which finishes the activity.
				mActivity.finish();	//アプリ終了
			}
		});
		alertDialogBuilderError.show();
	}
}
