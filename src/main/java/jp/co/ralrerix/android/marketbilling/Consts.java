package jp.co.ralrerix.android.marketbilling;

/**
 * アプリ内課金の定数
 */
public class Consts {
	// 課金状態
	public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }
}
