/*
 * Builds and shows a non-cancelable alert from the title and message of an IAuthError, and passes
 * the OK press on to the IAuthErrDlgClick given at construction. The dialog goes into a shared
 * SynErrDlgList before it is shown, so whoever walks that list can reach it while it is still on
 * screen.
 */
package com.aldatix.snhodai.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.RemoteException;
import android.util.Log;

import com.aldatix.snmobilehodai.internal.IAuthError;

/**
 * Shows the error that the store app reported, with one OK button, and adds the dialog to the
 * list that unbind dismisses. Posted to the UI thread's Handler.
 */
public class AuthErrorDialogHandler implements Runnable {

    private static final String TAG = AuthErrorDialogHandler.class.getName();

    public interface IAuthErrDlgClick {
        void onClick();
    }

    private Context mContext;
    private IAuthError mAuthError;
    private SynErrDlgList mListErrDialog;
    private IAuthErrDlgClick mClick;

    public AuthErrorDialogHandler(Context context, IAuthError authError,
            SynErrDlgList listErrDialog, IAuthErrDlgClick click) {
        mContext = context;
        mAuthError = authError;
        mListErrDialog = listErrDialog;
        mClick = click;
    }

    public void run() {
        // Empty defaults mean a failed remote read still shows a dialog, just with a blank title
        // and message.
        String title = "";
        String message = "";
        try {
            title = mAuthError.getTitle();
            message = mAuthError.getMessage();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to read the auth error", e);
        }
        // Not cancelable, so Back and taps outside do not close it; only OK closes it, after
        // mClick has run.
        AlertDialog errDialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mClick.onClick();
                    }
                })
                .create();
        // Added before show, so the list already holds the dialog at the moment it appears.
        mListErrDialog.add(errDialog);
        errDialog.show();
    }
}
