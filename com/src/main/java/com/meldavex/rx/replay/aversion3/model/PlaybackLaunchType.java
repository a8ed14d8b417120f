/*
 * Enumerates three playback launch types: Manual, LaunchRXA and LaunchRX14.
 */
package com.meldavex.rx.replay.aversion3.model;

public enum PlaybackLaunchType
{
    Manual,
    LaunchRXA,
    LaunchRX14
}
