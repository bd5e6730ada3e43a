/*
 * Binds a list of app entries, each with an icon and a name, to rows of the app_dialog_list
 * layout, reusing recycled row views. It also keeps a selected position, which starts at -1 and
 * which getView does not use.
 */
package jp.co.ralrerix.android.oneswingviewer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.ralrerix.android.oneswingviewer.WKSJP007Gksj.R;

public class App_dialog_ListAdapter extends ArrayAdapter<App_dialog_ListItem> implements Const {

    private ArrayList<App_dialog_ListItem> items;
    private LayoutInflater inflater;
    private int mSelectedPos = -1;

    public App_dialog_ListAdapter(Context context, int textViewResourceId,
            ArrayList<App_dialog_ListItem> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If anything fails, the exception is printed and the view is returned as far as it got,
        // which is null if inflation itself failed.
        View view = null;
        try {
            if (convertView == null) {
                // Inflated without a parent, so the row's own layout parameters from the XML are
                // not applied against the list.
                view = inflater.inflate(R.layout.app_dialog_list, null);
            } else {
                view = convertView;
            }

            App_dialog_ListItem item = items.get(position);
            // A null entry leaves a recycled row showing its previous icon and text.
            if (item != null) {
                ImageView im = (ImageView)view.findViewById(R.id.app_dialog_list_rowIcon);
                im.setImageDrawable(item.getIcon());
                TextView name = (TextView)view.findViewById(R.id.app_dialog_list_rowText);
                // subSequence over the full length passes the whole name unchanged.
                name.setText((item.getAppName()).subSequence(0, (item.getAppName()).length()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public void setSelectedPos(int aPos) {
        mSelectedPos = aPos;
    }

    public int getSelectedPos() {
        return mSelectedPos;
    }

}
