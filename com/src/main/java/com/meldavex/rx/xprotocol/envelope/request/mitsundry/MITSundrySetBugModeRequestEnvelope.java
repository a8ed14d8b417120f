/*
 * Models the MIT-SUNDRY SetBugMode request, whose body is one mode byte and three pad bytes, eight
 * bytes in all with the header. The factory maps it to MIT_SUNDRY_NONSTANDARD and SetBugMode, and
 * sends reads, decodes and replay translation to the static helpers. The raw path
 * (readBody/writeBody) and the compressed path (decode/encode) each move the mode value. Within
 * each pair, both sides must handle the same fields in the same order. Unlike GetBugMode, the
 * factory reports this request as not synchronous.
 */
package com.meldavex.rx.xprotocol.envelope.request.mitsundry;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.mitsundry.RawMITSundrySetBugModeRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.mitsundry.protocol.MITSundryOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Sets the MIT-SUNDRY bug compatibility mode.
 */
public final class MITSundrySetBugModeRequestEnvelope extends XRequestEnvelope<RawMITSundrySetBugModeRequest> {

    public static final IRequestFactory<RawMITSundrySetBugModeRequest> factory
            = new IRequestFactory<RawMITSundrySetBugModeRequest>() {
                @Override
                public OpCode getMajorOpCode() {
                    return OpCode.MIT_SUNDRY_NONSTANDARD;
                }

                @Override
                public Enum getMinorOpCode() {
                    return MITSundryOpCode.MITSundrySetBugMode;
                }

                @Override
                public boolean hasSequenceNumber() {
                    return true;
                }

                // Reported as not synchronous, unlike GetBugMode; this envelope has no
                // isSynchronous override of its own.
                @Override
                public boolean isSynchronous() {
                    return false;
                }

                @Override
                public MITSundrySetBugModeRequestEnvelope create(RawMITSundrySetBugModeRequest request) {
                    return new MITSundrySetBugModeRequestEnvelope(request);
                }

                @Override
                public MITSundrySetBugModeRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
                    return MITSundrySetBugModeRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
                }

                @Override
                public MITSundrySetBugModeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
                    return MITSundrySetBugModeRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
                }

                // Keeps the recorded mode but takes the client index and sequence number from the
                // translator.
                @Override
                public RawMITSundrySetBugModeRequest translate(RawMITSundrySetBugModeRequest request, ITranslator translator) {
                    return new RawMITSundrySetBugModeRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.mode);
                }
    };

    /**
     * mode is stored as given with no range check here, although both wire forms carry it as a
     * single byte or boolean enum.
     */
    public static MITSundrySetBugModeRequestEnvelope create(
        int clientIndex,
        long sequenceNumber,
        int mode
    ) {
        RawMITSundrySetBugModeRequest request = new RawMITSundrySetBugModeRequest(
            clientIndex,
            sequenceNumber,
            mode
        );
        return new MITSundrySetBugModeRequestEnvelope(request);
    }

    public static MITSundrySetBugModeRequestEnvelope readBody(
        int clientIndex,
        long sequenceNumber,
        XByteBuffer buffer
    ) throws ErrorException {
        // getCARD8asInt reads one unsigned byte, so a mode read from the raw wire always lies in
        // 0..255.
        int mode = buffer.getCARD8asInt();       // bool
        // The three pad bytes must be skipped to leave the buffer at the end of the eight-byte
        // request.
        buffer.skipPAD8(3);       // pad
        RawMITSundrySetBugModeRequest request = new RawMITSundrySetBugModeRequest(
            clientIndex,
            sequenceNumber,
            mode
        );
        return new MITSundrySetBugModeRequestEnvelope(request);
    }

    public static void writeBody(
        RawMITSundrySetBugModeRequest request,
        XByteBuffer buffer
    ) {
        // Writes the same layout readBody reads, one mode byte then three pad bytes, four body
        // bytes in all.
        buffer.putCARD8asInt(request.mode);
        buffer.putPAD8(3);
    }

    public static MITSundrySetBugModeRequestEnvelope decode(
        long sequenceNumber,
        SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache,
        XDecodeBuffer buffer
    ) {
        // The compressed form carries mode as an XBoolean enum and leaves out the pad bytes. The
        // client index comes from the forwarder state, not from the stream.
        int mode = buffer.decodeENUMasInt(XBoolean.class);       // bool
        RawMITSundrySetBugModeRequest request = new RawMITSundrySetBugModeRequest(
            clientCache.index,
            sequenceNumber,
            mode
        );
        return new MITSundrySetBugModeRequestEnvelope(request);
    }

    public static void encode(
        RawMITSundrySetBugModeRequest request,
        ForwarderClientState clientCache,
        SequenceNumberQueueEntry requestCache,
        XEncodeBuffer buffer
    ) {
        // Must name the same XBoolean enum class as decode, so that both sides read and write the
        // value the same way.
        buffer.encodeENUMasInt(request.mode, XBoolean.class);         // mode
    }

    public MITSundrySetBugModeRequestEnvelope(RawMITSundrySetBugModeRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        // Four header bytes plus four body bytes, the mode and three pad.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Requests exactly the four body bytes that writeBody fills.
        XByteBuffer buffer = output.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
