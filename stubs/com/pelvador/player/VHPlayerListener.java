/*
 * Stand-in for the class SDK vendor's player listener (not served).
 */
package com.pelvador.player;

public interface VHPlayerListener {
    void onStateChanged(Constants.State state);

    void onEvent(int what, String msg);

    void onError(int errorCategory, int what, String msg);
}
