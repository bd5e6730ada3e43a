/*
 * Keeps the user out of the main screen until a subscription is recorded as bought, using the
 * billing database and its listener callbacks. onCreate registers this activity as the billing
 * listener and rebuilds the subscription flags in the default SharedPreferences from
 * PurchaseDatabase rows. It then reads the charge ID and preference key from the launching intent
 * and opens main at once if that key is already true; otherwise it waits for the purchase button.
 * Purchase results arrive in onPurchaseStateChanged, which updates mStatus and broadcasts
 * ACTION_PURCHASEDSTATECHANGED with the id, prefkey and state extras. mStatus is the shared state
 * that startMainOrFinish reads: it opens main only for PURCHASED, and in every case it finishes
 * this activity.
 */
package jp.co.ralrerix.android.oneswingviewer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.ralrerix.android.marketbilling.BaseMarketBillingActivity;
import jp.co.ralrerix.android.marketbilling.Consts;
import jp.co.ralrerix.android.marketbilling.MarketBillingEventListener;
import jp.co.ralrerix.android.marketbilling.PurchaseDatabase;
import jp.co.ralrerix.android.oneswingviewer.WKSJP007Gksj.R;

public class MarketBillingActivity extends BaseMarketBillingActivity implements Const, MarketBillingEventListener
{
	// インテント
	public static final String	ACTION_PURCHASEDSTATECHANGED = "jp.co.ralrerix.ACTION_PURCHASEDSTATECHANGED";
	/**
	 * These key names must stay equal to the literals that broadcastAction writes into the
	 * outgoing intent, because receivers read them back under the same names.
	 */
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
	
	// フィールド
	private CommonDialog mCommonDialog = null;
	
	// 共通設定
	private SharedPreferences mSharedPreferences = null;
	// リリースビルド
	private boolean mfRelease = true;
	// ボタン
	private Button mButtonClose = null;	// クローズボタン
	// 購読型(毎月)
	private Button mButtonPurchaseSubscritionMonthly = null;	// 購読ボタン(毎月)
	private Button mButtonPurchaseSubscritionYearly = null;	// 購読ボタン(年間)
	// チャージ状態
	private Consts.PurchaseState mStatus = Consts.PurchaseState.CANCELED;
	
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
		// Removes the listener registered in onCreate once the base class has been torn down.
		setMarketBillingListener(null);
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
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		try
		{
			// リスナーの登録
			this.setMarketBillingListener(this);
			
			// カレントのアクティビティの保存
			super.onCreate(savedInstanceState);
			
			// xmlのレイアウト内容から画面生成
			this.setContentView(R.layout.market_billing_activity);
			
			// 全てのアイテムのクエリ
			queryAllPurchasedItems();
			
			// アクティビティ設定
			setViews();
			
			// パラメータ設定
			Intent intent = getIntent();
			// getExtras() returns null when the activity is started without extras; the resulting
			// NullPointerException lands in the catch below.
			mChargeID = intent.getExtras().getString(EXTRA_CHARGEID);
			mItemKey = intent.getExtras().getString(EXTRA_PREFKEY);
			
			// 設定情報から起動
			boolean fState = mSharedPreferences.getBoolean(mItemKey, false);
			// mStatus is set explicitly here, because the database query only raises it when a
			// matching row has quantity above zero.
			if (fState){
				mStatus = Consts.PurchaseState.PURCHASED;
				startMainOrFinish();
			}
			else{
				// アイテムの設定
				mChargeID = mfRelease ? mChargeID : MARKET_BILLING_TEST_ITEM_PURCHASED;
			}
		}
		catch(Exception e){
			// Any failure during setup is shown as an OK dialog with the exception text, and the
			// activity stays open.
			mCommonDialog.showOk( getTitle().toString(), e.toString() );
		}
	}
	
	// アクティビティ設定
	private void setViews()
	{
		// 購読型(毎月)チャージボタン
		mButtonPurchaseSubscritionMonthly = (Button)this.findViewById(R.id.IDButtonPurchaseSubscriptionMonthly);
		mButtonPurchaseSubscritionMonthly.setVisibility(View.VISIBLE);
		// Starts a purchase of the current charge ID as a subscription ("subs"); the result comes
		// back later through onPurchaseStateChanged.
		mButtonPurchaseSubscritionMonthly.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				// 選択したアイテムのアプリ内課金チャージ
				purchase(mChargeID, "subs", null);
			}
		});
		
		// クローズボタン
		mButtonClose = (Button)this.findViewById(R.id.IDButtonClose);
		mButtonClose.setVisibility(View.VISIBLE);
		// Re-reads the database before deciding, so a purchase finished while this screen was open
		// sets mStatus and leads into main.
		mButtonClose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				// 全てのアイテムのクエリ
				queryAllPurchasedItems();
				// メインの表示
				startMainOrFinish();
			}
		});
	}

    /**
     * 課金状態の通知処理
     * @param aStatus
     */
	@Override
	public void onPurchaseStateChanged(Consts.PurchaseState aStatus)
	{
		TextView tv = (TextView)findViewById(R.id.IDTextViewMarketBilling);
		mStatus = aStatus;
		Log.i("OV", aStatus.toString());
		// Only PURCHASED changes the text and hides the buy button. CANCELED and REFUNDED
		// broadcast false and keep the screen open, and any other state closes it without a
		// broadcast.
		switch (aStatus){
			// チャージ済み
			case PURCHASED:	
				tv.setText(R.string.msg_thankyou_purchase);
				broadcastAction(ACTION_PURCHASEDSTATECHANGED, mChargeID, mItemKey, true);
				mButtonPurchaseSubscritionMonthly.setVisibility(View.GONE);
				break;
			// チャージ失敗/キャンセル
			case CANCELED:
				broadcastAction(ACTION_PURCHASEDSTATECHANGED, mChargeID, mItemKey, false);
				break;
			// 返金
			case REFUNDED:
				broadcastAction(ACTION_PURCHASEDSTATECHANGED, mChargeID, mItemKey, false);				
				break;
			// 上記以外の場合
			default:
				finish();
				break;
		}
	}
	
	// broadcast
	private void broadcastAction(String aAction, String aItem, String aItemKey, boolean aValue){
		// インテント
		Intent intent = new Intent();
		// アクションの設定
		intent.setAction(aAction);
		// 追加情報の設定
		intent.putExtra("id", aItem);		// 商品ID
		intent.putExtra("prefkey", aItemKey);	// 設定キー
		intent.putExtra("state", aValue);	// true : チャージOK, false : チャージNG

		// ブロードキャスト
		sendBroadcast(intent);
	}
	
	// 画面移動
	private void startMainOrFinish(){
		// Opens main only for PURCHASED; finish() runs on every path, so this screen never stays
		// on the back stack.
		if (mStatus == Consts.PurchaseState.PURCHASED){
			Intent intent = new Intent(getApplication(), main.class);
			startActivity(intent); 
		}
		finish();
	}
	
	// データーベースのチェック
	private void queryAllPurchasedItems()
	{
		// Parallel arrays indexed by i: a product ID, whether owning it counts as a purchase, and
		// the string resource holding its preference key.
		String[] marketBillingIDs = {"subscribe.monthly", "subscribe.yearly"};
		boolean[] marketBillingFlag = {true, true};
		int[] prefKeys = {R.string.prefkey_subscribe_monthly, R.string.prefkey_subscribe_yearly};

		int i;
		
		// 共通設定
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		
		// データーベースのインスタンス
		PurchaseDatabase mPurchaseDatabase = new PurchaseDatabase(this);
		
		// 一括クリア
		for (i = 0; i < prefKeys.length; i++){
			// All flags are cleared first, so a product with no database row ends up false instead
			// of keeping an older true.
			editor.putBoolean(getString(prefKeys[i]), false);
		}
		
		Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
	    try
	    {
	    	// 購入状況の取得
	        int productIdCol = cursor.getColumnIndexOrThrow("_id");
	        int statusCol = cursor.getColumnIndexOrThrow("quantity");
	        while (cursor.moveToNext()){
	        	String productId = cursor.getString(productIdCol);
	        	int status = cursor.getInt(statusCol);
	        	for (i = 0; i < marketBillingIDs.length; i++){
	        		if (productId.equals(marketBillingIDs[i])){
	        			// データーベースから設定情報を設定
	        			editor.putBoolean(getString(prefKeys[i]), (status > 0));
	        			Log.i("OV.Bill", productId + "," + prefKeys[i] + "." + Integer.toString(status));
	        			// ステータス変更
	        			if (status > 0){
	        				if (i < marketBillingFlag.length){
	        					if (marketBillingFlag[i]){
	        						// mStatus is only ever raised here, never lowered, so one
	        						// owned subscription is enough even if the other row shows
	        						// zero.
	        						mStatus = Consts.PurchaseState.PURCHASED;
	        					}
	        				}
	        			}
	        		}
	        	}
	        }
	    }
	    finally
	    {
	        cursor.close();
	    }
	    
	    // データーベースのクローズ
	    mPurchaseDatabase.close();
	    // 保存
	    editor.commit();
	}
}
