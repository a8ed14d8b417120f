/*
 * Wraps the XKB GetState request (major opcode X_KEYBOARD, minor XkbGetState), whose only payload
 * field is a device spec. The request moves between three forms: the raw wire body (readBody and
 * writeBody), the compressed stream (decode and encode) and a copy renumbered by the factory's
 * translate. The static factory tells dispatch code the opcodes, that the request carries a
 * sequence number and that it is synchronous. Each of its read, decode and create paths ends in a
 * new envelope around a RawXkbGetStateRequest.
 */
package com.meldavex.rx.xprotocol.envelope.request.xkeyboard;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetStateRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XkbGetStateRequestEnvelope extends XRequestEnvelope<RawXkbGetStateRequest> {

    /**
     * A shared, stateless instance; its readBody ignores the data byte and extraBytes because this
     * body has a fixed layout.
     */
    public static final IRequestFactory<RawXkbGetStateRequest> factory = new IRequestFactory<RawXkbGetStateRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.X_KEYBOARD;
        }

        public Enum getMinorOpCode() {
            return XKeyboardOpCode.XkbGetState;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public XkbGetStateRequestEnvelope create(RawXkbGetStateRequest request) {
            return new XkbGetStateRequestEnvelope(request);
        }
        
        public XkbGetStateRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int extraBytes, XByteBuffer buffer) throws ErrorException {
            return XkbGetStateRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }
        
        public XkbGetStateRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XkbGetStateRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
        
        // Keeps the device spec but takes the client index and sequence number from the
        // translator, so the copy carries the translator's numbering instead of the recorded one.
        public RawXkbGetStateRequest translate(RawXkbGetStateRequest request, ITranslator translator) {
            return new RawXkbGetStateRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.deviceSpec);
        }
        
    };

    public static XkbGetStateRequestEnvelope create(int clientIndex, long sequenceNumber, RawDEVICE_SPEC deviceSpec) {
        RawXkbGetStateRequest request = new RawXkbGetStateRequest(clientIndex, sequenceNumber, deviceSpec);
        return new XkbGetStateRequestEnvelope(request);
    }
    
    /**
     * Reads the 4-byte wire body: a CARD16 device spec, then 2 pad bytes, which are skipped so the
     * buffer is left just past the body.
     */
    public static XkbGetStateRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int deviceSpecTmp = buffer.getCARD16();
        RawDEVICE_SPEC deviceSpec = new RawDEVICE_SPEC(deviceSpecTmp);
        buffer.skipPAD8(2);
        RawXkbGetStateRequest request = new RawXkbGetStateRequest(clientIndex, sequenceNumber, deviceSpec);
        return new XkbGetStateRequestEnvelope(request);
    }
    
    /**
     * Mirrors readBody byte for byte, writing 2 + 2 = 4 bytes, so any change to one must be made
     * to the other.
     */
    public static void writeBody(RawXkbGetStateRequest request, XByteBuffer buffer) {
        buffer.putCARD16(request.deviceSpec.value);
        buffer.putPAD8(2);
    }
    
    /**
     * The compressed form carries only the CARD16, with no padding, so this must stay in step with
     * encode rather than with readBody. The client index comes from clientCache, not from the
     * stream.
     */
    public static XkbGetStateRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int deviceSpecTmp = buffer.decodeCARD16();
        RawDEVICE_SPEC deviceSpec = new RawDEVICE_SPEC(deviceSpecTmp);
        RawXkbGetStateRequest request = new RawXkbGetStateRequest(clientCache.index, sequenceNumber, deviceSpec);
        return new XkbGetStateRequestEnvelope(request);
    }
    
    public static void encode(RawXkbGetStateRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD16(request.deviceSpec.value);
    }
    
    public XkbGetStateRequestEnvelope(RawXkbGetStateRequest request) {
        super(request);
    }

   @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> body) {
        // Reserves exactly the 4 body bytes that the static writeBody fills.
        XByteBuffer buffer = body.need(4);
        writeBody(this.request, buffer);
    }
    
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(this.request, clientCache, requestCache, buffer);
    }

}
