/*
 * Binds to an external authorization service and relays its license check results to the caller.
 * bind() tries each candidate package in turn with an explicit intent and optionally shows a toast
 * on failure, and the ServiceConnection passes the connected binder to a SafeServiceCaller.
 * authorize() runs its request through that caller and turns the service's result string into an
 * AuthErr before invoking the caller's callback. If the service reports an error and dialogs are
 * on, the callback waits for the dialog click. unbind() disconnects, dismisses and clears any
 * error dialogs, and sets bUnbind so late results are dropped.
 */
package com.aldatix.snhodai.lib;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.aldatix.snhodai.lib.constants.ErrorDialogConstants;
import com.aldatix.snmobilehodai.internal.IAuthCallback;
import com.aldatix.snmobilehodai.internal.IAuthError;
import com.aldatix.snmobilehodai.internal.IAuthService;

public class LicenseManager {

    private static final String TAG = LicenseManager.class.getName();

    // 認証完了時に実行するコールバック
    public interface IAuthorizeCallback {
        /**
         * Called once per authorize() call when a result is delivered; errCode is ErrUnknown when
         * the service's result string names no AuthErr constant or the remote call threw, and
         * license and signature are then empty strings for the thrown case.
         */
        void onAuthorizeResult(final ErrorDialogConstants.AuthErr errCode,
                final String licenseToken, final String signature);
    }

    /**
     * Starts true, so unbind() before any connection skips unbindService and does not touch
     * mContext, which stays null until bind(); onServiceConnected clears it and unbind() sets it
     * again, and authorize() checks it at each stage to drop late results.
     */
    private boolean bUnbind = true;

    /**
     * Tried in array order; the first package whose bindService call returns true is used and the
     * rest are skipped.
     */
    private String[] bindPackageList = {"com.aldatix.houdai", "com.aldatix.dummyApp"};

    /**
     * Created with the constructing thread's Looper, so that thread must have one; toasts and
     * error dialogs are posted here from worker and binder threads.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds the current IAuthService proxy, which the connection callbacks set and clear;
     * authorize() only reaches the service through it.
     */
    private SafeServiceCaller mSafeServiceCaller = new SafeServiceCaller();
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Marks the connection live before publishing the proxy, so a request run as soon as
            // the service is set already passes the bUnbind checks.
            bUnbind = false;
            IAuthService authService = IAuthService.Stub.asInterface(service);
            mSafeServiceCaller.setAuthService(authService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears only the proxy; bUnbind stays false, so a later unbind() still calls
            // unbindService for the binding that remains registered.
            mSafeServiceCaller.setAuthService(null);
        }

    };

    // バインド時に使用する context
    private Context mContext = null;
    // エラーダイアログのリスト
    private SynErrDlgList mListErrDialog = new SynErrDlgList();

    /****************************************************************
     * 機能  : 認証サービスにバインドする
     * 引数  : context:バインド時に指定する context
     *         ダイアログを表示するために、その時点で表示中の activity を指定します
     *         showError:バインドエラーを表示する場合はtrue、表示しない場合はfalse
     * 戻り値: BindErr.OK：バインドに成功
     *            それ以外：バインドに失敗
     ***************************************************************/
    public ErrorDialogConstants.BindErr bind(Context context, boolean showError) {

        Log.i(
                TAG, String.format("Start bind showError:%s", (showError ? "true" : "false")));

        // バインド
        mContext = context;
        ErrorDialogConstants.BindErr err = ErrorDialogConstants.BindErr.ErrUnknown;
        // The context is stored first because bindStoreApp binds through mContext, and unbind()
        // must later unbind with the same context.
        ErrorDialogConstants.BindErr bindErr = bindStoreApp();

        // Only failures are shown, and only when requested; the result is returned either way so
        // the caller can react.
        if (!bindErr.equals(ErrorDialogConstants.BindErr.OK) && showError) {
            showBindError(bindErr);
        }

        Log.i(TAG, String.format("End bind BindErr: %s", bindErr.toString()));
        return bindErr;
    }

    /****************************************************************
     * 機能  : ホダイストアアプリケーションをバインドする
     * 引数  : なし
     * 戻り値: BindErr.OK：バインドに成功
     *        それ以外：バインドに失敗
     ***************************************************************/
    private ErrorDialogConstants.BindErr bindStoreApp() {

        Log.d(TAG, "Start bindStoreApp");
        ErrorDialogConstants.BindErr err = ErrorDialogConstants.BindErr.ErrUnknown;
        ErrorDialogConstants.BindErr bindErr;

        try {
            // The intent's action is the service interface's class name, and setPackage in the
            // loop makes each attempt explicit to one package.
            Intent intent = new Intent(IAuthService.class.getName());

            //
            // 認証サービスがバインドできなかったときの為、候補パッケージ名リストでループ
            //
            boolean bBindResult;
            bBindResult = false;
            Log.d(TAG, "Bind explicit");
            // With the two listed packages, if the first has no matching service bindService
            // returns false and the second is tried; if both fail the result is ErrNoHodaiStore.
            for (String packageName : bindPackageList) {
                Log.d(TAG, String.format("PackageName: %s", packageName));
                // explicit
                // bind
                intent.setPackage(packageName);
                if (mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                    bBindResult = true;
                    break;
                }
            }
            // 最終的にどの候補でもbindに失敗したかどうかの判断
            if (bBindResult) {
                Log.d(TAG, "Success bind");
                bindErr = ErrorDialogConstants.BindErr.OK;
            } else {
                Log.d(TAG, "Failed bind");
                bindErr = ErrorDialogConstants.BindErr.ErrNoHodaiStore;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed bind", e);
            // Any exception during binding, such as a SecurityException from bindService, is
            // reported as ErrUnknown instead of ErrNoHodaiStore.
            bindErr = ErrorDialogConstants.BindErr.ErrUnknown;
        }

        Log.d(TAG, "End bindStoreApp");

        return bindErr;
    }

    private void showBindError(final ErrorDialogConstants.BindErr bindErr) {

        Log.d(TAG, "Start showBindError");

        // エラーダイアログ表示用スレッド
        new Thread(new Runnable() {
            public void run() {
                // The worker thread only posts to mHandler, so the toast itself is built and shown
                // on the handler's thread.
                mHandler.post(new Runnable() {
                    public void run() {

                        // Only ErrNoHodaiStore and ErrUnknown have texts; any other BindErr value
                        // shows a toast with empty text.
                        String message = "";
                        if (bindErr.equals(ErrorDialogConstants.BindErr.ErrNoHodaiStore)) {
                            message = "ストアアプリがインストールされていません。";
                        } else if (bindErr.equals(ErrorDialogConstants.BindErr.ErrUnknown)) {
                            message = "ストアアプリへの接続時に予期しないエラーが発生しました。";
                        }

                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();

        Log.d(TAG, "End showBindError");
    }

    /****************************************************************
     * 機能  : 認証サービスにアンバインドする
     * 引数  : なし
     * 戻り値: なし
     ***************************************************************/
    public void unbind() {

        Log.i(TAG, "Start unbind");

        // ストアアプリをアンバインド
        if (!bUnbind) {
            // Only unbinds when onServiceConnected has run since the last unbind, since bUnbind is
            // false only then.
            mContext.unbindService(mServiceConnection);
        }

        // エラーダイアログを取得
        mListErrDialog.getAll(new SynErrDlgList.IgetAllProcCallback() {
            public void doCallback(final AlertDialog errDialog) {
                if (errDialog != null && errDialog.isShowing()) {
                    errDialog.dismiss();
                }
            }
        });

        // エラーダイアログのリストをクリア
        mListErrDialog.clear();

        // Set last, so a binder result arriving now hits the bUnbind check in result() and never
        // reaches the caller's callback.
        bUnbind = true;

        Log.i(TAG, "End unbind");
    }

    /****************************************************************
     * 機能  : コンテンツの認証を行う
     * 引数  : packageName：コンテンツのパッケージ名
     *        callback：認証完了後に実行するコールバック
     *        showError:認証エラーダイアログを表示する場合はtrue、表示しない場合はfalse
     * 戻り値: なし
     ***************************************************************/
    public void authorize(final String packageName, final IAuthorizeCallback callback,
            final boolean showError) {

        final String packageNameTemp = packageName;
        Log.i(
                TAG, String.format("Start authorize packageName:%s showError:%s",
                        packageName, (showError ? "true" : "false")));

        // 一連の処理が中断されるかもしれないので、安全に IAuthService を呼び出すための仕組みを使う
        mSafeServiceCaller.call(new SafeServiceCaller.IAuthRun() {

            // Receives the proxy held by SafeServiceCaller; returning early here after unbind()
            // means no request is sent and the callback never runs.
            public void run(IAuthService authService) {

                if (bUnbind) {
                    return;
                }

                try {
                    // 認証する
                    authService.authWithOpenLog(packageNameTemp, showError,
                            new IAuthCallback.Stub() {

                                // Invoked by the remote service through the binder stub, typically
                                // on a binder thread, so UI work below is posted to mHandler.
                                public void result(String result, String license,
                                        String signature, final IAuthError authError)
                                        throws RemoteException {

                                    // A result arriving after unbind() is dropped entirely, with
                                    // no callback and no dialog.
                                    if (bUnbind) {
                                        return;
                                    }

                                    Log.d(TAG, "Callback authorize result");

                                    final String licenseTemp = license;
                                    final String signatureTemp = signature;
                                    ErrorDialogConstants.AuthErr err =
                                            ErrorDialogConstants.AuthErr.ErrUnknown;

                                    // 認証結果を AuthErr に変換
                                    ErrorDialogConstants.AuthErr errCode;
                                    try {
                                        // Matching is by exact constant name and is
                                        // case-sensitive; a string that names no AuthErr constant
                                        // throws IllegalArgumentException and falls back to
                                        // ErrUnknown.
                                        errCode = Enum.valueOf(
                                                ErrorDialogConstants.AuthErr.class, result);
                                    } catch (IllegalArgumentException e) {
                                        errCode = err;
                                    }
                                    final ErrorDialogConstants.AuthErr errCodeTemp = errCode;

                                    // The dialog shows only when the service supplied error
                                    // details and the caller asked for dialogs; otherwise the
                                    // callback runs right away on this thread.
                                    if (authError != null && showError) {
                                        // 認証エラーダイアログを表示する

                                        Log.d(TAG, "Show auth error dialog");

                                        // エラーダイアログ表示用スレッド
                                        new Thread(new Runnable() {
                                            public void run() {
                                                // mListErrDialog is passed along so that unbind()
                                                // can later dismiss the dialog this handler shows.
                                                mHandler.post(
                                                        new AuthErrorDialogHandler(mContext,
                                                                authError, mListErrDialog,
                                                                new AuthErrorDialogHandler.IAuthErrDlgClick() {
                                                            // In the dialog case the caller's callback runs only
                                                            // on this click, so a dialog dismissed another way,
                                                            // for example by unbind(), delivers no result.
                                                            public void onClick() {
                                                                // コールバックを実行
                                                                callback.onAuthorizeResult(
                                                                        errCodeTemp, licenseTemp,
                                                                        signatureTemp);
                                                            }
                                                }));
                                            }
                                        }).start();
                                    } else {    // 認証エラーダイアログを表示しない
                                        Log.d(TAG, "Not show auth error dialog");
                                        // コールバックを実行
                                        callback.onAuthorizeResult(
                                                errCodeTemp, licenseTemp, signatureTemp);
                                    }
                                }
                            });
                } catch (RemoteException e) { // エラーはエラーとする
                    Log.e(TAG, "auth Error", e);
                    // After unbind() a failed call is dropped silently; otherwise the caller still
                    // gets one callback with ErrUnknown and empty license and signature.
                    if (bUnbind) {
                        return;
                    }
                    ErrorDialogConstants.AuthErr errCode =
                            ErrorDialogConstants.AuthErr.ErrUnknown;
                    callback.onAuthorizeResult(errCode, "", "");
                }
            }
        });
        Log.i(TAG, "End authorize");
    }
}
