/*
 * Wraps a list-properties request for a single window. writeBody and readBody handle the window ID
 * as one CARD32, so the request is 8 bytes including the header. encode and decode send a leading
 * bit that tells whether the ID's top three bits are set. The ID follows, coded against the
 * client's window cache in either 32 or 29 bits. The factory hands raw reads and decodes to the
 * static methods, and its translate maps the window ID with translator.translateXID.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawListPropertiesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ListPropertiesRequestEnvelope extends XRequestEnvelope<RawListPropertiesRequest> {

    public static ListPropertiesRequestEnvelope create(final int clientIndex, final long sequenceNumber, final RawWINDOW wid) {
        final RawListPropertiesRequest req = new  RawListPropertiesRequest(clientIndex, sequenceNumber, wid);
        return new ListPropertiesRequestEnvelope(req);
    }

    /**
     * The body is only the window ID, read as a CARD32.
     */
    public static ListPropertiesRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer xbb) throws ErrorException {
        final int xidWid = xbb.getCARD32asInt();
        final RawWINDOW wid = new RawWINDOW(xidWid);
        final RawListPropertiesRequest req = new  RawListPropertiesRequest(clientIndex, sequenceNumber, wid);
        return new ListPropertiesRequestEnvelope(req);
    }

    public static void writeBody(final RawListPropertiesRequest listPropertiesRequest, final XByteBuffer xbb) {
        xbb.putCARD32asInt(listPropertiesRequest.wid.xid);
    }

    /**
     * The flag bit must come off the stream before the ID because it picks the width: 1 gives 32
     * bits, 0 gives 29. Either way the ID is coded against the same windowCache that encode uses.
     */
    public static ListPropertiesRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer xdb) {
        final int bitToDec_0 = xdb.readLowOrderNBits(1);
        final int xidWid = (bitToDec_0 == 1) ? xdb.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : xdb.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        final RawWINDOW wid = new RawWINDOW(xidWid);
        final RawListPropertiesRequest raw = new RawListPropertiesRequest(clientCache.index, sequenceNumber, wid);
        return new ListPropertiesRequestEnvelope(raw);
    }

    public static void encode(final RawListPropertiesRequest listPropertiesRequest, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer xeb) {
        // A one-bit flag tells whether any of the top three bits are set; if not, only 29 bits are sent.
        if ((listPropertiesRequest.wid.xid & 0xe0000000) != 0) {
            // For example, 0x20000000 has bit 29 set, which is one of the top three bits, so the
            // flag is 1 and the full 32 bits are sent.
            xeb.writeLowOrderNBits(1, 1);
            xeb.encodeCARD32asInt(listPropertiesRequest.wid.xid, clientCache.requestCache.windowCache, 32);
        } else {
            // For example, 0x1FFFFFFF, the largest value with the top three bits clear, still fits
            // in 29 bits, so the flag is 0.
            xeb.writeLowOrderNBits(0, 1);
            xeb.encodeCARD32asInt(listPropertiesRequest.wid.xid, clientCache.requestCache.windowCache, 29);
        }
    }
    /**
     * Factory for creating an instance of this class.
     */
    public static final IRequestFactory<RawListPropertiesRequest> factory = new IRequestFactory<RawListPropertiesRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.LIST_PROPERTIES;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public ListPropertiesRequestEnvelope create(final RawListPropertiesRequest request) {
            return new ListPropertiesRequestEnvelope(request);
        }

        public ListPropertiesRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte data, final int size, final XByteBuffer xbb) throws ErrorException {
            return ListPropertiesRequestEnvelope.readBody(clientIndex, sequenceNumber, xbb);
        }

        public ListPropertiesRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer xdb){
            return ListPropertiesRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, xdb);
        }

        public RawListPropertiesRequest translate(final RawListPropertiesRequest request, final ITranslator translator) {
            // Translates the window ID before rebuilding the request, so the new request carries
            // the translated ID together with the translator's client index and sequence number.
            final int xidWid = translator.translateXID(request.wid.xid);
            final RawWINDOW wid = new RawWINDOW(xidWid);
             return new RawListPropertiesRequest(translator.getClientIndex(), translator.getSequenceNumber(), wid);
        }
    };

    public ListPropertiesRequestEnvelope(final RawListPropertiesRequest listPropertiesRequest ) {
        super(listPropertiesRequest);
    }

    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // The 4 header bytes plus the 4-byte window ID.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Only the window ID is written here, so the 4 header bytes counted in getSize are left
        // out.
        final int bodyLength = 4;
        final XByteBuffer xbb = output.need(bodyLength);
        ListPropertiesRequestEnvelope.writeBody(this.request, xbb);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer xeb){
        ListPropertiesRequestEnvelope.encode(this.request, clientCache, requestCache, xeb);
    }
}
