package jp.co.ralrerix.android.marketbilling;

/**
 * 課金イベントリスナ
 */
public interface MarketBillingEventListener {
	/**
	 * 課金状態の変更通知
	 * @param aStatus 課金状態
	 */
	void onPurchaseStateChanged(Consts.PurchaseState aStatus);
}
