package com.meldavex.rx.xserver.dix.structures;

/**
 * How blanking is chosen when the screen saver starts.
 */
public enum ScreenSaverBlankingState
{
    DontPreferBlanking, // Defiantly refuse to blank the screen
    PreferBlanking,     // Prefer to blank the screen
    DefaultBlanking     // Display driver discretion how to blank the screen
};
