package com.meldavex.rx.xserver.dix.structures;

/**
 * What is shown while the screen saver is active.
 */
public enum ScreenSaverExposureState
{
    DontAllowExposures, // Draw a blanked screen
    AllowExposures,     // Display live video
    DefaultExposures    // Display driver discretion what to draw
};
