/*
 * Runs main with the ID check already marked as passed in saved data, so start-up goes straight to
 * the store app's licence service. Each test checks one way that check can end: a refusal dialog,
 * no bindable store app, destruction while the dialog is open, and a forged signature. The
 * StandIns rule provides the service binding; tests change it by declaring the action unbindable
 * or by installing their own IAuthService. CtimeUtil's thirty-day boundary is pinned here too.
 */
package jp.co.ralrerix.android.oneswingviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.aldatix.houdai.StoreAuthService;
import com.aldatix.snmobilehodai.internal.IAuthCallback;
import com.aldatix.snmobilehodai.internal.IAuthService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.ralrerix.android.oneswingviewer.custom.aldatix.hodai.CtimeUtil;

/** The store app's licence check, run by main once the ID check has passed (the saved flag). */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {
    private Application mApp;
    @Rule
    public final StandIns mStandIns = new StandIns();

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // main reloads app data from file in onCreate, so the flag is saved to file rather than
        // only set in memory.
        AppData.getInstance().setAuthKokuseijoho(true);
        AppData.getInstance().saveAppDataToFile(mApp);
    }

    /**
     * The dialog appears only after the service answers asynchronously, so this idles until one
     * exists and then returns the latest.
     */
    private static AlertDialog storeDialog() throws InterruptedException {
        StandIns.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void storeRefusalShowsItsErrorAndOkEndsMain() throws Exception {
        main activity = Robolectric.buildActivity(main.class).setup().get();
        AlertDialog dialog = storeDialog();
        assertEquals(StoreAuthService.ERROR_TITLE, shadowOf(dialog).getTitle().toString());
        // The error dialog alone does not end main; only its OK button, once the main looper has
        // run, finishes it.
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noStoreAppToastsAndEndsMain() throws Exception {
        // With no bindable store action, main is already finishing when setup returns, and a toast
        // reports that the store app is missing.
        shadowOf(mApp).declareActionUnbindable(StandIns.STORE_ACTION);
        main activity = Robolectric.buildActivity(main.class).setup().get();
        assertTrue(activity.isFinishing());
        StandIns.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("ストアアプリがインストールされていません。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindDismissesTheOpenErrorDialog() throws Exception {
        ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
        AlertDialog dialog = storeDialog();
        assertTrue(dialog.isShowing());
        // Destroying main runs onDestroy, which releases Auth, and that must also close the error
        // dialog still on screen.
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void licenceIsValidFewerThanThirtyDays() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Twenty-nine days old is valid; exactly thirty days is not, because the comparison is
        // strict.
        assertTrue(CtimeUtil.checkCtime(new JSONObject().put("ctime", now - 29L * 24 * 60 * 60)));
        assertFalse(CtimeUtil.checkCtime(new JSONObject().put("ctime", now - 30L * 24 * 60 * 60)));
    }

    @Test
    public void forgedSignatureIsRefused() throws Exception {
        // The licence body is valid and fresh, so only the signature can cause the refusal.
        final String licence = new JSONObject().put("hodai", true)
                .put("ctime", System.currentTimeMillis() / 1000).toString();
        StandIns.install(StandIns.STORE_ACTION, StandIns.STORE_PACKAGE, new IAuthService.Stub() {
            @Override
            public void authWithOpenLog(String packageName, boolean showError, IAuthCallback callback)
                    throws android.os.RemoteException {
                // Answers OK with a signature that does not match the licence text; main must
                // still finish.
                callback.result("OK", licence, "Zm9yZ2VkIHNpZ25hdHVyZQ==", null);
            }
        });
        main activity = Robolectric.buildActivity(main.class).setup().get();
        // Finishing follows the asynchronous callback, so the test waits for it.
        StandIns.idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
