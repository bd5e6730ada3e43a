/*
 * Map from SKU to Purchase that IabHelper fills while querying.
 */
package jp.co.ralrerix.android.marketbilling3.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What the user owns, by SKU.
 */
public class Inventory {
    private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        // Null when nothing is held under that SKU.
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        // A second purchase with the same SKU replaces the first.
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
