package com.dravovex.Bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Which devices the app's speaker search accepts: address range, signal and name. */
@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {
    private final Phone phone = new Phone();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Set<BluetoothDevice> bonded = new HashSet<>();

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void acceptsOnlyBondedSpeakersInRangeWithSignalAndName() throws Exception {
        phone.boot();
        phone.command("speaker off");
        phone.command("allow");
        for (int i = 0; i < 50 && !adapter.isDiscovering(); i++) {
            phone.settle(100);
        }
        found("40:EF:4C:00:00:20", "Speaker", -60, true);
        found("40:EF:4C:79:54:B4", "Speaker", -60, true);
        found("40:EF:4C:00:00:30", "Speaker", -94, true);
        found("40:EF:4C:00:00:31", "Speaker", -60, true);
        found("00:11:22:33:44:55", "Speaker", -60, true);
        found("40:EF:4C:00:00:21", "Speaker", -95, true);
        found("40:EF:4C:00:00:22", "Soundbar", -60, true);
        found("40:EF:4C:00:00:23", null, -60, true);
        found("40:EF:4C:00:00:24", "Speaker", -60, false);
        phone.settle(300);

        Set<String> accepted = new TreeSet<>();
        for (Intent sent : shadowOf(phone.app).getBroadcastIntents()) {
            if ("BRO_BT_SEARCH_DEVICE".equals(sent.getAction())) {
                accepted.add(((BluetoothDevice) sent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)).getAddress());
            }
        }
        assertEquals(Set.of("40:EF:4C:00:00:20", "40:EF:4C:00:00:30", "40:EF:4C:79:54:B4"), accepted);
    }

    /** A device that answers the discovery, as the phone's Bluetooth stack reports it. */
    private void found(String address, String name, int rssi, boolean isBonded) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        if (isBonded) {
            bonded.add(device);
            shadowOf(adapter).setBondedDevices(bonded);
        }
        phone.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
    }
}
