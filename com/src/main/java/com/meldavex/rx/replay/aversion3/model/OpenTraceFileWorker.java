/*
 * A background task that lets the user pick a trace file, reads it in two passes and returns the
 * loaded TraceFileModel3. The first pass reads the metadata, which drives the second pass. That
 * metadata is registered with the packet cache and the playback thread factory, and the scan
 * reader builds packet models from it. The directives file named in the metadata is loaded last,
 * or replaced by an empty tree when absent. Progress runs from 0 to 100, with the metadata pass
 * mapped to the lower half and the scan to the upper half.
 */
package com.meldavex.rx.replay.aversion3.model;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.task.BackgroundCallable;
import com.meldavex.rx.bind.task.DeterminateProgressTask;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.replay.aversion2.model.TraceFilePrompt;
import com.meldavex.rx.replay.aversion2.tracefile.TraceFileOpener;
import com.meldavex.rx.replay.aversion2.tracefile.reader.SingleRecordReader;
import com.meldavex.rx.replay.aversion3.app.PlaybackThreadFactory;
import com.meldavex.rx.replay.aversion3.errors.InvalidDirectivesFileError;
import com.meldavex.rx.replay.aversion3.messages.TraceFileBrowsingMsg;
import com.meldavex.rx.replay.aversion3.messages.TraceFileReadingMsg;
import com.meldavex.rx.replay.aversion3.model.directives.DirectivesTree;
import com.meldavex.rx.replay.aversion3.model.directives.DirectivesTreeConverter;
import com.meldavex.rx.replay.aversion3.model.packetmodel.MiserPacketCache;
import com.meldavex.rx.replay.aversion3.persistence.directives.DirectivesFile;
import com.meldavex.rx.replay.aversion3.tracefile.IPacketModelFactory;
import com.meldavex.rx.replay.aversion3.tracefile.TraceFileMetadata;
import com.meldavex.rx.replay.aversion3.tracefile.reader.MetadataReader;
import com.meldavex.rx.replay.aversion3.tracefile.reader.MetadataReaderFactory;
import com.meldavex.rx.replay.aversion3.tracefile.reader.ScanProgressListener;
import com.meldavex.rx.replay.aversion3.tracefile.reader.ScanReader3;
import com.meldavex.rx.replay.aversion3.tracefile.reader.ScanReaderFactory3;
import com.meldavex.rx.replay.aversion3.view.ReplayMainFrame;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;
import java.util.concurrent.locks.ReentrantLock;

public class OpenTraceFileWorker
        extends BackgroundCallable<TraceFileModel3>
        implements DeterminateProgressTask
{
    private final UserPrompter prompter;
    private final IPacketModelFactory packetModelFactory;
    /**
     * Overall percentage, written only on the foreground thread because setProgressValue moves
     * there before touching it.
     */
    private int percentComplete;

    /**
     * Submits the worker immediately; the returned object is the handle for its result and its
     * progress.
     */
    public static OpenTraceFileWorker execute(TaskExecutors executors, 
                                              UserPrompter prompter,
                                              IPacketModelFactory packetModelFactory)
    {
        ResourceBundle resources = ReplayMainFrame.resources;
        String name = resources.getString("LABEL_FileOpen_WorkerName");
        OpenTraceFileWorker worker = new OpenTraceFileWorker(name, executors,  prompter, packetModelFactory);
        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }


    protected OpenTraceFileWorker(String name, TaskExecutors executors,
                                  UserPrompter prompter,
                                  IPacketModelFactory packetModelFactory)
    {
        super(name, executors);
        this.prompter = prompter;
        this.packetModelFactory = packetModelFactory;
        percentComplete = 0;
    }
    
    @Override
    public int getProgressValue()
    {
        return percentComplete;
    }

    @Override
    public int getProgressMin()
    {
        return 0;
    }

    @Override
    public int getProgressMax()
    {
        return 100;
    }
    
    /**
     * May be called from any thread. Off the foreground thread it reposts itself through
     * invokeLater, so the field and the property-change event are touched only on the foreground
     * thread; an unchanged value fires nothing.
     */
    public void setProgressValue(final int percentComplete)
    {
        if (isForegroundThread())
        {
            if (this.percentComplete != percentComplete)
            {
                int temp = this.percentComplete;
                this.percentComplete = percentComplete;
                firePropertyChange(PROGRESS_VALUE.getName(), temp, this.percentComplete);
            }
        }
        else
        {
            // The anonymous runnable captures the parameter, and the reposted call takes the
            // foreground branch above.
            getForegroundExecutor().invokeLater(new InfallibleForegroundRunnable()
            {
                @Override
                public void run()
                {
                    setProgressValue(percentComplete);
                }
            });
        }
    }

    /** Half of the scan activity is in the metadata reader,
     * half in the scan reader.  Therefore each one keeps track
     * of the percentage within its own work and we do a simple 
     * translation into its half of the overall range. */
    private class MetadataReaderListener
        implements ScanProgressListener
    {
        @Override
        public void progress(int notifyPercentComplete)
        {
            // Example: 60 percent of the metadata pass gives 30 overall; integer division rounds
            // down, so 99 gives 49.
            int myPercentComplete = notifyPercentComplete/2;
            setProgressValue(myPercentComplete);
        }
    }

    private class ScanReaderListener
        implements ScanProgressListener
    {
        @Override
        public void progress(int notifyPercentComplete)
        {
            // Example: 60 percent of the scan gives 50 + 30 = 80, 0 gives 50 and 100 gives exactly
            // 100.
            int myPercentComplete = 50+ notifyPercentComplete/2;
            setProgressValue(myPercentComplete);
        }
    }

    
    @Override
    protected TraceFileModel3 call() throws RXException, InterruptedException
    {
        addProgressMessage(new TraceFileBrowsingMsg());
        // The file is chosen through promptForOk with the injected prompter before any file access
        // begins.
        TraceFilePrompt prompt = promptForFile();
        File traceFile = prompt.getFile();
        // The canonical path is passed to both readers and to the cache's open and close calls, so
        // they all see one consistent path for the file.
        String filePath = getAbsolutePath(traceFile);
        
        // One opener with its own lock serves both passes and is closed in the outer finally on
        // every path.
        TraceFileOpener opener = new TraceFileOpener(new ReentrantLock());
        try
        {
            // Obtain the trace file metadata
            addProgressMessage(new TraceFileReadingMsg(traceFile.getName()));
            // The cast relies on MetadataReaderFactory producing a MetadataReader.
            MetadataReader metadataReader = (MetadataReader) opener.open(filePath, new MetadataReaderFactory());
            TraceFileMetadata metadata;
            try
            {
                ScanProgressListener listener = new MetadataReaderListener();
                metadataReader.setListener(listener);
                metadataReader.scan();
                // Reporting 100 explicitly brings the bar to 50 even if the reader's last
                // notification was lower.
                listener.progress(100);
                metadata = metadataReader.getMetadata();
            }
            finally
            {
                // Closed before the second pass opens a scan reader on the same path.
                metadataReader.close();
            }
            
            // Scan the trace file, loading the model
            ScanReader3 scanReader = (ScanReader3) opener.open(filePath, new ScanReaderFactory3());
            try
            {
                // First advise metadata to the scanning caches
                MiserPacketCache.getInstance().openFile(filePath, new SingleRecordReader(metadata));
                // Both shared singletons learn of the file before scanning; the catch below undoes
                // both registrations if an RXException follows.
                PlaybackThreadFactory.getInstance().openedTraceFile(metadata.fileName);
                
                // Scan the trace file and build the model
                ScanProgressListener listener = new ScanReaderListener();
                // init supplies the metadata and packet model factory before scan uses them.
                scanReader.init(metadata, packetModelFactory);
                scanReader.setListener(listener);
                scanReader.scan();
                // Reporting 100 here forces overall progress to reach 100.
                listener.progress(100);
                // The directives file is read while the scan reader is still open, so an
                // RXException from it also triggers the cleanup below.
                return new TraceFileModel3(metadata, 
                                           scanReader.getPacketModelArray(), 
                                           openDirectives(metadata.getDirectivesFilePath()));
            }
            catch (RXException e)
            {
                // Undoes the two registrations made above so the failed file is not left open in
                // the shared singletons, then rethrows the same exception.
                MiserPacketCache.getInstance().closeFile(filePath);
                PlaybackThreadFactory.getInstance().closedTraceFile(metadata.fileName);
                throw e;
            }
            finally
            {
                scanReader.close();
            }
        }
        finally
        {
            opener.close();
        }
    }

    /**
     * Returns an empty directives tree when nothing exists at the path; otherwise it reads and
     * converts the file. A read failure becomes an RXException naming the file, with the
     * IOException as its cause.
     */
    public DirectivesTree openDirectives(String filePath)
            throws RXException
    {
        File file = new File(filePath);
        DirectivesTree result;
        if (!file.exists())
        {
            result = DirectivesTreeConverter.createEmptyModel();
        }
        else
        {
            DirectivesFile directivesFile = new DirectivesFile(file);
            try
            {
                result = new DirectivesTreeConverter().toModel(directivesFile.read());
            }
            catch (IOException e)
            {
                throw new RXException(new InvalidDirectivesFileError(file.getAbsolutePath()), e);
            }
        }

        return result;
    }

    /**
     * Returns the canonical path, not merely the absolute one; failure to resolve it is unchecked
     * and escapes call as a RuntimeException.
     */
    private String getAbsolutePath(File traceFile)
    {
        String filePath;
        try
        {
            filePath = traceFile.getCanonicalPath();
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to determine canonical path of the trace file: " + traceFile.getAbsolutePath(),e );
        }
        return filePath;
    }

    /**
     * Once promptForOk returns, the same prompt object carries the selection that call reads with
     * getFile.
     */
    private TraceFilePrompt promptForFile() throws RXException
    {
        TraceFilePrompt prompt = new TraceFilePrompt();
        promptForOk(prompter, prompt);
        return prompt;
    }
}
