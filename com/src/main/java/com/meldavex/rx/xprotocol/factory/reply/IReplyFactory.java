package com.meldavex.rx.xprotocol.factory.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Defines the interface that is common across factories from which
 * protocoler classes may retrieve reply data. Concrete reply factories
 * must provide the implementation for these methods.  It exists
 * as a means to generically handle the common methods available between
 * factories that will create an associated reply envelope object.
 */
public interface IReplyFactory  <ReplyType extends RawReply>
{
    /**
     * Attempt to retrieve a complete reply from the supplied byte buffer
     * by parsing the information which exists.
     */
    public XReplyEnvelope<ReplyType> readBody(int		        version,
                                   int		        endian,
                                   byte		        firstByte,
                                   long		        bytesConsumed,
                                   int		        bytesAvailable,
                                   XByteBuffer byteBufferOut);


    /**
     * Counterpart to readBody that reads from an XDecodeBuffer instead of an XByteBuffer. The
     * endian value selects how multi-byte fields are read.
     */
    XReplyEnvelope<ReplyType>    decode( int     endian,
                                    SequenceNumberQueueEntry    replyKey,
                                    ForwarderClientState        fwdClientState,
                                    XDecodeBuffer xdecodeBuffer);

    /**
     * Builds an envelope around an existing raw reply of this factory's ReplyType instead of
     * reading it from a buffer.
     */
    public XReplyEnvelope<ReplyType> create(int        endian,
                                 ReplyType  rawReply);

    /**
     * Opcode of the request whose reply this factory handles.
     */
    public OpCode	        getMajorOpCode();

    /**
     * An Enum, like the minorOpCode passed to IReplyVector.getFactory.
     */
    public Enum             getMinorOpCode();
}
