/*
 * Parses Play's purchase JSON at construction, keeping the raw string for toString along with the
 * product ID and developer payload read from it.
 */
package jp.co.ralrerix.android.marketbilling3.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Play reports it: its JSON data and signature.
 */
public class Purchase {
    private String mItemType;
    private String mOriginalJson;
    private String mSku;
    private String mDeveloperPayload;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature)
            throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        // Text that is not a JSON object throws JSONException to the caller, which IabHelper
        // reports as -1002.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString yields an empty string for a missing key instead of throwing.
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
