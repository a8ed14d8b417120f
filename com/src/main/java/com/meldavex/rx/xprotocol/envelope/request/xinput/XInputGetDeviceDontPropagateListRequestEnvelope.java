/*
 * Converts an X Input GetDeviceDontPropagateList request, whose only field is a window id, between
 * its raw object and two encodings: the plain X byte layout and a compressed stream. The static
 * factory gives the XINPUT major opcode and this minor opcode. Its readBody, decode and translate
 * go to the static methods below, each of which wraps a new
 * RawXInputGetDeviceDontPropagateListRequest in a new envelope. In the compressed stream the
 * window id goes through the window cache in clientCache.requestCache, after one flag bit that
 * picks a 29-bit or 32-bit width. The instance writeBody and encode call the static ones with the
 * wrapped request.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDeviceDontPropagateListRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetDeviceDontPropagateListRequestEnvelope extends XRequestEnvelope<RawXInputGetDeviceDontPropagateListRequest> {
    /**
     * Holds no per-request data. Each method returns a fixed fact about this request type or
     * builds a fresh envelope.
     */
    public static final IRequestFactory<RawXInputGetDeviceDontPropagateListRequest> factory = new IRequestFactory<RawXInputGetDeviceDontPropagateListRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInputGetDeviceDontPropagateList;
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
        public XInputGetDeviceDontPropagateListRequestEnvelope create(RawXInputGetDeviceDontPropagateListRequest request) {
            return new XInputGetDeviceDontPropagateListRequestEnvelope(request);
        }

        @Override
        public XInputGetDeviceDontPropagateListRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return XInputGetDeviceDontPropagateListRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XInputGetDeviceDontPropagateListRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInputGetDeviceDontPropagateListRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawXInputGetDeviceDontPropagateListRequest translate(RawXInputGetDeviceDontPropagateListRequest request, ITranslator translator) {
            // The window id is a resource id, so translateXID maps it to its playback counterpart.
            // The request is then rebuilt under the translator's client index and sequence number.
            int xid = translator.translateXID(request.wid.xid);
            RawWINDOW wid = new RawWINDOW(xid);
            return new RawXInputGetDeviceDontPropagateListRequest(translator.getClientIndex(), translator.getSequenceNumber(), wid);
        }
    };

    public static XInputGetDeviceDontPropagateListRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW wid) {
        RawXInputGetDeviceDontPropagateListRequest request = new RawXInputGetDeviceDontPropagateListRequest(clientIndex, sequenceNumber, wid);
        return new XInputGetDeviceDontPropagateListRequestEnvelope(request);
    }

    public static XInputGetDeviceDontPropagateListRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {

        int xid;

        // The body is a single CARD32 window id. It already fills one 4-byte word, so there is no
        // padding to skip.
        xid = buffer.getCARD32asInt();
        RawWINDOW wid = new RawWINDOW(xid);

        RawXInputGetDeviceDontPropagateListRequest request = new RawXInputGetDeviceDontPropagateListRequest(clientIndex, sequenceNumber, wid);
        return new XInputGetDeviceDontPropagateListRequestEnvelope(request);
    }

    public static void writeBody(RawXInputGetDeviceDontPropagateListRequest request, XByteBuffer buffer) {

        // Mirrors readBody: exactly four bytes, the window id, with nothing after it.
        buffer.putCARD32asInt(request.wid.xid);
    }

    public static XInputGetDeviceDontPropagateListRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        int xid;

        // Reads the flag bit that encode wrote first. A 1 selects the full 32-bit decoding and a 0
        // the 29-bit one, both against the same windowCache that encode used, so the width matches
        // what was written.
        xid = buffer.readLowOrderNBits(1) == 1 ?
                buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) :
                buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);

        RawWINDOW wid = new RawWINDOW(xid);
        RawXInputGetDeviceDontPropagateListRequest request = new RawXInputGetDeviceDontPropagateListRequest(clientCache.index, sequenceNumber, wid);
        return new XInputGetDeviceDontPropagateListRequestEnvelope(request);
    }

    public static void encode(RawXInputGetDeviceDontPropagateListRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

        // 0xE0000000 masks the top three bits. X11 resource ids normally keep these bits clear, so
        // the id fits in 29 bits and the shorter path is taken; any set bit forces all 32 bits.
        // Example: 0x00C00010 & 0xE0000000 is 0, giving flag 0 and 29 bits, while 0xA0000001 gives
        // 0xA0000000, giving flag 1 and 32 bits.
        if( (request.wid.xid & 0xE0000000) != 0) {
            // The flag is written before the value so decode knows the width before it decodes the
            // id.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 29);
        }
    }

    public XInputGetDeviceDontPropagateListRequestEnvelope(RawXInputGetDeviceDontPropagateListRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        // Kept equal to the factory's isSynchronous so both report the same value.
        return true;
    }

    @Override
    public int getSize() {
        // 2 * 4 = 8 bytes: the header word plus the 4-byte window id.
        return (2 * 4); //Request
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves just the 4 body bytes for the window id; this method does not write the header
        // word counted in getSize.
        XByteBuffer buffer = output.need(1 * 4); //Request

        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

        encode(request, clientCache, requestCache, buffer);
    }
}
