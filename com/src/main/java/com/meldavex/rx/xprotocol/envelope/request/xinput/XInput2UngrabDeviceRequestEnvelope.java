/*
 * Converts an XInput2 UngrabDevice request between its 8-byte wire body, a cache-driven compressed
 * bit stream and the RawXInput2UngrabDeviceRequest that the envelope wraps. The static factory
 * reports the XINPUT major and UngrabDevice minor opcodes and forwards raw reads, compressed
 * decodes and replay translation to the static methods. The instance writeBody and encode reuse
 * the same statics on the wrapped request. The body is a timestamp, a device ID and two pad bytes,
 * and encode and decode walk those fields in the same order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2UngrabDeviceRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope class for the X Input V2 UngrabDevice request.
 */
public final class XInput2UngrabDeviceRequestEnvelope extends XRequestEnvelope<RawXInput2UngrabDeviceRequest> {

    /**
     * Sequenced and not synchronous; readBody passes neither detail nor bodyLength on, since the
     * body layout is fixed.
     */
    public static final IRequestFactory<RawXInput2UngrabDeviceRequest> factory = new IRequestFactory<RawXInput2UngrabDeviceRequest>() {

        @Override
        public OpCode getMajorOpCode() { return OpCode.XINPUT; }

        @Override
        @SuppressWarnings("unchecked")
        public Enum getMinorOpCode() { return XInputOpCode.XInput2UngrabDevice; }

        @Override
        public boolean hasSequenceNumber() { return true; }

        @Override
        public boolean isSynchronous() { return false; }

        @Override
        public XInput2UngrabDeviceRequestEnvelope create(RawXInput2UngrabDeviceRequest request) {
            return new XInput2UngrabDeviceRequestEnvelope(request);
        }

        @Override
        public XInput2UngrabDeviceRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodyLength, XByteBuffer buffer) throws ErrorException {
            return XInput2UngrabDeviceRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XInput2UngrabDeviceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInput2UngrabDeviceRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawXInput2UngrabDeviceRequest translate(RawXInput2UngrabDeviceRequest request, ITranslator translator) {

            // The request holds no resource IDs, so translation only swaps in the translator's
            // client index and sequence number and copies time and deviceID unchanged.
            return new RawXInput2UngrabDeviceRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    request.time,
                    request.deviceID
            );
        }
    };

    /**
     * Builds the envelope from field values without reading any buffer.
     */
    public static XInput2UngrabDeviceRequestEnvelope create(int clientIndex, long sequenceNumber, RawTIMESTAMP time, int deviceID) {
        RawXInput2UngrabDeviceRequest rawMessage = new RawXInput2UngrabDeviceRequest(clientIndex, sequenceNumber, time, deviceID);
        return new XInput2UngrabDeviceRequestEnvelope(rawMessage);
    }

    /**
     * Reads 8 bytes: a CARD32 timestamp and a CARD16 device ID, then skips 2 pad bytes so the
     * buffer ends just past the body.
     */
    public static XInput2UngrabDeviceRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {

        int t = buffer.getCARD32asInt();
        RawTIMESTAMP time = new RawTIMESTAMP(t);

        int deviceID = buffer.getCARD16();

        buffer.skipPAD8(2);

        RawXInput2UngrabDeviceRequest rawMessage = new RawXInput2UngrabDeviceRequest(clientIndex, sequenceNumber, time, deviceID);
        return new XInput2UngrabDeviceRequestEnvelope(rawMessage);

    }


    /**
     * Writes the same 8 bytes in the order readBody consumes them.
     */
    public static void writeBody(RawXInput2UngrabDeviceRequest rawMessage, XByteBuffer buffer) {
        buffer.putCARD32asInt(rawMessage.time.value);
        buffer.putCARD16(rawMessage.deviceID);
        buffer.putPAD8(2);
    }


    public static XInput2UngrabDeviceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        // The timestamp is decoded at full 32-bit width from the common timestampCache, so the
        // result depends on the state that earlier decodes have left in that cache.
        int timestamp = buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32);
        RawTIMESTAMP time = new RawTIMESTAMP(timestamp);

        // The device ID is decoded without a cache, and the pad bytes are absent from the
        // compressed form.
        int deviceID = buffer.decodeCARD16();


        // The client index is taken from clientCache.index because the compressed stream does not
        // carry it.
        RawXInput2UngrabDeviceRequest rawMessage = new RawXInput2UngrabDeviceRequest(clientCache.index, sequenceNumber, time, deviceID);
        return new XInput2UngrabDeviceRequestEnvelope(rawMessage);

    }

    /**
     * The field order must match decode exactly, timestamp first and then device ID; swapping them
     * would feed the wrong value through the timestamp cache on the reading side.
     */
    public static void encode(RawXInput2UngrabDeviceRequest rawMessage, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

        // Encode the timestamp
        buffer.encodeCARD32asInt(rawMessage.time.value, clientCache.requestCache.commonCache.timestampCache, 32);

        // Encode the device ID
        buffer.encodeCARD16(rawMessage.deviceID);
    }

    public XInput2UngrabDeviceRequestEnvelope(RawXInput2UngrabDeviceRequest rawMessage) {
        super(rawMessage);
    }

    // CHECKSTYLE:ON

    @Override
    public int getSize() {
        // 12 bytes: the 8-byte body plus the 4-byte X request header.
        return 12;
    }
    // CHECKSTYLE:OFF

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // We'll reuse the static method
        XByteBuffer bb = buffer.need(8);
        // Reserves the 8 body bytes before handing the buffer to the static writer.
        writeBody(request, bb);
    }

    /**
     * Forwards the wrapped request to the static encode with the caller's caches.
     */
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // We'll reuse the static method.
        encode(request, clientCache, requestCache, buffer);
    }


}
