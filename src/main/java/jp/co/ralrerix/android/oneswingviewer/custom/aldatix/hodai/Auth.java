/*
 * Binds a LicenseManager to an Activity, asks it to authorize this package, and tells the listener
 * whether the returned license passed every check. auth() must be called first: it stores the
 * activity, binds, and issues the request, and the result arrives later in mCallback. The callback
 * accepts the license only if the result is OK, the JSON has "hodai" true, CtimeUtil.checkCtime
 * passes and SignatureUtil.checkSignature passes; any other outcome reports an error. destroy()
 * unbinds the manager.
 */
package jp.co.ralrerix.android.oneswingviewer.custom.aldatix.hodai;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.aldatix.snhodai.lib.LicenseManager;
import com.aldatix.snhodai.lib.constants.ErrorDialogConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class Auth {
	/** ライセンスマネージャ */
	private LicenseManager mLicenseManager = null;

	/** 認証イベントリスナ */
	private AuthEventListener mAuthEventListener = null;
	/**
	 * Created with the no-argument constructor, so it is tied to the Looper of the thread that
	 * builds this object and will throw if that thread has none; every post below runs on that
	 * thread.
	 */
	private Handler mHandler = new Handler();
	private Activity mActivity = null;
	
	/**
	 * These three fields are written only after all checks pass, and are read by the runnable
	 * posted from the callback.
	 */
	private String mErrorCode;
	private String mLicense;
	private String mSignature;
	
	private Context mContext;
	
	/**
	 * 認証イベントリスナを設定する。
	 * @param aAuthEventListener
	 */
	public void setOnAuthEventListener(AuthEventListener aAuthEventListener) {
		mAuthEventListener = aAuthEventListener;
	}
	
	/**
	 * 認証を行う。<br/>
	 * {@link LicenseManager#bind(android.content.Context, boolean)}を実行する。
	 * @param aActivity アクティビティ
	 */
	public boolean auth(Activity aActivity) {
		mActivity = aActivity;
		mContext = aActivity;
		mLicenseManager = new LicenseManager();
		ErrorDialogConstants.BindErr errCode = mLicenseManager.bind(mActivity, true);
		// On a bind failure the listener is never called; the caller must act on the false return.
		if (errCode != ErrorDialogConstants.BindErr.OK) {
			return false;
		}
		
		// A true return only means the request was sent; the actual outcome comes through
		// mCallback and notifyResult.
		mLicenseManager.authorize(mActivity.getPackageName(), mCallback, true);
		return true;
	}

	/**
	 * 認証結果クリアを行う。
	 */
	private void clearResult() {
	}

	/**
	 * 認証結果を設定する。
	 *   
	 * @param errCode エラーコード
	 * @param result ライセンス
	 * @param signature 署名
	 */
	private void setResult(String errCode, String result, String signature) {
	}

	/** コールバック */
	private LicenseManager.IAuthorizeCallback mCallback = new LicenseManager.IAuthorizeCallback() {
		@Override
		public void onAuthorizeResult(ErrorDialogConstants.AuthErr errCode, String license, String signature) {
			if (errCode != ErrorDialogConstants.AuthErr.OK) {
				notifyResult(true);
				return;
			}
			try {
				JSONObject jsonLicense = new JSONObject(license);
				// getBoolean throws JSONException if "hodai" is missing or not a boolean, which
				// lands in the catch below as an error.
				boolean hodaiUser = jsonLicense.getBoolean("hodai");
				if (hodaiUser) {
					// 宝代ユーザであると判定された。
					if (!CtimeUtil.checkCtime(jsonLicense)) {
						// 1ヶ月経過
						notifyResult(true);
						Log.i("OV", "Over 30days");
						return;
					} else {
						// 1ヶ月経過していない場合
						if (!SignatureUtil.checkSignature(license, signature)) {
							// 署名がおかしい。
							notifyResult(true);
							Log.i("OV", "license is falsification");
							return;
						}
					}
				} else {
					// 宝代ユーザでないと判断された。
					Log.i("OV", "license is not hodai user");
					notifyResult(true);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// ライセンスのパースに失敗。
				notifyResult(true);
				return;
			}

			// Reached only when the license is OK, "hodai" is true, ctime is in range and the
			// signature matches.
			mErrorCode = errCode.toString();
			mLicense = license;
			mSignature = signature;
			
			new Thread(new Runnable() {
				public void run() {
					mHandler.post(new Runnable() {
						public void run() {
							// 認証結果をクリアする。
							clearResult();
							// 認証結果を設定する。
							setResult(mErrorCode, mLicense, mSignature);
						}
					});
				}
			}).start();
			// Runs without waiting for the posted runnable, so the listener may hear the success
			// before clearResult and setResult execute.
			notifyResult(false);
		}
	};
	/**
	 * Toast表示
	 * @param aMessage
	 */
	private void showToast(final String aMessage) {
		// The worker thread only hands the Toast to mHandler, so the Toast itself is shown on the
		// handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						android.widget.Toast.makeText(mContext, aMessage, Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}

	/**
	 * 認証結果を通知する。
	 * @param aIsError
	 */
	private void notifyResult(boolean aIsError) {
		// With no listener set, the result is dropped silently.
		if (mAuthEventListener != null) {
			mAuthEventListener.onResult(aIsError);
		}
	}

	/**
	 * 後片付け
	 */
	public void destroy() {
		if (mLicenseManager != null) {
			// 解放
			mLicenseManager.unbind();
			// Clearing the reference turns a second destroy() call into a no-op.
			mLicenseManager = null;
		}
	}
}
