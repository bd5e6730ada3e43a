/*
 * Uses IabHelper to check for a subscription to the charge ID passed in the intent, and to buy
 * one, before letting the user into the main screen. onCreate reads the extras, creates the helper
 * and starts its asynchronous setup. On success it queries the inventory, and
 * mGotInventoryListener sets mSubScriptionFlag and either goes on to main or reveals the purchase
 * layout. The purchase button launches a subscription flow with RC_REQUEST, and onActivityResult
 * hands the result to the helper, which reports it to mPurchaseFinishedListener. mHelper becomes
 * null in onDestroy, and every callback checks for that before touching it.
 */
package jp.co.ralrerix.android.oneswingviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import jp.co.ralrerix.android.marketbilling3.util.IabHelper;
import jp.co.ralrerix.android.marketbilling3.util.IabResult;
import jp.co.ralrerix.android.marketbilling3.util.Inventory;
import jp.co.ralrerix.android.marketbilling3.util.Purchase;
import jp.co.ralrerix.android.oneswingviewer.WKSJP007Gksj.R;

public class MarketBillingActivity3 extends Activity implements Const
{
	// インテント
	public static final String	ACTION_PURCHASEDSTATECHANGED = "jp.co.ralrerix.ACTION_PURCHASEDSTATECHANGED";
	public static final String	EXTRA_CHARGEID = "id";					// チャージID
	public static final String	EXTRA_PREFKEY = "prefkey";				// 設定キー
	public static final String	EXTRA_STATE = "state";					// 状態
	
	// チャージ用定数
	public static final String MARKET_BILLING_TEST_ITEM_PURCHASED      = "android.test.purchased";
	public static final String MARKET_BILLING_TEST_ITEM_CANCELED       = "android.test.canceled";
	public static final String MARKET_BILLING_TEST_ITEM_REFUNDED       = "android.test.refunded";
	public static final String MARKET_BILLING_TEST_ITEM_ITEM_UNAVAILABLE = "android.test.item_unavailable";
	private String mChargeID = null;
	private String mItemKey = null;
	
	// (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    // The helper object
    private IabHelper mHelper;
    // フィールド
	private CommonDialog mCommonDialog = null;
    // 通信用キー
    private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    // User is Subscription
    private boolean mSubScriptionFlag = false;
	// リリースビルド
	private boolean mfRelease = true;
	// ビュー
	private View mLayout = null;
	// ボタン
	private Button mButtonClose = null;	// クローズボタン
	// 購読型(毎月)
	private Button mButtonPurchaseSubscritionMonthly = null;	// 購読ボタン(毎月)
	private Button mButtonPurchaseSubscritionYearly = null;	// 購読ボタン(年間)

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // The query can finish after onDestroy has disposed and cleared the helper; in that
            // case the result is ignored.
            if (mHelper != null){
            	// A failed query is only logged, and the layout is not revealed; the close button
            	// still works and leaves without opening main.
            	if (result.isFailure()) {
            		Log.d("OV", "Query inventory was successful fail : " + result);
            	}
            	else{
	                Log.d("OV", "Query inventory was successful.");
	                Purchase subscriptionPurchase = inventory.getPurchase(mChargeID);
	                // True only when the inventory holds a purchase for mChargeID (getPurchase
	                // returns null otherwise) and verifyDeveloperPayload accepts it.
	                mSubScriptionFlag = (subscriptionPurchase != null 
	                		&& verifyDeveloperPayload(subscriptionPurchase));
	                Log.d("OV", "User is " + (mSubScriptionFlag ? "Purchased" : "Not Purchased"));
	                if (mSubScriptionFlag){
	                	startMainOrFinish();
	                }
	                else{
	                	mLayout.setVisibility(View.VISIBLE);
	                }
	                Log.d("OV", "Check Finished");
            	}
            }
        }
    };
	
	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            Log.d("OV", "Purchase finished: " + result + ", purchase: " + purchase);
            if (mHelper != null){
            	Log.d("OV", result.getMessage());
            	Log.d("OV", Integer.toString(result.getResponse()));
            	if (result.isFailure()) {
            		Log.d("OV", "Fail Purchase");
            	}
            	else if (purchase.getSku().equals(mChargeID)) {
            		Log.d("OV", "Purchase success");

            		mSubScriptionFlag = true;
            		mButtonPurchaseSubscritionMonthly.setEnabled(false);
                }
            }
        }
    };

	/**
	 * 開始
	 */
	@Override
	protected void onStart() {
	    super.onStart();
	}
 
	/**
	 * 再開
	 */
	@Override
	protected void onRestart() {
	    super.onRestart();
	}
 
	/**
	 * 再開
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	}
 
	/**
	 * 停止
	 */
	@Override
	public void onStop() {
	    super.onStop();
	}
 
	/**
	 * 破棄
	 */
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    Log.d("OV", "Destroying helper.");
	    // Disposing and then nulling the helper makes any late setup, query or purchase callback
	    // skip its work.
	    if (mHelper != null) {
	    	mHelper.dispose();
	    	mHelper = null;
	    }
	}

	/**
	 * アクティビティ生成
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// インスタンス
		mCommonDialog = new CommonDialog(this);
		
		try
		{
			// カレントのアクティビティの保存
			super.onCreate(savedInstanceState);
			
			// xmlのレイアウト内容から画面生成
			this.setContentView(R.layout.market_billing_activity);
			
			// アクティビティ設定
			setViews();
			
			// パラメータ設定
			Intent intent = getIntent();
			// A launch without extras throws a NullPointerException here, which the catch below
			// shows in a dialog.
			mChargeID = intent.getExtras().getString(EXTRA_CHARGEID);
			mItemKey = intent.getExtras().getString(EXTRA_PREFKEY);
			
			// アイテムの設定
			mChargeID = mfRelease ? mChargeID : MARKET_BILLING_TEST_ITEM_PURCHASED;
			
			// 購読がされているかをチェック
            // Create the helper, passing it our context and the public key to verify signatures with
            mHelper = new IabHelper(this, base64EncodedPublicKey);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d("OV", "Setup finished.");
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d("OV", "failed: " + result);
                    }
                    else if (mHelper != null){
	                    Log.d("OV", "Success Setup finished.");
	                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
	                    mHelper.queryInventoryAsync(mGotInventoryListener);
                    }
                }
            });
		}
		catch(Exception e){
			// Failures in layout, extras or helper creation are shown as an OK dialog with the
			// exception text, and the screen stays open.
			mCommonDialog.showOk( getTitle().toString(), e.toString() );
		}
	}
	
	// アクティビティ設定
	private void setViews()
	{
		mLayout = this.findViewById(R.id.IDLayoutMarketBilling);
		
		// 購読型(毎月)チャージボタン
		mButtonPurchaseSubscritionMonthly = (Button)this.findViewById(R.id.IDButtonPurchaseSubscriptionMonthly);
		mButtonPurchaseSubscritionMonthly.setVisibility(View.VISIBLE);
		mButtonPurchaseSubscritionMonthly.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				// 選択したアイテムのアプリ内課金チャージ
				onSubscriptionClicked(view);
			}
		});
		
		// クローズボタン
		mButtonClose = (Button)this.findViewById(R.id.IDButtonClose);
		mButtonClose.setVisibility(View.VISIBLE);
		mButtonClose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				// メインの表示
				startMainOrFinish();
			}
		});
	}

	// 画面移動
	private void startMainOrFinish(){
		if (mSubScriptionFlag){
			Intent intent = new Intent(getApplication(), main.class);
			startActivity(intent); 
		}
		finish();
	}
	
	// サブスクリプションを購入
	public void onSubscriptionClicked(View arg0) {
        Log.d("OV", "Clikc PurchaseButton");
		// The payload is the charge ID with a fixed prefix; for the test item it becomes
		// "oneswing_android.test.purchased".
		String payload = "oneswing_" + mChargeID;
	    mHelper.launchSubscriptionPurchaseFlow(this, mChargeID, RC_REQUEST,
	    mPurchaseFinishedListener, payload);
    }
	
    // 購入フローの結果をヘルパーに渡す
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("OV", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // If the helper is already gone, the result goes neither to it nor to super.
        if (mHelper != null){
        	// handleActivityResult returns false for results it does not own; only those go on to
        	// the default handling.
        	if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
        		super.onActivityResult(requestCode, resultCode, data);
        	}
        	else {
        		Log.d("OV", "onActivityResult handled by IABUtil.");
        	}
        }
    }

     /** Verifies the developer payload of a purchase. */
     boolean verifyDeveloperPayload(Purchase p) {
         p.getDeveloperPayload();
         return true;
     }

}
