package com.meldavex.rx.replay.aversion3.model;

import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.ForegroundRunnable;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.InfallibleForegroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.bind.task.TaskState;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.client.ClientUnableToConnectError;
import com.meldavex.rx.replay.aversion3.app.PlaybackThreadFactory;
import com.meldavex.rx.replay.aversion3.playback.IPlaybackThread;
import com.meldavex.rx.replay.aversion3.playback.PlaybackModelAdapter;
import com.meldavex.rx.replay.aversion3.playback.PlaybackWorker;
import com.meldavex.rx.replay.aversion3.view.ReplayMainFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Nullable;

/**
 * Worker that starts a playback.  Uses instance data to configure the playback task.
 */
public class StartPlaybackWorker extends BackgroundRunnable
{
    /**
     * Supply the base arguments that are used to construct the Start Playback Worker
     * @param executors The executors to run the worker on
     * @param playbackModel The playbackModel that represents the current side of playback
     * @return The worker that was started
     */
    public static StartPlaybackWorker execute(TaskExecutors executors, PlaybackModel playbackModel)
    {
        ResourceBundle resources = ReplayMainFrame.resources;
        String name = resources.getString("LABEL_Play_WorkerName");
        final StartPlaybackWorker worker = new StartPlaybackWorker(name, executors, playbackModel, false);
        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    private final TaskExecutors executors;
    private final PlaybackModel playbackModel;
    private final boolean isReconnect;
    private final PropertyChangeListener listener;
    private PlaybackState myState;

    /**
     * Construct the Start Playback Worker.  Supply the basic requirements for the worker, but 
     * can be optionally denoted as a reconnect activity.
     * @param name The name of the worker
     * @param executors The executors to run on
     * @param playbackModel The playbackModel that represents the current side of playback
     * @param isReconnect send true if the worker is being created as a direct result of reconnect 
     * activity.  Ultimately, this flag is provided to the actual PlaybackThread
     */
    protected StartPlaybackWorker(@Nullable String name, TaskExecutors executors, PlaybackModel playbackModel, boolean isReconnect)
    {
        super(name, executors);
        this.executors = executors;
        this.playbackModel = playbackModel;
        this.isReconnect = isReconnect;

        // Starting at Connecting keeps the wait loop in run blocked until the listener reports
        // Paused or Disconnected.
        myState = PlaybackState.Connecting;

        listener = new PropertyChangeListener()
        {
            // Every STATE change is recorded, not only Paused or Disconnected; other states leave
            // run still waiting. The new value must be a PlaybackState or the cast fails.
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Once the playback thread enters the PAUSED state, it is ready for fast forward or 
                // playback to evolve.  Also, watch for a disconnected state, should the playback thread 
                // unexpectedly exit at that state
                finishWorker((PlaybackState) evt.getNewValue());
            }
        };
    }

    /**
     * Complete the worker and store the playback state that completed this worker
     * @param state The state that detected the end of playback
     */
    synchronized private void finishWorker(PlaybackState state)
    {
        myState = state;
        notifyAll();
    }

    /**
     * Run the Playback worker
     */
    @Override
    protected void run() throws RXException, InterruptedException
    {
        // -1 is only a placeholder; the foreground block always sets it before the wait. An
        // AtomicInteger carries the value out of the anonymous class, since a captured local must
        // be effectively final.
        final AtomicInteger savedStopAfterPacketRef = new AtomicInteger(-1);

        // Install the listener to the playback model and start the playback thread
        getForegroundExecutor().invokeAndWait(new ForegroundRunnable()
        {
            @Override
            protected void run() throws RXException
            {
                // The model is set to Connecting before the thread exists, so a Paused or
                // Disconnected state left from an earlier playback cannot satisfy the wait loop.
                playbackModel.setState(PlaybackState.Connecting);

                // Remember the stop packet so it can be restored once the playback is paused
                savedStopAfterPacketRef.set(playbackModel.getStopAfterPacket());

                final IPlaybackThread thread = PlaybackWorker.create(
                    new PlaybackModelAdapter(executors.getForegroundExecutor(), playbackModel),
                    playbackModel.getTraceFile().metadata,
                    playbackModel.getTraceFile().packetList,
                    playbackModel.getLaunchType(),
                    playbackModel.getDisplay(),
                    isReconnect,
                    playbackModel.isAutomatedTest());

                // The thread is registered on the model before it starts, so code such as
                // ResetPlaybackWorker can find and disconnect it.
                playbackModel.setPlaybackThread(thread);
                // The listener is added before the thread starts, so the first state the new
                // thread reports is not missed.
                playbackModel.addPropertyChangeListener(PlaybackModel.STATE.getName(), listener);

                // Start the thread using the thread factory for this trace file
                PlaybackThreadFactory.getInstance().getThreadFactory(playbackModel.getTraceFile().getFileName()).newThread(thread).start();
            }
        });

        PlaybackState finalState;

        // Polls every 50 ms as well as waking on notifyAll, and also stops once this task is done,
        // so a canceled task does not wait for a state that never arrives.
        synchronized(this)
        {
            // Wait for the Playback thread to report its state - paused is the default okay state
            while (myState != PlaybackState.Paused && myState != PlaybackState.Disconnected && !getState().isDone())
                wait(50);

            // Copied under the lock, because the listener can change myState again once the loop
            // exits.
            finalState = myState;
        }

        switch(finalState)
        {
            case Disconnected:
                // Disconnected occurs if the playback couldn't connect for some reason
                String lastMessage = getForegroundExecutor().invokeAndWait(new InfallibleForegroundTask<String>()
                {
                    @Override
                    public String execute()
                    {
                        return playbackModel.getLastMessage();
                    }
                });
                setResult(new ClientUnableToConnectError(lastMessage), null);
                setState(TaskState.FAILED);
                break;

            case Paused:
                // Playback was successful if it entered paused state - and if it wasn't for reconnect, then
                // restore the saved stop packet and resume playing
                if (!isReconnect)
                {
                    // For a reconnect, playback stays paused and the saved stop packet is not
                    // restored.
                    getForegroundExecutor().invokeAndWait(new InfallibleForegroundRunnable()
                    {
                        @Override
                        protected void run()
                        {
                            playbackModel.setStopAfterPacket(savedStopAfterPacketRef.get());
                            playbackModel.play();
                        }
                    });
                }
                setState(TaskState.SUCCEEDED);
                break;

            // Reached only when the wait ended because the task was done while the state was
            // neither Paused nor Disconnected.
            default:
                setState(TaskState.CANCELED);
                break;
        }

        // remove the listener once we're done with it
        getForegroundExecutor().invokeAndWait(new ForegroundRunnable()
        {
            @Override
            protected void run() throws RXException
            {
                // Runs after every switch branch, so later state changes no longer reach
                // finishWorker.
                playbackModel.removePropertyChangeListener(listener);
            }
        });
    }
}
