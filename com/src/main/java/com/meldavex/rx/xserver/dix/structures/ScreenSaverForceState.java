package com.meldavex.rx.xserver.dix.structures;

/**
 * Whether a forced screen saver change resets or activates it.
 */
public enum ScreenSaverForceState
{
    ScreenSaverReset,       // Last-seen override request for how the client would like the server to handle
                            // screen saver idle timeout intervals.
    ScreenSaverActivate     // The prescribed time interval between user-inactivity and the screen saver
                            // expired.
};
