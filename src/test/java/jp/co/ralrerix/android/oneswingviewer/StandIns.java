package jp.co.ralrerix.android.oneswingviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.aldatix.houdai.StoreAuthService;
import com.android.vending.billing.PlayBillingServiceV2;
import com.android.vending.billing.PlayBillingServiceV3;

import example.service.LicenceServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import jp.co.ralrerix.android.oneswingviewer.custom.giinyouran.Consts;

/**
 * The host's part: installs the stand-ins from stubs/ into Robolectric as a phone would have them
 * installed, and points Consts.URL_AUTH at the licence server stand-in.
 */
public class StandIns {
    public static final String STORE_ACTION = "com.aldatix.snmobilehodai.internal.IAuthService";
    public static final String STORE_PACKAGE = "com.aldatix.houdai";
    public static final String BILLING_V2_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String BILLING_V3_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    public final PlayBillingServiceV2 billingV2 = new PlayBillingServiceV2();
    public final PlayBillingServiceV3 billingV3 = new PlayBillingServiceV3();
    public final LicenceServer licenceServer;

    public StandIns(Application application) throws IOException {
        install(application, STORE_ACTION, STORE_PACKAGE, new StoreAuthService());
        install(application, BILLING_V2_ACTION, "com.android.vending", billingV2);
        install(application, BILLING_V3_ACTION, "com.android.vending", billingV3);
        licenceServer = new LicenceServer();
        Consts.URL_AUTH = licenceServer.url();
    }

    public static void install(Application application, String action, String packageName,
            android.os.IBinder service) {
        Intent intent = new Intent(action).setPackage(packageName);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(packageName, action), service);
    }

    public void stop() {
        licenceServer.stop();
    }

    /** Runs the main looper until the condition holds: work posted from other threads comes late. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
