/*
 * Carries an XInput2 GetSelectedEvents request, which names one window, between its wire form, the
 * compressed forwarder stream and playback. readBody and writeBody move the 4-byte window ID.
 * encode and decode compress that ID against the per-client windowCache in
 * clientCache.requestCache, after a one-bit flag that picks a 32-bit or 29-bit width. The factory
 * packages these static methods with the opcodes behind IRequestFactory, and its translate remaps
 * the window XID for playback.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2GetSelectedEventsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2GetSelectedEventsRequestEnvelope extends XRequestEnvelope<RawXInput2GetSelectedEventsRequest> {

    /**
     * Stateless shared instance. Its readBody ignores brEvent and brEventLen, since the body is a
     * single fixed-size field.
     */
    public static final IRequestFactory<RawXInput2GetSelectedEventsRequest> factory = new IRequestFactory<RawXInput2GetSelectedEventsRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInput2GetSelectedEvents;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return true;
        }

        @Override
        public XInput2GetSelectedEventsRequestEnvelope create(RawXInput2GetSelectedEventsRequest request) {
            return new XInput2GetSelectedEventsRequestEnvelope(request);
        }

        @Override
        public XInput2GetSelectedEventsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte brEvent,
                                                                int brEventLen, XByteBuffer buffer)
                throws ErrorException {
            return XInput2GetSelectedEventsRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XInput2GetSelectedEventsRequestEnvelope decode(long sequenceNumber,
                                                              SequenceNumberQueueEntry requestCache,
                                                              ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInput2GetSelectedEventsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }


        @Override public RawXInput2GetSelectedEventsRequest translate(RawXInput2GetSelectedEventsRequest request,
                                                                      ITranslator translator) {
            // The window is an XID, so it goes through translateXID, while the client index and
            // sequence number come from the translator.
            RawWINDOW window = new RawWINDOW(translator.translateXID(request.window.xid));
            return new RawXInput2GetSelectedEventsRequest(translator.getClientIndex(), translator.getSequenceNumber(),
                                                          window);
        }
    };


    public static XInput2GetSelectedEventsRequestEnvelope create(int clientIndex, long sequenceNumber,
                                                                 RawWINDOW window) {
        final RawXInput2GetSelectedEventsRequest request =
                new RawXInput2GetSelectedEventsRequest(clientIndex, sequenceNumber, window);
        return new XInput2GetSelectedEventsRequestEnvelope(request);
    }

    /**
     * The body is just the window XID as one CARD32, 4 bytes, which matches BODY_SIZE.
     */
    public static XInput2GetSelectedEventsRequestEnvelope readBody(int clientIndex, long sequenceNumber,
                                                                   XByteBuffer buffer)
            throws ErrorException {
        final int xid = buffer.getCARD32asInt();
        final RawWINDOW window = new RawWINDOW(xid);
        final RawXInput2GetSelectedEventsRequest request =
                new RawXInput2GetSelectedEventsRequest(clientIndex, sequenceNumber, window);
        return new XInput2GetSelectedEventsRequestEnvelope(request);
    }

    /**
     * Mirror of readBody: one CARD32, with no padding needed.
     */
    public static void writeBody(RawXInput2GetSelectedEventsRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.window.xid);
    }

    /**
     * Must read the flag bit before the value, because the flag picks the width. Reading them in
     * another order would leave decode out of step with encode.
     */
    public static XInput2GetSelectedEventsRequestEnvelope decode(long sequenceNumber,
                                                                 SequenceNumberQueueEntry requestCache,
                                                                 ForwarderClientState clientCache,
                                                                 XDecodeBuffer buffer) {

        final int xid;

        // Flag 1 means the xid had one of its top three bits set and was sent at the full 32 bits.
        // Flag 0 means it fit in the low 29 bits (32 - 3).
        if (buffer.readLowOrderNBits(1) == 1) {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        } else {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32 - 3);
        }

        final RawWINDOW window = new RawWINDOW(xid);
        final RawXInput2GetSelectedEventsRequest request =
                new RawXInput2GetSelectedEventsRequest(clientCache.index, sequenceNumber, window);
        return new XInput2GetSelectedEventsRequestEnvelope(request);
    }

    /**
     * Writes the flag bit first and then the xid at the width the flag selects, in the same order
     * decode reads them. Both widths use the same windowCache.
     */
    public static void encode(RawXInput2GetSelectedEventsRequest request, ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // A one-bit flag tells whether the top three bits of the xid are used
        if ((request.window.xid & 0xE0000000) != 0) {
            // For example, xid 0xE0000001 masked with 0xE0000000 is non-zero, so flag 1 is written
            // and all 32 bits are encoded.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
        } else {
            // For example, xid 0x00400001 masked with 0xE0000000 is 0, so flag 0 is written and 29
            // bits are enough to carry it.
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32 - 3);
        }
    }

    /**
     * One CARD32 window ID: 4 bytes.
     */
    static final int BODY_SIZE = 4;

    public XInput2GetSelectedEventsRequestEnvelope(RawXInput2GetSelectedEventsRequest request) { super(request); }

    /**
     * Agrees with the factory's isSynchronous, so the answer is the same whether it is asked of
     * the factory or of an envelope.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * The 4-byte request header plus the 4-byte body: 8 bytes.
     */
    @Override
    public int getSize() {
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves exactly BODY_SIZE bytes for the single CARD32 written by the static writeBody.
        final XByteBuffer buffer = out.need(BODY_SIZE);
        writeBody(request, buffer);
    }

    /**
     * Delegates to the static encode, so the width flag and the cache use are the same on both
     * paths.
     */
    @Override
    public void encode(ForwarderClientState cache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, cache, requestCache, buffer);
    }
}
