/*
 * Classifies the device's active network as "WIFI", "2G", "3G", "4G", "5G" or "unknown" using the
 * connectivity and telephony system services. On API 23 and later it reads the transports from
 * NetworkCapabilities and, only for a cellular-only network, the telephony network type. On older
 * versions it uses the legacy NetworkInfo type and subtype instead. Both paths meet in one set of
 * checks and a switch that groups radio technologies into generations, and any exception becomes
 * "unknown".
 */
package elvito.com.elvito.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

public class ConnectionType {

    /**
     * Wi-Fi wins over cellular when a network reports both transports, so such a network yields
     * "WIFI". A missing system service, no active network or any thrown exception gives "unknown"
     * rather than an error.
     */
    public static String getTypeString(Context ctx) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null || telephonyManager == null) return "unknown";

            boolean connected = false;
            boolean isWifi = false;
            boolean isMobile = false;
            int subtype = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (capabilities == null) return "unknown";

                // On this path, a non-null capabilities object for the active network counts as
                // connected; the legacy path asks isConnected instead.
                connected = true;
                isMobile = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                isWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);

                // Without phone state permission a cellular network's type can't be read; assume 4G
                if (isMobile && !isWifi) {
                    if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return "4G";
                    }
                    // When Wi-Fi is also present, subtype is left at 0, but the "WIFI" return
                    // below comes before the switch that reads it.
                    subtype = telephonyManager.getNetworkType();
                }
            } else {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni == null) return "unknown";

                connected = ni.isConnected();
                isMobile = ni.getType() == ConnectivityManager.TYPE_MOBILE;
                isWifi = ni.getType() == ConnectivityManager.TYPE_WIFI;
                subtype = ni.getSubtype();
            }

            // Example: on the legacy path, a TYPE_MOBILE network with subtype NETWORK_TYPE_LTE
            // passes these checks and the switch returns "4G". A connected network that is neither
            // Wi-Fi nor mobile returns "unknown" here.
            if (!connected || (!isWifi && !isMobile)) return "unknown";
            if (isWifi) return "WIFI";
            if (!isMobile) return "unknown";

            // Any subtype not listed below falls to default and returns "unknown".
            switch (subtype) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";

                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";

                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";

                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";

                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    return "unknown";
            }
        } catch (Exception ignored) {
            return "unknown";
        }
    }
}
