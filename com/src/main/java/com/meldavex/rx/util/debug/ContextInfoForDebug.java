/*
 * Records where a piece of work was started. The constructor captures the creating thread's name
 * and stack trace and links to a parent record, forming a chain back through earlier submitters.
 * appendContext renders that chain as nested blocks, each ancestor one tab further in, and
 * toString renders it from level 1. equals and hashCode compare the whole chain, parents included.
 */
package com.meldavex.rx.util.debug;

import com.meldavex.rx.util.ThreadUtil;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

//This now exists for debugging, to get context info
class ContextInfoForDebug implements ContextInfo {
     ContextInfoForDebug(@Nullable ContextInfo parentContext)
     {
         // A null parent ends the chain; otherwise every ancestor reachable from it is printed and
         // compared along with this record.
         this.parentContext = parentContext;
         this.threadName = Thread.currentThread().getName();
         // Captured at construction, so the trace shows the call path that created this object
         // rather than whatever thread later runs the work.
         this.stackTrace = Thread.currentThread().getStackTrace();
     }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        appendContext(result, 1);
        return result.toString();
    }

    @Override
    public void appendContext(StringBuilder message, int indentation)
    {
        final String lineTerm = System.getProperty("line.separator");
        final char indentChar = '\t';
        StringBuilder stackTraceString = new StringBuilder();
        ThreadUtil.appendStackTrace(stackTraceString, this.stackTrace);
        String [] stackTraceLines = stackTraceString.toString().split(lineTerm);
        StringBuilder indentBuilder = new StringBuilder();
        // start at 1 so the top level is not indented; each deeper level adds one tab
        for(int i=1;i<indentation;++i){
            indentBuilder.append(indentChar);
        }
        String indent = indentBuilder.toString();

        // For indentation 2 this writes a newline, one tab, then "==== 2 " and the bar; the
        // "(end)" line at the bottom closes the same block at the same indent.
        message.append(lineTerm).append(indent).append("==== ").append(indentation).append(" ========================================================");
        message.append(lineTerm).append(indent).append("By thread '").append(threadName).append('\'');
        for(String stackTraceLine: stackTraceLines)
        {
            // Blank lines from the split are skipped so no line holding only indent tabs is
            // emitted.
            if (!stackTraceLine.trim().isEmpty())
            {
                message.append(lineTerm).append(indent).append(stackTraceLine);
            }
        }
        if (parentContext != null)
        {
            // The parent's block is written inside this one, before its end marker, at the next
            // level; the recursion stops at the first null parent.
            parentContext.appendContext(message, indentation+1);
        }
        message.append(lineTerm).append(indent).append("==== ").append(indentation).append(" (end)===================================================");
    }


    @Nullable private final ContextInfo parentContext;
    @NotNull private final String threadName;
    @NotNull private final StackTraceElement[] stackTrace;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContextInfoForDebug that = (ContextInfoForDebug) o;

        if (!threadName.equals(that.threadName)) return false;
        if (!Arrays.equals(stackTrace, that.stackTrace)) return false;
        //noinspection SimplifiableIfStatement
        if (parentContext != null ? !parentContext.equals(that.parentContext) : that.parentContext != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (parentContext != null ? parentContext.hashCode() : 0);
        result = 31 * result + threadName.hashCode();
        result = 31 * result + (stackTrace != null ? Arrays.hashCode(stackTrace) : 0);
        return result;
    }
}
