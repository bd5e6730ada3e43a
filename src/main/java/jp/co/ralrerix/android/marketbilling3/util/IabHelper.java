/*
 * Drives Play's version 3 billing service for subscriptions only. startSetup binds to the service
 * and reports through its listener whether subscriptions are supported. queryInventoryAsync and
 * launchSubscriptionPurchaseFlow both use the service that startSetup's connection stores, so they
 * belong after a successful setup. A purchase starts an intent sender for result, and the Activity
 * has to pass its onActivityResult arguments to handleActivityResult, which matches the request
 * code and hands the outcome to the listener saved at launch. dispose unbinds and drops the
 * pending listener.
 */
package jp.co.ralrerix.android.marketbilling3.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Subscriptions through Google Play's in-app billing service, version 3.
 */
public class IabHelper {
    private static final String TAG = "OV.IabHelper";

    /**
     * Play's response codes that are tested here; any other code from Play is passed through
     * unchanged in IabResult.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    // The helper's own errors
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_SUBS = "subs";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private Context mContext;
    private String mSignatureBase64;
    /**
     * Set by the connection made in startSetup, and cleared on disconnect and in dispose.
     */
    private IInAppBillingService mService = null;
    /**
     * Non-null only while a bind is in place, so dispose unbinds at most once and never after a
     * failed bind.
     */
    private ServiceConnection mServiceConn = null;
    private int mRequestCode;
    /**
     * Listener of the purchase in flight; while it is null, handleActivityResult ignores every
     * result.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener = null;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context does both bindService and unbindService, so the binding does not
        // depend on any Activity passed in.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Runs each time the service connects, so the setup listener can be called again
                // after a reconnect.
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // The result keeps Play's own code, so a non-zero answer reaches the listener
                    // as a failure carrying that code.
                    int response = mService.isBillingSupported(API_VERSION,
                            mContext.getPackageName(), ITEM_TYPE_SUBS);
                    result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK)
                            ? "Setup successful." : "Subscriptions not available.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up.");
                }
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Nothing is bound, so the connection is dropped and the listener hears at once with
            // code 3.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        mPurchaseListener = null;
    }

    /** Asks on a worker thread what subscriptions the user owns; answers on the calling thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Created on the calling thread, whose Looper later runs the listener; the caller
        // therefore needs a Looper thread, such as the UI thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(),
                            ITEM_TYPE_SUBS, null);
                    // Bundle.getInt returns 0 for a missing key, so an answer without a code is
                    // treated as success.
                    int response = owned.getInt(RESPONSE_CODE);
                    ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                    ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory.");
                    } else if ((data == null) || (signatures == null)) {
                        // A success that lacks either list is reported as -1002 rather than as an
                        // empty inventory.
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad inventory response.");
                    } else {
                        // The i-th purchase string is paired with the i-th signature; one
                        // unparsable entry aborts the loop with -1002.
                        for (int i = 0; i < data.size(); i++) {
                            inv.addPurchase(new Purchase(ITEM_TYPE_SUBS, data.get(i), signatures.get(i)));
                        }
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data in inventory.");
                }
                // A final copy is needed for the posted anonymous Runnable.
                final IabResult finalResult = result;
                // The listener always receives inv, even after a failure, holding whatever
                // purchases were added before it.
                handler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(),
                    sku, ITEM_TYPE_SUBS, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // On a refusal nothing is stored, so no activity result is awaited for this call.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
            // Stored before the intent starts, so the request code and listener are in place when
            // the result arrives.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The result comes back to act's onActivityResult under requestCode, and that method
            // has to forward it to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow."), null);
        }
    }

    /** Hands the purchase flow's result to its listener; false when it is another request's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the caller handle results of its other request codes, and results
        // that arrive when no purchase is pending.
        if ((requestCode != mRequestCode) || (mPurchaseListener == null)) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so each result is delivered once and a listener that
        // starts a new purchase keeps its fresh registration.
        mPurchaseListener = null;
        // No data counts as a user cancel; data without a code counts as 0.
        int response = (data == null) ? BILLING_RESPONSE_RESULT_USER_CANCELED
                : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        // For example, RESULT_CANCELED with code 0 is reported as 1, while RESULT_OK with a
        // non-zero code keeps that code.
        if ((resultCode != Activity.RESULT_OK) || (response != BILLING_RESPONSE_RESULT_OK)) {
            if (response == BILLING_RESPONSE_RESULT_OK) {
                response = BILLING_RESPONSE_RESULT_USER_CANCELED;
            }
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed."), null);
            return true;
        }
        String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
        try {
            // A missing data or signature string is handled like bad JSON and reported as -1002.
            if ((purchaseData == null) || (signature == null)) {
                throw new JSONException("No purchase data");
            }
            Purchase purchase = new Purchase(ITEM_TYPE_SUBS, purchaseData, signature);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), purchase);
        } catch (JSONException e) {
            Log.e(TAG, "Bad purchase data", e);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "Failed to parse purchase data."), null);
        }
        return true;
    }
}
