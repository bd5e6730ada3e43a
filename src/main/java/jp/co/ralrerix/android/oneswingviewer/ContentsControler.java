/*
 * Lazily created singleton that scans the contents folder in the app's files directory into a
 * sorted list of content numbers. It then passes that folder to CDicAccess and makes sure a
 * present content is selected. loadCataloglist must run before CDicAccess reads anything, since it
 * supplies the base folder.
 */
package jp.co.ralrerix.android.oneswingviewer;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The catalog list: the contents present in the app's files folder, each under contents/N/. The
 * folder is handed on to CDicAccess, which reads the content.
 */
public class ContentsControler {
    private static ContentsControler sInstance = null;

    private ArrayList<Integer> mCatalogList = new ArrayList<Integer>();

    private ContentsControler() {
    }

    public static synchronized ContentsControler getInstance() {
        if (sInstance == null) {
            sInstance = new ContentsControler();
        }
        return sInstance;
    }

    public void loadCataloglist(Context context) {
        File baseFolder = new File(context.getFilesDir(), "contents");
        mCatalogList.clear();
        String[] names = baseFolder.list();
        for (int i = 0; (names != null) && (i < names.length); i++) {
            try {
                // Folder names that are not integers, such as tmp, are skipped.
                mCatalogList.add(Integer.parseInt(names[i]));
            } catch (NumberFormatException e) {
                // not a content folder
            }
        }
        // Numeric sort, so 2 comes before 10.
        Collections.sort(mCatalogList);
        CDicAccess.getInstance().setBaseFolder(baseFolder);
        // The first content is selected when the selected one is not present.
        if (!mCatalogList.isEmpty()
                && !mCatalogList.contains(CDicAccess.getInstance().getCurrentContentNo())) {
            // Example: with 3 and 7 present and 5 selected, 3 becomes selected; an empty list
            // leaves the selection unchanged.
            CDicAccess.getInstance().selectContent2(mCatalogList.get(0));
        }
    }

    public String getDowloadFilename() {
        // Content 12 gives 12.zip.
        return CDicAccess.getInstance().getCurrentContentNo() + ".zip";
    }
}
