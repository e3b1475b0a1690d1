/*
 * Reads the app's declared providers from the package manager, orders them by descending
 * initOrder, and builds and creates each one through Robolectric. It returns the application
 * context for the test to use. Because Arrays.sort on objects is stable, providers with equal
 * initOrder keep the package manager's order.
 */
package testing;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Comparator;

/** Starts the app process as Android does: creates the manifest's providers, highest initOrder first. */
public final class AndroidProcess {
    private AndroidProcess() {
    }

    @SuppressWarnings("unchecked")
    public static Context start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        Arrays.sort(providers, Comparator.comparingInt((ProviderInfo p) -> p.initOrder).reversed());
        for (ProviderInfo info : providers) {
            // Passing the ProviderInfo to create gives each provider its declared authority and
            // settings.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
        return context;
    }
}
