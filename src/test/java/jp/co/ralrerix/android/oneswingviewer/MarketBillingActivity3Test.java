/*
 * Tests the subscription screen for the monthly product that uses billing API version 3. open
 * passes the product id and its preference key as extras. It then waits for the inventory query,
 * which runs off the main thread, to log Check Finished under tag OV. What the StandIns billing
 * object reports as owned decides whether the purchase panel stays up or main is started.
 */
package jp.co.ralrerix.android.oneswingviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import jp.co.ralrerix.android.oneswingviewer.WKSJP007Gksj.R;

/** The subscription screen on Play billing v3, with the stand-in installed. */
@RunWith(RobolectricTestRunner.class)
public class MarketBillingActivity3Test {
    /**
     * The same product id is used by the intent extra, the owned entry and the purchase data.
     */
    private static final String MONTHLY = "subscribe.monthly";
    private Application mApp;
    @Rule
    public final StandIns mStandIns = new StandIns();

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
    }

    private MarketBillingActivity3 open() throws InterruptedException {
        Intent intent = new Intent().putExtra("id", MONTHLY)
                .putExtra("prefkey", mApp.getString(R.string.prefkey_subscribe_monthly));
        MarketBillingActivity3 activity =
                Robolectric.buildActivity(MarketBillingActivity3.class, intent).setup().get();
        // The inventory is asked on a worker thread; the screen logs when it has the answer.
        StandIns.idleUntil(() -> ShadowLog.getLogsForTag("OV").stream()
                .anyMatch(log -> "Check Finished".equals(log.msg)));
        return activity;
    }

    @Test
    public void nothingOwnedShowsThePanelAndBuyIsCancelled() throws Exception {
        MarketBillingActivity3 activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.IDLayoutMarketBilling).getVisibility());
        assertFalse(activity.isFinishing());
        View buy = activity.findViewById(R.id.IDButtonPurchaseSubscriptionMonthly);
        // With no buy intent configured the purchase does not start, so Buy stays enabled and no
        // activity is launched.
        buy.performClick();
        assertTrue(buy.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void ownedSubscriptionGoesOnToMain() throws Exception {
        // Marking the product as owned before open makes the inventory result skip the panel,
        // start main and finish the screen.
        mStandIns.billingV3.addOwned(MONTHLY, "oneswing_" + MONTHLY);
        MarketBillingActivity3 activity = open();
        assertTrue(activity.isFinishing());
        assertEquals(main.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void purchaseResultDisablesBuy() throws Exception {
        // FLAG_IMMUTABLE is needed because newer Android versions refuse a PendingIntent without a
        // mutability flag.
        mStandIns.billingV3.setBuyIntent(PendingIntent.getActivity(mApp, 0,
                new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
        MarketBillingActivity3 activity = open();
        View buy = activity.findViewById(R.id.IDButtonPurchaseSubscriptionMonthly);
        buy.performClick();
        // Starting the buy flow leaves Buy enabled; only the result disables it.
        assertTrue(buy.isEnabled());
        // RESPONSE_CODE 0 with purchase data whose productId is the monthly product, delivered
        // under RC_REQUEST, is the success path that disables Buy.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + MONTHLY + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "");
        activity.onActivityResult(MarketBillingActivity3.RC_REQUEST, Activity.RESULT_OK, data);
        assertFalse(buy.isEnabled());
    }
}
