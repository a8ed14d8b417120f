package com.meldavex.rx.xserver.dix.structures;

/**
 * The screen saver mode requested for the display.
 */
public enum ScreenSaverState
{
    On,         // The screen saver (if installed), should be running, or input should be expected
                  // when a screen saver event is detected.
    Off,        // The screen saver (if installed), should NOT be running, or display-related screen-saver operations
                  // must be effectively disabled.
    Cycle,      // The screen saver (if installed) should be reset.
    Disabled,   // The client requires display access without any user interruptions.

};
