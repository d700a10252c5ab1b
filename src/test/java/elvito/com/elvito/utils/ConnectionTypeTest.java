/*
 * Robolectric tests pin down the labels ConnectionType.getTypeString returns for the active
 * connection. With READ_PHONE_STATE granted, cellular networks get a generation label taken from
 * the telephony network type. Without it, each transport gets a fixed label, and failures come
 * back as "unknown". Each case installs shadow network capabilities and a telephony type through
 * typeOn, then reads the label back from the shared application context.
 */
package elvito.com.elvito.utils;

import static android.net.NetworkCapabilities.*;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTypeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

    /**
     * Each call installs a fresh capabilities object holding only the given transports, so
     * transports from an earlier call in the same test never carry over.
     */
    private String typeOn(int subtype, int... transports) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int transport : transports) shadowOf(capabilities).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(subtype);
        return ConnectionType.getTypeString(app);
    }

    /**
     * Tests that skip this call run without READ_PHONE_STATE, which selects the transport-only
     * labels.
     */
    private void grantPhoneState() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void reportsTheActiveCellularGeneration() {
        grantPhoneState();
        assertEquals("4G", typeOn(NETWORK_TYPE_LTE, TRANSPORT_CELLULAR));
    }

    @Test
    public void mapsCellularCodesToGenerations() {
        grantPhoneState();
        assertEquals("2G", typeOn(NETWORK_TYPE_EDGE, TRANSPORT_CELLULAR));
        assertEquals("3G", typeOn(NETWORK_TYPE_HSPA, TRANSPORT_CELLULAR));
        assertEquals("5G", typeOn(NETWORK_TYPE_NR, TRANSPORT_CELLULAR));
        // IWLAN is expected to fall outside the 2G to 5G mapping even on a cellular transport.
        assertEquals("unknown", typeOn(NETWORK_TYPE_IWLAN, TRANSPORT_CELLULAR));
    }

    @Test
    public void withoutPermissionOnlyCellularIsTakenFor4G() {
        // The EDGE subtype would give "2G" with the permission, so this "4G" shows the subtype is
        // not read here.
        assertEquals("4G", typeOn(NETWORK_TYPE_EDGE, TRANSPORT_CELLULAR));
        assertEquals("WIFI", typeOn(NETWORK_TYPE_LTE, TRANSPORT_WIFI));
        // When wifi and cellular transports are both present, wifi is expected to win.
        assertEquals("WIFI", typeOn(NETWORK_TYPE_LTE, TRANSPORT_WIFI, TRANSPORT_CELLULAR));
        assertEquals("unknown", typeOn(NETWORK_TYPE_LTE, TRANSPORT_ETHERNET));
    }

    @Test
    public void noNetworkOrFailingServiceLookupIsUnknown() {
        // Every service lookup throws, so the method must catch the exception and answer "unknown"
        // instead of propagating it.
        ContextWrapper failing = new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                throw new IllegalStateException(name);
            }
        };
        assertEquals("unknown", ConnectionType.getTypeString(failing));
        shadowOf(cm).clearAllNetworks();
        assertEquals("unknown", ConnectionType.getTypeString(app));
    }

    @Test
    public void readsNetworkInfoBeforeMarshmallow() {
        int sdk = Build.VERSION.SDK_INT;
        // The SDK level is forced to API 22 to reach the NetworkInfo path, and the finally block
        // restores it so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, NETWORK_TYPE_UMTS, true, State.CONNECTED));
            assertEquals("3G", ConnectionType.getTypeString(app));
            // A disconnected wifi NetworkInfo is expected to give "unknown" rather than "WIFI".
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, State.DISCONNECTED));
            assertEquals("unknown", ConnectionType.getTypeString(app));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
