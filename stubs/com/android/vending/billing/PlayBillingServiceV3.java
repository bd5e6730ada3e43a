/*
 * Stand-in for Google Play's in-app billing service, version 3 (IInAppBillingService), which a
 * phone has installed. It answers unpaid: billing is supported, nothing is owned, and a buy
 * request is answered with 1 (the user cancelled). Only a test's own calls give it an owned
 * subscription (addOwned) or a buy intent to hand out (setBuyIntent). Test sources only.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.ArrayList;

public class PlayBillingServiceV3 extends IInAppBillingService.Stub {
    private final ArrayList<String> mOwnedData = new ArrayList<String>();
    private final ArrayList<String> mOwnedSignatures = new ArrayList<String>();
    private PendingIntent mBuyIntent = null;

    public void addOwned(String sku, String developerPayload) {
        mOwnedData.add("{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + developerPayload + "\"}");
        mOwnedSignatures.add("");
    }

    public void setBuyIntent(PendingIntent buyIntent) {
        mBuyIntent = buyIntent;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return (apiVersion >= 3) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        response.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return response;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", (mBuyIntent == null) ? 1 : 0);
        response.putParcelable("BUY_INTENT", mBuyIntent);
        return response;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", 0);
        response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwnedData));
        response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(mOwnedSignatures));
        return response;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return 8;
    }
}
