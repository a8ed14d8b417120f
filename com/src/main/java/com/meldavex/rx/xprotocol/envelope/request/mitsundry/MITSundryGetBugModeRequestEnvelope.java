/*
 * Models the MIT-SUNDRY GetBugMode request, which has no body, so the whole request is the
 * four-byte header. The static factory registers it under the MIT_SUNDRY_NONSTANDARD major opcode
 * and the GetBugMode minor opcode. It sends raw wire reads, compressed-stream decodes and replay
 * translation to the static helpers below. With no fields to carry, every read, write, encode and
 * decode path only rebuilds or passes along the client index and sequence number, and no bytes are
 * read or written after the header.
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
import com.meldavex.rx.xserver.clientconnector.request.mitsundry.RawMITSundryGetBugModeRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.mitsundry.protocol.MITSundryOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class MITSundryGetBugModeRequestEnvelope extends XRequestEnvelope<RawMITSundryGetBugModeRequest> {

    /**
     * Both hasSequenceNumber and isSynchronous return true here, and the envelope overrides
     * isSynchronous to return true as well, so the factory and its instances agree.
     */
    public static final IRequestFactory<RawMITSundryGetBugModeRequest> factory
            = new IRequestFactory<RawMITSundryGetBugModeRequest>() {
                @Override
                public OpCode getMajorOpCode() {
                    return OpCode.MIT_SUNDRY_NONSTANDARD;
                }

                @Override
                public Enum getMinorOpCode() {
                    return MITSundryOpCode.MITSundryGetBugMode;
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
                public MITSundryGetBugModeRequestEnvelope create(RawMITSundryGetBugModeRequest request) {
                    return new MITSundryGetBugModeRequestEnvelope(request);
                }

                // detail and length are dropped because there is no body to size or parse.
                @Override
                public MITSundryGetBugModeRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
                    return MITSundryGetBugModeRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
                }

                @Override
                public MITSundryGetBugModeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
                    return MITSundryGetBugModeRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
                }

                // Replay builds a fresh request from the translator's client index and sequence
                // number instead of reusing the recorded values.
                @Override
                public RawMITSundryGetBugModeRequest translate(RawMITSundryGetBugModeRequest request, ITranslator translator) {
                    return new RawMITSundryGetBugModeRequest(translator.getClientIndex(), translator.getSequenceNumber());
                }
    };

    public static MITSundryGetBugModeRequestEnvelope create(
        int clientIndex,
        long sequenceNumber
    ) {
        RawMITSundryGetBugModeRequest request = new RawMITSundryGetBugModeRequest(
            clientIndex,
            sequenceNumber
        );
        return new MITSundryGetBugModeRequestEnvelope(request);
    }

    /**
     * The buffer is left untouched, since the body is empty.
     */
    public static MITSundryGetBugModeRequestEnvelope readBody(
        int clientIndex,
        long sequenceNumber,
        XByteBuffer buffer
    ) throws ErrorException {
        RawMITSundryGetBugModeRequest request = new RawMITSundryGetBugModeRequest(
            clientIndex,
            sequenceNumber
        );
        return new MITSundryGetBugModeRequestEnvelope(request);
    }

    /**
     * Writes nothing, matching readBody, which reads nothing.
     */
    public static void writeBody(
        RawMITSundryGetBugModeRequest request,
        XByteBuffer buffer
    ) {}

    /**
     * The client index comes from the forwarder's per-client state rather than from the compressed
     * stream. No bits are decoded, which must stay in step with encode writing none.
     */
    public static MITSundryGetBugModeRequestEnvelope decode(
        long sequenceNumber,
        SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache,
        XDecodeBuffer buffer
    ) {
        RawMITSundryGetBugModeRequest request = new RawMITSundryGetBugModeRequest(
            clientCache.index,
            sequenceNumber
        );
        return new MITSundryGetBugModeRequestEnvelope(request);
    }

    /**
     * Emits nothing; any field added here would need a matching read in decode, or the compressed
     * streams on the two sides would fall out of step.
     */
    public static void encode(
        RawMITSundryGetBugModeRequest request,
        ForwarderClientState clientCache,
        SequenceNumberQueueEntry requestCache,
        XEncodeBuffer buffer
    ) {}

    public MITSundryGetBugModeRequestEnvelope(RawMITSundryGetBugModeRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * Four bytes: the header alone.
     */
    @Override
    public int getSize() {
        return 4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Asks the output for zero body bytes, which agrees with getSize covering only the header.
        XByteBuffer buffer = output.need(0);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
