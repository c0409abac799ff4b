package com.dravovex.Bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Calls BluetoothDevice's bonding methods by reflection.
 */
public class ClsUtils {

    /**
     * Returns the Boolean from BluetoothDevice.createBond. A missing method or a failure inside
     * the call is thrown to the caller.
     */
    public static boolean createBond(Class btClass, BluetoothDevice btDevice) throws Exception {
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(btDevice);
    }

    /**
     * Same pattern as createBond, for cancelBondProcess.
     */
    public static boolean cancelBondProcess(Class btClass, BluetoothDevice btDevice) throws Exception {
        Method cancelBondMethod = btClass.getMethod("cancelBondProcess");
        return (Boolean) cancelBondMethod.invoke(btDevice);
    }
}
