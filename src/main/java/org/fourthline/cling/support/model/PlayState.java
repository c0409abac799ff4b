/*
 * Represents whether the device is stopped or playing, each with an integer code.
 */
package org.fourthline.cling.support.model;

public enum PlayState {
    STOPPED(0),
    PLAYING(1);

    private int playState;

    private PlayState(int playState) {
        this.playState = playState;
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * Returns PLAYING only for 1; 0 and every other code, for example 2, give STOPPED.
     */
    public static PlayState valueOrCustomOf(int playState) {
        PlayState ps;
        switch (playState) {
            case 0:
                ps = STOPPED;

                break;
            case 1:
                ps = PLAYING;
                break;
            default:
                ps = STOPPED;
        }

        return ps;
    }
}
