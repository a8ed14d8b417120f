package com.meldavex.rx.replay.aversion3.model;

import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.LastClientActionType;
import com.meldavex.rx.identifiable.definition.ScreenElement;
import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.identifiable.definition.SettingsFile;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.identifiable.definition.XSessionEntry;
import com.meldavex.rx.identifiable.xml.SettingsFileWriter;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion3.view.ReplayMainFrame;
import com.meldavex.rx.xmanager.worker.LoadSettingsFileWorker;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSCREEN;
import com.meldavex.rx.xserver.trace.TraceCurrentSettings;

import java.io.File;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *  Save a Replay Playback Session settings file
 */
public class SavePlaybackSettingsFileWorker extends SaveSettingsFileWorker
{
    /**
     * Execute the worker
     * @param executors The executors to run this worker on
     * @param outputFile The file to write the data to
     * @param encodedPair The data to write
     * @param connSetup The connection setup reply with the screen settings, may be null
     * @return The worker that was started
     */
    public static SavePlaybackSettingsFileWorker execute(
        TaskExecutors executors,
        File outputFile,
        TraceCurrentSettings encodedPair, 
        RawCONNECTION_SETUP_REPLY connSetup)
    {
        ResourceBundle resources = ReplayMainFrame.resources;
        String name = resources.getString("LABEL_SaveSettings_WorkerName");
        final SavePlaybackSettingsFileWorker worker = new SavePlaybackSettingsFileWorker(
            name, executors, outputFile, encodedPair, connSetup);

        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    private final TaskExecutors executors;
    @Nullable
    private final RawCONNECTION_SETUP_REPLY connSetup;

    /**
     * Save a replay settings file to the settings file indicated
     * @param name The name of the worker
     * @param executors The executors to run on
     * @param outputFile The file to write
     * @param encodedPair The data to write
     * @param connSetup The connection setup reply with the screen settings, may be null
     */
    protected SavePlaybackSettingsFileWorker(
        String name,
        TaskExecutors executors,
        @NotNull File outputFile,
        @NotNull TraceCurrentSettings encodedPair,
        @Nullable RawCONNECTION_SETUP_REPLY connSetup)
    {
        // Hidden is always false here, so this worker's result is shown to the user.
        super(name, executors, false, outputFile, encodedPair);

        this.executors = executors;
        this.connSetup = connSetup;
    }

    /**
     * Run the worker
     */
    @Override
    protected void run() throws RXException, InterruptedException
    {
        // The raw settings are written first; the rest of run reloads that file and rewrites it,
        // so outputFile ends up in the latest format.
        super.run();

        // Reload the file just written and adjust the session for replay, recording the
        // actual X server screen dimensions when they are known.
        SettingsFile settingsFile = LoadSettingsFileWorker.execute(executors, outputFile).getResult();

        // NB: since this was just saved, there's only one session
        XSessionElement sessionElement = settingsFile.getXSessions().get(0).getElement();

        // These values replace whatever the saved session held: reset on the last client action
        // with no delay, remote IPs allowed, no user-based auth, no persistence and no tracing of
        // the replayed session.
        sessionElement.setConfigureForReplay(true);
        sessionElement.setLastClientAction(LastClientActionType.ResetSession);
        sessionElement.setLastClientActionDelay(0);
        sessionElement.setRemoteIPAllowed(true);
        sessionElement.setUserBasedAuthEnabled(false);
        sessionElement.setSessionPersistence(SessionPersistenceType.NONE);
        sessionElement.setTraceSession(false);

        // Without a connection setup reply, the screen sizes already in the saved session are
        // kept.
        if (connSetup != null)
        {
            // Screens are matched by position, since the connection setup has no screen names
            for (int i=0; i<connSetup.replyScreens.length; ++i)
            {
                RawSCREEN connScreen = connSetup.replyScreens[i];
                // Requires the saved session to have at least as many screens as the reply; get(i)
                // past the end of the screen list throws.
                ScreenElement screenElement = sessionElement.getScreens().get(i);

                // Update the element with the real screen settings
                screenElement.setPixelVirtualWidth(connScreen.width);
                screenElement.setPixelVirtualHeight(connScreen.height);
            }
        }

        // Update to the latest version
        settingsFile.setVersion(SettingsFile.getVersionString());

        // Save the settings file out -- in the latest format
        SettingsFileWriter writer = new SettingsFileWriter();
        // Overwrites the file written by super.run() with the adjusted session.
        writer.writeToFile(settingsFile, outputFile);
    }
}
