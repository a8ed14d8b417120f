package com.meldavex.rx.replay.aversion3.model;

import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion3.playback.IPlaybackThread;
import com.meldavex.rx.replay.aversion3.view.ReplayMainFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import org.jetbrains.annotations.Nullable;

/**
 * ResetPlaybackWorker will restart the playback after ending the current playback.  It will go
 * through disconnecting the current playback, if it is active, then relies on StartPlaybackWorker
 * once the playback thread has been cleared to start the playback again.
 * ResetPlayback accepts no arguments as it will use the current state of PlaybackModel to construct 
 * the worker to start the playback
 */
public class ResetPlaybackWorker extends BackgroundRunnable
{
    /**
     * Invoked to execute the worker
     * @param executors The executors to run the StartPlaybackWorker on
     * @param playbackModel The playbackModel that represents the current side of playback
     * @return The ResetPlaybackWorker that was started
     */
    public static ResetPlaybackWorker execute(TaskExecutors executors, PlaybackModel playbackModel)
    {
        ResourceBundle resources = ReplayMainFrame.resources;
        String name = resources.getString("LABEL_Reset_WorkerName");
        final ResetPlaybackWorker worker = new ResetPlaybackWorker(name, executors, playbackModel);
        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    private final TaskExecutors executors;
    private final PlaybackModel playbackModel;
    private volatile StartPlaybackWorker playbackWorker;
    private final PropertyChangeListener listener;

    /**
     * Construct the ResetPlaybackWorker.  Supply the information needed to create the 
     * StartPlaybackWorker for injection when the current playback has been torn-down
     * @param name The name of the worker
     * @param executors The executors to run the StartPlaybackWorker on
     * @param playbackModel The playbackModel that represents the current side of playback
     */
    protected ResetPlaybackWorker(@Nullable String name, TaskExecutors executors, PlaybackModel playbackModel)
    {
        super(name, executors);
        this.executors = executors;
        this.playbackModel = playbackModel;
        playbackWorker = null;
        listener = new MyPropertyChangeListener();
    }

    /**
     * Run the worker - disconnect the current playback thread (if active), then start 
     * a new playback
     */
    @Override
    protected void run() throws RXException, InterruptedException
    {
        // Disconnect the current playback thread, if it's active
        getForegroundExecutor().invokeLater(new DisconnectCurrentPlaybackRunnable());

        // Polls every 50 ms as well as waking on notifyAll, and rechecks the volatile field, so a
        // worker constructed before this block is entered is still seen.
        synchronized(this)
        {
            // Wait until the new playback worker has been constructed
            while (null == playbackWorker)
                wait(50);
        }

        // The start worker runs inline on this background thread rather than being submitted, so
        // this reset finishes only when the restart does.
        playbackWorker.run();
    }

    /**
     * Listener for disconnect to complete - waits for the playback thread to be cleared
     * from the model once the current playback has unwound
     */
    private class MyPropertyChangeListener implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Only a cleared thread counts; a THREAD change to another non-null thread is ignored.
            if (evt.getNewValue() == null)
            {
                // the old playback thread is gone, so prepare the new playback
                constructPlayWorker();
                // Removed after the first cleared thread, so a later clearing cannot construct a
                // second start worker.
                playbackModel.removePropertyChangeListener(listener);
            }
        }
    }

    /**
     * Create the worker, then announce the worker can be restarted.  Used once the current playModel
     * has unwound itself
     */
    private synchronized void constructPlayWorker()
    {
        // The name is null and isReconnect is true; this worker is never submitted to an executor,
        // only run directly by run().
        playbackWorker = new StartPlaybackWorker(null, executors, playbackModel, true);
        notifyAll();
    }

    /**
     * The DisconnectCurrentPlaybackRunnable disconnects the current playback, if one is active.  If no 
     * playback thread is established yet, then has the worker move onto StartPlaybackWorker immediately
     */
    private class DisconnectCurrentPlaybackRunnable extends InfallibleForegroundRunnable
    {
        @Override
        protected void run()
        {
            IPlaybackThread existingThread = playbackModel.getPlaybackThread();

            if (null != existingThread)
            {
                // Registered before disconnecting so the thread-cleared event is observed even if
                // disconnect clears the thread during the call.
                playbackModel.addPropertyChangeListener(PlaybackModel.THREAD.getName(), listener);
                playbackModel.disconnect();
            }
            else
            {
                // Nothing to tear down, so the start worker is created at once and the waiting
                // run() continues.
                constructPlayWorker();
            }
        }
    }
}
