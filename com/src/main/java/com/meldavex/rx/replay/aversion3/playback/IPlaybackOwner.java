/*
 * Callbacks a playback run uses to report to its owner: the display string, pause and completion,
 * two disconnect stages, progress figures, and error messages. It also reports the pixmaps and
 * windows currently active for each client, identified by client index and trace id.
 */
package com.meldavex.rx.replay.aversion3.playback;

import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.replay.aversion3.model.playback.SurfaceData;

public interface IPlaybackOwner {
    void setDisplay(String displayString);

    void paused();
    void done();

    void disconnecting();
    void disconnected();

    void progress(int lastPacketIndex, int progressPercentage, long lastPacketBytesWritten, long lastPacketTime, long elapsedPlaybackTime);

    void error(RXMsg message);

    void addActivePixmap(int clientIndex, SurfaceData surfaceData);
    void removeActivePixmap(int clientIndex, int traceId);

    void addActiveWindow(int clientIndex, SurfaceData surfaceData);
    void removeActiveWindow(int clientIndex, int traceId);
    void removeAllActiveDrawables(int clientIndex);
}
