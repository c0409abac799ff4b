// Stand-in for the phone's Wi-Fi radio, a shadow of WifiManager over Robolectric's own: a scan takes a few
// seconds, as on a phone, before SCAN_RESULTS_AVAILABLE_ACTION comes (Robolectric's sends it at once, so an
// app that scans again on each result would never let the main looper rest). Phone.boot sets what it finds.
// Named in src/test/resources/robolectric.properties, so it stands for the radio in every test.
package phone;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class WifiRadio extends ShadowWifiManager {
    static final long SCAN_MILLIS = 2000;

    @Implementation
    @Override
    protected boolean startScan() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> RuntimeEnvironment.getApplication()
                .sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)), SCAN_MILLIS);
        // Never fails here, unlike a phone, whose startScan returns false when throttled.
        return true;
    }
}
