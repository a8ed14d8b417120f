package com.meldavex.rx.replay.aversion3.app;

import com.meldavex.rx.util.NamedThreadFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadFactory;

/**
 * Creates a ThreadFactory for each trace file/stream.  All playbacks (and recording files) that use
 * the same trace stream share the same factory.
 *
 */
public class PlaybackThreadFactory
{
    /**
     * Single shared registry. All playbacks and recordings of one trace must use this instance so
     * they get the same factory.
     */
    private static PlaybackThreadFactory instance = new PlaybackThreadFactory();

    public static PlaybackThreadFactory getInstance()
    {
        return instance;
    }

    private static class FactoryData
    {
        private int openCount;
        private NamedThreadFactory threadFactory;

        private FactoryData(int openCount, NamedThreadFactory threadFactory)
        {
            this.openCount = openCount;
            this.threadFactory = threadFactory;
        }
    }

    /**
     * Keyed by the exact name string passed to open and close. Names that differ only in
     * whitespace are separate entries.
     */
    private final Map<String, FactoryData> fileNameMap = new HashMap<String, FactoryData>();

    private PlaybackThreadFactory()
    {
    }

    /**
     * Opens a file/stream.  Each open must be matched with a close.
     * @param fileName the filename/stream-name
     */
    public void openedTraceFile(String fileName)
    {
        FactoryData data = fileNameMap.get(fileName);
        if(data == null)
        {
            // Whitespace becomes underscores in the thread-name prefix, so "my trace" gives
            // "Playback-my_trace". The count starts at 0 and is raised below, so the first open
            // leaves it at 1.
            data = new FactoryData(0, new NamedThreadFactory("Playback-"+fileName.replaceAll("\\s", "_"), false));
            fileNameMap.put(fileName, data);
        }
        data.openCount++;
    }

    /**
     * Close the file/stream.
     * @param fileName the filename
     */
    public void closedTraceFile(String fileName)
    {
        FactoryData data = fileNameMap.get(fileName);
        if(data != null)
        {
            // A close for a name with no entry is ignored. Once the count reaches zero the entry
            // is dropped, and a later open builds a new factory.
            data.openCount--;
            if(data.openCount <= 0)
                fileNameMap.remove(fileName);
        }
    }

    /**
     * Gets the ThreadFactory for this particular filename/stream.  This factory is valid
     * between the first open and the last close.
     * @param fileName the filename
     * @return the thread factory
     */
    public ThreadFactory getThreadFactory(String fileName)
    {
        FactoryData data = fileNameMap.get(fileName);
        // With assertions disabled, an unopened name fails with NullPointerException on the next
        // line instead.
        assert data != null;
        return data.threadFactory;
    }
    
}
