/*
 * Acts as a client of an X font server over an envelope pipe driven by a single executor thread.
 * Public calls build raw requests, and sendRequest moves onto the executor thread, stamps each
 * request with an increasing sequence number and dispatches it to the request sink. Replies,
 * errors, events and close notices come back through ResponseHandler, which routes each one to the
 * ReplySet registered under its sequence number, and callers read their results from that set.
 * openFont chains OpenBitmapFont, QueryXInfo, QueryXExtents16 and QueryXBitmaps16 into a cached
 * Font under a lock. While any reply is awaited, a NoOp request is scheduled every 15 seconds, and
 * closing the response side also shuts the request side and notifies listeners.
 */
package com.meldavex.rx.fsprotocol.nio;

import com.meldavex.rx.fsprotocol.envelope.CloseConnectionRequestEnvelope;
import com.meldavex.rx.fsprotocol.envelope.CloseConnectionResponseEnvelope;
import com.meldavex.rx.fsprotocol.envelope.FSRequestChannelEnvelope;
import com.meldavex.rx.fsprotocol.envelope.FSResponseChannelEnvelope;
import com.meldavex.rx.fsprotocol.envelope.error.FSErrorEnvelope;
import com.meldavex.rx.fsprotocol.envelope.event.FSEventEnvelope;
import com.meldavex.rx.fsprotocol.envelope.reply.FSReplyEnvelope;
import com.meldavex.rx.fsprotocol.envelope.request.FSRequestEnvelope;
import com.meldavex.rx.fsprotocol.factory.request.FSRequestVector;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawOFFSET32;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawRESOLUTION;
import com.meldavex.rx.fsprotocol.raw.event.FSEventCode;
import com.meldavex.rx.fsprotocol.raw.reply.RawFontServerReply;
import com.meldavex.rx.fsprotocol.raw.reply.RawGetResolutionReply;
import com.meldavex.rx.fsprotocol.raw.reply.RawListFontsReply;
import com.meldavex.rx.fsprotocol.raw.reply.RawListFontsWithXInfoReply;
import com.meldavex.rx.fsprotocol.raw.reply.RawOpenBitmapFontReply;
import com.meldavex.rx.fsprotocol.raw.reply.RawQueryXBitmaps16Reply;
import com.meldavex.rx.fsprotocol.raw.reply.RawQueryXExtents16Reply;
import com.meldavex.rx.fsprotocol.raw.reply.RawQueryXInfoReply;
import com.meldavex.rx.fsprotocol.raw.request.RawCloseFontRequest;
import com.meldavex.rx.fsprotocol.raw.request.RawFontServerRequest;
import com.meldavex.rx.fsprotocol.raw.request.RawGetResolutionRequest;
import com.meldavex.rx.fsprotocol.raw.request.RawListFontsRequest;
import com.meldavex.rx.fsprotocol.raw.request.RawListFontsWithXInfoRequest;
import com.meldavex.rx.fsprotocol.raw.request.RawNoOpRequest;
import com.meldavex.rx.fsprotocol.raw.request.RawOpenBitmapFontRequest;
import com.meldavex.rx.fsprotocol.raw.request.RawQueryXBitmaps16Request;
import com.meldavex.rx.fsprotocol.raw.request.RawQueryXExtents16Request;
import com.meldavex.rx.fsprotocol.raw.request.RawQueryXInfoRequest;
import com.meldavex.rx.fsprotocol.raw.request.RawSetResolutionRequest;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.font.FontInfo;
import com.meldavex.rx.xserver.dix.font.FontInfoBuilder;
import com.meldavex.rx.xserver.dix.font.XCharInfo;
import com.meldavex.rx.xserver.dix.font.fpe.FontNameWithInfo;
import com.meldavex.rx.xserver.dix.font.fpe.FontNames;
import com.meldavex.rx.xserver.dix.font.fpe.bitmap.BitmapFormat;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;
import com.meldavex.rx.xserver.dix.structures.FontID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FontServerClient {

    /**
     * Shared zero-length array given to glyphs that have no bitmap bytes and empty metrics, so no
     * new array is made for each such glyph.
     */
    @NotNull private static final byte[] EMPTY_BYTE_ARRAY = {};

    @NotNull private static final Logger logger = LogManager.getLogger();
    @NotNull private final NioExecutor executor;
    @NotNull private final String name;
    /**
     * Guards the fonts cache; openFont and closeFont hold it for their whole run, so opens and
     * closes from different threads are serialized, including the server round trips of an open.
     */
    @NotNull private final Lock fontsLock = new ReentrantLock();
    /**
     * Cache of fonts keyed by the ID the caller supplied; an OpenBitmapFont reply that names
     * another ID is resolved through it.
     */
    @NotNull private final Map<FontID, Font> fonts;
    @NotNull private final FontServerClientListenerList listeners = new FontServerClientListenerList();

    /**
     * Read and incremented only on the executor thread inside sendRequest; every request, with or
     * without a reply handler, consumes one number, starting at 1.
     */
    private long nextSequenceNumber = 1;

    /**
     * Set through setRequestSink when the factory wires this client to its channel; every request
     * and the final close envelope are dispatched to it.
     */
    private EnvelopeHandler<FSRequestChannelEnvelope> requestSink;
    /**
     * Once true, new requests are dropped and any handler they carry gets a close envelope
     * instead; only shutdownRequests sets it.
     */
    private boolean requestsShutdown;

    @NotNull private final ResponseHandler responseHandler = new ResponseHandler();
    /**
     * Pending reply handlers keyed by request sequence number, used only on the executor thread by
     * sendRequest, ResponseHandler and shutdownResponses; while it is non-empty the NoOp schedule
     * stays active.
     */
    @NotNull private final Map<Long, EnvelopeHandler<FSResponseChannelEnvelope>> responseSinks;
    private boolean responsesShutdown;

    /**
     * Non-null exactly while a NoOp request is scheduled; updateNoOpRequestSchedule and
     * SendNoOpRequest keep it that way.
     */
    @Nullable private Future<Void> sendNoOpRequestFuture;

    public FontServerClient(@NotNull NioExecutor executor, @NotNull String name) {
        this.executor = executor;
        this.name = name;
        fonts = new HashMap<FontID, Font>();
        responseSinks = new HashMap<Long, EnvelopeHandler<FSResponseChannelEnvelope>>();
    }

    public @Override String toString() {
        return getName();
    }

    public @NotNull String getName() {
        return "FontServerClient[" + name + "]";
    }

    /**
     * Sent without a handler, so no reply is awaited; each Resolution is copied field by field
     * into a RawRESOLUTION in the same order.
     */
    public void setResolutions(Resolution... resolutions) {
        RawRESOLUTION[] list = new RawRESOLUTION[resolutions.length];
        for (int i = 0; i < resolutions.length; i++) {
            list[i] = new RawRESOLUTION(resolutions[i].xRes, resolutions[i].yRes, resolutions[i].pointSize);
        }

        sendRequest(new RawSetResolutionRequest(list));
    }

    /**
     * Converts each RawRESOLUTION of the single reply into a Resolution in the same order; an
     * empty list in the reply gives an empty array.
     */
    public Resolution[] getResolution() throws FontServerConnectionException, FontServerErrorException, InterruptedException {
        RawGetResolutionReply reply = sendRequestWithReply(new RawGetResolutionRequest());
        Resolution[] list = new Resolution[reply.resolutions.length];
        for (int i = 0; i < reply.resolutions.length; i++) {
            list[i] = new Resolution(reply.resolutions[i].xRes, reply.resolutions[i].yRes, reply.resolutions[i].pointSize);
        }

        return list;
    }

    public Font openFont(@NotNull String fontName, @NotNull BitmapFormat format, @NotNull FontID id)
        throws FontServerConnectionException, FontServerErrorException, InterruptedException {

        // The lock is held across openFontImpl, including its waits for server replies, so the
        // cache check and the insert happen without interleaving.
        fontsLock.lock();
        try {
            return openFontImpl(fontName, format, id);
        } finally {
            fontsLock.unlock();
        }
    }

    private Font openFontImpl(@NotNull String fontName, @NotNull BitmapFormat format, @NotNull FontID id)
        throws FontServerConnectionException, FontServerErrorException, InterruptedException {

        // The caller's ID becomes the font ID for this open, and every later query in this method
        // refers to the font by it.
        RawFONT rawFont = new RawFONT(id.value());
        final int rawFormatMask = format.getBitmapFormatMask();
        final int rawFormat = format.getBitmapFormat();
        // The same range is passed to both the extents and the bitmap query; the loop below pairs
        // the k-th bitmap offset with the k-th extents entry.
        final int[] range = {};

        /**
        * if there's an FID in this reply, we don't need to continue
        */
        RawOpenBitmapFontReply openReply = sendRequestWithReply(new RawOpenBitmapFontRequest(
                rawFont, rawFormatMask, rawFormat, fontName));

        Font font = null;
        // A non-zero otherId means the server already has this font open under that ID; the cached
        // Font is wrapped under the new id and no further queries are sent, and a missing cache
        // entry throws instead.
        if (openReply.otherId.xid != 0) {
            font = fonts.get(new FontID(openReply.otherId.xid));
            if (font == null) {
                throw new IllegalStateException("Font not found in the font cache: " + new FontID(openReply.otherId.xid));
            }
            font = new Font(id, font);
        }

        if (font == null) {
            // Stays false if any query or check below throws, which makes the finally block send
            // CloseFont for the font just opened on the server.
            boolean fetched = false;
            try {

            RawQueryXInfoReply queryInfoReply = sendRequestWithReply(new RawQueryXInfoRequest(rawFont));
            FontInfoBuilder fontInfoBuilder = new FontInfoBuilder(queryInfoReply.fontInfo);
            // Any non-zero cachable byte in the open reply counts as true.
            fontInfoBuilder.setCachable(openReply.cachable != 0);
            FontInfo fontInfo = fontInfoBuilder.build();

            /**
            * Characters info
            */

            RawQueryXExtents16Reply queryExtentsReply = sendRequestWithReply(
                    new RawQueryXExtents16Request((byte)0, rawFont, range));

            // One XCharInfo per glyph; glyphs[i] is built from inkMetrics[i], so the two lists
            // given to Font share indices.
            XCharInfo[] inkMetrics = queryExtentsReply.getXCharInfo();
            CharInfo[] glyphs = new CharInfo[inkMetrics.length];

            for (int i = 0; i < glyphs.length; i++) {
                XCharInfo metrics = inkMetrics[i];
                glyphs[i] = CharInfo.factory(metrics);
            }
            /**
            * Fetch the bitmaps
            */

            ReplySet<RawQueryXBitmaps16Reply> queryBitmapsReplies = sendRequestWithMultipleReplies(
                    new RawQueryXBitmaps16Request((byte)0, rawFont, rawFormat, range));

            // Counts offsets across all replies, so the k-th offset of the whole reply sequence
            // goes to glyphs[k] even when the bitmaps arrive split over several replies.
            int nBitmapsReceived = 0;
            while (queryBitmapsReplies.hasNext()) {
                RawQueryXBitmaps16Reply reply = queryBitmapsReplies.next();
                for (RawOFFSET32 offset : reply.offsets) {
                    // Checked before indexing, so an extra offset produces a descriptive
                    // IllegalStateException rather than an array index error.
                    if (nBitmapsReceived >= glyphs.length) {
                        throw new IllegalStateException("Font server sent more glyph bitmaps than glyphs: " + glyphs.length);
                    }
                    if (offset.length <= 0 && glyphs[nBitmapsReceived].getBitmapMetrics().isEmpty()) {
                        // A glyph without bitmap data and with empty metrics gets empty bits.
                        glyphs[nBitmapsReceived].setBits(EMPTY_BYTE_ARRAY);
                    } else {
                        // The sum is taken as long so a large position plus length cannot wrap
                        // into a negative int and pass the check; for example, position 60 and
                        // length 8 against 64 data bytes gives 68 > 64 and throws.
                        if (offset.position < 0 || offset.length < 0
                                || (long) offset.position + offset.length > reply.bytes.length) {
                            throw new IllegalStateException("Glyph bitmap out of range: position " + offset.position
                                    + ", length " + offset.length + ", data length " + reply.bytes.length);
                        }
                        // A zero-length offset whose glyph metrics are not empty also reaches this
                        // line and gets an empty copy.
                        byte[] glyphImage = Arrays.copyOfRange(reply.bytes, offset.position, offset.position + offset.length);
                        glyphs[nBitmapsReceived].setBits(glyphImage);
                    }
                    nBitmapsReceived++;
                }
            }

            font =  new Font(fontName, id, fontInfo, format, Arrays.asList(glyphs), Arrays.asList(inkMetrics), null);
            fetched = true;
            } finally {
                // A font opened on the server but not fully fetched is closed there again.
                if (!fetched) {
                    sendRequest(new RawCloseFontRequest(rawFont));
                }
            }
        }

        // Both a freshly fetched font and an aliased one are stored under the caller's id,
        // replacing any earlier entry for that id.
        fonts.put(id, font);

        return font;
    }


    public void closeFont(FontID id) {
        fontsLock.lock();
        try {
            closeFontImpl(id);
        } finally {
            fontsLock.unlock();
        }
    }

    private void closeFontImpl(FontID id) {
        RawFONT rawFont = new RawFONT(id.value());
        // CloseFont is sent before the cache lookup, so it goes to the server even for an id that
        // is not cached; such an id only logs a warning.
        sendRequest(new RawCloseFontRequest(rawFont));

        Font font = fonts.remove(id);
        if (font == null) {
            logger.warn("Request to close font that was not open: " + id);
        }
    }

    public FontNames listFonts(String pattern, int maxNames) throws FontServerConnectionException, FontServerErrorException, InterruptedException {
        // Every reply in the set is drained, and names from all replies are added in arrival
        // order.
        ReplySet<RawListFontsReply> replies = sendRequestWithMultipleReplies(new RawListFontsRequest(maxNames, pattern));

        FontNames fontNames = new FontNames();

        while (replies.hasNext()) {
            RawListFontsReply reply = replies.next();

            for (String fontName : reply.fontNames.strings) {
                fontNames.addName(new FontName(fontName));
            }
        }

        return fontNames;
    }

    public List<FontNameWithInfo> listFontsWithInfo(String pattern, int maxNames) throws
            FontServerConnectionException, FontServerErrorException, InterruptedException {

        ReplySet<RawListFontsWithXInfoReply> replies = sendRequestWithMultipleReplies(new RawListFontsWithXInfoRequest(maxNames, pattern));

        ArrayList<FontNameWithInfo> fontNamesWithInfo = new ArrayList<FontNameWithInfo>();
        while (replies.hasNext()) {
            RawListFontsWithXInfoReply reply = replies.next();
            // The reply flagged as last is not turned into an entry; only the replies before it
            // contribute a name and its info.
            if (!reply.isLastReply()) {
                FontName fontName = new FontName(reply.name);
                FontInfo fontInfo = new FontInfoBuilder(reply.fontInfo).build();
                fontNamesWithInfo.add(new FontNameWithInfo(fontName, fontInfo));
            }
        }

        return fontNamesWithInfo;
    }

    public void close() {
        // shutdownRequests runs directly on the executor thread and is queued from other threads;
        // if the executor rejects the task, the close is skipped.
        if (executor.isExecutorThread()) {
            shutdownRequests(null);
        } else {
            try {
                executor.execute(new Runnable() {
                    public void run() { shutdownRequests(null); }
                    public @Override String toString() { return "Close"; }
                });
            } catch (RejectedExecutionException e) {
                // Executor is already shutdown.
            }
        }
    }

    public void addListener(FontServerClientListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FontServerClientListener listener) {
        listeners.remove(listener);
    }

    /**
     * Called by FontServerClientFactory from a task on the executor thread to connect this
     * client's requests to its channel.
     */
    void setRequestSink(EnvelopeHandler<FSRequestChannelEnvelope> requestSink) {
        this.requestSink = requestSink;
    }

    private <ReplyType extends RawFontServerReply> ReplyType sendRequestWithReply(RawFontServerRequest request)
        throws FontServerConnectionException, FontServerErrorException, InterruptedException {

        // The result is the first element taken from the ReplySet registered for this request;
        // exceptions from next propagate to the caller.
        return this.<ReplyType>sendRequestWithMultipleReplies(request).next();
    }

    private <ReplyType extends RawFontServerReply> ReplySet<ReplyType> sendRequestWithMultipleReplies(RawFontServerRequest request) {
        // The ReplySet is both returned to the caller and registered as the request's sink, so the
        // replies that ResponseHandler routes end up in it.
        ReplySet<ReplyType> replies = new ReplySet<ReplyType>(request);
        sendRequest(request, replies);
        return replies;
    }

    private void sendRequest(RawFontServerRequest request) {
        sendRequest(request, null);
    }

    private void sendRequest(@NotNull final RawFontServerRequest request,
                             @Nullable final EnvelopeHandler<FSResponseChannelEnvelope> handler) {
        // All state used below is touched only on the executor thread; calls from other threads
        // come back in through the queued Runnable.
        if (executor.isExecutorThread()) {
            if (!requestsShutdown) {
                // 1. Put the response handler into the list of response sinks
                // 2. Write the request to the pipe
                FSRequestEnvelope envelope = FSRequestVector.getDefault().createEnvelope(nextSequenceNumber++, request);
                // Only requests with a handler register a sink and affect the NoOp schedule;
                // fire-and-forget requests such as CloseFont and NoOp change neither.
                if (handler != null) {
                    responseSinks.put(envelope.getSequenceNumber(), handler);
                    updateNoOpRequestSchedule();
                }
                executor.dispatchAndRelease(requestSink, envelope);
            } else {
                logger.debug("Dropping request due to shutdown: {}", request);
                // If requests are shutdown there will be no reply to the request.
                if (handler != null) {
                    // Giving the handler a close envelope directly means a caller reading its
                    // ReplySet still gets a response, even though the request never went out.
                    handler.handle(new CloseConnectionResponseEnvelope(null));
                }
            }
        } else {
            executor.execute(new Runnable() {
                public void run() { sendRequest(request, handler); }
                public @Override String toString() { return "SendRequest[" + request + "]"; }
            });
        }
    }

    private void shutdownRequests(@Nullable RXError error) {
        // The guard makes repeated calls, such as close followed by shutdownResponses, send the
        // close envelope to the request sink only once.
        if (!requestsShutdown) {
            if (error != null) {
                logger.error("Shutting down request pipe with error: " + error);
            } else {
                logger.debug("Shutting down request pipe");
            }
            requestsShutdown = true;
            executor.dispatchAndRelease(requestSink, CloseConnectionRequestEnvelope.create(error));
        }
    }

    @NotNull EnvelopeHandler<FSResponseChannelEnvelope> getResponseHandler() {
        return responseHandler;
    }

    private class ResponseHandler extends AbstractEnvelopeHandler<FSResponseChannelEnvelope> {
        /**
         * Each branch returns either the sink registered for the envelope's sequence number or
         * null.
         */
        public final @Override
        @Nullable EnvelopeHandler<FSResponseChannelEnvelope> handle(FSResponseChannelEnvelope envelope) {
            switch (envelope.getType()) {
                case FONT_SERVER_REPLY: return handleFSReply((FSReplyEnvelope) envelope);
                case FONT_SERVER_ERROR: return handleFSError((FSErrorEnvelope) envelope);
                case FONT_SERVER_EVENT: return handleFSEvent((FSEventEnvelope) envelope);
                case CLOSE_CONNECTION: return handleClose((CloseConnectionResponseEnvelope) envelope);
                default:
                    logger.warn("Unexpected response type: " + envelope.getType());
                    return null;
            }
        }

        private @Nullable EnvelopeHandler<FSResponseChannelEnvelope> handleFSReply(FSReplyEnvelope envelope) {
            EnvelopeHandler<FSResponseChannelEnvelope> sink;
            // For example, three ListFonts replies for sequence 7: the first two look up the sink
            // and keep it registered, and the last one removes it and may cancel the NoOp
            // schedule.
            if (envelope.getReply().isLastReply()) {
                sink = responseSinks.remove(envelope.getSequenceNumber());
                updateNoOpRequestSchedule();
            } else {
                sink = responseSinks.get(envelope.getSequenceNumber());
            }
            if (sink == null) {
                logger.warn("No response handler for font server reply: " + envelope);
            }
            return sink;
        }

        private @Nullable EnvelopeHandler<FSResponseChannelEnvelope> handleFSError(FSErrorEnvelope envelope) {
            // An error ends its request, so the sink is removed whether or not replies arrived
            // before it.
            EnvelopeHandler<FSResponseChannelEnvelope> sink = responseSinks.remove(envelope.getSequenceNumber());
            updateNoOpRequestSchedule();
            if (sink == null) {
                logger.warn("No response handler for font server error: " + envelope);
            }
            return sink;
        }

        private @Nullable EnvelopeHandler<FSResponseChannelEnvelope> handleFSEvent(FSEventEnvelope envelope) {
            // A KeepAlive event is answered with a NoOp request that has no handler; other events
            // are logged and dropped.
            if (envelope.getEvent().getEventCode() == FSEventCode.KeepAlive) {
                sendRequest(new RawNoOpRequest());
            } else {
                logger.debug("No event handler for font server event: {}", envelope);
            }
            return null;
        }

        private @Nullable EnvelopeHandler<FSResponseChannelEnvelope> handleClose(CloseConnectionResponseEnvelope envelope) {
            // A close notice from the channel tears down the response side, which in turn shuts
            // the request side.
            shutdownResponses(envelope.getError());
            return null;
        }

        public @Override String toString() {
            return FontServerClient.this.getName() + ".ResponseHandler";
        }
    }


    private void shutdownResponses(@Nullable RXError error) {
        if (!responsesShutdown) {
            if (error != null) {
                logger.error("Shutting down response pipe with error: " + error);
            } else {
                logger.debug("Shutting down response pipe");
            }
            // Each pending sink is sent a close envelope carrying the error, so every outstanding
            // ReplySet learns that the connection ended.
            for (EnvelopeHandler<FSResponseChannelEnvelope> sink : responseSinks.values()) {
                executor.dispatchAndRelease(sink, CloseConnectionResponseEnvelope.create(error));
            }
            // Clearing the map before updateNoOpRequestSchedule lets that method see it empty and
            // cancel any scheduled NoOp.
            responseSinks.clear();
            updateNoOpRequestSchedule();
            responsesShutdown = true;
            shutdownRequests(error);
            // Listeners are told last, after both sides are shut; the factory's listener then
            // unregisters this client.
            listeners.fireClosed();
        }
    }


    /**
     * Keeps at most one NoOp scheduled; it is called after every change to responseSinks.
     */
    private void updateNoOpRequestSchedule() {
        // If we have requests awaiting replies and we don't have a pending scheduled NoOp request
        //  make a call to schedule one.
        if (sendNoOpRequestFuture == null && !responseSinks.isEmpty()) {
            logger.trace("Scheduling a NoOp request");
            // The NoOp runs 15 seconds after it is scheduled, unless it is cancelled first.
            sendNoOpRequestFuture = executor.submit(new SendNoOpRequest(), null, 15, TimeUnit.SECONDS);
        // If we don't have requests awaiting replies and we have a pending scheduled NoOp request
        //  then cancel the scheduled request.
        } else if (sendNoOpRequestFuture != null && responseSinks.isEmpty()) {
            logger.trace("Canceling scheduled NoOp request");
            // cancel(false) does not interrupt a run already under way; clearing the field lets a
            // later call schedule a new NoOp.
            sendNoOpRequestFuture.cancel(false);
            sendNoOpRequestFuture = null;
        }
    }

    private class SendNoOpRequest implements Runnable {
        public void run() {
            // Note: the last awaited reply may arrive just before this scheduled request runs.
            // A NoOp request is then sent even though we are no longer waiting on replies.
            // This is accepted since it is at worst a slight inefficiency.
            logger.trace("Sending scheduled NoOp request");
            // Cleared before sending so the following updateNoOpRequestSchedule schedules the next
            // NoOp 15 seconds later if replies are still awaited, which repeats the NoOp for as
            // long as any request is pending.
            sendNoOpRequestFuture = null;
            sendRequest(new RawNoOpRequest());
            updateNoOpRequestSchedule();
        }
    }
}
