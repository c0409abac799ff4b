/*
 * Declares an empty class whose only member is a logging tag string.
 */
package com.dravovex.Bluetooth;

public class BluetoothNfcControl {
    private final String TAG = BluetoothNfcControl.class.getSimpleName();
}
