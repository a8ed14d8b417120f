/*
 * Implements the playback owner callbacks by handing each report to a ForegroundExecutor as a
 * runnable that updates a PlaybackModel, so the model is changed only inside those runnables. Each
 * callback captures its arguments in final parameters so the anonymous runnable can read them. The
 * four state callbacks share forwardState, each passing its own PlaybackState value. Errors are
 * additionally logged on the calling thread.
 */
package com.meldavex.rx.replay.aversion3.playback;

import com.meldavex.rx.bind.task.ForegroundExecutor;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.replay.aversion3.model.PlaybackModel;
import com.meldavex.rx.replay.aversion3.model.PlaybackState;
import com.meldavex.rx.replay.aversion3.model.playback.SurfaceData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PlaybackModelAdapter implements IPlaybackOwner {

    private static final Logger logger = LogManager.getLogger();

    private final ForegroundExecutor executor;
    private final PlaybackModel model;

    public PlaybackModelAdapter(ForegroundExecutor executor, PlaybackModel model) {
        this.executor = executor;
        this.model = model;
    }

    @Override
    public void setDisplay(final String displayString) {
        // The model is not changed here; the runnable given to the executor performs the update.
        executor.invokeLater(new InfallibleForegroundRunnable() {
            @Override
            protected void run() {
                model.setDisplay(displayString);
            }
        });
    }

    @Override
    public void paused() {
        forwardState(PlaybackState.Paused);
    }

    @Override
    public void done() {
        forwardState(PlaybackState.Done);
    }

    @Override
    public void disconnecting() {
        forwardState(PlaybackState.Disconnecting);
    }

    @Override
    public void disconnected() {
        forwardState(PlaybackState.Disconnected);
    }

    @Override
    public void progress(final int lastPacketPlayed, final int progressPercentage, final long lastPacketBytes, final long lastPacketTime, final long elapsedTime) {
        // All five figures are set in one runnable, so they reach the model as one batch, with the
        // percentage set after the packet and time values.
        executor.invokeLater(new InfallibleForegroundRunnable() {
            @Override
            protected void run() {
                model.setLastPacketIndex(lastPacketPlayed);
                model.setLastPacketBytes(lastPacketBytes);
                model.setLastPacketTime(lastPacketTime);
                model.setElapsedTime(elapsedTime);
                model.setProgress(progressPercentage);
            }
        });
    }

    @Override
    public void error(final RXMsg message) {
        executor.invokeLater(new InfallibleForegroundRunnable() {
            @Override
            protected void run() {
                // Only the message text is kept in the model, not the RXMsg object.
                model.addMessage(message.getMessage());
            }
        });

        // Logged directly on the calling thread, independent of when the executor runs the model
        // update above.
        logger.info(message.getMessage());
    }

    @Override
    public void addActivePixmap(final int clientIndex, final SurfaceData surfaceData) {
        executor.invokeLater(new InfallibleForegroundRunnable() {
            @Override
            protected void run() {
                model.addActivePixmap(clientIndex, surfaceData);
            }
        });
    }

    /**
     * traceXID carries the trace id that the interface names traceId; it identifies which pixmap
     * of this client to drop.
     */
    @Override
    public void removeActivePixmap(final int clientIndex, final int traceXID) {
        executor.invokeLater(new InfallibleForegroundRunnable() {
            @Override
            protected void run() {
                model.removeActivePixmap(clientIndex, traceXID);
            }
        });
    }

    @Override
    public void addActiveWindow(final int clientIndex, final SurfaceData surfaceData) {
        executor.invokeLater(new InfallibleForegroundRunnable() {
            @Override
            protected void run() {
                model.addActiveWindow(clientIndex, surfaceData);
            }
        });
    }

    @Override
    public void removeActiveWindow(final int clientIndex, final int traceXID) {
        executor.invokeLater(new InfallibleForegroundRunnable() {
            @Override
            protected void run() {
                model.removeActiveWindow(clientIndex, traceXID);
            }
        });
    }

    /**
     * Clears both pixmaps and windows for one client in a single model call, rather than removing
     * each one separately.
     */
    @Override
    public void removeAllActiveDrawables(final int traceClientIndex) {
        executor.invokeLater(new InfallibleForegroundRunnable() {
            @Override
            protected void run() {
                model.removeAllActiveDrawables(traceClientIndex);
            }
        });
    }

    /**
     * Shared by paused, done, disconnecting and disconnected; state is final so the anonymous
     * runnable can capture it.
     */
    private void forwardState(final PlaybackState state) {
        executor.invokeLater(new InfallibleForegroundRunnable() {
            @Override
            protected void run() {
                model.setState(state);
            }
        });
    }
}
