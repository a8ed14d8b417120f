/*
 * A replay message naming the trace file being read. OpenTraceFileWorker posts it with the file's
 * simple name, which is the only parameter passed to the resource text.
 */
package com.meldavex.rx.replay.aversion3.messages;

import org.jetbrains.annotations.NotNull;

public class TraceFileReadingMsg
        extends ReplayMsg
{
    @NotNull private final String traceFileName;

    public TraceFileReadingMsg(@NotNull String traceFileName)
    {
        super();
        this.traceFileName = traceFileName;
    }

    @Override
    protected Object[] getParameters()
    {
        return new Object[] { traceFileName };
    }

    @Override
    protected String getResourceKey()
    {
        return "MSG_FileOpen_Reading";
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        if (!super.equals(obj))
            return false;

        TraceFileReadingMsg that = (TraceFileReadingMsg) obj;

        // Equality and the hash both include the file name, so messages for different files stay
        // distinct.
        return traceFileName.equals(that.traceFileName);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + traceFileName.hashCode();
        return result;
    }
}
