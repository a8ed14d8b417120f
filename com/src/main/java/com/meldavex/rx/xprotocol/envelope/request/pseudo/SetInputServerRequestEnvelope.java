/*
 * Carries the pseudo request that selects an input server by index, a single signed 32-bit value.
 * The factory maps the pseudo-request major opcode and the PSEUDOSetInputServer minor opcode onto
 * this envelope. It builds the envelope from raw bytes, from compressed input or from an existing
 * request, and its readBody ignores the header arguments it receives. readBody and writeBody
 * handle the plain 4-byte body. decode and encode handle the compressed form, in which the index
 * is sent without any per-client cache. The instance methods forward to the static ones with the
 * wrapped request.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetInputServerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SetInputServerRequestEnvelope extends XRequestEnvelope<RawSetInputServerRequest>
{
    public static final IRequestFactory<RawSetInputServerRequest> factory = new IRequestFactory<RawSetInputServerRequest>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return PseudoRequestsOpCode.PSEUDOSetInputServer;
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
        public SetInputServerRequestEnvelope create(RawSetInputServerRequest obj)
        {
            return new SetInputServerRequestEnvelope(obj);
        }

        @Override
        public SetInputServerRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte minor, int remainingLength, XByteBuffer buffer) throws ErrorException
        {
            return SetInputServerRequestEnvelope.readBody(buffer);
        }

        @Override
        public SetInputServerRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return SetInputServerRequestEnvelope.decode(clientCache, buffer);
        }

        // The index is not passed to the translator, so replay translation returns the request as
        // it is.
        @Override
        public RawSetInputServerRequest translate(RawSetInputServerRequest obj, ITranslator translator)
        {
            return obj;
        }
    };

    public static SetInputServerRequestEnvelope create(int inputServerIndex)
    {
        RawSetInputServerRequest obj = new RawSetInputServerRequest(inputServerIndex);
        return new SetInputServerRequestEnvelope(obj);
    }

    public static SetInputServerRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException
    {
        // The body is exactly one INT32 with no padding, which is already a whole 4-byte word.
        int inputServerIndex = buffer.getINT32();

        RawSetInputServerRequest obj = new RawSetInputServerRequest(inputServerIndex);
        return new SetInputServerRequestEnvelope(obj);
    }

    public static void writeBody(RawSetInputServerRequest obj, XByteBuffer buffer)
    {
        buffer.putINT32(obj.inputServerIndex);
    }

    public static SetInputServerRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // The value is decoded without a cache argument, so clientCache is not read here. Encode
        // likewise passes no cache, which keeps the two sides in step.
        int inputServerIndex = buffer.decodeINT32();

        RawSetInputServerRequest obj = new RawSetInputServerRequest(inputServerIndex);
        return new SetInputServerRequestEnvelope(obj);
    }

    public static void encode(RawSetInputServerRequest obj, ForwarderClientState clientCache, SequenceNumberQueueEntry sequenceCache, XEncodeBuffer buffer)
    {
        // Writes the same single uncached INT32 that decode reads back.
        buffer.encodeINT32(obj.inputServerIndex);
    }

    public SetInputServerRequestEnvelope(RawSetInputServerRequest obj)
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
        // Eight bytes in total, which is one word more than the 4-byte body that writeBody
        // reserves.
        return 2 * 4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // Reserves the single body word that the static writeBody fills.
        XByteBuffer _buffer = buffer.need(1 * 4);
        writeBody(request, _buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry sequenceCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, sequenceCache, buffer);
    }
}
