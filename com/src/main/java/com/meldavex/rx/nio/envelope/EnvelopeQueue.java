/*
 * Gathers envelopes and later hands them, in arrival order, to a sink through the executor. add
 * takes a reference on each envelope and, when autoFlush is on, schedules the flusher as the
 * pending list comes into being. flush detaches that list and passes each envelope to
 * dispatchAndRelease. While it does so the list stays in flushingQueues, so iterator and clear can
 * still reach envelopes that have not been delivered. No locks guard this shared state.
 */
package com.meldavex.rx.nio.envelope;

import com.meldavex.rx.nio.executor.NioExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class EnvelopeQueue<Type extends Envelope> implements Iterable<Type> {
    protected final NioExecutor executor;

    protected final String name;

    protected boolean autoFlush;

    protected EnvelopeHandler<Type> sink;

    /**
     * Null rather than empty between flushes; add uses the null to spot the first envelope of a
     * batch.
     */
    @Nullable
    protected List<Type> queue;

    protected EnvelopeHandler<Type> handler;

    /**
     * Lists that flush is still delivering; can hold more than one if flush is entered again
     * during a dispatch.
     */
    protected final List<List<Type>> flushingQueues = new ArrayList<List<Type>>();

    public EnvelopeQueue(NioExecutor executor, String name, @Nullable EnvelopeHandler<Type> sink) {
        this(executor, name, sink, true);
    }

    public EnvelopeQueue(NioExecutor executor, String name, EnvelopeHandler<Type> sink, boolean autoFlush) {
        this.executor = executor;
        this.sink = sink;
        this.name = name;
        this.autoFlush = autoFlush;
    }

    /**
     * Turning auto-flush on while envelopes are pending schedules a flush now, because add
     * schedules only when the list is created.
     */
    public void setAutoFlush(boolean autoFlush) {
        if (this.autoFlush != autoFlush) {
            this.autoFlush = autoFlush;

            if (autoFlush && queue != null) {
                executor.execute(flusher);
            }
        }
    }

    public final void setSink(EnvelopeHandler<Type> sink) {
        this.sink = sink;
    }

    /**
     * Created lazily; the same instance is returned from then on.
     */
    public final EnvelopeHandler<Type> getHandler() {
        if (handler == null) {
            handler = new MessageQueuer();
        }

        return handler;
    }

    public final boolean isEmpty() {
        return queue == null || queue.isEmpty();
    }

    public final int getSize() {
        return queue == null ? 0 : queue.size();
    }

    /**
     * Builds a snapshot, placing each flushing list at index 0, so lists [A, B] yield B's
     * envelopes, then A's, then pending ones.
     */
    @Override
    public final Iterator<Type> iterator() {
        List<Type> envelopes = new ArrayList<Type>();

        for (List<Type> flushingQueue : flushingQueues) {
            envelopes.addAll(0, flushingQueue);
        }

        if (queue != null) {
            envelopes.addAll(queue);
        }

        return envelopes.iterator();
    }

    /**
     * A burst of adds schedules one flush. The reference taken here is released by clear, or
     * passed on through dispatchAndRelease.
     */
    public final void add(Type envelope) {
        if (queue == null) {
            queue = new ArrayList<Type>();

            if (autoFlush) {
                executor.execute(flusher);
            }
        }

        envelope.addRef();
        queue.add(envelope);
    }

    public final void flush() {
        if (queue != null) {
            // Detaching first means envelopes added during dispatch start a new list, and schedule
            // a new flush, instead of extending this loop.
            final List<Type> dispatchQueue = queue;

            this.queue = null;

            try {
                flushingQueues.add(dispatchQueue);

                while (!dispatchQueue.isEmpty()) {
                    // Removing before dispatch leaves only undelivered envelopes in the list that
                    // clear and iterator see.
                    Type envelope = dispatchQueue.remove(0);

                    executor.dispatchAndRelease(sink, envelope);
                }
            } finally {
                // Runs even if a sink throws, so the list never stays registered.
                flushingQueues.remove(dispatchQueue);
            }
        }
    }

    /**
     * The visitor may be null. Emptying a flushing list makes the running flush loop stop at its
     * next isEmpty check.
     */
    public final void clear(EnvelopeVisitor<Type> visitor) {
        if (queue != null) {
            for (Type envelope : queue) {
                if (visitor != null) {
                    visitor.visit(envelope);
                }

                envelope.release();
            }

            queue = null;
        }

        for (List<Type> flushingQueue : flushingQueues) {
            for (Type envelope : flushingQueue) {
                if (visitor != null) {
                    visitor.visit(envelope);
                }

                envelope.release();
            }

            flushingQueue.clear();
        }
    }

    /**
     * Routes handle into add.
     */
    private class MessageQueuer extends AbstractEnvelopeHandler<Type> {
        @Override
        public EnvelopeHandler<Type> handle(Type envelope) {
            add(envelope);
            return null;
        }

        @Override
        public String toString() {
            return name + ".MessageQueuer";
        }
    }

    private final Runnable flusher = new Runnable() {
        @Override
        public void run() {
            flush();
        }

        @Override
        public String toString() {
            return name + ".FlushMessages";
        }
    };
}
