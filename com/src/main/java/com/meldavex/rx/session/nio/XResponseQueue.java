/*
 * Holds responses back until the response stream has passed their sequence number, then hands them
 * on to the response sink in queue order. add takes a reference on each envelope and, when the
 * queue goes from empty to one entry, schedules a flush on the executor. handle records the
 * sequence number of each passing response that has one, flushes every queued entry numbered at or
 * below it, and returns the sink as the next handler. reset and clear drop entries early, showing
 * each to an optional visitor before releasing it.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeVisitor;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.session.SessionPrintStream;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import org.jetbrains.annotations.Nullable;

public final class XResponseQueue extends AbstractEnvelopeHandler<XResponseEnvelope> implements Iterable<XResponseEnvelope>
{
    private final NioExecutor executor;
    private final String name;
    /**
     * Returned from handle as the next handler and used as the target of every flush.
     */
    private EnvelopeHandler<XResponseEnvelope> responseSink;

    private final LinkedList<XResponseEnvelope> responseQueue = new LinkedList<>();
    /**
     * Highest sequence number seen by handle; queued entries at or below it are flushed.
     */
    private long lastSequenceNumber = 0;

    public XResponseQueue(NioExecutor executor, String name)
    {
        this(executor, name, null);
    }

    public XResponseQueue(NioExecutor executor, String name, @Nullable EnvelopeHandler<XResponseEnvelope> responseSink)
    {
        this.executor = executor;
        this.name = name;
        this.responseSink = responseSink;
    }

    /* ---------------------------------------------------------
     *  Object
     * --------------------------------------------------------- */

    @Override
    public String toString() {
        return name + ".XResponseQueue";
    }

    /* ---------------------------------------------------------
     *  Iterable<XResponseEnvelope>
     * --------------------------------------------------------- */

    @Override
    public Iterator<XResponseEnvelope> iterator()
    {
        // Exposes the live list, not a copy.
        return responseQueue.iterator();
    }

    /* ---------------------------------------------------------
     *  Public API
     * --------------------------------------------------------- */

    public void setResponseSink(EnvelopeHandler<XResponseEnvelope> responseSink)
    {
        this.responseSink = responseSink;
    }

    public void add(XResponseEnvelope envelope)
    {
        envelope.addRef();
        responseQueue.addLast(envelope);
        // Only an add that makes the queue non-empty schedules the flusher; later adds wait for
        // that run or for handle.
        if (responseQueue.size() == 1) {
            executor.execute(flusher);
        }
    }

    /**
     * @param visitor Invoked for each response removed from the queue; may be null.
     */
    public void reset(EnvelopeVisitor<XResponseEnvelope> visitor)
    {
        ListIterator<XResponseEnvelope> iterator = responseQueue.listIterator();
        while (iterator.hasNext()) {
            XResponseEnvelope envelope = iterator.next();
            // Entries marked impervious to reset stay queued, keeping their reference and their
            // position.
            if (!envelope.isImperviousToReset()) {
                if (visitor != null) {
                    visitor.visit(envelope);
                }
                envelope.release();
                iterator.remove();
            }
        }
    }

    public void clear(@Nullable EnvelopeVisitor<XResponseEnvelope> visitor)
    {
        for (XResponseEnvelope envelope : responseQueue) {
            if (visitor != null) {
                visitor.visit(envelope);
            }
            // Unlike reset, this releases every entry, impervious or not.
            envelope.release();
        }
        responseQueue.clear();
    }

    /* ---------------------------------------------------------
     *  AbstractEnvelopeHandler
     * --------------------------------------------------------- */

    @Override
    public EnvelopeHandler<XResponseEnvelope> handle(XResponseEnvelope envelope)
    {
        // Responses without a sequence number pass on without changing lastSequenceNumber or
        // flushing.
        if (envelope.hasSequenceNumber()) {
            lastSequenceNumber = envelope.getSequenceNumber();
            flush();
        }
        return responseSink;
    }

    /* ---------------------------------------------------------
     *  Private API
     * --------------------------------------------------------- */

    private void flush()
    {
        // Stops at the first entry numbered above lastSequenceNumber; for example, with entries 7
        // and 9 and a last number of 8, only 7 is dispatched.
        while (!responseQueue.isEmpty() && responseQueue.getFirst().getSequenceNumber() <= lastSequenceNumber) {
            XResponseEnvelope e = responseQueue.removeFirst();
            executor.dispatchAndRelease(responseSink, e);
        }
    }

    /**
     * Scheduled from add, so a response added after its sequence number has already passed goes
     * out without waiting for another handle call.
     */
    private final Runnable flusher = new Runnable()
    {
        @Override public void run()
        {
            flush();
        }

        @Override public String toString()
        {
            return name + ".FlushMessages";
        }
    };

    /* ---------------------------------------------------------
     *  Debugging
     * --------------------------------------------------------- */

    public void printState(SessionPrintStream output, ProtocolDebugContext context)
    {
        output.startLabel("XResponseQueue");

        output.printField("last-sequence-number", lastSequenceNumber);

        if (responseQueue.size() > 0) {
            output.startLabel("pending-replies");
            for (XResponseEnvelope envelope : responseQueue) {
                output.println();
                output.print(envelope.getResponse().debugString(context));
            }
            output.endLabel();
        }
        output.endLabel();
    }
}
