/*
 * Compresses response envelopes into the inherited bit buffer eBuffer and counts them for flush.
 * write requires existing, non-destroyed response state for the client. It takes the matching
 * request entry off the sequence number queue for replies and errors, then offers the record's
 * field sets to the client's response super cache and uses the first hit. The bits are written in
 * the order ResponseDecoder reads them, so both sides have to change together.
 */
package com.meldavex.rx.session.compressor;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.ForwarderClientStateManager;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xserver.clientconnector.error.RawError;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.xge.RawBaseGenericEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Encodes responses: client index, super cache hit flag, then either the super cache
 * index with field set specific data, or reply/event/error bits followed by the
 * normally encoded response.
 */
public final class ResponseEncoder extends AbstractEncoder<XResponseEnvelope> {

    /**
     * Responses written since the last flush. It is reset only after a non-empty batch has been
     * flushed.
     */
    private int responsesEncoded = 0;

    public ResponseEncoder(@NotNull ForwarderClientStateManager clientManager, Logger logger) {
        super(clientManager, logger);
    }

    @Override
    public void write(XResponseEnvelope record, OutputBuffer<XByteBuffer> output) {
        // Starting bit length, used after encoding to measure the bits this response took.
        int startEncodingOffset = eBuffer.getDataLengthInBits();

        int clientIndex = record.getClientIndex();

        ForwarderClientState clientCache = clientManager.getResponseClient(clientIndex);
        // Unlike requests, responses never create client state here. An unknown or destroyed
        // client is rejected before anything is written.
        if(clientCache == null) {
            throw new IllegalStateException("Received response for unknown client: " + clientIndex);
        } else if(clientCache.destroyed) {
            throw new IllegalStateException("Received response for client that is destroyed: " + clientIndex);
        }

        // For replies, get request cache
        SequenceNumberQueueEntry requestCache = null;
        // A reply keeps its removed queue entry so the reply encoding can use the original
        // request. An error removes its entry and drops it. Events and connection setup replies
        // leave the queue untouched.
        if(record.isReply()) {
            requestCache = clientCache.sNumQueue.remove(record.getSequenceNumber(), false);
        } else if(record.isError()) {
            clientCache.sNumQueue.remove(record.getSequenceNumber(), true);
        }

        ResponseFieldSet cachedFieldSet = null;
        int cachedFieldSetIndex = -1;
        ResponseFieldSet[] fieldSets = record.getFieldSets();
        if(fieldSets != null) {
            for(ResponseFieldSet fieldSet : fieldSets) {
                // Each field set is put into the cache even after a hit. Only the first hit, the
                // first result other than -1, is used for encoding.
                int hitIndex = clientCache.responseCache.superCache.put(fieldSet, cachedFieldSet == null);
                if(cachedFieldSet == null && hitIndex != -1) {
                    cachedFieldSet = fieldSet;
                    cachedFieldSetIndex = hitIndex;
                }
                if(hitIndex == -1) {
                    logger.trace("Put new ResponseFieldSet in super cache: {}", fieldSet);
                } else {
                    logger.trace("Found existing ResponseFieldSet in super cache at index {}: {}", hitIndex, fieldSet);
                }
            }
        }

        // The record's own client index goes first, ahead of the super cache flag.
        eBuffer.encodeClientIndex(clientIndex);

        if (cachedFieldSet != null) {
            // 1) Sent bit - mark this as using super cache.
            eBuffer.writeLowOrderNBits(1, 1);

            // 2) SuperCacheIndex - write out index.
            eBuffer.encodeSuperCacheIndex(cachedFieldSetIndex);

            // 3) Sequence Number - write out if has sequence number; otherwise, doesn't need to write out seq num
            if (record.hasSequenceNumber()) {
                // On a hit, ResponseDecoder reads a sequence number when the cached field set's
                // hasSequenceNumber() is true. So for such sets that answer must match the
                // record's.
                eBuffer.encodeSequenceNumber(record.getSequenceNumber(), clientCache.responseCache.sequenceNumberCache);
            }

            // Field set specific encoding
            cachedFieldSet.encode(record, requestCache, clientCache, eBuffer);
            logger.trace("Encoded response using super cache field set {}: {}", cachedFieldSet, record);
        } else {

            // Sent bit - 0 marks a response not taken from the super cache
            eBuffer.writeLowOrderNBits(0, 1);
            // Write reply bit: 1 if reply, 0 if not
            if (record.isReply()) {
                // The reply bit alone marks a reply. Its sequence number is always written, and
                // the request entry removed above is passed to the encoding.
                eBuffer.writeLowOrderNBits(1, 1);
                // Sequence number
                eBuffer.encodeSequenceNumber(record.getSequenceNumber(), clientCache.responseCache.sequenceNumberCache);
                record.encode(requestCache, clientCache, eBuffer);
            } else if (record.isEvent()) {
                // Reply bit = 0
                eBuffer.writeLowOrderNBits(0, 1);
                // Event bit = 1
                eBuffer.writeLowOrderNBits(1, 1);
                // The cast relies on isEvent() meaning the response is a RawEvent.
                RawEvent event = (RawEvent) record.getResponse();

                // ResponseDecoder splits this value into the low 7 bits as the event code and bit
                // 0x80 as the send-event flag.
                eBuffer.encodeOpCode(event.getRawEventCode(), clientCache.responseCache.opcodeCache);

                if (event.getEventCode() == EventCode.Generic) {
                    // Generic events also carry the extension opcode and the event type
                    RawBaseGenericEvent rawGenericEvent = (RawBaseGenericEvent) event;
                    // The detail value is written as the extension number through the opcode
                    // cache, followed by the 16-bit event type. The decoder reads both back in
                    // that order before it picks a factory.
                    eBuffer.encodeOpCode(event.getDetail(), clientCache.responseCache.opcodeCache);
                    eBuffer.encodeCARD16(rawGenericEvent.evType);
                }

                // The decoder asks the chosen event factory whether a sequence number follows, so
                // this check must agree with it.
                if (record.hasSequenceNumber()) {
                    eBuffer.encodeSequenceNumber(record.getSequenceNumber(), clientCache.responseCache.sequenceNumberCache);
                }
                // Events, errors and connection setup replies are encoded without a request entry.
                record.encode(null, clientCache, eBuffer);
            } else if (record.isError()) {
                // Reply bit = 0
                eBuffer.writeLowOrderNBits(0, 1);
                // Event bit = 0
                eBuffer.writeLowOrderNBits(0, 1);
                // Write error bit
                eBuffer.writeLowOrderNBits(1, 1);

                RawError error = (RawError) record.getResponse();
                // The error code goes through the same opcode cache as event codes, and the
                // sequence number always follows it.
                eBuffer.encodeOpCode(error.getErrorCodeNum(), clientCache.responseCache.opcodeCache);
                // Write sequence number
                eBuffer.encodeSequenceNumber(record.getSequenceNumber(), clientCache.responseCache.sequenceNumberCache);

                record.encode(null, clientCache, eBuffer);
            } else if (record.isConnectionSetupReply()) {
                // Reply bit = 0
                eBuffer.writeLowOrderNBits(0, 1);
                // Event bit = 0
                eBuffer.writeLowOrderNBits(0, 1);
                // Error bit = 0
                eBuffer.writeLowOrderNBits(0, 1);
                // Three 0 bits after the 0 flag tell the decoder a connection setup reply follows.
                record.encode(null, clientCache, eBuffer);
            }
            else {
                throw new IllegalStateException("Unexpected response type: " + record);
            }
            logger.trace("Encoded response normally: {}", record);
        }
        responsesEncoded++;

        // Latency and bandwidth result events are kept out of statistics. Sizes are compared in
        // bits, with getSize() << 3 turning bytes into bits.
        if(statisticsManager != null && !record.isEvent(EventCode.LatencyResult) && !record.isEvent(EventCode.BandwidthResult)) {
            int encodedBits = eBuffer.getDataLengthInBits() - startEncodingOffset;
            statisticsManager.addStatistics(clientIndex, record.getResponse().getClass().getName(), null, null, record.getSize() << 3, encodedBits, false);
        }
    }

    @Override
    public void flush(OutputBuffer<XByteBuffer> output) {
        // Nothing is flushed while no response has been written since the last flush.
        if(responsesEncoded > 0) {
            flush(responsesEncoded, output);
            responsesEncoded = 0;
        }
    }

}
