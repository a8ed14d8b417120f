/*
 * Carries a start-servers pseudo-request with an empty body. Creating, reading and decoding all
 * yield a new RawStartServersRequest without consuming bytes, and writing and encoding emit
 * nothing. The full request is the 4-byte header that getSize returns, so writeBody reserves 0
 * extra bytes. The static factory ties the PSEUDO_REQUEST major code and the PSEUDOStartServers
 * minor code to these methods. It marks the request as having no sequence number and as not
 * synchronous, and returns requests from translate untouched.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawStartServersRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class StartServersRequestEnvelope extends XRequestEnvelope<RawStartServersRequest>
{
    public static StartServersRequestEnvelope create()
    {
        RawStartServersRequest request = new RawStartServersRequest();
        return new StartServersRequestEnvelope(request);
    }

    /**
     * The buffer is left unread; an empty body has nothing to consume.
     */
    public static StartServersRequestEnvelope readBody(XByteBuffer buf) throws ErrorException
    {
        RawStartServersRequest request = new RawStartServersRequest();
        return new StartServersRequestEnvelope(request);
    }

    /**
     * No output: the body is empty, matching readBody.
     */
    public static void writeBody(RawStartServersRequest in, XByteBuffer buf)
    {
    }

    /**
     * Reads nothing from the compressed stream, because encode puts nothing there.
     */
    public static StartServersRequestEnvelope decode(ForwarderClientState servercache, XDecodeBuffer buf)
    {
        RawStartServersRequest request = new RawStartServersRequest();
        return new StartServersRequestEnvelope(request);
    }

    public static void encode(
        RawStartServersRequest in,
        ForwarderClientState servercache,
        SequenceNumberQueueEntry requestcache,
        XEncodeBuffer buf)
    {
    }

    public StartServersRequestEnvelope(RawStartServersRequest request)
    {
        super(request);
    }

    public boolean hasSequenceNumber() {
    	return false;
    }

    /**
     * Only the 4-byte header; the body adds nothing.
     */
    public int getSize()
    {
        return 4;
    }

    public void writeBody(OutputBuffer<XByteBuffer> service)
    {
        // Requests zero bytes: getSize() is 4 and the header accounts for all of it.
        XByteBuffer buf = service.need(0);
        writeBody(request, buf);
    }

    public void encode(ForwarderClientState servercache, SequenceNumberQueueEntry requestcache, XEncodeBuffer buf)
    {
        encode(request, servercache, requestcache, buf);
    }

    public final static IRequestFactory<RawStartServersRequest> factory =
        new IRequestFactory<RawStartServersRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.PSEUDO_REQUEST;
        }

        public Enum getMinorOpCode()
        {
            return PseudoRequestsOpCode.PSEUDOStartServers;
        }

        public boolean hasSequenceNumber() {
        	return false;
        }
        public boolean isSynchronous() {
            return false;
        }

        public StartServersRequestEnvelope create(RawStartServersRequest request)
        {
            return new StartServersRequestEnvelope(request);
        }

        // The header fields and dataLength are not used; the body is empty.
        public StartServersRequestEnvelope readBody
            (int connectionIdx, long sequenceNumber, byte detail, int dataLength, XByteBuffer buf) throws ErrorException
        {
            return StartServersRequestEnvelope.readBody(buf);
        }

        public StartServersRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry seqsessioncache, ForwarderClientState servercache, XDecodeBuffer buf)
        {
            return StartServersRequestEnvelope.decode( servercache, buf );
        }

        public RawStartServersRequest translate(RawStartServersRequest in, ITranslator translator)
        {
            // Hands back the same request, since there is nothing to translate.
            return in;
        }
    };
}
