/*
 * Wraps a pseudo request that links a font XID to a font index, moving it between a fixed 8-byte
 * wire body and a compressed form. readBody and writeBody use plain CARD32 and INT32 fields.
 * encode and decode instead run the XID through the font cache shared in the client state, so both
 * ends must process these requests in the same order for their caches to agree. The client cookie
 * and sequence number are not in the body: they come from the caller or, in decode, from the
 * client state index. During playback the factory's translate remaps the font XID and restamps the
 * request for the new client.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawAddFontResourceRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class AddFontResourceRequestEnvelope extends XRequestEnvelope<RawAddFontResourceRequest> {

    public static AddFontResourceRequestEnvelope create(final int clientCookie,
                                                        final long sequenceNumber,
                                                        final RawFONT fontID,
                                                        final int fontIndex) {
        final RawAddFontResourceRequest request = new RawAddFontResourceRequest(clientCookie, sequenceNumber, fontID, fontIndex);
        return new AddFontResourceRequestEnvelope(request);
    }

    /**
     * Reads exactly 8 bytes, the font XID and then the index; the cookie and sequence number are
     * passed in, not read.
     */
    public static AddFontResourceRequestEnvelope readBody(final int clientCookie, final long sequenceNumber, final XByteBuffer in) throws ErrorException {
        final int cardFontID = in.getCARD32asInt();
        final RawFONT fontID = new RawFONT(cardFontID);
        final int fontIndex = in.getINT32();
        final RawAddFontResourceRequest request = new RawAddFontResourceRequest(clientCookie, sequenceNumber, fontID, fontIndex);
        return new AddFontResourceRequestEnvelope(request);
    }

    public static void writeBody(final RawAddFontResourceRequest request, final XByteBuffer buffer) {
        buffer.putCARD32asInt(request.fontID.xid);
        buffer.putINT32(request.fontIndex);
    }

    public static AddFontResourceRequestEnvelope decode(final long sequenceNumber,
                                                        final SequenceNumberQueueEntry requestCache,
                                                        final ForwarderClientState clientCache,
                                                        final XDecodeBuffer buffer) {
        // This call works against fontCache, so every decode must match an encode made against the
        // same cache in the same order.
        final int fontId = buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.fontCache, 32);
        final RawFONT fontID = new RawFONT(fontId);
        final int fontIndex = buffer.decodeINT32();
        // The forwarding state's client index is used as the cookie here, whereas readBody
        // receives one from its caller.
        final RawAddFontResourceRequest request = new RawAddFontResourceRequest(clientCache.index, sequenceNumber, fontID, fontIndex);
        return new AddFontResourceRequestEnvelope(request);
    }

    public static void encode(final RawAddFontResourceRequest request,
                              final ForwarderClientState clientCache,
                              final SequenceNumberQueueEntry requestCache,
                              final XEncodeBuffer buffer) {
        // Field order mirrors decode: the cached font XID first, then the index as a plain INT32.
        buffer.encodeCARD32asInt(request.fontID.xid, clientCache.requestCache.commonCache.fontCache, 32);
        buffer.encodeINT32(request.fontIndex);
    }

    public AddFontResourceRequestEnvelope(final RawAddFontResourceRequest request) {
        super(request);
    }

    public static final IRequestFactory<RawAddFontResourceRequest> factory = new IRequestFactory<RawAddFontResourceRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDOAddFontResource;
        }

        @Override
        public boolean hasSequenceNumber() {
            // Unlike the font and host envelopes, this request counts as having a sequence number.
            // The envelope itself does not override hasSequenceNumber, so it keeps the
            // XRequestEnvelope behavior.
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public AddFontResourceRequestEnvelope create(final RawAddFontResourceRequest request) {
            return new AddFontResourceRequestEnvelope(request);
        }

        @Override
        public AddFontResourceRequestEnvelope readBody(final int clientCookie, final long sequenceNumber, final byte detail, final int length, final XByteBuffer in) throws ErrorException {
            return AddFontResourceRequestEnvelope.readBody(clientCookie, sequenceNumber, in);
        }

        @Override
        public AddFontResourceRequestEnvelope decode(final long sequenceNumber,
                                                     final SequenceNumberQueueEntry requestCache,
                                                     final ForwarderClientState clientCache,
                                                     final XDecodeBuffer buffer) {
            return AddFontResourceRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawAddFontResourceRequest translate(final RawAddFontResourceRequest request, final ITranslator translator) {
            // Only the font XID is mapped and fontIndex is kept. The cookie and sequence number
            // are taken from the translator, so the new request belongs to the replaying client.
            final int oldFontId = request.fontID.xid;
            final int newFontId = translator.translateXID(oldFontId);
            final RawFONT newFont = new RawFONT(newFontId);
            return new RawAddFontResourceRequest(translator.getClientIndex(), translator.getSequenceNumber(), newFont, request.fontIndex);
        }
    };

    @Override
    public int getSize() {
        // Fixed size: a 4-byte header plus the 4-byte font XID and the 4-byte index; writeBody
        // asks the output for the 8 body bytes only.
        return 12;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        final XByteBuffer buffer = output.need(8);
        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
