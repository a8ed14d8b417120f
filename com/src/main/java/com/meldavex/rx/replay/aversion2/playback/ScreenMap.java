/*
 * Keeps a list indexed by trace screen holding playback screen numbers, padding unmapped slots
 * with UNDEFINED_SCREEN, and tracks how many playback screens the mappings imply. Each method
 * synchronizes on the instance.
 */
package com.meldavex.rx.replay.aversion2.playback;

import java.util.ArrayList;
import java.util.List;

public class ScreenMap {
    // maps trace screen numbers to playback screen numbers

    public static final Integer UNDEFINED_SCREEN = -1;

    private int nPlaybackScreens = 0;
    private final List<Integer> mapping = new ArrayList<>();

    synchronized public int getNPlaybackScreens() {
        return nPlaybackScreens;
    }

    synchronized public void map(int traceScreen, int playbackScreen) {
        // Example: map(2, 0) on an empty map sets nPlaybackScreens to 1 and the list to [-1, -1,
        // 0]; the count never decreases.
        this.nPlaybackScreens = Math.max(nPlaybackScreens, playbackScreen + 1); // + 1 to account for 0-based screen index
        // pad with UNDEFINED_SCREEN up to and including traceScreen
        for (int i = this.mapping.size(); i <= traceScreen; i++) {
            this.mapping.add(UNDEFINED_SCREEN);
        }

        this.mapping.set(traceScreen, playbackScreen);
    }

    public synchronized int translate(int traceScreen) {
        // Any trace screen past the end of the list, for example 5 above, yields UNDEFINED_SCREEN.
        return (this.mapping.size() > traceScreen) ? this.mapping.get(traceScreen) : UNDEFINED_SCREEN;
    }

    public synchronized boolean isPlaybackScreenMapped(int playbackScreen) {
        for (Integer playbackMapped : this.mapping) {
            // Padding slots hold -1, so asking about -1 is true whenever a gap was padded.
            if (playbackMapped == playbackScreen) {
                return true;
            }
        }
        return false;
    }

}
