/*
 * Carries the pseudo request that sets a head state: a single headless value, sent either as a raw
 * 4-byte body or as one compressed enum. The static factory lets generic request handling find
 * this type by its major and minor opcodes, and build envelopes from raw bytes, from compressed
 * input or from an existing request object. readBody and writeBody mirror each other for the plain
 * wire form, and decode and encode mirror each other for the compressed form. Each pair must read
 * fields in the same order and width that the other writes them. The instance overrides pass the
 * wrapped request to these static forms.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetHeadStateRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SetHeadStateRequestEnvelope extends XRequestEnvelope<RawSetHeadStateRequest>
{
    /**
     * The factory reports neither a sequence number nor synchronous handling. Its readBody ignores
     * the client index, sequence number, minor opcode and remaining length, because the static
     * reader needs only the buffer.
     */
    public static final IRequestFactory<RawSetHeadStateRequest> factory = new IRequestFactory<RawSetHeadStateRequest>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return PseudoRequestsOpCode.PSEUDOSetHeadState;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return false;
        }

        @Override
        public boolean isSynchronous()
        {
            return false;
        }

        @Override
        public SetHeadStateRequestEnvelope create(RawSetHeadStateRequest obj)
        {
            return new SetHeadStateRequestEnvelope(obj);
        }

        @Override
        public SetHeadStateRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte minor, int remainingLength, XByteBuffer buffer) throws ErrorException
        {
            return SetHeadStateRequestEnvelope.readBody(buffer);
        }

        @Override
        public SetHeadStateRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return SetHeadStateRequestEnvelope.decode(clientCache, buffer);
        }

        // The request holds nothing for the translator to map, so replay translation returns the
        // same object unchanged.
        @Override
        public RawSetHeadStateRequest translate(RawSetHeadStateRequest obj, ITranslator translator)
        {
            return obj;
        }
    };

    public static SetHeadStateRequestEnvelope create(int headless)
    {
        RawSetHeadStateRequest obj = new RawSetHeadStateRequest(headless);
        return new SetHeadStateRequestEnvelope(obj);
    }

    public static SetHeadStateRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException
    {
        // The body is one CARD8 followed by three pad bytes, which together fill one 4-byte word.
        // Skipping the pad keeps the read position matched to the bytes writeBody produces.
        int headless = buffer.getCARD8asInt();
        buffer.skipPAD8(3);

        RawSetHeadStateRequest obj = new RawSetHeadStateRequest(headless);
        return new SetHeadStateRequestEnvelope(obj);
    }

    public static void writeBody(RawSetHeadStateRequest obj, XByteBuffer buffer)
    {
        buffer.putCARD8asInt(obj.headless);
        buffer.putPAD8(3);
    }

    public static SetHeadStateRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // The compressed form carries only the enum value, coded against XBoolean, with no
        // padding. It must match encode, which uses the same enum class.
        int headless = buffer.decodeENUMasInt(XBoolean.class);

        RawSetHeadStateRequest obj = new RawSetHeadStateRequest(headless);
        return new SetHeadStateRequestEnvelope(obj);
    }

    public static void encode(RawSetHeadStateRequest obj, ForwarderClientState clientCache, SequenceNumberQueueEntry sequenceCache, XEncodeBuffer buffer)
    {
        buffer.encodeENUMasInt(obj.headless, XBoolean.class);
    }

    public SetHeadStateRequestEnvelope(RawSetHeadStateRequest obj)
    {
        super(obj);
    }

    @Override
    public boolean hasSequenceNumber()
    {
        return false;
    }

    @Override
    public int getSize()
    {
        // Eight bytes in total, which is one 4-byte word more than writeBody reserves for the body
        // itself.
        return 2 * 4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // Reserves exactly the one body word that the static writeBody then fills with the byte
        // and its three pad bytes.
        XByteBuffer _buffer = buffer.need(1 * 4);
        writeBody(request, _buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry sequenceCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, sequenceCache, buffer);
    }
}
