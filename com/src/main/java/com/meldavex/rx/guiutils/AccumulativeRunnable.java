/*
 * Batches arguments from any thread into single runs on the event dispatch thread. add appends
 * under the lock and schedules this runnable only when it starts a new list, and run takes the
 * list through flush before handing it to the subclass.
 */
package com.meldavex.rx.guiutils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * Collects arguments added from any thread and hands them to {@link #run(List)} in one batch on the Swing event
 * dispatch thread. Arguments added before the batch runs join it, so many additions cost a single run.
 *
 * @param <T> the type of the arguments
 */
public abstract class AccumulativeRunnable<T> implements Runnable
{
    /** The arguments waiting for the next run, or null when no run is scheduled. */
    private List<T> arguments = null;

    /**
     * Handles a batch of arguments, in the order they were added. Called on the event dispatch thread.
     * @param args the arguments added since the last run
     */
    protected abstract void run(@NotNull List<T> args);

    /**
     * Runs the pending batch, if any.
     */
    @Override
    public final void run()
    {
        // The list is taken under the lock but handled outside it, so adds made during handling
        // start a new batch and schedule another run instead of waiting.
        List<T> args = flush();
        // Null when no batch is pending, e.g. when run is called again after the batch was already
        // taken.
        if (args != null)
            run(args);
    }

    /**
     * Adds arguments to the pending batch, scheduling a run on the event dispatch thread if none is pending.
     * @param args the arguments to add
     */
    @SafeVarargs
    public final synchronized void add(@NotNull T... args)
    {
        // A non-null list means a run is already queued and will pick up these arguments too.
        boolean isSubmitted = true;
        if (arguments == null)
        {
            isSubmitted = false;
            arguments = new ArrayList<T>();
        }
        arguments.addAll(Arrays.asList(args));
        if (!isSubmitted)
            SwingUtilities.invokeLater(this);
    }

    private synchronized List<T> flush()
    {
        List<T> args = arguments;
        arguments = null;
        return args;
    }
}
