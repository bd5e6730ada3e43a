/*
 * Updates every saved bookmark so that it points at the file and anchor that still hold it,
 * showing overall and per-bookmark progress on a screen with one Start/Cancel/Close button. A
 * click starts a ConvertAsyncTask that walks AppData's bookmark list in the background, switching
 * the active content for each bookmark and restoring the original at the end. A screen-dim wake
 * lock is held from onCreate until onDestroy. mStatus ties the button's meaning to the task's
 * stage: READY starts, CONVERTING cancels, and later states close the activity.
 */
package jp.co.ralrerix.android.oneswingviewer;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.ralrerix.android.oneswingviewer.WKSJP007Gksj.R;

public class ConvertBookmarkActivity extends Activity implements Const {
    /**
     * Both progress bars run from 0 to this value; overall progress is the share of bookmarks
     * started, and per-bookmark progress is the share of 1000 file changes.
     */
    final private int PROGRESSBARMAX = 100;

    PowerManager mPowerManager = null;
    PowerManager.WakeLock mWakeLock = null;

    private CommonDialog mCommonDialog = null;
    private CLog mLog = null;

    /**
     * Written both on the UI thread and by doInBackground; startOrCancel reads it to decide what
     * the single button does.
     */
    private STATUS mStatus = STATUS.READY;
    private ConvertAsyncTask mConvertAsyncTask = null;

    private enum STATUS {
        READY,
        CONVERTING,
        END,
        CANCLED,
        ERROR
    }

    public ConvertBookmarkActivity() {
    }

    @Override
    public void onCreate(Bundle icicle) {
        try {
            super.onCreate(icicle);

            setContentView(R.layout.convert_bookmark_activity);

            mHandler = new Handler();

            mCommonDialog = new CommonDialog(this);

            // Logging is on unless AppData reports a release model.
            mLog = new CLog(AppData.getInstance().isModelRelease() == false);

            //現在選択されているコンテンツのカタログ番号からカタログデータを読み込む
            ContentsControler.getInstance().loadCataloglist(this);
            ContentsControler.getInstance().getDowloadFilename();

            setViews();

            mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
            // Acquired once here and released in onDestroy, so the screen stays at least dim while
            // the activity exists.
            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "OV");
            mWakeLock.acquire();

        } catch (Exception e) {
            // Any setup failure is shown as an OK dialog with the exception text, and the activity
            // stays open.
            mCommonDialog.showOk(this.getTitle().toString(), e.toString());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        try {
            // Errors from release are ignored so that super.onDestroy always runs.
            mWakeLock.release();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    private Button mButtonStartStopClose = null;
    private TextView mTextViewConvertAll = null;
    private TextView mTextViewConvertOne = null;
    private TextView mTextViewStatus = null;
    private TextView mTextViewStatusForDebug = null;
    private ProgressBar mProgressBarConvertAll = null;
    private ProgressBar mProgressBarConvertOne = null;

    private void setViews() {

        mTextViewConvertAll = (TextView)
            findViewById(R.id.IDTextViewConvertBookmarkActivityProgressConvertAll);
        mTextViewConvertOne = (TextView)
            findViewById(R.id.IDTextViewConvertBookmarkActivityProgressConvertOne);
        mProgressBarConvertAll = (ProgressBar)
            findViewById(R.id.IDProgressBarConvertBookmarkActivityProgressConvertAll);
        mProgressBarConvertOne = (ProgressBar)
            findViewById(R.id.IDProgressBarConvertBookmarkActivityProgressConvertOne);
        mTextViewStatus = (TextView)
            findViewById(R.id.IDTextViewConvertBookmarkActivityStatus);
        mTextViewStatusForDebug = (TextView)
            findViewById(R.id.IDTextViewConvertBookmarkDebugStatus);
        mButtonStartStopClose = (Button)
            findViewById(R.id.IDButtonConvertBookmarkActivityStartStopClose);
        mButtonStartStopClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startOrCancel();
            }
        });
    }

    private String mBaseFolder = "/";
    private String mSourceFile = "";
    private String mTargetFile = "";
    private Handler mHandler = null;

    private void startOrCancel() {
        // Each click creates a new task because an AsyncTask can only be executed once.
        if (mStatus == STATUS.READY) {
            mConvertAsyncTask = new ConvertAsyncTask(this);
            mConvertAsyncTask.execute("");
        } else
            if (mStatus == STATUS.CONVERTING) {
                // cancel(false) does not interrupt the worker, so doInBackground stops before the
                // next bookmark. After that, onCancelled runs instead of onPostExecute.
                mConvertAsyncTask.cancel(false);
            } else {
                // Reached in END or ERROR. The button reads Close then.
                finish();
            }
    }

    public class ConvertAsyncTask extends AsyncTask<String, Integer, Long>
     implements SearchManager.OnCancelListener {
        final String TAG = "ConvertAsyncTask";

        private int mProgressAll = 0;
        private int mProgressOne = 0;

        Context mContext = null;

        public ConvertAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mLog.Log(TAG, "onPreExecute");
            // Runs on the UI thread before doInBackground, so the bars reset and the button reads
            // Cancel before any conversion work starts.
            mStatus = STATUS.READY;
            mProgressBarConvertAll.setProgress(0);
            mProgressBarConvertOne.setProgress(0);
            mButtonStartStopClose.setText(R.string.Activity_ConvertBookmark_Button_Cancel);
        }

        @Override
        protected Long doInBackground(String... params) {
            // Proceeds only when the status is READY, which onPreExecute has just set, and
            // switches to CONVERTING so the next click cancels.
            if (mStatus == STATUS.READY) {
                mStatus = STATUS.CONVERTING;
                long r = doConvertBookmarkAll();
                if (r != 0)
                    return r;
            } else {
                mLog.Log(TAG, "doInBackground.ELSE");
            }
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the overall percentage and values[1] the per-bookmark one, matching the
            // order given to publishProgress.
            mProgressBarConvertAll.setProgress(values[0]);
            mProgressBarConvertOne.setProgress(values[1]);
        }

        @Override
        protected void onCancelled() {
            // A cancelled run ends in END with the button reading Close, the same as a finished
            // one, so the next click closes the activity.
            end();
        }

        @Override
        protected void onPostExecute(Long result) {
            mButtonStartStopClose.setText(R.string.Activity_ConvertBookmark_Button_Close);
            mStatus = STATUS.END;
            // The status becomes END, or ERROR when the result is nonzero; both make the button
            // close the activity.
            if (result != 0) {
                mStatus = STATUS.ERROR;
                mTextViewStatus.setText("");
            }
        }

        public void onCancel() {
        }

        private void reset() {
            mStatus = STATUS.READY;
            mButtonStartStopClose.setText(R.string.Activity_ConvertBookmark_Button_Start);
        }

        private void end() {
            mStatus = STATUS.END;
            mButtonStartStopClose.setText(R.string.Activity_ConvertBookmark_Button_Close);
        }

        private int doConvertBookmarkAll() {
            int r = 0;

            // The active content is saved here and restored after the loop, since each bookmark
            // selects its own content.
            int currentContentNo = CDicAccess.getInstance().getCurrentContentNo();

            int bc = AppData.getInstance().mBookmarks.size();
            // The loop checks isCancelled before each bookmark, so a cancel lets the current
            // bookmark finish first; with no bookmarks nothing runs, and bc is never used as a
            // divisor.
            for (int i = 0; i < bc && !isCancelled(); i++) {
                // Progress is published as each bookmark starts; with 4 bookmarks, i=0 gives
                // (1*100)/4=25 and i=3 gives 100.
                mProgressAll = (((i + 1) * PROGRESSBARMAX) / bc);
                publishProgress(mProgressAll, mProgressOne);
                doConvertBookmarkOne(i);
            }

            CDicAccess.getInstance().selectContent2(currentContentNo);

            // Both bars are forced to full at the end, even after a cancel.
            mProgressAll = PROGRESSBARMAX;
            mProgressOne = PROGRESSBARMAX;
            publishProgress(mProgressAll, mProgressOne);
            return r;
        }

        private int doConvertBookmarkOne(int aPos) {
            int r = 0;
            boolean fExit;

            // The bookmark's content number, file ID and anchor are read up front; only the file
            // ID and title can change below.
            int cn = AppData.getInstance().mBookmarks.get(aPos).getContentNo();

            String bmFileID = AppData.getInstance().mBookmarks.get(aPos).getFileId();
            String bmAnchor = AppData.getInstance().mBookmarks.get(aPos).getAnchor();

            // 辞書をしおりデータ更新対象にするので
            CDicAccess.getInstance().selectContent2(cn);

            // The title is cleared so the lookup below cannot leave an earlier bookmark's title in
            // place.
            CDicAccess.getInstance().mResultExpansionLC_Title = "";
            CDicAccess.getInstance().expansionLC(cn, "honmon", bmFileID, bmAnchor);

            // A zero error code means the stored file ID and anchor still resolve, so the bookmark
            // is kept as it is.
            if (CDicAccess.getInstance().mErr == 0) {
                // mBookmarks.get(aPos) は更新する必要なし
            } else {
                // The search is run twice, passing 1 and then -1 to getItem, each pass starting
                // again from the first anchor of the bookmark's file; a match in the first pass
                // skips the second.
                int pn[] = {1, -1};
                String exs = CDicAccess.getInstance().expansionSimple("honmon", bmFileID + ".jkw");
                String baseAnchor = CDicAccess.getInstance().getFirstAnchorInHtml(exs);
                fExit = false;
                for (int pnc = 0; pnc < pn.length; pnc++) {
                    if (fExit == true)
                        break;
                    String curFileID = bmFileID;
                    String curAnchor = baseAnchor;
                    String hldFileID = curFileID;
                    mProgressOne = 0;
                    int i = 0;
                    // i counts file changes, not items, so a pass ends at the 1000th change, on a
                    // getItem error or on a match.
                    while (i < 1000) {
                        // On a match the bookmark gets the file ID where the anchor was found, and
                        // its title is reloaded from that location.
                        if (bmAnchor.equals(curAnchor) == true) {
                            AppData.getInstance().mBookmarks.get(aPos).setFileId(curFileID);
                            CDicAccess.getInstance().expansionLC(cn, "honmon", curFileID, curAnchor);
                            AppData.getInstance().mBookmarks.get(aPos).
                                setTitle(CDicAccess.getInstance().mResultExpansionLC_Title);
                            fExit = true;
                            break;
                        }

                        CDicAccess.getInstance().getItem(pn[pnc], curFileID, curAnchor);
                        if (CDicAccess.getInstance().mErr != 0)
                            break;
                        curFileID = CDicAccess.getInstance().mGetItemFileID;
                        curAnchor = CDicAccess.getInstance().mGetItemAnchor;

                        // Per-bookmark progress follows the file-change count; i=500 gives
                        // (500*100)/1000=50.
                        mProgressOne = ((i * PROGRESSBARMAX) / 1000);
                        publishProgress(mProgressAll, mProgressOne);

                        // ファイルが変わった時だけ数える
                        if (hldFileID.endsWith(curFileID))
                            continue;
                        // i increases only when the file ID held so far does not end with the new
                        // one.
                        hldFileID = curFileID;
                        i++;
                    }
                }
            }
            // Set to full whether the bookmark matched, failed or needed no change.
            mProgressOne = PROGRESSBARMAX;
            publishProgress(mProgressAll, mProgressOne);
            return r;
        }
    }

}
