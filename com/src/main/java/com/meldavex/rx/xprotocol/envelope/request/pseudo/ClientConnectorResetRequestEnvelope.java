/*
 * Wraps the pseudo request that resets the client connector, a request that carries no fields.
 * readBody and decode build a fresh empty request without reading from their buffers, writeBody
 * and encode emit nothing, and translate passes the request through unchanged. The static factory
 * registers it under the PSEUDO_REQUEST major opcode with its own minor opcode, with no sequence
 * number and no synchronous reply.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientConnectorResetRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ClientConnectorResetRequestEnvelope extends XRequestEnvelope<RawClientConnectorResetRequest>
{
    /**
     * Gives dispatch code the opcode pair and creation hooks; the readBody and decode hooks
     * forward to static methods that ignore the buffer contents and every length or sequence
     * argument.
     */
    public static final IRequestFactory<RawClientConnectorResetRequest> factory = new IRequestFactory<RawClientConnectorResetRequest>()
    {
        @Override public OpCode getMajorOpCode()
        {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override public Enum getMinorOpCode()
        {
            return PseudoRequestsOpCode.PSEUDOResetClientConnector;
        }

        @Override public boolean hasSequenceNumber()
        {
            return false;
        }

        @Override public boolean isSynchronous()
        {
            return false;
        }

        @Override public ClientConnectorResetRequestEnvelope create(RawClientConnectorResetRequest request)
        {
            return new ClientConnectorResetRequestEnvelope(request);
        }

        @Override public ClientConnectorResetRequestEnvelope readBody(int irequestlength, long sequencenumber, byte databyte, int requestlength, XByteBuffer request) throws ErrorException
        {
            return ClientConnectorResetRequestEnvelope.readBody(request);
        }

        @Override public ClientConnectorResetRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return ClientConnectorResetRequestEnvelope.decode(clientCache, buffer);
        }

        // Returns the same instance because the request holds no XIDs or other values that
        // playback would need to remap.
        @Override public RawClientConnectorResetRequest translate(RawClientConnectorResetRequest rrequest, ITranslator trans)
        {
            return rrequest;
        }
    };

    public static ClientConnectorResetRequestEnvelope create()
    {
        RawClientConnectorResetRequest request = new RawClientConnectorResetRequest();
        return new ClientConnectorResetRequestEnvelope(request);
    }

    /**
     * Consumes no bytes from the buffer, so the read position is left unchanged.
     */
    public static ClientConnectorResetRequestEnvelope readBody(XByteBuffer request) throws ErrorException
    {
        RawClientConnectorResetRequest rawRequest = new RawClientConnectorResetRequest();
        return new ClientConnectorResetRequestEnvelope(rawRequest);
    }

    /**
     * Writes nothing; the body is zero bytes long, matching the need(0) reservation in the
     * instance writeBody.
     */
    public static void writeBody(RawClientConnectorResetRequest request, XByteBuffer response)
    {
    }

    public static ClientConnectorResetRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer request)
    {
        RawClientConnectorResetRequest rawRequest = new RawClientConnectorResetRequest();
        return new ClientConnectorResetRequestEnvelope(rawRequest);
    }

    /**
     * Writes no bits, so decode must read none; adding a field here requires the same change in
     * decode.
     */
    public static void encode(RawClientConnectorResetRequest request, ForwarderClientState clientCache,
                              SequenceNumberQueueEntry responseCache, XEncodeBuffer response)
    {

    }

    public ClientConnectorResetRequestEnvelope(RawClientConnectorResetRequest request)
    {
        super(request);
    }

    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getSize() {
        // The whole request is 4 bytes with no body bytes, as writeBody reserves 0.
        return 4;

    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> response) {
        // Reserves zero bytes, so the call only delegates to the empty static writeBody.
        XByteBuffer buf = response.need(0);
        writeBody(this.request, buf);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry responseCache, XEncodeBuffer response) {
        encode(this.request, clientCache, responseCache, response);
    }
}
