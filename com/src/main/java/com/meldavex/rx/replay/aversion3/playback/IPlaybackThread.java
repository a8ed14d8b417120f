/*
 * Control surface of a runnable playback worker. Through it a caller sets timing, screenshot,
 * cursor and progress options, plays against a directives tree, stops playback manually or
 * disconnects, and requests a snapshot of one drawable, optionally clipped to a rectangle.
 */
package com.meldavex.rx.replay.aversion3.playback;

import com.meldavex.rx.replay.aversion2.playback.SnapshotResult;
import com.meldavex.rx.replay.aversion3.model.ProgressUnit;
import com.meldavex.rx.replay.aversion3.model.directives.DirectivesTree;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.awt.Rectangle;

import org.jetbrains.annotations.Nullable;

public interface IPlaybackThread extends Runnable {
    void setConfiguration(int syncInterval, int delay, boolean useRealtimeDelay, int screenshotInterval, int silenceInterval, boolean showCursor, ProgressUnit progressUnit);

    void manualStop();

    void play(DirectivesTree directivesTree);

    void disconnect();

    SnapshotResult getSnapshot(XID drawable, @Nullable Rectangle clipRegion);
}
