/*
 * Lists device states with their integer codes 0 through 4 and converts a received code back into
 * a constant.
 */
package org.fourthline.cling.support.model;

public enum DeviceStatus {
    WHA_DISABLE(0),
    FREE(1),
    CLIENT_CONNECTING(2),
    CLIENT_CONNECTED(3),
    MASTER(4);

    private int status;

    private DeviceStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Picks the constant whose code matches; any value outside 0 to 4, such as 9 or -1, falls back
     * to WHA_DISABLE, the same state as code 0.
     */
    public static DeviceStatus valueOrCustomOf(int status){
        DeviceStatus ds;
        switch (status) {
            case 0:
                ds = WHA_DISABLE;
                break;
            case 1:
                ds = FREE;
                break;
            case 2:
                ds = CLIENT_CONNECTING;
                break;
            case 3:
                ds = CLIENT_CONNECTED;
                break;
            case 4:
                ds = MASTER;
                break;
            default:
                ds = WHA_DISABLE;
                break;
        }

        return ds;
    }
}
