/*
 * Runs in the background to compare the current trace settings with the default ones using an
 * external command. It writes both sets of settings to files in the system temp directory through
 * two SaveSettingsFileWorker tasks and waits for both to finish. It then builds the command with
 * CompileDiffCommand, passing the defaults file before the current file, and launches it as a
 * separate process. An IOException raised along the way surfaces as an RXException naming the
 * configured command line.
 */
package com.meldavex.rx.replay.aversion3.model;

import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion3.errors.FailedToCreateProcessError;
import com.meldavex.rx.replay.aversion3.present.CompileDiffCommand;
import com.meldavex.rx.replay.aversion3.view.ReplayMainFrame;
import com.meldavex.rx.xserver.trace.TraceCurrentSettings;
import com.meldavex.rx.xserver.trace.TraceDefaultSettings;
import com.meldavex.rx.xserver.trace.TraceEncodedNameValuePair;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DiffSettingsWorker
    extends BackgroundRunnable
{
    public static final Logger logger = LogManager.getLogger();
    private final TaskExecutors executors;
    private final String commandLine;
    private final String baseTraceFileName;
    private final TraceCurrentSettings currentSettings;
    private final TraceDefaultSettings defaultSettings;

    /**
     * Labels the worker from the replay resources and submits it to the background executor at
     * once, so the caller gets back a task that is already queued or running.
     */
    public static DiffSettingsWorker start(TaskExecutors executors, 
                                           String commandLine,
                                           String baseTraceFileName,
                                           TraceCurrentSettings currentSettings,
                                           TraceDefaultSettings defaultSettings)
    {
        ResourceBundle resources = ReplayMainFrame.resources;
        String name = resources.getString("LABEL_DiffSettings_WorkerName");
        DiffSettingsWorker worker = new DiffSettingsWorker(name, executors, commandLine, baseTraceFileName, currentSettings, defaultSettings);
        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    protected DiffSettingsWorker(String name, 
                                 TaskExecutors executors, 
                                 String commandLine,
                                 String baseTraceFileName,
                                 TraceCurrentSettings currentSettings,
                                 TraceDefaultSettings defaultSettings)
    {
        super(name, executors, false);
        this.executors = executors;
        this.commandLine = commandLine;
        this.baseTraceFileName = baseTraceFileName;
        this.currentSettings = currentSettings;
        this.defaultSettings = defaultSettings;
    }

    @Override
    protected void run() throws RXException, InterruptedException
    {
        try
        {
            // We'll store our .rxd files in the temp directory
            String tempDir = System.getProperty("java.io.tmpdir");

            // Export the current trace settings
            File currentFile = buildExportFile(tempDir, currentSettings);
            // Both exports are submitted before either is awaited, so they can run concurrently.
            BackgroundRunnable exportCurrent = SaveSettingsFileWorker.execute(executors, true, currentFile, currentSettings);
            
            // Export the default trace settings
            File defaultFile = buildExportFile(tempDir, defaultSettings);
            BackgroundRunnable exportDefaults = SaveSettingsFileWorker.execute(executors, true, defaultFile, defaultSettings);
            
            // Wait for both exports to complete
            exportCurrent.await();
            // The comparison must not start until both files are fully written; otherwise it could
            // read a missing or partial file.
            exportDefaults.await();
            
            // Now build the comparison command and initiate it
            List<String> commandElements = new CompileDiffCommand(commandLine, defaultFile.getAbsolutePath(), currentFile.getAbsolutePath()).compile();
            // The command runs directly from its element list, not through a shell.
            ProcessBuilder builder = new ProcessBuilder(commandElements);
            builder.directory(new File(tempDir));
            // The process is started but not waited on: run returns once it has launched, and its
            // exit status and output are not read here.
            builder.start();
        }
        catch (IOException e)
        {
            // The IOException is kept as the cause beneath an error that names the command line.
            throw new RXException(new FailedToCreateProcessError(commandLine), e);
        }
    }

    /**
     * Builds the export path in the folder, choosing the suffix by runtime type. A
     * TraceDefaultSettings gets _defaults.rxd and any other pair gets _settings.rxd, so folder
     * /tmp and base name run1 give /tmp/run1_defaults.rxd for the defaults.
     */
    private File buildExportFile(String folder, 
                                 TraceEncodedNameValuePair pair)
    {
        boolean isDefaults = pair instanceof TraceDefaultSettings;
        StringBuilder fileNameBuilder = new StringBuilder(folder);
        // java.io.tmpdir may or may not end in a separator depending on the platform, so one is
        // added only when it is missing.
        if (!folder.endsWith(File.separator))
            fileNameBuilder.append(File.separatorChar);
        fileNameBuilder.append(baseTraceFileName).append(isDefaults?"_defaults.rxd":"_settings.rxd");
        return new File(fileNameBuilder.toString());
    }
}
