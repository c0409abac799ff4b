/*
 * Maps the integer status code returned by the party actions to one of two constants.
 */
package org.fourthline.cling.support.model;

public enum ActionStatus {
    SUCCESS(0),
    FAIL(-1);

    private int actionStatus;

    private ActionStatus(int actionStatus) {
        this.actionStatus = actionStatus;
    }

    public int getActionStatus() {
        return actionStatus;
    }

    /**
     * Returns FAIL for -1 and SUCCESS for 0 or any other value, so 3 yields SUCCESS.
     */
    public static ActionStatus valueOrCustomOf(int actionStatus) {
        ActionStatus as;
        switch (actionStatus) {
            case -1:
                as = FAIL;
                break;
            case 0:
                as = SUCCESS;
                break;
            default:
                as = SUCCESS;
        }
        return as;
    }
}
