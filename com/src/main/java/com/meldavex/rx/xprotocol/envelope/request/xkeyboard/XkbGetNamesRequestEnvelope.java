/*
 * Carries one XKB GetNames request, a device spec plus a mask of which names are wanted, between
 * three forms: the typed RawXkbGetNamesRequest, the raw X byte stream and the compressed stream.
 * readBody and writeBody handle the 8-byte body: a CARD16 device spec, two pad bytes, then the
 * CARD32 mask. decode and encode send the same two fields without padding, coding the mask against
 * a per-client int cache looked up by name. Both ends must use the same name and arguments and
 * visit the fields in the same order. The factory field routes these paths, opcode lookup and
 * replay translation through IRequestFactory.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofNameDetail;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetNamesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XkbGetNamesRequestEnvelope extends XRequestEnvelope<RawXkbGetNamesRequest> {

    public static XkbGetNamesRequestEnvelope create(int clientIndex,
                                                    long sequenceNumber,
                                                    RawDEVICE_SPEC deviceSpec,
                                                    RawSETofNameDetail which) {
        RawXkbGetNamesRequest request = new RawXkbGetNamesRequest(
                clientIndex,
                sequenceNumber,
                deviceSpec,
                which);
        return new XkbGetNamesRequestEnvelope(request);
    }

    /**
     * Reads the body with the buffer already past the header.
     */
    public static XkbGetNamesRequestEnvelope readBody(int clientIndex,
                                                      long sequenceNumber,
                                                      XByteBuffer buffer)
            throws ErrorException {

        int deviceSpecValue = buffer.getCARD16();
        RawDEVICE_SPEC deviceSpec = new RawDEVICE_SPEC(deviceSpecValue);

        // The pad sits between the device spec and the mask, so it must be skipped before the
        // 32-bit read, or the mask would take in the pad bytes.
        buffer.skipPAD8(2);

        // The mask is held as a Java int, so a mask with bit 31 set is negative; writeBody puts it
        // back with the matching asInt call.
        int whichValue = buffer.getCARD32asInt();
        RawSETofNameDetail which = new RawSETofNameDetail(whichValue);

        RawXkbGetNamesRequest request = new RawXkbGetNamesRequest(
                clientIndex,
                sequenceNumber,
                deviceSpec,
                which
        );

        return new XkbGetNamesRequestEnvelope(request);
    }


    /**
     * Writes 2 + 2 + 4 = 8 bytes in readBody's order; no part of the header is written here.
     */
    public static void writeBody(RawXkbGetNamesRequest request, XByteBuffer buffer) {

        buffer.putCARD16(request.deviceSpec.value);
        buffer.putPAD8(2);
        buffer.putCARD32asInt(request.which.value);
    }


    /**
     * Unlike readBody, no pad is consumed, since encode never writes one; the device spec is read
     * plainly, and only the mask goes through a cache.
     */
    public static XkbGetNamesRequestEnvelope decode(long sequenceNumber,
                                                    SequenceNumberQueueEntry requestCache,
                                                    final ForwarderClientState clientCache,
                                                    final XDecodeBuffer buffer) {
        int deviceSpecValue = buffer.decodeCARD16();
        RawDEVICE_SPEC deviceSpec = new RawDEVICE_SPEC(deviceSpecValue);

        // The cache name and both numeric arguments must match those in encode exactly, since the
        // mask is decoded against whatever state that cache holds for this client.
        int whichValue = buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawXkbGetNamesRequest.which.value", 8), 32);
        RawSETofNameDetail which = new RawSETofNameDetail(whichValue);

        // The client index is taken from the per-client state whose cache was used, not from a
        // parameter.
        RawXkbGetNamesRequest request =
            new RawXkbGetNamesRequest(
                clientCache.index,
                sequenceNumber,
                deviceSpec,
                which
        );
        return new XkbGetNamesRequestEnvelope(request);
    }

    /**
     * Mirrors decode: device spec first, then the mask through the same named cache; changing
     * either here without the same change in decode breaks the stream.
     */
    public static void encode(RawXkbGetNamesRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD16(request.deviceSpec.value);
        buffer.encodeCARD32asInt(request.which.value, clientCache.requestCache.getIntCache("RawXkbGetNamesRequest.which.value", 8), 32);
    }

    public XkbGetNamesRequestEnvelope(RawXkbGetNamesRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // 4 header bytes plus the 8-byte body from writeBody give 12 bytes, three 4-byte units.
        return 12;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {

        // Must equal the bytes writeBody puts: 2 + 2 pad + 4 = 8.
        XByteBuffer buffer = output.need(8);

        writeBody(request, buffer);
    }


    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }


    public static final IRequestFactory<RawXkbGetNamesRequest> factory = new IRequestFactory<RawXkbGetNamesRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.X_KEYBOARD;
        }


        public Enum getMinorOpCode() {
            return XKeyboardOpCode.XkbGetNames;
        }

        public boolean hasSequenceNumber() {
            return true;
        }


        public boolean isSynchronous() {
            return true;
        }


        public XkbGetNamesRequestEnvelope create(final RawXkbGetNamesRequest rawRequest) {
            return new XkbGetNamesRequestEnvelope(rawRequest);
        }


        public XkbGetNamesRequestEnvelope readBody(final int clientIndex,
                                                   final long sequenceNumber,
                                                   final byte detail,
                                                   final int length,
                                                   final XByteBuffer body)
                throws ErrorException {
            return XkbGetNamesRequestEnvelope.readBody(clientIndex,
                            sequenceNumber,
                            body);
        }


        public XkbGetNamesRequestEnvelope decode(final long sequenceNumber,
                                                 final SequenceNumberQueueEntry requestCache,
                                                 final ForwarderClientState clientCache,
                                                 final XDecodeBuffer body) {
            return XkbGetNamesRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, body);
        }

        public RawXkbGetNamesRequest translate(final RawXkbGetNamesRequest request,
                                               final ITranslator translator) {

            // For replay, only the client index and sequence number are replaced; the device spec
            // and mask are passed through from the original request.
            return new RawXkbGetNamesRequest(translator.getClientIndex(),
                                                translator.getSequenceNumber(),
                                                request.deviceSpec,
                                                request.which);
        }
    };

}
