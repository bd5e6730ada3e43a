/*
 * Lazily created singleton that reads content files under the base folder supplied by
 * ContentsControler and finds anchors with one regular expression. expansionLC and expansionSimple
 * look up text, and getItem walks the body's anchors across files to the neighbouring item. Calls
 * report through mErr and the public result fields, so callers must read them before the next call
 * replaces them.
 */
package jp.co.ralrerix.android.oneswingviewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Access to the selected content. Content N lives in contents/N/; a kind's files (for example
 * "honmon", the body) are contents/N/KIND/FILEID.jkw, HTML whose items are anchors
 * <a name="ANCHOR">TITLE</a>. Items are read in their order within a file and files in the order
 * of their names. Results are left in the public fields; mErr is 0 on success.
 */
public class CDicAccess {
    private static final String EXTENSION = ".jkw";
    private static final String KIND_HONMON = "honmon";
    /**
     * Case-insensitive and dot-all: group 1 is the name attribute and group 2 the raw inner HTML,
     * which may span lines and ends at the first closing tag.
     */
    private static final Pattern ANCHOR =
            Pattern.compile("<a\\s+name=\"([^\"]*)\"[^>]*>(.*?)</a>",
                    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static CDicAccess sInstance = null;

    public int mErr = 0;
    public String mResultExpansionLC_Title = "";
    public String mGetItemFileID = "";
    public String mGetItemAnchor = "";

    private File mBaseFolder = null;
    /**
     * Content used by expansionSimple and getItem; expansionLC takes its content number as an
     * argument instead.
     */
    private int mCurrentContentNo = 0;

    private CDicAccess() {
    }

    public static synchronized CDicAccess getInstance() {
        if (sInstance == null) {
            sInstance = new CDicAccess();
        }
        return sInstance;
    }

    void setBaseFolder(File baseFolder) {
        mBaseFolder = baseFolder;
    }

    public int getCurrentContentNo() {
        return mCurrentContentNo;
    }

    public void selectContent2(int contentNo) {
        mCurrentContentNo = contentNo;
    }

    /** Sets the item's title when the file holds the anchor; mErr is non-zero otherwise. */
    public void expansionLC(int contentNo, String kind, String fileId, String anchor) {
        // Failure is set first, so every early return leaves mErr at 1; on failure the previous
        // title stays in place.
        mErr = 1;
        String html = readText(new File(contentFolder(contentNo),
                kind + File.separator + fileId + EXTENSION));
        if (html == null) {
            return;
        }
        Matcher m = ANCHOR.matcher(html);
        while (m.find()) {
            // The first anchor with exactly that name wins.
            if (m.group(1).equals(anchor)) {
                mResultExpansionLC_Title = m.group(2);
                mErr = 0;
                return;
            }
        }
    }

    /** The text of KIND/fileName in the selected content, "" when it is missing. */
    public String expansionSimple(String kind, String fileName) {
        String text = readText(new File(contentFolder(mCurrentContentNo), kind + File.separator + fileName));
        mErr = (text == null) ? 1 : 0;
        return (text == null) ? "" : text;
    }

    public String getFirstAnchorInHtml(String html) {
        Matcher m = ANCHOR.matcher(html);
        // Empty when the HTML has no anchor; mErr is not touched.
        return m.find() ? m.group(1) : "";
    }

    /**
     * The item one step after (1) or before (-1) the given one in the selected content's body.
     * mErr is non-zero past either end or when the given item is not found.
     */
    public void getItem(int step, String fileId, String anchor) {
        mErr = 1;
        File folder = new File(contentFolder(mCurrentContentNo), KIND_HONMON);
        String[] names = folder.list();
        if (names == null) {
            return;
        }
        // Sorted as strings, so 10.jkw comes before 2.jkw; only .jkw names become file IDs below.
        Arrays.sort(names);
        List<String> fileIds = new ArrayList<String>();
        for (String name : names) {
            if (name.endsWith(EXTENSION)) {
                fileIds.add(name.substring(0, name.length() - EXTENSION.length()));
            }
        }
        int f = fileIds.indexOf(fileId);
        if (f < 0) {
            return;
        }
        List<String> anchors = anchorsOf(folder, fileIds.get(f));
        // If a file repeats a name, the step starts from its first occurrence.
        int a = anchors.indexOf(anchor);
        if (a < 0) {
            return;
        }
        // Example with files a=[x,y] and b=[z]: from (a,y) with step 1, index 2 is past a, so b is
        // loaded and index 0 gives (b,z); stepping -1 from (b,z) gives (a,y).
        a += step;
        // Past the file's end, the first (or last) item of the next (or previous) file.
        while ((a < 0) || (a >= anchors.size())) {
            f += step;
            // Before the first file or past the last there is no neighbour; mErr stays 1 and the
            // result fields keep their old values.
            if ((f < 0) || (f >= fileIds.size())) {
                return;
            }
            anchors = anchorsOf(folder, fileIds.get(f));
            // If the newly loaded file has no anchors, this index is still out of range and the
            // loop moves on to the following file.
            a = (step > 0) ? 0 : anchors.size() - 1;
        }
        mGetItemFileID = fileIds.get(f);
        mGetItemAnchor = anchors.get(a);
        mErr = 0;
    }

    private File contentFolder(int contentNo) {
        return new File(mBaseFolder, Integer.toString(contentNo));
    }

    private List<String> anchorsOf(File folder, String fileId) {
        List<String> anchors = new ArrayList<String>();
        String html = readText(new File(folder, fileId + EXTENSION));
        // An unreadable file gives an empty list, the same as a file without anchors.
        Matcher m = ANCHOR.matcher((html == null) ? "" : html);
        while (m.find()) {
            anchors.add(m.group(1));
        }
        return anchors;
    }

    /**
     * Any IOException, including a missing file, becomes null for the callers to test.
     */
    private static String readText(File file) {
        try {
            return Utility.readText(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
