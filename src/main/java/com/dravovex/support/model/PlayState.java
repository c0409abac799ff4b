/*
 * Maps the play-state code from the device status to STOPPED for 0 or PLAYING for 1.
 */
package com.dravovex.support.model;

public enum PlayState {
    STOPPED(0), PLAYING(1);

    private int playState;

    PlayState(int playState) {
        this.playState = playState;
    }

    public int getPlayState() {
        return playState;
    }

    public static PlayState valueOrCustomOf(int playStateNum) {
        switch (playStateNum) {
            case 0: return STOPPED;
            case 1: return PLAYING;
        }

        // Any other code, such as 2, is read as STOPPED.
        return STOPPED;
    }
}
