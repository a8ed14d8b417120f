/*
 * Carries the XKB PerClientFlags request, a device spec plus five 32-bit fields, between raw wire
 * bytes (readBody and writeBody), the compressed stream (decode and encode) and renumbering in the
 * factory's translate. Each reader and its matching writer must handle the fields in one fixed
 * order: deviceSpec, change, value, controlsToChange, autoControls, autoCtrlValues. The request is
 * marked as carrying a sequence number and as synchronous, both in the factory and in the
 * envelope's own isSynchronous.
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
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbPerClientFlagsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XkbPerClientFlagsRequestEnvelope extends XRequestEnvelope<RawXkbPerClientFlagsRequest> {

    /**
     * A shared, stateless factory; its readBody ignores the data byte and extraBytes because the
     * body layout is fixed.
     */
    public static final IRequestFactory<RawXkbPerClientFlagsRequest> factory = new IRequestFactory<RawXkbPerClientFlagsRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.X_KEYBOARD;
        }

        public Enum getMinorOpCode() {
            return XKeyboardOpCode.XkbPerClientFlags;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public XkbPerClientFlagsRequestEnvelope create(RawXkbPerClientFlagsRequest request) {
            return new XkbPerClientFlagsRequestEnvelope(request);
        }
        
        public XkbPerClientFlagsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int extraBytes, XByteBuffer buffer) throws ErrorException {
            return XkbPerClientFlagsRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }
        
        public XkbPerClientFlagsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XkbPerClientFlagsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
        
        // Only the client index and sequence number are swapped for the translator's; the six
        // payload fields are copied as they are.
        public RawXkbPerClientFlagsRequest translate(RawXkbPerClientFlagsRequest request, ITranslator translator) {
            return new RawXkbPerClientFlagsRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.deviceSpec, request.change,
                                                   request.value, request.controlsToChange, request.autoControls, request.autoCtrlValues);
        }
        
    };

    public static XkbPerClientFlagsRequestEnvelope create(int clientIndex, long sequenceNumber,
                                                          int deviceSpec, int change, int value, int controlsToChange, int autoControls, int autoCtrlValues) {
        RawXkbPerClientFlagsRequest request = new RawXkbPerClientFlagsRequest(clientIndex, sequenceNumber,
                deviceSpec, change, value, controlsToChange, autoControls, autoCtrlValues);
        return new XkbPerClientFlagsRequestEnvelope(request);
    }
    
    /**
     * Reads the 24-byte wire body: a CARD16 device spec, 2 pad bytes so that the CARD32 values
     * start 4 bytes into the body, then five CARD32 values, so 2 + 2 + 5 × 4 = 24.
     */
    public static XkbPerClientFlagsRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int deviceSpec = buffer.getCARD16();
        buffer.skipPAD8(2);
        // Each CARD32 is held in a Java int, which holds all 32 bits only as a signed value, so a
        // high first bit reads as negative.
        int change = buffer.getCARD32asInt();
        int value = buffer.getCARD32asInt();
        int controlsToChange = buffer.getCARD32asInt();
        int autoControls = buffer.getCARD32asInt();
        int autoCtrlValues = buffer.getCARD32asInt();
        RawXkbPerClientFlagsRequest request = new RawXkbPerClientFlagsRequest(clientIndex, sequenceNumber,
                deviceSpec, change, value, controlsToChange, autoControls, autoCtrlValues);
        return new XkbPerClientFlagsRequestEnvelope(request);
    }
    
    /**
     * Mirrors readBody: the same field order, with the same 2 pad bytes after the device spec.
     */
    public static void writeBody(RawXkbPerClientFlagsRequest request, XByteBuffer buffer) {
        buffer.putCARD16(request.deviceSpec);
        buffer.putPAD8(2);
        buffer.putCARD32asInt(request.change);
        buffer.putCARD32asInt(request.value);
        buffer.putCARD32asInt(request.controlsToChange);
        buffer.putCARD32asInt(request.autoControls);
        buffer.putCARD32asInt(request.autoCtrlValues);
    }
    
    /**
     * The compressed form drops the 2 pad bytes, so this reads one CARD16 and then five CARD32
     * values, matching encode. The client index comes from clientCache rather than from the
     * stream.
     */
    public static XkbPerClientFlagsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int deviceSpec = buffer.decodeCARD16();
        int change = buffer.decodeCARD32asInt();
        int value = buffer.decodeCARD32asInt();
        int controlsToChange = buffer.decodeCARD32asInt();
        int autoControls = buffer.decodeCARD32asInt();
        int autoCtrlValues = buffer.decodeCARD32asInt();
        RawXkbPerClientFlagsRequest request = new RawXkbPerClientFlagsRequest(clientCache.index, sequenceNumber,
                deviceSpec, change, value, controlsToChange, autoControls, autoCtrlValues);
        return new XkbPerClientFlagsRequestEnvelope(request);
    }
    
    /**
     * Must emit exactly what decode reads, in the same order and with the same coder for each
     * field, or every later field is misread.
     */
    public static void encode(RawXkbPerClientFlagsRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD16(request.deviceSpec);
        buffer.encodeCARD32asInt(request.change);
        buffer.encodeCARD32asInt(request.value);
        buffer.encodeCARD32asInt(request.controlsToChange);
        buffer.encodeCARD32asInt(request.autoControls);
        buffer.encodeCARD32asInt(request.autoCtrlValues);
    }
    
    public XkbPerClientFlagsRequestEnvelope(RawXkbPerClientFlagsRequest request) {
        super(request);
    }

   @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        return 28;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> body) {
        // Reserves exactly the 24 bytes that the static writeBody fills.
        XByteBuffer buffer = body.need(24);
        writeBody(this.request, buffer);
    }
    
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(this.request, clientCache, requestCache, buffer);
    }

}
