/*
 * Carries an XInput set-device-mode request (a one-byte device id and a one-byte mode) between the
 * 4-byte wire body, a compressed stream and a playback copy. The static factory parses through
 * readBody and decode, and the envelope writes through writeBody and encode; each pair keeps id
 * before mode. The factory and the envelope both report the request as synchronous.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputSetDeviceModeRequest;
import com.meldavex.rx.xserver.dix.device.deviceclass.ValuatorReportingMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputSetDeviceModeRequestEnvelope extends XRequestEnvelope<RawXInputSetDeviceModeRequest> {
    /**
     * Registered under XINPUT with the set-device-mode minor opcode; it reports a sequence number.
     */
    public static final IRequestFactory<RawXInputSetDeviceModeRequest> factory = new IRequestFactory<RawXInputSetDeviceModeRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }
        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInputSetDeviceMode;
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
        public XInputSetDeviceModeRequestEnvelope create(RawXInputSetDeviceModeRequest request) {
            return new XInputSetDeviceModeRequestEnvelope(request);
        }
        @Override
        public XInputSetDeviceModeRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            // Detail and length are not passed on because the body is always four bytes.
            return XInputSetDeviceModeRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }
        @Override
        public XInputSetDeviceModeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInputSetDeviceModeRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
        @Override
        public RawXInputSetDeviceModeRequest translate(RawXInputSetDeviceModeRequest request, ITranslator translator) {
            // 1. Translate XIDs; Nothing to translate
            // 2. Rebuild Request
            return new RawXInputSetDeviceModeRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.id, request.mode);
        }
    };

    public static  XInputSetDeviceModeRequestEnvelope create(int clientIndex, long sequenceNumber, byte id, byte mode) {
        RawXInputSetDeviceModeRequest request = new RawXInputSetDeviceModeRequest(clientIndex, sequenceNumber, id, mode);
        return new XInputSetDeviceModeRequestEnvelope(request);
    }
    /**
     * Reads id, mode and two pad bytes; the padding keeps the body at four bytes, so the request
     * totals eight.
     */
    public static XInputSetDeviceModeRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        byte id;
        id = buffer.getCARD8asByte();
        byte mode;
        mode = buffer.getCARD8asByte();
        buffer.skipPAD8(2);
        RawXInputSetDeviceModeRequest request = new RawXInputSetDeviceModeRequest(clientIndex, sequenceNumber, id, mode);
        return new XInputSetDeviceModeRequestEnvelope(request);
    }

    public static void writeBody(RawXInputSetDeviceModeRequest request, XByteBuffer buffer) {
        buffer.putCARD8asByte(request.id);
        buffer.putCARD8asByte(request.mode);
        buffer.putPAD8(2);
    }
    /**
     * Reads id then mode, the order encode writes them. The mode is decoded as a
     * ValuatorReportingMode member while the id is a plain byte, and the compressed stream holds
     * no pad bytes.
     */
    public static XInputSetDeviceModeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        byte id;
        id = buffer.decodeCARD8asByte();
        byte mode;
        mode = buffer.decodeENUMasByte(ValuatorReportingMode.class);
        // The client index comes from the client state rather than the stream, since encode never
        // writes it.
        RawXInputSetDeviceModeRequest request = new RawXInputSetDeviceModeRequest(clientCache.index, sequenceNumber, id, mode);
        return new XInputSetDeviceModeRequestEnvelope(request);
    }
    /**
     * Writes only id and mode; padding is left out because decode restores none.
     */
    public static void encode(RawXInputSetDeviceModeRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD8asByte(request.id);
        buffer.encodeENUMasByte(request.mode, ValuatorReportingMode.class);
    }

    public XInputSetDeviceModeRequestEnvelope(RawXInputSetDeviceModeRequest request) {
        super(request);
    }

    /**
     * Returns the same value as the factory's isSynchronous, so the envelope and its factory
     * agree.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }
    @Override
    public int getSize() {
        // 4 header bytes plus the 4-byte body.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Four bytes: the total size minus the header, which this method does not write.
        XByteBuffer buffer = output.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
