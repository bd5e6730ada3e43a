/*
 * Tests the subscription screen that uses billing API version 2. Purchase state is kept in
 * PurchaseDatabase and mirrored into a boolean default SharedPreferences entry under the product's
 * preference key. Each purchase attempt is announced by a broadcast that carries the product id
 * and a state flag. The StandIns billing object starts unpaid and can be switched to paid.
 */
package jp.co.ralrerix.android.oneswingviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.co.ralrerix.android.marketbilling.PurchaseDatabase;
import jp.co.ralrerix.android.oneswingviewer.WKSJP007Gksj.R;

/** The subscription screen on Play billing v2, with the stand-in installed. */
@RunWith(RobolectricTestRunner.class)
public class MarketBillingActivityTest {
    private static final String MONTHLY = "subscribe.monthly";
    private Application mApp;
    @Rule
    public final StandIns mStandIns = new StandIns();
    private String mPrefKey;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mPrefKey = mApp.getString(R.string.prefkey_subscribe_monthly);
    }

    private MarketBillingActivity open() {
        Intent intent = new Intent().putExtra("id", MONTHLY).putExtra("prefkey", mPrefKey);
        MarketBillingActivity activity =
                Robolectric.buildActivity(MarketBillingActivity.class, intent).setup().get();
        // Draining the main looper after setup lets the screen finish its start-up work before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the newest broadcast, after checking that it is the purchase-state change for the
     * monthly product.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(MarketBillingActivity.ACTION_PURCHASEDSTATECHANGED, last.getAction());
        assertEquals(MONTHLY, last.getStringExtra("id"));
        return last;
    }

    @Test
    public void heldSubscriptionGoesToPreferencesAndOnToMain() {
        // A quantity-1 row written before open counts as a held subscription, so the screen sets
        // the preference and goes straight to main.
        PurchaseDatabase db = new PurchaseDatabase(mApp);
        db.updatePurchasedItem(MONTHLY, 1);
        db.close();
        MarketBillingActivity activity = open();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean(mPrefKey, false));
        assertEquals(main.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buyUnpaidThenPaid() {
        MarketBillingActivity activity = open();
        TextView text = (TextView) activity.findViewById(R.id.IDTextViewMarketBilling);
        CharSequence before = text.getText();
        // While unpaid, the click broadcasts state false and leaves the message text unchanged.
        activity.findViewById(R.id.IDButtonPurchaseSubscriptionMonthly).performClick();
        assertFalse(lastBroadcast().getBooleanExtra("state", true));
        assertEquals(before, text.getText());

        // After switching to paid, the same click broadcasts true, shows the thank-you text and
        // records a single row with quantity 1.
        mStandIns.billingV2.setPaid(true);
        activity.findViewById(R.id.IDButtonPurchaseSubscriptionMonthly).performClick();
        assertTrue(lastBroadcast().getBooleanExtra("state", false));
        assertEquals(activity.getString(R.string.msg_thankyou_purchase), text.getText().toString());
        PurchaseDatabase db = new PurchaseDatabase(mApp);
        Cursor cursor = db.queryAllPurchasedItems();
        assertTrue(cursor.moveToNext());
        assertEquals(MONTHLY, cursor.getString(cursor.getColumnIndexOrThrow("_id")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("quantity")));
        cursor.close();
        db.close();

        // Close also returns to main and finishes this screen.
        activity.findViewById(R.id.IDButtonClose).performClick();
        assertEquals(main.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
