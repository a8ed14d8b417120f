/*
 * Converts the XInput2 GetClientPointer reply between three forms: the 24-byte body that follows a
 * raw reply's 8-byte header, a compact stream in XEncodeBuffer/XDecodeBuffer, and a
 * RawXInput2GetClientPointerReply held by this envelope. readBody and writeBody mirror each other
 * byte for byte, as do decode and encode, so a layout change must be made to both halves of each
 * pair. The instance methods forward to the static ones with the held response. The static factory
 * exposes create, readBody and decode under the XINPUT major opcode and the GetClientPointer minor
 * opcode.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2GetClientPointerReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2GetClientPointerReplyEnvelope extends XReplyEnvelope<RawXInput2GetClientPointerReply>
{
    
    /**
     * Builds the body from given values rather than from a buffer; seq is kept on the envelope
     * while sequenceNumber goes into the body, and the two are stored separately.
     */
    public static XInput2GetClientPointerReplyEnvelope create(
        final int seq,
        final int clientIndex,
        final long sequenceNumber,
        final int set,
        final int deviceId
    )
    {
        final RawXInput2GetClientPointerReply body = new RawXInput2GetClientPointerReply(
            clientIndex,
            sequenceNumber,
            set,
            deviceId
        );
        return new XInput2GetClientPointerReplyEnvelope(
            body,
            seq
        );
    }

    public static XInput2GetClientPointerReplyEnvelope readBody(
        final int seq,
        final int clientIndex,
        final long sequenceNumber,
        final XByteBuffer buffer
    )
    {
        // The field order is set, one pad byte, deviceId, then twenty pad bytes, which gives
        // 1+1+2+20 = 24 bytes, the same as getSize() - 8; it must match writeBody.
        final int set = buffer.getCARD8asInt();
        // Unused:
        buffer.skipPAD8(1);
        final int deviceId = buffer.getCARD16();
        // Unused:
        buffer.skipPAD8(20);

        final RawXInput2GetClientPointerReply body = new RawXInput2GetClientPointerReply(
            clientIndex,
            sequenceNumber,
            set,
            deviceId
        );
        return new XInput2GetClientPointerReplyEnvelope(
            body,
            seq
        );
    }

    public static void writeBody(
        final RawXInput2GetClientPointerReply message,
        final XByteBuffer buffer
    )
    {
        buffer.putCARD8asInt(message.set);
        // Unused:
        buffer.putPAD8(1);
        buffer.putCARD16(message.deviceId);
        // Unused:
        buffer.putPAD8(20);
    }

    public static XInput2GetClientPointerReplyEnvelope decode(
        final int seq,
        final SequenceNumberQueueEntry requestCache,
        final ForwarderClientState clientCache,
        final XDecodeBuffer buffer
    )
        {
        // Only set and deviceId travel in the compressed stream and padding is not sent; client
        // index and sequence number come from the caches, so decode must read exactly what encode
        // wrote, in the same order.
        final int set = buffer.decodeCARD8asInt();
        final int deviceId = buffer.decodeCARD16();

        final RawXInput2GetClientPointerReply body = new RawXInput2GetClientPointerReply(
            clientCache.index,
            requestCache.sequenceNumber,
            set,
            deviceId
        );
        return new XInput2GetClientPointerReplyEnvelope(
            body,
            seq
        );
    }

    public static void encode(
        final RawXInput2GetClientPointerReply message,
        final SequenceNumberQueueEntry requestCache,
        final ForwarderClientState clientCache,
        final XEncodeBuffer buffer
    )
    {
        // The order must mirror decode: set first, then deviceId.
        buffer.encodeCARD8asInt(message.set);
        buffer.encodeCARD16(message.deviceId);
    }

    
    public XInput2GetClientPointerReplyEnvelope(
        final RawXInput2GetClientPointerReply response,
        final int seq
    )
    {
        super(response, seq);
    }

    @Override
    public int getSize()
    {
        // The reply is a fixed 32 bytes: the first four terms are the 8-byte header and the rest
        // is the 24-byte body.
        return 
        	1 + // responseType
        	1 + // unused 
        	2 + // sequenceNumber 
        	4 + // length 
        	1 + // set
        	1 + // padding
        	2 + // deviceId
        	20; // padding
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> buffer)
    {
        // Requests only getSize() - 8 = 24 bytes, because the 8 header bytes counted in getSize
        // are not written by this method.
        final XByteBuffer body = buffer.need(getSize() - 8);
        XInput2GetClientPointerReplyEnvelope.writeBody(
            response,
            body
        );
    }


    @Override
    public void encode(
        SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache,
        XEncodeBuffer buffer
    )
    {
        XInput2GetClientPointerReplyEnvelope.encode(
            response,
            requestCache,
            clientCache,
            buffer
        );
    }


    /**
     * reply Factory
     */
    public static final IReplyFactory<RawXInput2GetClientPointerReply> factory = new IReplyFactory<RawXInput2GetClientPointerReply>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return XInputOpCode.XInput2GetClientPointer;
        }

        @Override
        public XInput2GetClientPointerReplyEnvelope create(
            final int seq,
            final RawXInput2GetClientPointerReply response
        )
        {
            return new XInput2GetClientPointerReplyEnvelope(
                response,
                seq
            );
        }
        
        @Override
        public XInput2GetClientPointerReplyEnvelope readBody(
        	final int seq,
            final int clientId,
            final byte detail,
            final long sequenceNumber,
            final int length,
            final XByteBuffer buffer
        )
        {
        	// detail and length are not used, because this reply's body has a fixed size.
        	return XInput2GetClientPointerReplyEnvelope.readBody(
        		seq, 
        		clientId, 
        		sequenceNumber, 
        		buffer
        	);
        }

    	@Override
    	public XInput2GetClientPointerReplyEnvelope decode(
	    	final int seq,
	        final SequenceNumberQueueEntry requestCache,
	        final ForwarderClientState clientCache,
	        final XDecodeBuffer buffer
	    )
        {
    		return XInput2GetClientPointerReplyEnvelope.decode(
        		seq, 
        		requestCache,
        		clientCache,
        		buffer
    		);
        }


    };
}
