/*
 * Holds the AlertDialogs that AuthErrorDialogHandler adds, with every method synchronized on the
 * instance. getAll walks them under that same lock, and clear forgets them without closing them.
 */
package com.aldatix.snhodai.lib;

import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The error dialogs shown during authorization, kept so that unbind can dismiss them.
 */
public class SynErrDlgList {

    public interface IgetAllProcCallback {
        void doCallback(AlertDialog errDialog);
    }

    private final List<AlertDialog> mList = new ArrayList<AlertDialog>();

    public synchronized void add(AlertDialog errDialog) {
        mList.add(errDialog);
    }

    /**
     * The callback runs while the lock is held, so add or clear from other threads waits until the
     * walk ends.
     */
    public synchronized void getAll(IgetAllProcCallback callback) {
        for (AlertDialog errDialog : mList) {
            callback.doCallback(errDialog);
        }
    }

    public synchronized void clear() {
        mList.clear();
    }
}
