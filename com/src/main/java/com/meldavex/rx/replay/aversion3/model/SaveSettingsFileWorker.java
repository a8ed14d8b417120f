package com.meldavex.rx.replay.aversion3.model;

import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileCreateError;
import com.meldavex.rx.replay.aversion3.view.ReplayMainFrame;
import com.meldavex.rx.xserver.trace.TraceEncodedNameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

/**
 * Worker to export the settings for a session to a settings file
 */
public class SaveSettingsFileWorker extends BackgroundRunnable
{
    /**
     * Execute the worker
     * @param executors The executors to run on
     * @param hidden Indicates if the worker result should be hidden from the user
     * @param outputFile The settings file to save
     * @param encodedPair The data to write
     * @return The worker that was started
     */
    public static SaveSettingsFileWorker execute(
        TaskExecutors executors,
        boolean hidden,
        File outputFile,
        TraceEncodedNameValuePair encodedPair)
    {
        ResourceBundle resources = ReplayMainFrame.resources;
        String name = resources.getString("LABEL_SaveSettings_WorkerName");
        final SaveSettingsFileWorker worker =
            new SaveSettingsFileWorker(name, executors, hidden, outputFile, encodedPair);
        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    protected final File outputFile;
    private final TraceEncodedNameValuePair encodedPair;

    /**
     * Save a replay settings file to the settings file indicated
     * @param name The name of the worker
     * @param executors The executors to run on
     * @param hidden Indicates if the worker result should be hidden from the user
     * @param outputFile The file to write
     * @param encodedPair The data to write
     */
    protected SaveSettingsFileWorker(
        String name,
        TaskExecutors executors,
        boolean hidden,
        @NotNull File outputFile,
        @NotNull TraceEncodedNameValuePair encodedPair)
    {
        super(name, executors, hidden);
        this.outputFile = outputFile;
        this.encodedPair = encodedPair;
    }

    /**
     * Actually write the settings to the file - can be invoked by some other operation
     * @param settingsFile The file to write the setting to
     * @param pair The data containing the settings information and its encoding
     * @return True if the file was replacing the existing file, False if explicitly created a new one
     * @throws Exception If the file could not be written or the encoding is not supported
     */
    public static boolean exportSettings(File settingsFile, TraceEncodedNameValuePair pair)
        throws Exception
    {
        // Checked before the stream opens, because opening with append false creates or truncates
        // the file, after which it always exists.
        boolean replacing = settingsFile.exists();
        try (FileOutputStream fos = new FileOutputStream(settingsFile, false))
        {
            // Encoded with the pair's own charset name; an unknown name throws
            // UnsupportedEncodingException, which run reports as a file create error.
            fos.write(pair.getValue().getBytes(pair.getEncodingCharsetName()));
        }
        return replacing;
    }

    /**
     * Run the worker
     */
    @Override
    protected void run() throws RXException, InterruptedException
    {
        try
        {
            // The replacing flag is not used here.
            exportSettings(outputFile, encodedPair);
        }
        catch (Exception e)
        {
            // Every failure, including an unsupported charset, is reported as a file create error
            // for the absolute path, with the cause attached.
            throw new RXException(new FileCreateError(outputFile.getAbsolutePath()), e);
        }
    }
}
