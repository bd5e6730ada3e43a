/*
 * Exercises bookmark conversion for content 1 using two body files written into the app's files
 * directory: 0001 holds anchors a1 and a2, and 0002 holds a3 and moved. The first two tests drive
 * ConvertBookmarkActivity through its single start/stop/close button and check which bookmarks
 * were rewritten. The third calls CDicAccess lookups directly to fix how items step between files
 * and how missing files or anchors set mErr. AppData is a shared singleton, so each test places
 * its bookmarks on it after setUp reloads the saved data.
 */
package jp.co.ralrerix.android.oneswingviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Button;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import jp.co.ralrerix.android.oneswingviewer.WKSJP007Gksj.R;

/** Bookmark conversion over content 1, whose anchor "moved" went from body file 0001 to 0002. */
@RunWith(RobolectricTestRunner.class)
public class ConvertBookmarkActivityTest {
    private Application mApp;

    @Before
    public void setUp() throws IOException {
        mApp = RuntimeEnvironment.getApplication();
        write("0001", "<a name=\"a1\">One</a><p>text</p><a name=\"a2\">Two</a>");
        write("0002", "<a name=\"a3\">Three</a><a name=\"moved\">Moved</a>");
        // The saved data is reloaded after the body files exist, so each test starts from the
        // stored bookmark list before appending to it.
        AppData.getInstance().loadAppDataFromFile(mApp);
    }

    /**
     * Writes UTF-8 HTML to files/contents/1/honmon/<id>.jkw, creating the parent directories
     * first; the tests depend on content 1 being read from this path.
     */
    private void write(String fileId, String html) throws IOException {
        File file = new File(mApp.getFilesDir(), "contents/1/honmon/" + fileId + ".jkw");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(html.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void startMovesTheMovedBookmarkAndLeavesTheOthers() throws Exception {
        // There are three bookmarks in file 0001: moved now lives in 0002, a2 is still in 0001,
        // and gone exists in neither file.
        AppData.getInstance().mBookmarks.add(new Bookmark(1, "0001", "moved", "old"));
        AppData.getInstance().mBookmarks.add(new Bookmark(1, "0001", "a2", "Two"));
        AppData.getInstance().mBookmarks.add(new Bookmark(1, "0001", "gone", "Gone"));
        ConvertBookmarkActivity activity =
                Robolectric.buildActivity(ConvertBookmarkActivity.class).setup().get();
        final Button button =
                (Button) activity.findViewById(R.id.IDButtonConvertBookmarkActivityStartStopClose);
        final String close = activity.getString(R.string.Activity_ConvertBookmark_Button_Close);
        // The click starts the conversion. The label changing to Close marks the end, so the test
        // idles until then.
        button.performClick();
        StandIns.idleUntil(() -> close.equals(button.getText().toString()));

        assertEquals(close, button.getText().toString());
        // The moved bookmark takes the new file id and the anchor's link text as its title, which
        // replaces old.
        Bookmark moved = AppData.getInstance().mBookmarks.get(0);
        assertEquals("0002", moved.getFileId());
        assertEquals("Moved", moved.getTitle());
        Bookmark kept = AppData.getInstance().mBookmarks.get(1);
        assertEquals("0001", kept.getFileId());
        assertEquals("Two", kept.getTitle());
        // An anchor found nowhere leaves its bookmark unchanged rather than removing it, so the
        // list keeps three entries in their order.
        Bookmark gone = AppData.getInstance().mBookmarks.get(2);
        assertEquals("0001", gone.getFileId());
        assertEquals("Gone", gone.getTitle());
        // Both the overall and the per-bookmark progress bars end at 100.
        assertEquals(100, ((ProgressBar) activity.findViewById(
                R.id.IDProgressBarConvertBookmarkActivityProgressConvertAll)).getProgress());
        assertEquals(100, ((ProgressBar) activity.findViewById(
                R.id.IDProgressBarConvertBookmarkActivityProgressConvertOne)).getProgress());
    }

    @Test
    public void cancelStopsBeforeTheNextBookmarkAndTheButtonCloses() throws Exception {
        // converting opens when the worker first reads a bookmark; cancelled holds the worker
        // there until the second click has been made.
        final CountDownLatch converting = new CountDownLatch(1);
        final CountDownLatch cancelled = new CountDownLatch(1);
        // The worker waits in its first bookmark until Cancel has been pressed.
        AppData.getInstance().mBookmarks = new ArrayList<Bookmark>() {
            @Override
            public Bookmark get(int index) {
                converting.countDown();
                try {
                    cancelled.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return super.get(index);
            }
        };
        // The two bookmarks are identical, so the result shows whether the second was processed;
        // only the first should move to 0002.
        AppData.getInstance().mBookmarks.add(new Bookmark(1, "0001", "moved", "old"));
        AppData.getInstance().mBookmarks.add(new Bookmark(1, "0001", "moved", "old"));
        ConvertBookmarkActivity activity =
                Robolectric.buildActivity(ConvertBookmarkActivity.class).setup().get();
        final Button button =
                (Button) activity.findViewById(R.id.IDButtonConvertBookmarkActivityStartStopClose);
        final String close = activity.getString(R.string.Activity_ConvertBookmark_Button_Close);
        button.performClick();
        converting.await();
        // This second click, made while the worker is inside the first bookmark, acts as Cancel.
        button.performClick();
        cancelled.countDown();
        StandIns.idleUntil(() -> close.equals(button.getText().toString()));

        // The bookmark in progress still completes; the cancel takes effect before the next one.
        assertEquals("0002", AppData.getInstance().mBookmarks.get(0).getFileId());
        assertEquals("0001", AppData.getInstance().mBookmarks.get(1).getFileId());
        assertEquals(close, button.getText().toString());
        // Once the label reads Close, a further click finishes the activity.
        button.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void itemsStepAcrossFilesAndStopAtTheEnds() {
        // Loading the catalogue and selecting content 1 points CDicAccess at the files written in
        // setUp; the zip name confirms which content is selected.
        ContentsControler.getInstance().loadCataloglist(mApp);
        CDicAccess dic = CDicAccess.getInstance();
        dic.selectContent2(1);
        assertEquals("1.zip", ContentsControler.getInstance().getDowloadFilename());

        // Direction 1 from a2, the last anchor of 0001, continues to the first anchor of the next
        // file (0002/a3). Direction -1 from a3 goes back to 0001/a2.
        dic.getItem(1, "0001", "a2");
        assertEquals(0, dic.mErr);
        assertEquals("0002/a3", dic.mGetItemFileID + "/" + dic.mGetItemAnchor);
        dic.getItem(-1, "0002", "a3");
        assertEquals("0001/a2", dic.mGetItemFileID + "/" + dic.mGetItemAnchor);
        // A non-zero mErr results from stepping before the first anchor of the first file, after
        // the last anchor of the last file, or from an anchor absent from its file.
        dic.getItem(-1, "0001", "a1");
        assertNotEquals(0, dic.mErr);
        dic.getItem(1, "0002", "moved");
        assertNotEquals(0, dic.mErr);
        dic.getItem(1, "0001", "gone");
        assertNotEquals(0, dic.mErr);

        // expansionLC finds an anchor's title only in the named file: a3 in 0002 gives Three,
        // while a3 in 0001, or any anchor in a missing 0009, is an error.
        dic.expansionLC(1, "honmon", "0002", "a3");
        assertEquals(0, dic.mErr);
        assertEquals("Three", dic.mResultExpansionLC_Title);
        dic.expansionLC(1, "honmon", "0001", "a3");
        assertNotEquals(0, dic.mErr);
        dic.expansionLC(1, "honmon", "0009", "a1");
        assertNotEquals(0, dic.mErr);
        // For a missing file expansionSimple returns an empty string and sets mErr; for 0002 its
        // HTML yields a3 as the first anchor.
        assertEquals("", dic.expansionSimple("honmon", "0009.jkw"));
        assertNotEquals(0, dic.mErr);
        assertEquals("a3", dic.getFirstAnchorInHtml(dic.expansionSimple("honmon", "0002.jkw")));
    }
}
