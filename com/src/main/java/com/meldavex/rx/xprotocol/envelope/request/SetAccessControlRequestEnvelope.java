/*
 * Wraps a SetAccessControl request, whose single mode value travels in the header's detail byte,
 * leaving no body. readBody pulls mode from that byte, and writeBody writes nothing. decode and
 * encode carry mode through the compressed stream as an XBoolean enum. The static factory exposes
 * these to opcode-based dispatch, and translate rebuilds the request for replay with the
 * translator's client index and sequence number.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawSetAccessControlRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SetAccessControlRequestEnvelope extends XRequestEnvelope<RawSetAccessControlRequest>
{

    /**
     * Stateless shared factory. readBody drops returnedBytes because the body is empty.
     */
    public static final IRequestFactory<RawSetAccessControlRequest> factory =
            new IRequestFactory<RawSetAccessControlRequest>()
            {
                @Override public OpCode getMajorOpCode()
            {
                return OpCode.SET_ACCESS_CONTROL;
            }

                @Override public Enum getMinorOpCode()
                {
                    return null;
                }

                @Override public boolean hasSequenceNumber()
                {
                    return true;
                }

                @Override public boolean isSynchronous()
                {
                    return false;
                }

                @Override public SetAccessControlRequestEnvelope create(RawSetAccessControlRequest req)
                {
                    return new SetAccessControlRequestEnvelope(req);
                }

                @Override
                public SetAccessControlRequestEnvelope readBody(int clientId, long sequenceNumber, byte detail, int returnedBytes, final XByteBuffer byteBuffer) throws ErrorException
                {
                    return SetAccessControlRequestEnvelope.readBody(clientId, sequenceNumber, detail, byteBuffer);
                }

                @Override
                public SetAccessControlRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer compBuf)
                {
                    return SetAccessControlRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, compBuf);
                }

                @Override
                public RawSetAccessControlRequest translate(final RawSetAccessControlRequest request, final ITranslator translator)
                {
                    // Only client index and sequence number change. mode is copied, since it holds
                    // no ids to remap.
                    return new RawSetAccessControlRequest(
                            translator.getClientIndex(),
                            translator.getSequenceNumber(),
                            request.mode);
                }
            };

    static public SetAccessControlRequestEnvelope create(int clientId, long sequenceNumber, int mode)
    {
        RawSetAccessControlRequest req = new RawSetAccessControlRequest(clientId, sequenceNumber, mode);
        return new SetAccessControlRequestEnvelope(req);
    }
    
    static public SetAccessControlRequestEnvelope readBody(int clientId, long sequenceNumber, byte detail, final XByteBuffer byteBuffer) throws ErrorException
    {
        // ---- mode ----
        int mode = (int)(detail & 0XFF);
        RawSetAccessControlRequest req = new RawSetAccessControlRequest(clientId, sequenceNumber, mode);
        return new SetAccessControlRequestEnvelope(req);
    }

    /**
     * Intentionally empty: the whole request fits in the 4-byte header, whose detail byte holds
     * mode.
     */
    static public void writeBody(RawSetAccessControlRequest req, XByteBuffer byteBuffer)
    {
    }

    static public SetAccessControlRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer compBuf)
    {
        // ---- mode ----
        int mode = compBuf.decodeENUMasInt(XBoolean.class);
        RawSetAccessControlRequest req = new RawSetAccessControlRequest(clientCache.index, sequenceNumber, mode);
        return new SetAccessControlRequestEnvelope(req);
    }

    static public void encode(RawSetAccessControlRequest req, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,  XEncodeBuffer compBuf)
    {
        // ---- mode ----

        compBuf.encodeENUMasInt(req.mode, XBoolean.class);
    }

    /************************************
     * Begin class methods / classes
     ***********************************/

    
    public SetAccessControlRequestEnvelope(RawSetAccessControlRequest req)
    {
        super(req);
    }
    
    @Override
    public int getSize()
    {
        // The size is the 4-byte header alone, because no body follows.
        return 4;
    }
    
    @Override
    public void writeBody(OutputBuffer <XByteBuffer> outputBuffer)
    {
        // Requests zero body bytes, and still calls writeBody so every envelope takes the same
        // write path.
        final XByteBuffer bb = outputBuffer.need(0);
        writeBody(request, bb);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer compBuf)
    {
        encode(request, clientCache, requestCache, compBuf);
    }


    /************************************
     * End class methods / classes
     ***********************************/

}
