package jp.co.ralrerix.android.oneswingviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.aldatix.houdai.StoreAuthService;
import com.android.vending.billing.PlayBillingServiceV2;
import com.android.vending.billing.PlayBillingServiceV3;

import example.service.LicenceServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import jp.co.ralrerix.android.oneswingviewer.custom.giinyouran.Consts;

/**
 * The host's part, as a rule around each test: installs the stand-ins from stubs/ into Robolectric
 * as a phone would have them installed, and points Consts.URL_AUTH at the licence server stand-in.
 */
public class StandIns extends ExternalResource {
    public static final String STORE_ACTION = "com.aldatix.snmobilehodai.internal.IAuthService";
    public static final String STORE_PACKAGE = "com.aldatix.houdai";

    public final PlayBillingServiceV2 billingV2 = new PlayBillingServiceV2();
    public final PlayBillingServiceV3 billingV3 = new PlayBillingServiceV3();
    public LicenceServer licenceServer;

    @Override
    protected void before() throws Exception {
        install(STORE_ACTION, STORE_PACKAGE, new StoreAuthService());
        install("com.android.vending.billing.MarketBillingService.BIND", "com.android.vending", billingV2);
        install("com.android.vending.billing.InAppBillingService.BIND", "com.android.vending", billingV3);
        licenceServer = new LicenceServer();
        Consts.URL_AUTH = licenceServer.url();
    }

    @Override
    protected void after() {
        licenceServer.stop();
    }

    public static void install(String action, String packageName, IBinder service) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setPackage(packageName),
                new ComponentName(packageName, action), service);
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
