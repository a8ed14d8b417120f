/*
 * Replays one traced X client against a playback X server. `connect` opens a channel and installs
 * the inner `ResponseHandler`, which feeds server replies, errors and events into `responseNotify`
 * from the executor thread. `send` translates traced requests (resource IDs, atoms, special
 * properties, pointer maps) and sends them. `expect` records the responses the trace says should
 * come back and matches them with actual ones by sequence number. While an expected reply is
 * outstanding, later requests and expected responses wait in `pendingItems` and are drained once
 * that reply is resolved. State is guarded by this object's monitor, waiting uses
 * `wait`/`notifyAll`, and model access is bracketed by `model.lock()`/`unlock()`.
 */
package com.meldavex.rx.replay.aversion2.playback;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeSender;
import com.meldavex.rx.nio.envelope.ThreadSafeEnvelopeSender;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.replay.aversion2.errors.ClientSyncTimeoutError;
import com.meldavex.rx.replay.aversion2.errors.DisconnectTimeoutError;
import com.meldavex.rx.replay.aversion2.errors.InvalidRequestSequenceError;
import com.meldavex.rx.replay.aversion2.model.directives.jaxb.DrawableType;
import com.meldavex.rx.replay.aversion2.tracefile.packet.RequestPacket;
import com.meldavex.rx.replay.aversion3.model.playback.SurfaceData;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.Time;
import com.meldavex.rx.xclients.connection.XServerChannel;
import com.meldavex.rx.xclients.connection.XServerChannelFactory;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.FlushClientOutputRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ShutdownRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.XRequestVector;
import com.meldavex.rx.xserver.clientconnector.IRawResponse;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawSYSTEMCOUNTER;
import com.meldavex.rx.xserver.clientconnector.error.IRawError;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawInternAtomReply;
import com.meldavex.rx.xserver.clientconnector.reply.composite.RawCompositeGetOverlayWindowReply;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetCrtcInfoReply;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetOutputInfoReply;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetOutputPrimaryReply;
import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncListSystemCountersReply;
import com.meldavex.rx.xserver.clientconnector.request.RawChangePropertyRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawCreatePixmapRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawCreateWindowRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawDeletePropertyRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawDestroyWindowRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawFreePixmapRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawInternAtomRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawNoOperationRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawSetCloseDownModeRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawSetPointerMappingRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawSetSelectionOwnerRequest;
import com.meldavex.rx.xserver.dix.IAtomTable;
import com.meldavex.rx.xserver.dix.structures.CloseDownMode;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.windowmgr.MWMInfo;
import com.meldavex.rx.xserver.dix.windowmgr.MWMMessageOffset;
import com.meldavex.rx.xserver.dix.windowmgr.WMHints;
import com.meldavex.rx.xserver.dix.windowmgr.WMState;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single client from an XServer tracefile.
 *
 */
@SuppressWarnings({"SynchronizationOnLocalVariableOrMethodParameter", "SynchronizeOnNonFinalField", "FieldAccessedSynchronizedAndUnsynchronized", "WaitWhileNotSynced"})
public class ReplayClient
        implements IReplayClient
{
    public static final Logger logger = LogManager.getLogger();

    // Zero passed to `waitForResolution` means no deadline; `wait(0)` then blocks until a
    // `notifyAll` arrives.
    protected static final long FOREVER_REPLY_WAIT = 0L;
    // Milliseconds `expect` waits for a newly expected reply that has not arrived yet; when the
    // time runs out the reply stays pending and later sends are queued.
    protected static final long FIRST_REPLY_WAIT = (long)1000;
    // Polling slice in milliseconds for every wait loop here, and the short wait after queuing a
    // response behind a pending reply.
    private static final long NORMAL_REPLY_WAIT = 5L;
    // Budget for `longWait`, counted as a sum of nominal 5 ms slices rather than measured time, so
    // at most 9000 polls.
    private static final long MAX_CONNECT_WAIT = (long)45000;
    // The property is read in seconds and converted to milliseconds, so a value of 30 gives 30000
    // ms for `syncClient`'s no-progress window.
    public static final int SYNC_TIMEOUT =
            1000 * SystemProperties.ReplaySyncTimeout.getInteger();

    protected final IOldPlaybackAccessor model;
    // Authorization is read once, under the model lock, in the constructor and reused by each
    // `connect`.
    private final byte[] authName;
    private final byte[] authData;

    // Index of this client in the trace; `playbackClientIndex` is the index the playback server
    // assigns in its setup reply.
    private final int traceClientIndex;
    protected final ByteOrder byteOrder;

    // Predicate that `longWait` polls until it returns false or the budget runs out.
    private interface IWaitCondition
    {
        boolean isStillWaiting();
    }

    // FIFO of deferred work while `isReplyPending`: an item with a null response is a request to
    // send, and an item with a null request is an expected response to record.
    private final List<PendingItemV2> pendingItems;
    // Requests sent on the current connection in send order, each with its playback sequence;
    // entries are trimmed from the front as responses resolve and the list is capped at
    // `Mask.SHORT_MASK` entries.
    private final List<SentRequestV2> sentRequests;
    // Responses the trace says should arrive, with trace sequence numbers, in the order `expect`
    // was called.
    private final List<IRawResponse> expectedResponses;
    // Running deltas created around session requests; the conversion methods search it from the
    // newest entry back and apply only one entry.
    private final List<RunningSequenceDelta> expectedDeltas;
    // Every response the playback server delivered, events included, in arrival order; resolved
    // entries and those before them are removed.
    protected final List<IRawResponse> actualResponses;
    // Null until the first request is translated, then fixed to trace sequence minus playback
    // sequence for that request, for example 120 - 1 = 119.
    @Nullable private Long sequenceNumberDelta;
    // Null before `connect` and again after `onDisconnect`; `isSenderIdle` treats null as idle.
    @Nullable private EnvelopeSender<XRequestEnvelope> requestSender;
    private final ResponseHandler responseHandler;

    @Nullable private RawCONNECTION_SETUP_REPLY connSetupReply;
    private int playbackClientIndex;
    private boolean disconnecting;
    private boolean connected;
    private boolean isReplyPending;
    // Playback-side sequence of the last request sent; reset to 0 on each `connect` and advanced
    // only by `bumpSequenceNumber`.
    private long sequenceNumber;
    private boolean disconnectWhenDone;
    // Guards `disconnectIfDone` so that only one disconnect thread is ever started for a
    // disconnect request.
    private boolean disconnectStarted;
    // Counts requests sent since the last flush envelope; `flushOutput` sends a flush only when
    // this is above zero.
    private int requestsSinceFlush;
    // Mirrors the last SET_CLOSE_DOWN_MODE in the trace; under `DestroyAll`, `onDisconnect` drops
    // this client's active drawables from the model.
    @NotNull private CloseDownMode closeDownMode;

    public ReplayClient(final IOldPlaybackAccessor model, final int traceClientIndex, final ByteOrder byteOrder)
    {
        this.model = model;
        this.traceClientIndex = traceClientIndex;
        this.byteOrder = byteOrder;

        // Clears any drawables the model still records for this trace client, so a new instance
        // starts with none.
        model.removeAllActiveDrawables(traceClientIndex);

        pendingItems = new LinkedList<>();
        sentRequests = new LinkedList<>();
        expectedResponses = new LinkedList<>();
        expectedDeltas = new LinkedList<>();
        actualResponses = new LinkedList<>();
        sequenceNumberDelta = null;
        requestSender = null;
        responseHandler = new ResponseHandler();
        connSetupReply = null;

        // These could not be initialized properly yet
        playbackClientIndex = 0;
        disconnecting = false;
        connected = false;
        isReplyPending = false;
        sequenceNumber = 0L;
        disconnectWhenDone = false;
        disconnectStarted = false;
        requestsSinceFlush = 0;
        closeDownMode = CloseDownMode.DestroyAll;

        // The `finally` releases the model lock even if reading the authorization throws.
        try
        {
            model.lock();

            authName = model.getAuthName();
            authData = model.getAuthData();
        }
        finally
        {
            model.unlock();
        }
    }

    @Override
    public int getTraceClientIndex()
    {
        return traceClientIndex;
    }

    // On a failed connect, `onDisconnect` resets the client to the disconnected state before the
    // exception propagates, so callers see `isConnected()` false.
    @Override
    public synchronized void connect()
            throws RXException
    {
        final NioExecutor executor = model.getPlaybackContext().getExecutor();

        final XServerChannel channel;
        try
        {
            channel = XServerChannelFactory.getInstance().connect(executor,
                                                                  model.getPlaybackContext().getDisplay(),
                                                                  byteOrder,
                                                                  authName,
                                                                  authData);
        }
        catch(final RXException e)
        {
            /*
                A client that can not be connected to is treated as disconnected.
             */
            onDisconnect();
            throw e;
        }

        // The setup reply must be stored first, because `getAttemptedSetupReply` asserts it is
        // non-null.
        connSetupReply = channel.getConnectionSetupReply().reply;
        playbackClientIndex = getAttemptedSetupReply().getClientIndex();

        // A new connection numbers requests from 1 again; `closeDownMode` returns to the server
        // default for a fresh connection.
        sequenceNumber = 0;
        closeDownMode = CloseDownMode.DestroyAll;

        // Sends go through a sender bound to the executor, so `send`, flush and shutdown envelopes
        // can be issued from replay threads.
        requestSender = new ThreadSafeEnvelopeSender<>(executor,
                                                       channel.getRequestHandler());

        // The sink is installed on the executor thread; from then on, server output reaches
        // `ResponseHandler`, which calls `responseNotify` or `closeNotify`.
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                channel.setResponseSink(responseHandler);
            }
        });

        // Set only after the sender exists, so a true `isConnected()` implies a non-null
        // `requestSender` until `onDisconnect` clears both.
        connected = true;

    }

    // Valid only after a `connect` call got past the channel factory; the assert fires only when
    // assertions are enabled.
    @Override
    @NotNull
    public synchronized RawCONNECTION_SETUP_REPLY getAttemptedSetupReply()
    {
        assert (connSetupReply != null);
        //noinspection ConstantConditions
        return connSetupReply;
    }

    @NotNull
    private synchronized EnvelopeSender<XRequestEnvelope> getConnectedRequestSender()
    {
        assert(requestSender != null);
        //noinspection ConstantConditions
        return requestSender;
    }

    // Not synchronized, so the predicate is evaluated without the monitor. Each `wait` releases
    // it, letting `responseNotify` and `onDisconnect` run, and their `notifyAll` ends a slice
    // early. An interrupt is rethrown as `RuntimeException`.
    private void longWait(IWaitCondition functor)
    {
        long totalWaitTime = 0;
        long maxWaitTime = MAX_CONNECT_WAIT;

        while(totalWaitTime < maxWaitTime)
        {
            if(!functor.isStillWaiting())
            {
                break;
            }

            synchronized (this)
            {
                try
                {
                    wait(NORMAL_REPLY_WAIT);
                }
                catch (final InterruptedException e)
                {
                    throw new RuntimeException(e);
                }
                totalWaitTime += NORMAL_REPLY_WAIT;
            }
        }
    }

    public synchronized boolean isDisconnecting()
    {
        return disconnecting;
    }

    @Override
    public synchronized boolean isConnected()
    {
        return connected;
    }

    // The condition is checked at once; if the client is already idle, the disconnect thread
    // starts now, otherwise `resolveResponses` re-checks after each resolution.
    @Override
    public synchronized void setDisconnectWhenDone()
    {
        disconnectWhenDone = true;
        disconnectIfDone();
    }

    // Called with the monitor held: the client is idle when the sender has drained, nothing is
    // queued and no reply is outstanding.
    private boolean isIdle()
    {
        return isSenderIdle() && (pendingItems.size() == 0) && isNoReplyPending();
    }

    private boolean isSenderIdle()
    {
        return ((requestSender == null) || requestSender.isIdle());
    }

    // Blocks until this client has caught up with the playback server, then reports the result to
    // the control client. The SYNC_TIMEOUT window restarts whenever the pending count changed. For
    // example, with 30000 ms and 10 pending items, 7 left after 30 s starts a new window; 7 still
    // left 30 s later logs the state and stops playback with `ClientSyncTimeoutError`.
    @Override
    public void syncClient()
    {
        final boolean isConnected;
        final int localPlaybackClientIndex;
        final long localSequenceNumber;
        synchronized(this)
        {
            isConnected = isConnected();

            if(isConnected)
            {
                // Unflushed requests are sent first. A client with nothing outstanding skips the
                // wait below and is reported as in sync.
                flushOutput();

                long waitStart = Time.milliTime();
                int previousPendingCount = pendingItems.size();

                while(!isIdle())
                {
                    final long timeNow = Time.milliTime();
                    if((timeNow - waitStart) >= SYNC_TIMEOUT)
                    {
                        // When the model is stopping, the method returns without reporting to the
                        // control client.
                        if(model.isStopping())
                        {
                            //
                            //  The server is stopping - no need to complain
                            //
                            return;
                        }

                        final int nPending = pendingItems.size();
                        if(previousPendingCount == nPending)
                        {
                            //
                            //  We have a timeout and no change in the number of pending items
                            //
                            logger.info("ReplayClient.syncClient() timeout: sender idle=" + isSenderIdle() +
                                        ", pending items=" + nPending +
                                        ", reply pending=" + isReplyPending);

                            // The dump lists every sent request still retained and every
                            // unresolved expected response, to show which sequence the client is
                            // stuck on.
                            logger.info("Sent requests ({}):", sentRequests.size());
                            final ProtocolDebugContext context = model.getDebugContext();
                            for(final SentRequestV2 request : sentRequests)
                            {
                                logger.info("  [{}] {}", request.sequence, request.packet.request.debugString(context));
                            }

                            logger.info("Expected responses ({}):", expectedResponses.size());
                            for(final IRawResponse response : expectedResponses)
                            {
                                logger.info("  " + response.debugString(context));
                            }

                            model.stopOnError(new ClientSyncTimeoutError());
                            return;
                        }

                        //
                        //  Even though we timed out, the number of pending items has changed, just
                        //  keep on waiting.
                        //
                        waitStart = timeNow;
                        previousPendingCount = nPending;
                    }

                    try
                    {
                        // `wait` releases the monitor so `responseNotify` can resolve responses;
                        // an interrupt is only printed and the loop goes on.
                        wait(NORMAL_REPLY_WAIT);
                    }
                    catch (final InterruptedException ignore)
                    {
                        ignore.printStackTrace();
                    }
                }
            }

            // The index and sequence are copied inside the monitor so the control client gets one
            // consistent pair.
            localPlaybackClientIndex = playbackClientIndex;
            localSequenceNumber = sequenceNumber;
        }

        //
        //  Tell the control client that the synchronization is complete - outside of synchronization on this
        //  ReplayClient object!!!
        //
        model.lock();
        // The control client is fetched under the model lock, which is released before the call as
        // well, so neither lock is held during it.
        final IReplayControlClient controlClient;
        try
        {
            controlClient = model.getControlClient();
        }
        finally
        {
            model.unlock();
        }

        // The last argument tells the control client that this client was not connected when the
        // sync was taken.
        controlClient.syncClient(traceClientIndex, localPlaybackClientIndex, localSequenceNumber, !isConnected);
    }

    // The flush always runs, even when no disconnect is due, so queued requests reach the server.
    // The disconnect runs on its own thread; `disconnect` needs the monitor and therefore proceeds
    // only after the current holder lets it go.
    private synchronized void disconnectIfDone()
    {
        flushOutput();
        if(disconnectWhenDone &&
                pendingItems.isEmpty() &&
                isNoReplyPending() &&
                !disconnectStarted)
        {
            Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    disconnect();
                }
            };

            new Thread(r, "Disconnect ReplayClient " + getClientIndex()).start();
            // Set before the new thread can take the monitor, so a repeated call cannot start a
            // second disconnect.
            disconnectStarted = true;
        }
    }

    private synchronized boolean isNoReplyPending()
    {
        return !isReplyPending;
    }

    // Resets all per-connection state; `sequenceNumberDelta` and `expectedDeltas` are left as they
    // are. Drawables are dropped from the model only under `DestroyAll`, and `notifyAll` releases
    // any thread waiting in `waitForResolution`, `syncClient` or `longWait`.
    public synchronized void onDisconnect()
    {
        disconnecting = false;
        connected = false;
        requestSender = null;

        pendingItems.clear();
        sentRequests.clear();
        expectedResponses.clear();
        isReplyPending = false;
        actualResponses.clear();

        if(closeDownMode == CloseDownMode.DestroyAll)
        {
            model.removeAllActiveDrawables(traceClientIndex);
        }

        // Wake up anyone waiting on client notification
        notifyAll();
    }

    // With a sender, only a shutdown envelope is sent; the teardown happens when the channel
    // reports shutdown through `ResponseHandler`, `closeNotify` and `onDisconnect`. Without a
    // sender, the client is torn down at once.
    @Override
    public synchronized void disconnect()
    {
        if(requestSender != null)
        {
            disconnecting = true;
            getConnectedRequestSender().send(ShutdownRequestEnvelope.create(null));
        }
        else
        {
            onDisconnect();
        }
    }

    // Polls `isConnected` for up to MAX_CONNECT_WAIT; a client still connected after that stops
    // playback with `DisconnectTimeoutError`.
    @Override
    public void waitForDisconnect()
    {
        IWaitCondition functor = new IWaitCondition()
        {
            @Override
            public boolean isStillWaiting()
            {
                return isConnected();
            }
        };

        longWait(functor);

        if(functor.isStillWaiting())
        {
            model.stopOnError(new DisconnectTimeoutError());
        }
    }

    // True until the first translated request fixes the delta in `translateAndSendRequest`.
    public synchronized boolean isCalculatingSequenceDelta()
    {
        return (sequenceNumberDelta == null);
    }

    protected synchronized void setSequenceNumberDelta(final long value)
    {
        sequenceNumberDelta = value;
    }

    // Precondition: a request must already have been translated; otherwise unboxing the null field
    // throws `NullPointerException` when assertions are off.
    protected synchronized long getSequenceNumberDelta()
    {
        assert(sequenceNumberDelta != null);
        return sequenceNumberDelta;
    }

    // Records a response from the trace. Non-events flush first so the requests that produce it
    // reach the server. While a reply is pending, the response is queued. Otherwise it is added to
    // `expectedResponses`. A reply is resolved at once if it already arrived, or waited for up to
    // FIRST_REPLY_WAIT. An error is resolved only if it is already here, and later by
    // `responseNotify` otherwise. An event is only recorded.
    @Override
    public synchronized void expect(final IRawResponse response)
    {
        if(!(response instanceof IRawEvent))
        {
            flushOutput();
        }

        if(isReplyPending)
        {
            /*
                A reply is still outstanding, so this response is queued until that reply is resolved.
             */
            pendingItems.add(new PendingItemV2(null, response));
            // Only a 5 ms wait: the queued response is handled later by `sendPendingItems` once
            // the outstanding reply resolves.
            waitForResolution(NORMAL_REPLY_WAIT);
        }
        else if(isAddedExpectedResponseAReply(response))
        {
            // The call in the condition has already appended the response and may have set
            // `isReplyPending`, so the error branch below is reached only after the response was
            // recorded.
            if(!isResponseAlreadyHere(response))
            {
                waitForResolution(FIRST_REPLY_WAIT);
            }
        }
        else if(response instanceof IRawError)
        {
            //noinspection UnusedDeclaration,UnusedAssignment
            final boolean ignore = isResponseAlreadyHere(response);
        }
    }

    // Reports whether any requests were unflushed even when disconnected; in that case no flush is
    // sent and the counter is not reset.
    private synchronized boolean flushOutput()
    {
        final boolean result = requestsSinceFlush > 0;
        if(result && isConnected())
        {
            flushRequest();
        }
        return result;
    }

    // Waits while connected with a reply pending. With a timeout of 0, both `endTime` and
    // `timeLeft` stay 0, so only a disconnect or a resolution ends the wait. Otherwise each `wait`
    // uses the full timeout and the deadline is checked after each wakeup.
    protected synchronized void waitForResolution(final long timeout)
    {
        long endTime = ((timeout == FOREVER_REPLY_WAIT) ? FOREVER_REPLY_WAIT : (Time.milliTime() + timeout));

        // Equivalent to `connected && isReplyPending`.
        while(!(!connected || !isReplyPending))
        {
            try
            {
                final long timeLeft = ((timeout == FOREVER_REPLY_WAIT) ? FOREVER_REPLY_WAIT : (endTime - Time.milliTime()));
                if(timeLeft < 0L)
                {
                    break;
                }

                wait(timeout);
            }
            catch (final InterruptedException e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    // Returns the flag rather than the type test, so the result is also true when a reply was
    // already pending before this call.
    private boolean isAddedExpectedResponseAReply(final IRawResponse response)
    {
        expectedResponses.add(response);

        if(response instanceof IRawReply)
        {
            /*
                Further requests and responses are queued until this reply is resolved.
             */
            isReplyPending = true;
        }

        return isReplyPending;
    }

    // Resolving here may drain `pendingItems` and start a disconnect through `resolveResponses`.
    private boolean isResponseAlreadyHere(final IRawResponse expected)
    {
        final IRawResponse actual = findActualForExpected(expected);
        final boolean isHere = (actual != null);
        if(isHere)
        {
            resolveResponses(expected, actual);
        }
        return isHere;
    }

    // Scans actual non-event responses from newest to oldest, converting each sequence to the
    // trace scale. The scan stops at the first one below the expected sequence, and a match
    // compares only the low 16 bits. Matching continues past a hit, so the oldest match in the run
    // wins. For example, adjusted values 7, 5, 5, 3 from newest, with expected 5, return the older
    // 5.
    @Nullable
    private synchronized IRawResponse findActualForExpected(final IRawResponse expected)
    {
        IRawResponse result = null;

        final ListIterator<IRawResponse> actualIterator = actualResponses.listIterator(actualResponses.size());
        while(actualIterator.hasPrevious())
        {
            final IRawResponse actual = actualIterator.previous();
            if(actual instanceof IRawEvent)
            {
                continue;
            }

            long adjustedActualSequence = convertActualToExpectedAsLong(expectedDeltas,
                                                                        getSequenceNumberDelta(),
                                                                        actual.getSequence());

            if(adjustedActualSequence < expected.getSequence())
            {
                break;
            }
            else if(convertSequenceToCARD16(adjustedActualSequence) == expected.getSequence())
            {
                result = actual;
            }
        }

        return result;
    }

    // Adds the fixed delta, then subtracts the delta of the newest running entry whose
    // `lastNonPseudoSequence + delta` lies below the result. Only one entry is applied because
    // each entry carries the cumulative delta. For example, with fixed delta 100, actual 10 gives
    // 110; entry (105, 2) qualifies since 107 < 110, so the result is 108.
    protected static long convertActualToExpectedAsLong(final List<RunningSequenceDelta> expectedDeltas,
                                                        final long sequenceNumberDelta,
                                                        final long actualSequence)
    {
        long result = actualSequence + sequenceNumberDelta;

        final ListIterator<RunningSequenceDelta> iter = expectedDeltas.listIterator(expectedDeltas.size());
        while(iter.hasPrevious())
        {
            final RunningSequenceDelta expectedDelta = iter.previous();
            if((expectedDelta.lastNonPseudoSequence + expectedDelta.getDelta()) < result)
            {
                //
                //  There is a session request to subtract out
                //
                result -= expectedDelta.getDelta();
                break;
            }
        }

        return result;
    }

    // Keeps only the low 16 bits, matching the width of X protocol sequence numbers; 65537 becomes
    // 1.
    protected static long convertSequenceToCARD16(final long sequence)
    {
        return sequence & 0xffffL;
    }

    protected static long convertActualToExpected(final List<RunningSequenceDelta> expectedDeltas,
                                                  final long sequenceNumberDelta,
                                                  final long actualSequence)
    {
        return convertSequenceToCARD16(convertActualToExpectedAsLong(expectedDeltas, sequenceNumberDelta, actualSequence));
    }

    // Reverses the conversion: adds the delta of the newest entry whose `lastNonPseudoSequence` is
    // below the value, then subtracts the fixed delta. With entry (105, 2) and fixed delta 100,
    // expected 108 becomes 110 and then 10.
    protected static int convertExpectedToActual(final List<RunningSequenceDelta> expectedDeltas,
                                                 final long sequenceNumberDelta,
                                                 final int expectedSequence)
    {
        int result = expectedSequence;

        final ListIterator<RunningSequenceDelta> iter = expectedDeltas.listIterator(expectedDeltas.size());
        while(iter.hasPrevious())
        {
            final RunningSequenceDelta expectedDelta = iter.previous();
            if(expectedDelta.lastNonPseudoSequence < result)
            {
                //
                //  There is a session request to add in
                //
                result += expectedDelta.getDelta();
                break;
            }
        }

        result -= sequenceNumberDelta;

        return result;
    }

    // Pairs an expected response with the actual one. It maps resources from the reply pair and
    // reports errors that arrived ahead of it or in place of a reply. It then trims the three
    // lists up to this pair and, for replies, clears the pending flag and drains queued work.
    private synchronized void resolveResponses(final IRawResponse expected, final IRawResponse actual)
    {
        // Throws `IllegalStateException` if no retained sent request matches the actual sequence.
        final SentRequestV2 sentRequest = findSentRequest(actual.getSequence());

        // A `SaveLastReply` expectation marks a send-and-wait request: its reply pair is not used
        // for mapping, and it may accept an error in place of a reply.
        final boolean isSendAndWait = (expected instanceof SaveLastReply);

        final boolean isSendAndWaitErrorOK = isSendAndWait && ((SaveLastReply)expected).isErrorOK();

        // LIST_FONTS_WITH_INFO answers with a series of replies; a nonzero detail marks an
        // intermediate one, and the terminating reply has detail 0.
        final boolean isIntermediateExpected = (expected instanceof IRawReply) &&
                                               (sentRequest.rawRequest.getOpcode() == OpCode.LIST_FONTS_WITH_INFO) &&
                                               (((IRawReply)expected).getDetail() != 0);

        final boolean isIntermediateActual;

        if(actual instanceof IRawReply)
        {
            // Only these opcodes map values from the reply pair into the playback context; replies
            // to other requests map nothing.
            if(!isSendAndWait)
            {
                switch (sentRequest.rawRequest.getOpcode())
                {
                    case INTERN_ATOM:
                        handleInternAtomReply(expected, actual, sentRequest);
                        break;

                    case COMPOSITE:
                        {
                            @SuppressWarnings({"unchecked"})
                            final RawExtensionRequest<CompositeOpCode> compositeExtRequest = (RawExtensionRequest<CompositeOpCode>)sentRequest.rawRequest;
                            final CompositeOpCode compositeOpCode = compositeExtRequest.getMinorOpcode();
                            if(compositeOpCode == CompositeOpCode.CompositeGetOverlayWindow)
                            {
                                handleCompositeOverlayWindow(expected, actual);
                            }
                        }
                        break;

                    case RANDR:
                        {
                            @SuppressWarnings({"unchecked"})
                            final RawExtensionRequest<RandROpCode> rrExtRequest = (RawExtensionRequest<RandROpCode>)sentRequest.rawRequest;
                            final RandROpCode rrOpCode = rrExtRequest.getMinorOpcode();
                            if(rrOpCode == RandROpCode.RRGetOutputPrimary)
                            {
                                handleRANDRGetOutputPrimaryResponse(expected, actual);
                            }
                            else if(rrOpCode == RandROpCode.RRGetCrtcInfo)
                            {
                                handleRANDRGetCrtcInfoResponse(expected, actual);
                            }
                            else if(rrOpCode == RandROpCode.RRGetOutputInfo)
                            {
                                handleRANDRGetOutputInfoResponse(expected, actual);
                            }
                        }
                        break;

                    case SYNC:
                        {
                            @SuppressWarnings({"unchecked"})
                            final RawExtensionRequest<SyncOpCode> syncExtRequest = (RawExtensionRequest<SyncOpCode>)sentRequest.rawRequest;
                            final SyncOpCode syncOpCode = syncExtRequest.getMinorOpcode();
                            if(syncOpCode == SyncOpCode.SyncListSystemCounters)
                            {
                                handleSyncSystemCounters(expected, actual);
                            }
                        }
                        break;
                }
            }

            // Computed after the switch so that intermediate font replies still go through the
            // same list trimming as final ones.
            isIntermediateActual = (sentRequest.rawRequest.getOpcode() == OpCode.LIST_FONTS_WITH_INFO) &&
                                   (((IRawReply)actual).getDetail() != 0);
        }
        else
        {
            isIntermediateActual = false;
        }

        // Everything ahead of this actual response must be an event or an error. An error that the
        // trace also shows as an error is skipped, and any other error is reported as unexpected.
        // A reply still standing ahead means an earlier reply was never matched and throws.
        final int actualIndex = actualResponses.indexOf(actual);
        for(int i = 0; i < actualIndex; i++)
        {
            final IRawResponse previousActual = actualResponses.get(i);
            if(previousActual instanceof IRawEvent)
            {
                // Events ahead of this response are skipped
                continue;
            }
            else if(previousActual instanceof IRawError)
            {
                final IRawResponse previousExpected = findExpectedForResponse(previousActual.getSequence());
                if(previousExpected instanceof IRawError)
                {
                    // The Error has already been represented in this trace
                    continue;
                }
                else
                {
                    final SentRequestV2 previousRequest = findSentRequest(previousActual.getSequence());
                    model.unexpectedProtocolError(previousRequest, null, (IRawError)previousActual);
                }
            }
            else
            {
                throw new IllegalStateException("A previous reply was not resolved: " + previousActual);
            }
        }

        // A reply was expected but the server answered with an error; this is reported unless the
        // send-and-wait expectation accepts errors.
        if((expected instanceof IRawReply) &&
           (actual instanceof IRawError) &&
           !isSendAndWaitErrorOK)
        {
            model.unexpectedProtocolError(sentRequest, (IRawReply)expected, (IRawError)actual);
        }

        // Drops the sent request and everything older, except that an intermediate reply on either
        // side keeps the request for the replies still to come. For example, [A, B, C] with B
        // matched leaves [C], or [B, C] if intermediate.
        final ListIterator<SentRequestV2> sentIterator = sentRequests.listIterator(
                sentRequests.indexOf(sentRequest) + (((!isIntermediateExpected) && !isIntermediateActual) ? 1 : 0));
        while(sentIterator.hasPrevious())
        {
            sentIterator.previous();
            sentIterator.remove();
        }

        // The expected entry and everything older go, except when the trace expects the final
        // reply but the server sent an intermediate one; the expected entry then stays to match
        // the later replies.
        final ListIterator<IRawResponse> expectedIterator = expectedResponses.listIterator(
                expectedResponses.indexOf(expected) + (((!isIntermediateExpected) && isIntermediateActual) ? 0 : 1));
        while(expectedIterator.hasPrevious())
        {
            expectedIterator.previous();
            expectedIterator.remove();
        }

        // A final actual reply stays in `actualResponses` when the trace expected an intermediate
        // one or this is a send-and-wait; otherwise it goes with everything older.
        final ListIterator<IRawResponse> actualIterator = actualResponses.listIterator(
                actualIndex + (((!isIntermediateActual) && (isIntermediateExpected || isSendAndWait)) ? 0 : 1));
        while(actualIterator.hasPrevious())
        {
            actualIterator.previous();
            actualIterator.remove();
        }

        // Only replies clear the pending flag; an error leaves it as it was. Once cleared, the
        // queued requests and expectations are replayed in order.
        if(expected instanceof IRawReply)
        {
            isReplyPending = false;

            sendPendingItems();
        }

        // Resolving may have left the client idle, so a requested disconnect can start now.
        disconnectIfDone();
    }

    private void handleSyncSystemCounters(final IRawResponse expected, final IRawResponse actual)
    {
        //
        //  See if this protocol implementation supports system counter XIDs
        //
        final RawSyncListSystemCountersReply playbackReply = (RawSyncListSystemCountersReply)actual;
        // Each playback counter is mapped to the first trace counter with the same name; counters
        // whose names appear in only one reply stay unmapped.
        final RawSyncListSystemCountersReply tracingReply = (RawSyncListSystemCountersReply)expected;

        //
        //  Match up these counters
        //
        for(final RawSYSTEMCOUNTER playbackCounter : playbackReply.counters)
        {
            //
            //  We don't map the SEQUENCEFORCLIENT counters - Those only corresponded to the client, and we
            //  don't have any insight into that right now.
            //
            if(!playbackCounter.name.startsWith("SEQUENCEFORCLIENT"))
            {
                for(final RawSYSTEMCOUNTER tracingCounter : tracingReply.counters)
                {
                    if(playbackCounter.name.equals(tracingCounter.name))
                    {
                        model.getPlaybackContext().getResourceMap().map(tracingCounter.counter.xid, playbackCounter.counter.xid);
                        break;
                    }
                }
            }
        }
    }

    // Maps the overlay window XID from the trace reply to the one the playback server returned, so
    // later requests that name it are translated.
    private void handleCompositeOverlayWindow(final IRawResponse expected, final IRawResponse actual)
    {
        final int tracingOverlayXID = ((RawCompositeGetOverlayWindowReply)expected).overlayWin.xid;
        final int playbackOverlayXID = ((RawCompositeGetOverlayWindowReply)actual).overlayWin.xid;

        model.getPlaybackContext().getResourceMap().map(tracingOverlayXID, playbackOverlayXID);
    }

    // Maps the traced primary output XID to the playback server's one.
    private void handleRANDRGetOutputPrimaryResponse(final IRawResponse expected, final IRawResponse actual)
    {
        final int tracingOutputXID = ((RawRRGetOutputPrimaryReply)expected).output.xid;
        final int playbackOutputXID = ((RawRRGetOutputPrimaryReply)actual).output.xid;

        model.getPlaybackContext().getResourceMap().map(tracingOutputXID, playbackOutputXID);
    }

    // Maps the CRTC connected to the output in the trace to the playback server's CRTC.
    private void handleRANDRGetOutputInfoResponse(final IRawResponse expected, final IRawResponse actual)
    {
        final int tracingCrtcXID = ((RawRRGetOutputInfoReply)expected).currentConnectedCRTC.xid;
        final int playbackCrtcXID = ((RawRRGetOutputInfoReply)actual).currentConnectedCRTC.xid;

        model.getPlaybackContext().getResourceMap().map(tracingCrtcXID, playbackCrtcXID);
    }

    // Maps the traced CRTC mode XID to the playback server's mode.
    private void handleRANDRGetCrtcInfoResponse(final IRawResponse expected, final IRawResponse actual)
    {
        final int tracingModeXID = ((RawRRGetCrtcInfoReply)expected).mode.xid;
        final int playbackModeXID = ((RawRRGetCrtcInfoReply)actual).mode.xid;

        model.getPlaybackContext().getResourceMap().map(tracingModeXID, playbackModeXID);
    }

    // Cases: playback atom 0 while the trace had one prints a warning and maps nothing. Both
    // nonzero maps the trace atom to the playback atom under the requested name. A trace atom of 0
    // maps nothing.
    private void handleInternAtomReply(final IRawResponse expected, final IRawResponse actual, final SentRequestV2 sentRequest)
    {
        final int traceAtomValue = ((RawInternAtomReply)expected).atom.value;
        final int serverAtomValue = ((RawInternAtomReply)actual).atom.value;
        if(serverAtomValue == 0)
        {
            if(traceAtomValue != 0)
            {
                System.out.println("Warning: an atom that was defined by the tracing " +
                                   "server is not defined by the playback server: " +
                                   ((RawInternAtomRequest)sentRequest.rawRequest).value +
                                   "(" + traceAtomValue + " in trace)");
            }
        }
        else if(traceAtomValue != 0)
        {
            model.mapAtom(traceAtomValue, serverAtomValue, ((RawInternAtomRequest)sentRequest.rawRequest).value);
        }
    }

    /*
        Called after a pending reply has been resolved.
     */
    private synchronized void sendPendingItems()
    {
        final Iterator<PendingItemV2> pendingIterator = pendingItems.iterator();
        while(pendingIterator.hasNext())
        {
            final PendingItemV2 item = pendingIterator.next();
            // Removed before processing, so a nested drain started by resolving this item does not
            // see it again.
            pendingIterator.remove();
            if(item.response == null)
            {
                translateAndSendRequest(item.request);
            }
            else if(isAddedExpectedResponseAReply(item.response))
            {
                //noinspection UnusedAssignment
                final boolean ignore = isResponseAlreadyHere(item.response);
                // Resolving the reply may already have drained the list through a nested call, so
                // the outer iterator must not advance after that change.
                break;
            }
            else if(item.response instanceof IRawError)
            {
                // Resolving an error leaves pendingItems alone, so draining continues.
                //noinspection UnusedAssignment
                final boolean ignore = isResponseAlreadyHere(item.response);
            }
        }
    }

    // Requests are queued while a reply is outstanding, so none overtakes the request whose reply
    // is awaited.
    @Override
    public synchronized void send(final RequestPacket request)
    {
        if(isReplyPending)
        {
            pendingItems.add(new PendingItemV2(request, null));
        }
        else
        {
            translateAndSendRequest(request);
        }
    }

    @Override
    @NotNull
    public synchronized CloseDownMode getCloseDownMode()
    {
        return this.closeDownMode;
    }

    // A missing factory throws `IllegalStateException`. A disconnected client drops the request
    // without using a sequence number. The sequence is bumped before translation so the translator
    // and the sent record carry the number this request gets. The first request fixes the delta,
    // for example 42 - 1 = 41.
    private void translateAndSendRequest(final RequestPacket packet)
    {
        if(packet.factory == null)
        {
            throw new IllegalStateException("This RequestPacket has a null factory reference: " + packet.header.toString());
        }

        if(!isConnected())
        {
            return;
        }

        bumpSequenceNumber();
        if(isCalculatingSequenceDelta())
        {
            setSequenceNumberDelta(packet.sequenceNumber - sequenceNumber);
        }

        //  Now attempt to build a server-specific protocol request
        final RawRequest translatedRequest;
        try
        {
            // Resource map changes and translation run under the model lock, and the `finally`
            // releases it if translation throws.
            model.lock();

            // Removes any existing mapping for the resource ID this request creates before
            // translation.
            clearResourceMapOfCreatingID(packet.request);
            final Translator translator = new Translator(traceClientIndex, getClientIndex(), sequenceNumber, model.getPlaybackContext());
            translatedRequest = doCustomTranslations(packet, packet.factory.translate(packet.request, translator));
        }
        finally
        {
            model.unlock();
        }

        // Recorded before sending; `responseNotify` looks it up with the monitor, which the
        // synchronized callers `send` and `sendPendingItems` hold here.
        final SentRequestV2 sentRequest = new SentRequestV2(packet, translatedRequest, sequenceNumber);
        appendSentRequest(sentRequest);
        sendPlaybackRequest(translatedRequest);
    }

    // The envelope is queued on the sender; it is not flushed until `flushOutput` sends a flush
    // envelope.
    private void sendPlaybackRequest(final RawRequest translatedRequest)
    {
        getConnectedRequestSender().send(XRequestVector.getDefault().createEnvelope(translatedRequest));
        requestsSinceFlush++;
    }

    // Post-processes the generic translation by trace opcode. Some cases replace the request.
    // Pixmap and window cases update the model's drawable tracking, keyed by the trace client
    // index, with the trace and playback XIDs. SET_CLOSE_DOWN_MODE only records the mode, and
    // other opcodes pass through unchanged.
    private RawRequest doCustomTranslations(final RequestPacket packet, RawRequest translatedRequest)
    {
        final IAtomTable atomFactory = model.getDebugContext().atomFactory;

        switch(packet.request.opcode)
        {
            case SET_SELECTION_OWNER:
                translatedRequest = translateSetSelectionOwner(packet, translatedRequest, atomFactory);
                break;

            case CHANGE_PROPERTY:
                translatedRequest = translateChangeProperty(packet, translatedRequest, atomFactory);
                break;

            case DELETE_PROPERTY:
                translatedRequest = translateDeleteProperty(packet, translatedRequest, atomFactory);
                break;

            case CREATE_PIXMAP:
                {
                    final RawCreatePixmapRequest rawCreatePixmap = (RawCreatePixmapRequest)packet.request;
                    model.addActivePixmap(packet.request.clientIndex,
                                          new SurfaceData(DrawableType.Pixmap,
                                                          rawCreatePixmap.pixmapID.xid,
                                                         ((RawCreatePixmapRequest)translatedRequest).pixmapID.xid,
                                                          rawCreatePixmap.width,
                                                          rawCreatePixmap.height,
                                                          rawCreatePixmap.depth));
                }
                break;

            case FREE_PIXMAP:
                model.removeActivePixmap(packet.request.clientIndex, ((RawFreePixmapRequest)packet.request).pid.xid);
                break;

            case CREATE_WINDOW:
                {
                    final RawCreateWindowRequest rawCreateWindow = (RawCreateWindowRequest)packet.request;
                    model.addActiveWindow(packet.request.clientIndex,
                                          new SurfaceData(DrawableType.Window,
                                                          rawCreateWindow.windowID.xid,
                                                         ((RawCreateWindowRequest)translatedRequest).windowID.xid));
                }
                break;

            case DESTROY_WINDOW:
                {
                    final RawDestroyWindowRequest rawDestroyWindow = (RawDestroyWindowRequest)packet.request;
                    model.removeActiveWindow(packet.request.clientIndex, rawDestroyWindow.wid.xid);
                }
                break;

            case SET_POINTER_MAPPING:
                translatedRequest = translateSetPointerMapping(translatedRequest);
                break;

            // A pseudo request still occupies a sequence number, so it is sent as a NoOperation
            // with the same client and sequence to keep the numbering aligned.
            case PSEUDO_REQUEST:
                translatedRequest = translateToNoOp(translatedRequest);
                break;

            case SET_CLOSE_DOWN_MODE:
                {
                    final CloseDownMode temp = ((RawSetCloseDownModeRequest)packet.request).getMode();
                    assert (temp != null);
                    // Read by `onDisconnect` to decide whether this client's drawables are dropped
                    // from the model.
                    closeDownMode = temp;
                }
                break;
        }

        return translatedRequest;
    }

    // For the recognized shutdown request, the owner window is replaced with the root window of
    // the playback server's first screen; client, sequence, selection atom and time are copied
    // over.
    private RawRequest translateSetSelectionOwner(final RequestPacket packet,
                                                  final RawRequest translatedRequest,
                                                  final IAtomTable atomFactory)
    {
        //
        //  See if this is the AIX CDE shutdown request
        //
        final RawSetSelectionOwnerRequest ssoRequest = (RawSetSelectionOwnerRequest)packet.request;
        RawRequest temp = translatedRequest;
        if(ssoRequest.isAIXCDEShutdownRequest(atomFactory))
        {
            //
            //  The window ID in this raw request is changed to the root window ID of the playback server.
            //
            final RawSetSelectionOwnerRequest request = (RawSetSelectionOwnerRequest)translatedRequest;
            temp = new RawSetSelectionOwnerRequest(request.clientIndex,
                                                   request.sequenceNumber,
                                                   getAttemptedSetupReply().replyScreens[0].rootWindow,
                                                   request.selectionAtomID,
                                                   request.currentTimeValue);
        }
        return temp;
    }

    // Checks the property kinds in a fixed order and applies the first match; requests matching
    // none keep the generic translation. Each match builds a copy with newly translated data.
    private RawRequest translateChangeProperty(final RequestPacket packet,
                                               final RawRequest translatedRequest,
                                               final IAtomTable atomFactory)
    {
        //
        //  See if this is the Solaris CDE shutdown request - it is a hard-coded string, so we can't translate it
        //
        final RawChangePropertyRequest traceRequest = (RawChangePropertyRequest)packet.request;
        final RawChangePropertyRequest playbackRequest = (RawChangePropertyRequest)translatedRequest;

        RawRequest temp = translatedRequest;
        if(traceRequest.isSolarisCDEShutdownRequest(atomFactory))
        {
            temp = playbackRequest.copyForTranslation(new byte[] { 116, 110, 101, 114, 114, 117, 99 }); // "current" in reversed byte order
        }
        else if(traceRequest.isIndicatingGnomeSessionClient(atomFactory))
        {
            // A copy is changed so the translated request's array stays untouched; the data must
            // have at least six bytes for index 5.
            final byte[] originalBytes = (byte[])playbackRequest.data;
            assert (originalBytes != null);
            final byte[] myBytes = Arrays.copyOf(originalBytes, originalBytes.length);
            myBytes[5] = '+';
            temp = playbackRequest.copyForTranslation(myBytes);
        }
        else if(traceRequest.isWMTransientFor(atomFactory))
        {
            assert (traceRequest.data != null);
            // The first data element is the transient-for window, translated in the trace client's
            // context.
            final int translatedTransientWindowID = model.getPlaybackContext().translateXID(((int[])traceRequest.data)[0], traceRequest.clientIndex);
            temp = playbackRequest.copyForTranslation(new int[] { translatedTransientWindowID });
        }
        else if(traceRequest.isWMHints(atomFactory))
        {
            // The hint structure is parsed from the trace data and its resource fields are
            // translated for playback.
            final WMHints hints = new WMHints(traceRequest.data);
            temp = playbackRequest.copyForTranslation(hints.translate(model.getPlaybackContext(), traceRequest.clientIndex));
        }
        else if(traceRequest.isWMState(atomFactory))
        {
            assert (traceRequest.data != null);
            final WMState state = new WMState(traceRequest.data);
            temp = playbackRequest.copyForTranslation(state.translate(model.getPlaybackContext(), traceRequest.clientIndex));
        }
        else if(traceRequest.isMWMInfo(atomFactory))
        {
            final MWMInfo info = new MWMInfo(traceRequest.data);
            temp = playbackRequest.copyForTranslation(info.translate(model.getPlaybackContext(), traceRequest.clientIndex));
        }
        else if(traceRequest.isMWMMessageOffset(atomFactory))
        {
            final MWMMessageOffset offset = new MWMMessageOffset(traceRequest.data);
            temp = playbackRequest.copyForTranslation(offset.translate(model.getPlaybackContext()));
        }
        else if(traceRequest.isAtomList(atomFactory))
        {
            //
            //  This is a list of atoms in the trace - we have to translate each atom to the playback
            //  atom, or we won't get what we expect
            //
            final int atoms[] = (int[])traceRequest.data;

            assert (atoms != null);
            final int[] translatedAtoms = new int[atoms.length];

            for(int i = 0; i < atoms.length; i++)
            {
                translatedAtoms[i] = model.getPlaybackContext().translateAtom(atoms[i]);
            }

            temp = playbackRequest.copyForTranslation(translatedAtoms);
        }
        else if(traceRequest.isWindowList(atomFactory))
        {
            //
            //  This is a list of window IDs in the trace - we have to translate each window ID to the playback
            //  ID, or we won't get what we expect
            //
            final int windowIDs[] = (int[])traceRequest.data;

            assert (windowIDs != null);
            final int[] translatedWindowIDs = new int[windowIDs.length];

            for(int i = 0; i < windowIDs.length; i++)
            {
                translatedWindowIDs[i] = model.getPlaybackContext().translateXID(windowIDs[i], traceRequest.clientIndex);
            }

            temp = playbackRequest.copyForTranslation(translatedWindowIDs);
        }

        return temp;
    }

    // For the recognized shutdown request, the deleted property becomes the atom the debug
    // context's atom table holds for KDE_SESSION_VERSION; window, client and sequence are kept.
    private RawRequest translateDeleteProperty(final RequestPacket packet,
                                               final RawRequest translatedRequest,
                                               final IAtomTable atomFactory)
    {
        RawRequest temp = translatedRequest;

        final RawDeletePropertyRequest dpRequest = (RawDeletePropertyRequest)packet.request;
        if(dpRequest.isKDEShutdownRequest(atomFactory))
        {
            //
            //  We need to change the atom to the playback server's KDE_SESSION_VERSION atom.
            //
            final RawDeletePropertyRequest request = (RawDeletePropertyRequest)translatedRequest;
            temp = new RawDeletePropertyRequest(request.clientIndex,
                                                request.sequenceNumber,
                                                request.windowID,
                                                new RawATOM(RawChangePropertyRequest.atomKeyOf(atomFactory, "KDE_SESSION_VERSION")));
        }
        return temp;
    }

    // Resizes the pointer map to the playback server's button count. A longer map is truncated,
    // and a shorter one is extended with identity entries. For example, [3, 2, 1] becomes [3, 2,
    // 1, 4, 5] for five buttons and [3, 2] for two.
    private RawRequest translateSetPointerMapping(final RawRequest translatedRequest)
    {
        final RawSetPointerMappingRequest request = (RawSetPointerMappingRequest) translatedRequest;
        final int nButtons = model.getControlClient().getNumPointerButtons();

        if(request.lengthOfMap != nButtons)
        {
            final byte[] newMap = new byte[nButtons];

            if(nButtons < request.lengthOfMap)
            {
                System.arraycopy(request.map, 0, newMap, 0, nButtons);
            }
            else
            {
                System.arraycopy(request.map, 0, newMap, 0, request.lengthOfMap);

                //
                //  Make sure that the extra buttons are standard, so that the X server takes them
                //  at face value
                //
                for(int i = request.lengthOfMap; i < nButtons; i++)
                {
                    newMap[i] = (byte)(i + 1);
                }
            }

            return new RawSetPointerMappingRequest(request.clientIndex, request.sequenceNumber, nButtons, newMap);

        }
        else
        {
            return translatedRequest;
        }
    }

    // Keeps the client index and sequence number so the playback numbering stays in step with the
    // trace.
    private RawRequest translateToNoOp(final RawRequest translatedRequest)
    {
        return new RawNoOperationRequest(translatedRequest.clientIndex,
                                         translatedRequest.sequenceNumber,
                                         new int[] {0});
    }

    // A creating resource ID of 0 means the request creates nothing, so there is nothing to unmap.
    private void clearResourceMapOfCreatingID(final RawRequest request)
    {
        final int traceResourceID = request.getCreatingResourceID();

        if(traceResourceID != 0)
        {
            model.getPlaybackContext().getResourceMap().unmap(traceResourceID);
        }
    }

    private synchronized void bumpSequenceNumber()
    {
        sequenceNumber++;
    }

    // Returns the sequence the next sent request will receive, without reserving it.
    protected synchronized long getNextSequenceNumber()
    {
        return sequenceNumber + 1;
    }

    // The pseudo envelope carries the client index and the last sequence sent; resetting the
    // counter lets `flushOutput` skip the next flush when nothing new was sent.
    private synchronized void flushRequest()
    {
        getConnectedRequestSender().send(FlushClientOutputRequestEnvelope.create(getClientIndex(), sequenceNumber));
        requestsSinceFlush = 0;
    }

    // Keeps the running deltas consistent with the trace. A session request opens or extends a
    // delta. A request whose converted sequence falls short of the trace number gets one
    // decrementing step per missing number. For example, converted 150 against trace 152 adds two
    // steps. A larger converted value stops playback with `InvalidRequestSequenceError`.
    private void appendSentRequest(final SentRequestV2 sentRequest)
    {
        if(sentRequest.isSessionRequest())
        {
            createSequenceDelta(true);
        }
        else if(sentRequest.packet != null)
        {
            final long convertedSequence = convertActualToExpected(expectedDeltas,
                                                                   getSequenceNumberDelta(),
                                                                   sentRequest.sequence);
            if(convertedSequence < sentRequest.packet.sequenceNumber)
            {
                //
                //  Make sure that the deltas remain in synch.
                //
                for(long count = sentRequest.packet.sequenceNumber - convertedSequence; count > 0; count--)
                {
                    createSequenceDelta(false);
                }
            }
            else if(convertedSequence != sentRequest.packet.sequenceNumber)
            {
                model.stopOnError(new InvalidRequestSequenceError(convertedSequence, sentRequest.packet.sequenceNumber));
            }
        }

        sentRequests.add(sentRequest);

        // Keeps at most `Mask.SHORT_MASK` sent requests; the oldest is dropped first.
        if(sentRequests.size() > Mask.SHORT_MASK)
        {
            sentRequests.remove(0);
        }
    }

    // Runs before the current request is appended, so `previousSent` is the request before it.
    // Consecutive session requests accumulate in the same entry. Otherwise a new entry starts at
    // the previous sequence minus the carried delta and carries that delta, so every entry holds a
    // cumulative value.
    private void createSequenceDelta(final boolean increment)
    {
        final SentRequestV2 previousSent = (sentRequests.size() > 0 ? sentRequests.get(sentRequests.size() - 1) : null);
        RunningSequenceDelta lastDelta = (expectedDeltas.size() > 0 ? expectedDeltas.get(expectedDeltas.size() - 1) : null);

        if((previousSent == null) || !previousSent.isSessionRequest() || (lastDelta == null))
        {
            //
            //  We are going to make a lastSequence that matches the current delta -
            //
            long lastSequence = ((previousSent == null) ? 0 : previousSent.sequence);
            long delta = 0;

            if(lastDelta != null)
            {
                //
                //  Ensure that we have no delta when this gets added to the RunningSequenceDelta.
                //
                lastSequence -= lastDelta.getDelta();
                delta = lastDelta.getDelta();
            }

            lastDelta = new RunningSequenceDelta(lastSequence, delta);
            expectedDeltas.add(lastDelta);
        }

        if(increment)
        {
            lastDelta.increment();
        }
        else
        {
            lastDelta.decrement();
        }
    }

    // Compares the actual sequence plus the fixed delta with each retained sent sequence, newest
    // first; no match throws `IllegalStateException`.
    @NotNull
    public synchronized SentRequestV2 findSentRequest(final long actualSequence)
    {
        final long convertedSequence = actualSequence + getSequenceNumberDelta();
        final ListIterator<SentRequestV2> iter = sentRequests.listIterator(sentRequests.size());
        while(iter.hasPrevious())
        {
            final SentRequestV2 sr = iter.previous();
            if(sr.sequence == convertedSequence)
            {
                return sr;
            }
        }

        throw new IllegalStateException("Received a server response with an unknown sequence: " +
                                        "actual=" + actualSequence + ", converted (trace)=" + convertedSequence);
    }

    // Runs on the executor via `ResponseHandler`. Every response is recorded. A non-event with a
    // matching expectation is resolved at once; otherwise it waits for a later `expect` to find
    // it. `notifyAll` wakes waiting threads either way.
    public synchronized void responseNotify(final IRawResponse response)
    {
        actualResponses.add(response);
        if(!(response instanceof IRawEvent))
        {
            final IRawResponse expected = findExpectedForResponse(response.getSequence());
            if(expected != null)
            {
                resolveResponses(expected, response);
            }
        }
        notifyAll();
    }

    // Returns the oldest non-event expectation whose sequence equals the converted 16-bit value,
    // or null when none has been recorded yet.
    @Nullable
    private IRawResponse findExpectedForResponse(final long actualSequence)
    {
        final long convertedSequence = convertActualToExpected(expectedDeltas,
                                                               getSequenceNumberDelta(),
                                                               actualSequence);

        IRawResponse result = null;
        for(final IRawResponse expected : expectedResponses)
        {
            if(!(expected instanceof IRawEvent) && (expected.getSequence() == convertedSequence))
            {
                result = expected;
                break;
            }
        }
        return result;
    }

    public synchronized void closeNotify()
    {
        onDisconnect();
    }

    @Override
    public synchronized int getClientIndex()
    {
        return playbackClientIndex;
    }

    // Installed as the channel's response sink in `connect`. A shutdown envelope ends the
    // connection through `closeNotify`, and any other envelope's response goes to
    // `responseNotify`.
    private class ResponseHandler
            extends AbstractEnvelopeHandler<XResponseEnvelope>
    {
        @Override
        public EnvelopeHandler<XResponseEnvelope> handle(final XResponseEnvelope envelope)
        {
            if(envelope.isShutdown())
            {
                closeNotify();
            }
            else
            {
                responseNotify(envelope.getResponse());
            }

            return null;
        }

        @Override
        public String toString()
        {
            return "ReplayClient[" + ReplayClient.this.traceClientIndex + "].ResponseHandler";
        }
    }
}
