package com.meldavex.rx.replay.aversion3.model;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.task.InfallibleForegroundCallable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.replay.aversion2.model.ReplayPreferences;
import com.meldavex.rx.replay.aversion3.tracefile.FastPacketModelFactory;
import com.meldavex.rx.replay.aversion3.tracefile.IPacketModelFactory;
import com.meldavex.rx.replay.aversion3.tracefile.MiserPacketModelFactory;
import com.meldavex.rx.security.LibraryFipsMode;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xmanager.model.app.BaseApplicationModel;

/**
* Application model for the Replay client.
*/
public class ReplayAppModel extends BaseApplicationModel
{
    /** Property for the Replay settings */
    public static final Property<ReplayAppModel, ReplayPreferences> PREFERENCES =
        Property.get(ReplayAppModel.class, ReplayPreferences.class, "preferences");

    /** Property for the Trace File list */
    public static final Property<ReplayAppModel, TraceFileModelList> TRACE_FILES =
        Property.get(ReplayAppModel.class, TraceFileModelList.class, "traceFiles");

    /**
     * Factory method to safely create a new model on the foreground thread.
     * If called from another thread, the creation is handed to the foreground executor
     * and this call waits for it to complete.
     * @param executors Task Executors to run on
     * @param preferences The current application settings
     * @return The new ReplayAppModel
     */
    public static ReplayAppModel createOnForegroundExecutor(final TaskExecutors executors, final ReplayPreferences preferences)
    {
        // Already on the foreground thread, so the model is built directly instead of being queued
        // to the executor this thread serves.
        if (executors.isForegroundThread())
        {
            return new ReplayAppModel(executors, preferences);
        }
        else
        {
            return executors.getForegroundExecutor().invokeAndWait(
                new InfallibleForegroundCallable<ReplayAppModel>()
                {
                    @Override
                    protected ReplayAppModel call()
                    {
                        // This runs on the foreground thread, so the re-entered call takes the
                        // direct construction branch.
                        return ReplayAppModel.createOnForegroundExecutor(executors, preferences);
                    }
                }
            );
        }
    }

    private final ReplayPreferences preferences;

    private final TraceFileModelList traceFiles;
    private final IPacketModelFactory packetModelFactory;

    /**
     * Create the ReplayAppModel
     * @param executors Task Executors to run on
     * @param preferences The application settings
     */
    public ReplayAppModel(TaskExecutors executors, ReplayPreferences preferences)
    {
        // Auto-hide settings are read from the preferences once, here; later preference changes
        // are not passed to the base class by this call.
        super(executors,
              preferences.isAutoHideTasks(),
              preferences.getAutoHideDelay());
        this.preferences = preferences;

        this.traceFiles = new TraceFileModelList();
        // The factory is chosen once per model, so changing the StorePackets property afterwards
        // does not affect an existing model.
        packetModelFactory = SystemProperties.StorePackets.isTrue() ?
                             new FastPacketModelFactory() :
                             new MiserPacketModelFactory();
    }

    /**
     * Get the preferences
     * @return The application settings
     */
    public final ReplayPreferences getPreferences()
    {
        return preferences;
    }

    /**
     * Get the trace file list
     * @return The trace file list
     */
    public final TraceFileModelList getTraceFiles()
    {
        return traceFiles;
    }

    /**
     * @see com.meldavex.rx.xmanager.model.app.BaseApplicationModel#isCryptoFipsNeeded()
     */
    @Override
    protected LibraryFipsMode isCryptoFipsNeeded()
    {
        return LibraryFipsMode.No_Security_Init;
    }

    /**
     * Get the packetModelFactory
     * @return packetModelFactory
     */
    public IPacketModelFactory getPacketModelFactory()
    {
        return packetModelFactory;
    }
    
    /**
     * Shutdown the application model
     */
    @Override
    protected void shutdownImpl()
    {
        super.shutdownImpl();
        shutdownTraceFiles();
    }
    
    /**
     * Shutdown the trace files
     */
    public void shutdownTraceFiles()
    {
        // Each pass removes index 0, so the loop ends only when removeModel shrinks the list; an
        // empty list does nothing.
        while (!traceFiles.isEmpty())
        {
            traceFiles.removeModel(traceFiles.get(0), executors.getForegroundExecutor());
        }
    }
}
