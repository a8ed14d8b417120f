/*
 * Carries a start-server pseudo-request that has no body. Every reader, writer, encoder and
 * decoder only builds or handles a fresh RawStartServerRequest and touches no bytes of its buffer.
 * The request on the wire is therefore the 4-byte header alone, which getSize reports and
 * writeBody reserves nothing beyond. The static factory registers it under the PSEUDO_REQUEST
 * major code and the PSEUDOStartServer minor code. It reports no sequence number and no
 * synchronous reply, and passes requests through translation unchanged.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawStartServerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class StartServerRequestEnvelope extends XRequestEnvelope<RawStartServerRequest>
{
    public static StartServerRequestEnvelope create()
    {
        RawStartServerRequest request = new RawStartServerRequest();
        return new StartServerRequestEnvelope(request);
    }

    /**
     * Reads nothing from buf, since the body is empty; the position stays where the header ended.
     */
    public static StartServerRequestEnvelope readBody(XByteBuffer buf) throws ErrorException
    {
        RawStartServerRequest request = new RawStartServerRequest();
        return new StartServerRequestEnvelope(request);
    }

    /**
     * Writes nothing, matching readBody, which reads nothing.
     */
    public static void writeBody(RawStartServerRequest in, XByteBuffer buf)
    {
    }

    /**
     * Consumes nothing from the compressed stream, pairing with encode, which writes nothing.
     */
    public static StartServerRequestEnvelope decode(ForwarderClientState servercache, XDecodeBuffer buf)
    {
        RawStartServerRequest request = new RawStartServerRequest();
        return new StartServerRequestEnvelope(request);
    }

    public static void encode(
        RawStartServerRequest in,
        ForwarderClientState servercache,
        SequenceNumberQueueEntry requestcache,
        XEncodeBuffer buf)
    {
    }

    public StartServerRequestEnvelope(RawStartServerRequest request)
    {
        super(request);
    }

    public boolean hasSequenceNumber() {
    	return false;
    }

    /**
     * Header only: 4 bytes, no body.
     */
    public int getSize()
    {
        return 4;
    }

    public void writeBody(OutputBuffer<XByteBuffer> service)
    {
        // Asks for 0 bytes, which is getSize() minus the 4-byte header.
        XByteBuffer buf = service.need(0);
        writeBody(request, buf);
    }

    public void encode(ForwarderClientState servercache, SequenceNumberQueueEntry requestcache, XEncodeBuffer buf)
    {
        encode(request, servercache, requestcache, buf);
    }

    public final static IRequestFactory<RawStartServerRequest> factory =
        new IRequestFactory<RawStartServerRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.PSEUDO_REQUEST;
        }

        public Enum getMinorOpCode()
        {
            return PseudoRequestsOpCode.PSEUDOStartServer;
        }

        public boolean hasSequenceNumber() {
        	return false;
        }
        public boolean isSynchronous() {
            return false;
        }

        public StartServerRequestEnvelope create(RawStartServerRequest request)
        {
            return new StartServerRequestEnvelope(request);
        }

        // dataLength and the other header fields go unused because there is nothing to read.
        public StartServerRequestEnvelope readBody
            (int connectionIdx, long sequenceNumber, byte detail, int dataLength, XByteBuffer buf) throws ErrorException
        {
            return StartServerRequestEnvelope.readBody(buf);
        }

        public StartServerRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry seqsessioncache, ForwarderClientState servercache, XDecodeBuffer buf)
        {
            return StartServerRequestEnvelope.decode( servercache, buf );
        }

        public RawStartServerRequest translate(RawStartServerRequest in, ITranslator translator)
        {
            // Returns the request as is; it has no fields to translate.
            return in;
        }
    };
}
