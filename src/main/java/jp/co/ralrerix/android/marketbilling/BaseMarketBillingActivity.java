/*
 * Binds to the Play v2 billing service in onCreate and unbinds in onDestroy, keeping the interface
 * only while connected. purchase sends one synchronous REQUEST_PURCHASE and treats response code 0
 * as purchased and every other outcome as canceled. It then stores quantity 1 or 0 in
 * PurchaseDatabase and tells the listener. The connection arrives asynchronously after onCreate,
 * so a purchase made before it comes records a cancel.
 */
package jp.co.ralrerix.android.marketbilling;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

/**
 * Google Playの課金サービス(v2)を使うアクティビティの基底クラス。
 * 購入リクエストの応答コードをそのまま結果とする同期形式で、v2のブロードキャスト方式の代わりとする。
 */
public class BaseMarketBillingActivity extends Activity {
	private static final String TAG = "OV.Bill";
	private static final String BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	private static final String BILLING_SERVICE_PACKAGE = "com.android.vending";
	/**
	 * Play's success code; inside this class it hides Activity.RESULT_OK, which is -1.
	 */
	private static final int RESULT_OK = 0;

	private IMarketBillingService mService = null;
	/**
	 * Set from bindService's result, so onDestroy unbinds only a connection that was actually
	 * bound.
	 */
	private boolean mBound = false;
	private MarketBillingEventListener mMarketBillingListener = null;

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName aName, IBinder aService) {
			mService = IMarketBillingService.Stub.asInterface(aService);
		}

		@Override
		public void onServiceDisconnected(ComponentName aName) {
			mService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(BILLING_SERVICE_ACTION);
		intent.setPackage(BILLING_SERVICE_PACKAGE);
		mBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		if (mBound) {
			unbindService(mServiceConnection);
			mBound = false;
		}
		super.onDestroy();
	}

	public void setMarketBillingListener(MarketBillingEventListener aListener) {
		mMarketBillingListener = aListener;
	}

	/**
	 * 購入する。結果をデータベースに記録し、リスナに通知する。
	 * @param aItemId 商品ID
	 * @param aItemType 商品タイプ
	 * @param aDeveloperPayload 開発者ペイロード
	 */
	public void purchase(String aItemId, String aItemType, String aDeveloperPayload) {
		// Starts as CANCELED, so a missing service, a null response or a remote failure all end on
		// the cancel path.
		Consts.PurchaseState state = Consts.PurchaseState.CANCELED;
		if (mService != null) {
			Bundle request = new Bundle();
			request.putString("BILLING_REQUEST", "REQUEST_PURCHASE");
			request.putInt("API_VERSION", 2);
			request.putString("PACKAGE_NAME", getPackageName());
			request.putString("ITEM_ID", aItemId);
			request.putString("ITEM_TYPE", aItemType);
			request.putString("DEVELOPER_PAYLOAD", aDeveloperPayload);
			try {
				Bundle response = mService.sendBillingRequest(request);
				// A response without the code reads as -1 and counts as failure; only 0 counts as
				// purchased.
				if ((response != null) && (response.getInt("RESPONSE_CODE", -1) == RESULT_OK)) {
					state = Consts.PurchaseState.PURCHASED;
				}
			} catch (RemoteException e) {
				Log.e(TAG, "purchase", e);
			}
		}
		PurchaseDatabase db = new PurchaseDatabase(this);
		// The row is replaced, not incremented: a success writes 1, and a later failed attempt for
		// the same item writes 0.
		db.updatePurchasedItem(aItemId, (state == Consts.PurchaseState.PURCHASED) ? 1 : 0);
		db.close();
		// Called after the database write, with the same state.
		if (mMarketBillingListener != null) {
			mMarketBillingListener.onPurchaseStateChanged(state);
		}
	}
}
