/*
 * Tests NewsViewActivity, which takes the page name from the INDEXFILE extra and shows it in a
 * WebView from the app's assets. A Japanese default locale selects the ja folder. Further tests
 * cover unlisted names, the check button and which links leave the view. Tests change the JVM
 * default locale, so the original is kept in a field and restored after every test to leave other
 * tests unaffected.
 */
package jp.co.ralrerix.android.oneswingviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

import jp.co.ralrerix.android.oneswingviewer.WKSJP007Gksj.R;

/** The news screen on the shipped page, news.html. */
@RunWith(RobolectricTestRunner.class)
public class NewsViewActivityTest {
    /**
     * Captured when the test instance is built, before any test changes the locale.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    private static NewsViewActivity open(String name) {
        Intent intent = new Intent().putExtra("INDEXFILE", name);
        return Robolectric.buildActivity(NewsViewActivity.class, intent).setup().get();
    }

    private static WebView webView(NewsViewActivity activity) {
        return (WebView) activity.findViewById(R.id.IDNewsView);
    }

    @Test
    public void showsThePageOfTheLanguage() {
        // A Japanese locale loads from message/ja/; US, like any other, loads from message/
        // directly.
        Locale.setDefault(Locale.JAPAN);
        assertEquals("file:///android_asset/message/ja/news.html",
                shadowOf(webView(open("news.html"))).getLastLoadedUrl());
        Locale.setDefault(Locale.US);
        assertEquals("file:///android_asset/message/news.html",
                shadowOf(webView(open("news.html"))).getLastLoadedUrl());
    }

    @Test
    public void unlistedPageFinishes() {
        // A name the activity does not list finishes it without loading any URL.
        NewsViewActivity activity = open("missing.html");
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void checkButtonKeepsItsSizeSavesNewsCheckedAndFinishes() {
        NewsViewActivity activity = open("news.html");
        Button button = (Button) activity.findViewById(R.id.IDNewsCheckBtn);
        Button plain = new Button(activity);
        // At xhdpi density, scaling would show up as a different size, so the check button must
        // match a default Button's text size.
        assertEquals(plain.getTextSize(), button.getTextSize(), 0.01f);
        assertFalse(activity.isFinishing());
        // Pressing it stores NewsChecked as true in default preferences and closes the screen.
        button.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("NewsChecked", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void marketAndHttpLinksOpenOutsideOthersStayInTheView() {
        NewsViewActivity activity = open("news.html");
        WebView view = webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // market: and http: links return true and are handed to an ACTION_VIEW intent carrying the
        // same URL.
        for (String url : new String[] {"market://details?id=x", "http://download.example/books"}) {
            assertTrue(client.shouldOverrideUrlLoading(view, url));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        // A file URL is also consumed (true), but it is loaded into the same WebView and starts no
        // activity.
        String inside = "file:///android_asset/message/ja/news.html#top";
        assertTrue(client.shouldOverrideUrlLoading(view, inside));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(inside, shadowOf(view).getLastLoadedUrl());
    }
}
