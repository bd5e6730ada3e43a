/*
 * Renders two icon-and-name items through App_dialog_ListAdapter in a ListView using the
 * app_dialog_list layout. It then checks that each row, in order, shows the very Drawable object
 * and the name text of its item.
 */
package jp.co.ralrerix.android.oneswingviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import jp.co.ralrerix.android.oneswingviewer.WKSJP007Gksj.R;

/** The app list: one row per item with its icon and name. */
@RunWith(RobolectricTestRunner.class)
public class App_dialog_ListAdapterTest {
    @Test
    public void eachRowShowsItsIconAndName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Drawable[] icons = {new ColorDrawable(Color.RED), new ColorDrawable(Color.BLUE)};
        String[] names = {"辞書", "書籍"};
        ArrayList<App_dialog_ListItem> items = new ArrayList<App_dialog_ListItem>();
        for (int i = 0; i < 2; i++) {
            items.add(new App_dialog_ListItem(icons[i], names[i]));
        }
        ListView list = new ListView(activity);
        list.setAdapter(new App_dialog_ListAdapter(activity, R.layout.app_dialog_list, items));
        activity.setContentView(list);
        // Measuring and laying out by hand at 480x800 pixels makes the ListView create its row
        // views; without this getChildAt would find none. 800 pixels is tall enough for both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            // assertSame rather than assertEquals: the adapter must put the given Drawable
            // instance into the row's ImageView, not an equal copy.
            assertSame(icons[i], ((ImageView) row.findViewById(R.id.app_dialog_list_rowIcon)).getDrawable());
            assertEquals(names[i],
                    ((TextView) row.findViewById(R.id.app_dialog_list_rowText)).getText().toString());
        }
    }
}
