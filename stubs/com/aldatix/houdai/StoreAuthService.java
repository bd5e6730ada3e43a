/*
 * Stand-in for the store app's authorization service (package com.aldatix.houdai, interface
 * IAuthService), which a phone has installed beside this app. It always refuses: every
 * authorization is answered with a result that is not OK, no licence, no signature and the error
 * that the store would show. Test sources only; none of it goes into the app.
 */
package com.aldatix.houdai;

import com.aldatix.snmobilehodai.internal.IAuthCallback;
import com.aldatix.snmobilehodai.internal.IAuthError;
import com.aldatix.snmobilehodai.internal.IAuthService;

import android.os.RemoteException;

public class StoreAuthService extends IAuthService.Stub {
    public static final String ERROR_TITLE = "ストア認証エラー";
    public static final String ERROR_MESSAGE = "このアプリの利用権がありません。";

    @Override
    public void authWithOpenLog(String packageName, boolean showError, IAuthCallback callback)
            throws RemoteException {
        callback.result("ErrUnknown", "", "", new IAuthError.Stub() {
            @Override
            public String getTitle() {
                return ERROR_TITLE;
            }

            @Override
            public String getMessage() {
                return ERROR_MESSAGE + " (" + packageName + ")";
            }
        });
    }
}
