/*
 * Compresses each X request envelope into the inherited bit buffer eBuffer and counts how many
 * were written so flush can hand them on as one batch. write finds or creates the client's state,
 * queues the request under its sequence number, and offers each of the record's field sets to that
 * client's request super cache. If a field set was already cached, the request goes out as a hit:
 * flag 1, the cache index, an optional sequence number, then field-set specific data. Otherwise it
 * goes out as a miss: flag 0, opcode, minor opcode for extensions, an optional sequence number,
 * then the record's own encoding.
 */
package com.meldavex.rx.session.compressor;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.ForwarderClientStateManager;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/*
    Format for SuperCache entry:
        hit/miss flag
            if miss:
                opcode number
                existing right-added format
            if hit:
                cache index in super-cache
                if hasSeqNum flag:
                    seqnum
                cache-specific format

*/
public final class RequestEncoder extends AbstractEncoder<XRequestEnvelope> {
    /**
     * Requests written into eBuffer since the last flush. It only ever grows in write and is reset
     * in flush after a non-empty batch.
     */
    private int requestsEncoded = 0;

    public RequestEncoder(@NotNull ForwarderClientStateManager clientManager, Logger logger) {
        super(clientManager, logger);
    }

    @Override
    public void write(XRequestEnvelope record, OutputBuffer<XByteBuffer> output) {
        // Bit length before this request is encoded, so the statistics below can subtract it and
        // get the bits this one request took.
        int startEncodingOffset = eBuffer.getDataLengthInBits();

        int clientIndex = record.getClientIndex();

        ForwarderClientState clientCache = clientManager.getRequestClient(clientIndex);

        // A client that is unknown or marked gone is registered again here, so encoding always has
        // per-client cache state to work with.
        if(clientCache == null || clientCache.gone) {
            clientCache = clientManager.addClient(clientIndex);
        }

        // The request is queued under its sequence number, and the returned entry is passed to
        // whichever encoder runs below.
        SequenceNumberQueueEntry requestCache = clientCache.sNumQueue.add(record);

        RequestFieldSet cachedFieldSet = null;
        int cachedFieldSetIndex = -1;
        RequestFieldSet[] fieldSets = record.getFieldSets();
        if(fieldSets != null) {
            for(RequestFieldSet fieldSet : fieldSets) {
                // Every field set is offered to the cache, even after a hit, so all of them get
                // cached. The second argument is true only until the first hit. A result of -1
                // means the set was newly put, and any other value is the index where it already
                // was.
                int hitIndex = clientCache.requestCache.superCache.put(fieldSet, cachedFieldSet == null);
                // Only the first hit is kept. For example, with field sets A, B and C where A is
                // new and B and C are found at 4 and 9, B is used with index 4.
                if(cachedFieldSet == null && hitIndex != -1) {
                    cachedFieldSet = fieldSet;
                    cachedFieldSetIndex = hitIndex;
                }
                if(hitIndex == -1) {
                    logger.trace("Put new RequestFieldSet in super cache: {}", fieldSet);
                } else {
                    logger.trace("Found existing RequestFieldSet in super cache at index {}: {}", hitIndex, fieldSet);
                }
            }
        }

        // The client index from the client state is written first, ahead of the hit flag, in both
        // branches.
        eBuffer.encodeClientIndex(clientCache.index);

        if(cachedFieldSet != null) {
            // Hit - Write 1 bit flag, super cache index, optional sequence number, and remaining cached data
            eBuffer.writeLowOrderNBits(1,1);
            eBuffer.encodeSuperCacheIndex(cachedFieldSetIndex);
            if(record.hasSequenceNumber()) {
                eBuffer.encodeSequenceNumber(record.getSequenceNumber(), clientCache.requestCache.sequenceNumberCache);
            }
            cachedFieldSet.encode(record, clientCache, requestCache, eBuffer);
            logger.trace("Encoded request using super cache field set {}: {}", cachedFieldSet, record);
        } else {
            // Miss - Write 0 bit flag, and then continue with encoding request normally by encoding the major opcode,
            // minor opcode (optional), sequence number (optional), and remaining data
            eBuffer.writeLowOrderNBits(0, 1);

            eBuffer.encodeOpCode(record.getRequest().getOpcodeNum(), clientCache.requestCache.opcodeCache);
            // The minor opcode is written only for extension requests, after the major opcode.
            if(record.isExtension()) {
                eBuffer.encodeMinorOpCode(record.getRequest().getDetail());
            }
            if(record.hasSequenceNumber()) {
                eBuffer.encodeSequenceNumber(record.getSequenceNumber(), clientCache.requestCache.sequenceNumberCache);
            }
            record.encode(clientCache, requestCache, eBuffer);
            logger.trace("Encoded request normally: {}", record);
        }
        requestsEncoded++;

        // Latency and bandwidth test pseudo-requests are kept out of statistics. getSize() << 3
        // turns bytes into bits so both sizes are in the same unit. For example, a 32-byte request
        // encoded in 60 bits is recorded as 256 against 60.
        if(statisticsManager != null && !record.isPseudo(PseudoRequestsOpCode.LatencyTest) && !record.isPseudo(PseudoRequestsOpCode.BandwidthTest)) {
            int encodedBits = eBuffer.getDataLengthInBits() - startEncodingOffset;
            statisticsManager.addStatistics(clientIndex, record.getRequest().getClass().getName(), null, null, record.getSize() << 3, encodedBits, false);
        }
    }

    @Override
    public void flush(OutputBuffer<XByteBuffer> output) {
        // An empty batch is not flushed. The inherited flush(int, output) gets the count before it
        // is cleared.
        if(requestsEncoded > 0) {
            flush(requestsEncoded, output);
            requestsEncoded = 0;
        }
    }
}
