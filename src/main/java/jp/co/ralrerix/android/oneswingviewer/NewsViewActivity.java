/*
 * Shows a news page bundled in the app assets inside a WebView and records that the user has seen
 * it. onCreate sets the layout and then goes through setViews, the zoom setup and the scaling
 * setup; the tablet UI gets a 125 percent initial scale and 1.5 times larger button text. Next,
 * viewNews checks that the file named by the INDEXFILE extra exists under message/ja and loads it,
 * or finishes when it is missing. The check button and the Close menu item store NewsChecked as
 * true and finish. The Back key and the Back menu item step back through WebView history before
 * leaving.
 */
package jp.co.ralrerix.android.oneswingviewer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;

import jp.co.ralrerix.android.oneswingviewer.WKSJP007Gksj.R;

/*
 * Class		: class NewsViewActivity extends Activity implements Const
 * Description	: お知らせ表示アクティビティクラス 
 */
public class NewsViewActivity extends Activity implements Const
{
	final static public String CONST_JS_OBJECT	=	"JsFunc";
	
	private WebView mWebView 					= 	null;
	private LinearLayout mLayout 				=	null;
	private Button mButton						=	null;
	
	/** オプションメニュー： Close. */
	private final int MENU_ID_CLOSE = 0;

	/** オプションメニュー： Back. */
	private final int MENU_ID_BACK = 1;

	/**
	 * コンストラクタ
	 */
	public NewsViewActivity(){
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	
		// xmlのレイアウト内容から画面生成
		setContentView(R.layout.newsview);
		
		// 画面設定
		setViews();
		
		// 複数のウインドウは使用しない
		mWebView.getSettings().setSupportMultipleWindows(false);
		
		// 拡大縮小の実現
		setZoomFunction();
		
		// 画面に合わせる
		mWebView.getSettings().setUseWideViewPort(false);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// V3.Tablet
        if (AppData.getInstance().getUI() == AppData.UI.V3_TABLET){
        	// The value is a percentage, so 125 shows the page at 1.25 times its size on the
        	// tablet UI.
        	int scaleRate = 125;
		    mWebView.setInitialScale(scaleRate);
        }
        // 文字サイズの設定
		mWebView.getSettings().setTextSize(AppData.getInstance().mViewTextSize);
		
		// お知らせの表示
		viewNews();
	}
	
	// 画面設定
	private void setViews(){
		// 表示状態はfalseのところから判断
		float f = (AppData.getInstance().getUI() != AppData.UI.V3_TABLET) ? 1 : (float)1.5;
		
		mWebView = (WebView)this.findViewById(R.id.IDNewsView);

		// 画面遷移を行わないよう指定
		mWebView.setWebViewClient(new WebViewClient() {
			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links that match the prefix built by Utility.join, or that start with "http",
				// are handed to another app through ACTION_VIEW; all other URLs load inside this
				// WebView. Returning true in both cases stops the WebView from loading the link
				// itself.
				if (url.startsWith(Utility.join("market,://".split(","))) || url.startsWith("http")) {  
					// market/httpのURLはIntentで処理させる
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		
			@Override
		    public void onPageFinished(WebView view, String url) {
		        super.onPageFinished(view, url);
		    }

		});
		
		// コメントの表示
		mLayout = (LinearLayout)findViewById(R.id.IDNewsLayout);
		
		// チェックボタン
		mButton = (Button)findViewById(R.id.IDNewsCheckBtn);
		// getTextSize returns pixels, so the size is set back in pixels; for example, 20px becomes
		// 30px on the tablet UI.
		mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mButton.getTextSize() * f);		// バージョン
		mButton.setOnClickListener(new View.OnClickListener(){
			public  void onClick(View v){
				// チェックを行った
				NewsCheckSet();
				// アクティビティの終了
				finish();
			}
		});
	}
	
	// 拡大縮小の実現
	private void setZoomFunction(){
		WebSettings ws = mWebView.getSettings();
		ws.setBuiltInZoomControls(true);  
		ws.setSupportZoom(true); 
		// ズームは有効のままズームコントロールの表示だけを抑止する
 		try {
 			Field nameField;
 			// Reads a private field of the WebSettings object by reflection to hide the zoom
 			// buttons while keeping zoom on. If the field is not there, the catch turns the
 			// built-in zoom controls off completely.
 			nameField = ws.getClass().getDeclaredField("mBuiltInZoomControls");
 			nameField.setAccessible(true);
 			nameField.set(ws,false);
 		} catch (Exception e) {
 			e.printStackTrace();
 			ws.setBuiltInZoomControls(false); // 例外が発生した場合はビルトインのズームコントロールを無効にする
 		}
	}
	
	
	// お知らせ情報の表示
	private void viewNews(){
		// お知らせファイル名の取得
		String newsFile = getIntent().getStringExtra("INDEXFILE");
		
		// 「assets」フォルダ内の「message」ファイルの取得
		AssetManager am = getResources().getAssets();
    	String[] arr = null;
		try {
			arr = am.list( "message/ja" );
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    	boolean flg = false;
    	
		// assetsのフォルダに存在するかを確認
    	for (int i = 0; (i < arr.length); i++){
    		if (arr[i].equals(newsFile)){
    			flg = true;
    			break;
    		}
    	}
		
    	// Check
    	if (flg){
        	// 言語による表示分け
        	Locale locale = Locale.getDefault();
    		String url = "file:///android_asset/message/{0}{1}";
    		String ll = locale.getLanguage();	// 言語コードの取得(日本語 : ja)
    		String jp = Locale.JAPANESE.getLanguage();
    		if (ll.equals(jp)){
        		url = url.replace("{0}", (jp + "/"));
    		}
    		else{
        		url = url.replace("{0}", "");
    		}
    		url = url.replace("{1}", newsFile);
    		// 表示
    		mWebView.loadUrl(url);
    	}
    	else{
    		// An unknown file name closes the screen without setting NewsChecked.
    		finish();
    	}
	}
	
	/**
	 * オプションメニューの作成
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		super.onCreateOptionsMenu( menu );

		MenuItem item01 = menu.add( 0, MENU_ID_CLOSE, 0, R.string.Activity_help_menu_text_close );
		item01.setIcon(android.R.drawable.ic_menu_close_clear_cancel);

		MenuItem item02 = menu.add( 0, MENU_ID_BACK, 0, R.string.Activity_help_menu_text_back );
		item02.setIcon(android.R.drawable.ic_menu_revert);
		
		return true;
	}
	
	/**
	 * メニューアイテムの選択
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch( item.getItemId() )
		{
			case MENU_ID_CLOSE:
				// チェックの実施
				NewsCheckSet();
				// アクティビティの破棄
				finish();
				// Close marks the news as checked before finishing.
				return false;
			case MENU_ID_BACK:
				// 戻る
				if (historyBack() == true)
				{
					finish();
					return false;
				}
				return true;
		}

		return false;
	}
	
	/**
	 * webviewの戻る
	 */
	private boolean historyBack() {

		// Returns true when nothing was done (no history) and false after stepping back; callers
		// treat true as time to leave.
		boolean ret = true;
		if( this.mWebView.canGoBack() ) {										// 戻れるなら戻る

			this.mWebView.goBack();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * webviewの進む
	 */
	private boolean historyForward() {

		boolean ret = true;
		if( this.mWebView.canGoForward() ) {									// 進めるなら進む

			this.mWebView.goForward();
			ret = false;
		}
		return ret;
	}
	
	/**
	* Backキーのハンドリング
	*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// When the WebView stepped back, the key stops here without calling super, so the activity
		// stays open; with no history the default Back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && !historyBack()) 
		{ 
			return false; 
		} 
		return super.onKeyDown(keyCode, event); 	
	}

	/**
	 * ニュースチェック済みを設定
	 */
	public void NewsCheckSet(){
		// 共通設定
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( this );
		SharedPreferences.Editor editor = sp.edit();
		// Written synchronously with commit, under a fixed key that the reader of this flag must
		// use too.
		editor.putBoolean("NewsChecked", true);
		editor.commit();
	}
	
}
