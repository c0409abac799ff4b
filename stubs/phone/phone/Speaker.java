// Stand-in for the Bluetooth speaker and the phone's Bluetooth stack around it: the speaker is a bonded device
// with an address the app accepts; the A2DP service the app binds (intent action android.bluetooth.IBluetoothA2dp)
// is registered with Robolectric's package manager and bindService shadows and reports the speaker connected or
// not, and a connect() it accepts comes up a moment later in the phone's time, as a real link does; while the
// speaker is on it answers the app's discovery with ACTION_FOUND, and the stack reports discovery started and ended.
// Its SPP end is SpeakerSpp.
package phone;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.IBluetoothA2dp;
import android.content.AttributionSource;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Speaker {
    public static final String ADDRESS = "40:EF:4C:00:00:25";
    public static final String NAME = "Speaker";
    private static final String A2DP_ACTION = IBluetoothA2dp.class.getName();
    /** How long the A2DP link takes to come up after the app asks for it. */
    private static final long CONNECT_MILLIS = 1000;

    public final BluetoothDevice device;
    /** The speaker's end of the SPP link, with its own settings. */
    public final SpeakerSpp spp;
    private final Context context;
    private final BluetoothAdapter adapter;
    public volatile boolean on = true;
    public volatile boolean a2dpConnected;
    private boolean wasDiscovering;
    /** When the link the app asked for comes up (the phone's uptime), or 0. */
    private volatile long connectAt;

    public Speaker(Context context, boolean a2dpConnected) {
        this.context = context;
        this.a2dpConnected = a2dpConnected;
        adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(NAME);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        shadowDevice.setCreatedBond(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));

        ComponentName a2dpService = new ComponentName("com.android.bluetooth", "com.android.bluetooth.a2dp.A2dpService");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(a2dpService);
        shadowOf(context.getPackageManager()).addIntentFilterForService(a2dpService, new IntentFilter(A2DP_ACTION));
        Binder binder = new Binder();
        binder.attachInterface(new A2dp(), A2DP_ACTION);
        ShadowApplication application = shadowOf((android.app.Application) context.getApplicationContext());
        application.setComponentNameAndServiceForBindServiceForIntent(
                new Intent(A2DP_ACTION).setComponent(a2dpService), a2dpService, binder);
        spp = new SpeakerSpp(this);
        spp.start();
    }

    /** The speaker's A2DP link drops or comes up, as the phone's Bluetooth stack reports it. */
    public void setA2dp(boolean connected) {
        a2dpConnected = connected;
        context.sendBroadcast(new Intent(connected ? BluetoothDevice.ACTION_ACL_CONNECTED
                : BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    public void setPower(boolean on) {
        this.on = on;
        if (!on && a2dpConnected) {
            setA2dp(false);
        }
    }

    /** Called by Phone as time passes: brings up a link the app asked for, answers a discovery the app started. */
    void tick() {
        long at = connectAt;
        if (at != 0 && SystemClock.uptimeMillis() >= at) {
            connectAt = 0;
            if (on && !a2dpConnected) {
                setA2dp(true);
            }
        }
        boolean discovering = adapter.isDiscovering();
        if (discovering && !wasDiscovering) {
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            if (on) {
                context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                        .putExtra(BluetoothDevice.EXTRA_NAME, NAME)
                        .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
            }
        } else if (!discovering && wasDiscovering) {
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
        wasDiscovering = discovering;
    }

    /** The phone's A2DP service, as far as the app calls it. */
    private class A2dp extends IBluetoothA2dp.Default {
        private List<BluetoothDevice> connected() {
            List<BluetoothDevice> list = new ArrayList<>();
            if (a2dpConnected && on) {
                list.add(device);
            }
            return list;
        }

        @Override
        public List<BluetoothDevice> getConnectedDevices(AttributionSource source) {
            return connected();
        }

        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states, AttributionSource source) {
            for (int state : states) {
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    return connected();
                }
            }
            return new ArrayList<>();
        }

        @Override
        public int getConnectionState(BluetoothDevice d, AttributionSource source) {
            return connected().contains(d) ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
        }

        @Override
        public boolean connect(BluetoothDevice d, AttributionSource source) {
            if (!on || !d.equals(device)) {
                return false;
            }
            if (!a2dpConnected && connectAt == 0) {
                connectAt = SystemClock.uptimeMillis() + CONNECT_MILLIS;
            }
            return true;
        }

        @Override
        public boolean disconnect(BluetoothDevice d, AttributionSource source) {
            if (!d.equals(device) || !a2dpConnected) {
                return false;
            }
            setA2dp(false);
            return true;
        }

        @Override
        public int getConnectionPolicy(BluetoothDevice d, AttributionSource source) {
            return BluetoothProfile.CONNECTION_POLICY_ALLOWED;
        }

        @Override
        public boolean setConnectionPolicy(BluetoothDevice d, int policy, AttributionSource source) {
            return true;
        }
    }
}
