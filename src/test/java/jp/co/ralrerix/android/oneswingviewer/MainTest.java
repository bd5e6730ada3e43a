/*
 * Drives main's start-up through the ID dialog of custom.giinyouran against the licence server
 * provided by the StandIns rule, and also tests Ui's download-prompt dialog. The helpers read
 * Robolectric's most recent AlertDialog, or press a button and then drain the main looper.
 * Draining the looper means each step's follow-up dialog or finish has happened before the next
 * assertion.
 */
package jp.co.ralrerix.android.oneswingviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import example.service.LicenceServer;
import jp.co.ralrerix.android.oneswingviewer.WKSJP007Gksj.R;
import jp.co.ralrerix.android.oneswingviewer.custom.giinyouran.Consts;
import jp.co.ralrerix.android.oneswingviewer.custom.giinyouran.Ui;

/** The start and the ID check (custom.giinyouran), with the stand-ins installed. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Application mApp;
    @Rule
    public final StandIns mStandIns = new StandIns();

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheIdDialog() {
        Robolectric.buildActivity(main.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mApp.getString(R.string.custom_giinyouran_auth_dialog_title),
                shadowOf(dialog()).getTitle().toString());
        // The ID dialog's view is a bare EditText, which later tests type into.
        assertTrue(shadowOf(dialog()).getView() instanceof EditText);
    }

    @Test
    public void idRefusedByTheServerShowsItsCodeAndEndsMain() {
        main activity = Robolectric.buildActivity(main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) shadowOf(dialog()).getView()).setText("ABC123");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(mApp.getString(R.string.custom_giinyouran_auth_error_title),
                shadowOf(dialog()).getTitle().toString());
        assertTrue(shadowOf(dialog()).getMessage().toString()
                .contains(Integer.toString(LicenceServer.REFUSED)));
        // A refusal leaves the saved ID-check flag unset, and main stays open until the error
        // dialog is acknowledged.
        assertFalse(AppData.getInstance().isAuthKokuseijoho());
        assertFalse(activity.isFinishing());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableServerIsCodeMinusOne() {
        // With the server stopped the request cannot connect, and the error message must show -1,
        // the code for any failed exchange.
        mStandIns.licenceServer.stop();
        Robolectric.buildActivity(main.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // OK is pressed without typing, so the field's empty content is submitted.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("-1"));
    }

    @Test
    public void downloadDialogOkOpensTheDownloadPageAndCancelStays() {
        main activity = Robolectric.buildActivity(main.class).setup().get();
        // A separate Ui on the running main is enough to show the download prompt directly.
        Ui ui = new Ui(activity);
        ui.askDownloadNewAppDialog(Ui.ASKDIALOGNEWTYPE.BOOK);
        assertEquals(mApp.getString(R.string.custom_giinyouran_askDownloadNewBook_dialog_message),
                shadowOf(dialog()).getMessage().toString());
        // Cancel on the BOOK prompt neither starts an activity nor ends main.
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        ui.askDownloadNewAppDialog(Ui.ASKDIALOGNEWTYPE.APP);
        // OK on the APP prompt starts an ACTION_VIEW intent for Consts.URL_APKDOWNLOAD and
        // finishes main.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Consts.URL_APKDOWNLOAD, started.getDataString());
        assertTrue(activity.isFinishing());
    }
}
