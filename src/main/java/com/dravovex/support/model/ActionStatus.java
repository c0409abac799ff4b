/*
 * Maps the integer status codes returned by the party actions to SUCCESS or FAIL, with each
 * constant keeping its code.
 */
package com.dravovex.support.model;

public enum ActionStatus {
    SUCCESS(0), FAIL(-1);

    private int actionStatus;

    ActionStatus(int actionStatus) {
        this.actionStatus = actionStatus;
    }

    public int getActionStatus() {
        return actionStatus;
    }

    public static ActionStatus valueOrCustomOf(int actionStateNum) {
        switch(actionStateNum) {
            case -1:
                return FAIL;
            case 0:
                return SUCCESS;
        }

        // Any code besides 0 and -1, for example 5, falls through to here and is reported as
        // SUCCESS.
        return SUCCESS;
    }
}
