/*
 * Names the five integer device states read from the device status, from 0 for WHA_DISABLE up to 4
 * for MASTER. Each constant keeps its code, which getStatus returns.
 */
package com.dravovex.support.model;

public enum DeviceStatus {
    WHA_DISABLE(0),
    FREE(1),
    CLIENT_CONNECTING(2),
    CLIENT_CONNECTED(3),
    MASTER(4);

    private int status;

    DeviceStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public static DeviceStatus valueOrCustomOf(int statusNum) {
        switch (statusNum) {
            case 0: return WHA_DISABLE;
            case 1: return FREE;
            case 2: return CLIENT_CONNECTING;
            case 3: return CLIENT_CONNECTED;
            case 4: return MASTER;
        }

        // Out-of-range codes such as -1 or 7 fall back to WHA_DISABLE, the same constant as code
        // 0.
        return WHA_DISABLE;
    }
}
