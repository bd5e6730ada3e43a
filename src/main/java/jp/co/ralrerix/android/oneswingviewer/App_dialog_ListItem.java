/*
 * Holds both values unchanged from the constructor, with no setters and no behavior beyond the two
 * getters.
 */
package jp.co.ralrerix.android.oneswingviewer;

import android.graphics.drawable.Drawable;

/**
 * One row of App_dialog_ListAdapter: an application's icon and name.
 */
public class App_dialog_ListItem {

    private Drawable mIcon;
    private String mAppName;

    public App_dialog_ListItem(Drawable icon, String appName) {
        mIcon = icon;
        mAppName = appName;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getAppName() {
        return mAppName;
    }
}
