/*
 * Carries the GLX reply to a GetProgramNamedParameterfvNV request, which holds only four floats,
 * between plain X wire form and compressed form. readBody and writeBody handle the bytes past the
 * first 8 reply-header bytes: 24 pad bytes finish the 32-byte header, then four 4-byte floats
 * follow. encode and decode carry just the floats. They take the client index and sequence number
 * from the caches. The static factory exposes the class to a reply registry under its GLX major
 * and minor opcodes.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramNamedParameterfvNVReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The inherited response field holds the wrapped reply passed by the instance writeBody and encode
 * to the static methods.
 */
public final class GLGetProgramNamedParameterfvNVReplyEnvelope extends XReplyEnvelope<RawGLGetProgramNamedParameterfvNVReply>
{
    // [protocol]
    public static GLGetProgramNamedParameterfvNVReplyEnvelope create(final int serverIndex, final int clientIndex,
                                                    			   final long sequenceNumber, final float[] params)
    {
        // Builds the raw reply from caller-supplied values and wraps it with the server index; no
        // buffer is read.
        final RawGLGetProgramNamedParameterfvNVReply reply
           = new RawGLGetProgramNamedParameterfvNVReply(clientIndex, sequenceNumber, params);
        return new GLGetProgramNamedParameterfvNVReplyEnvelope(reply, serverIndex);
    }
    
    /**
     * Starts just after the first 8 header bytes and consumes 40 bytes: 24 of padding, then 16 for
     * four floats.
     */
    public static GLGetProgramNamedParameterfvNVReplyEnvelope readBody(final int serverIndex, final int clientIndex,
    								   	 							 final long sequenceNumber, final XByteBuffer buffer)
    {
		buffer.skipPAD8(24); // Pad to the end of the 32-byte reply header.
		// Exactly four floats are read, as this reply has no size field.
		final float[] params = new float[4];
		buffer.getLISTofFLOAT32(params);
		final RawGLGetProgramNamedParameterfvNVReply reply
		   = new RawGLGetProgramNamedParameterfvNVReply(clientIndex, sequenceNumber, params);
		return new GLGetProgramNamedParameterfvNVReplyEnvelope(reply, serverIndex);
	}

	/**
	 * Has to match readBody byte for byte: 24 pad bytes, then the float list.
	 */
	public static void writeBody(final RawGLGetProgramNamedParameterfvNVReply response, final XByteBuffer buffer)
	{
		buffer.putPAD8(24);  // Pad to the end of the 32-byte reply header.
		buffer.putLISTofFLOAT32(response.params);
    }
    // [/protocol]

    public static final IReplyFactory<RawGLGetProgramNamedParameterfvNVReply> factory = new IReplyFactory<RawGLGetProgramNamedParameterfvNVReply>()	{

    	// These opcodes tie the factory to the GLX GetProgramNamedParameterfvNV request.
    	@Override
		public OpCode getMajorOpCode() { return OpCode.GLX; }

    	@Override
		public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetProgramNamedParameterfvNV; }

		@Override
        public GLGetProgramNamedParameterfvNVReplyEnvelope create(final int serverIndex, final RawGLGetProgramNamedParameterfvNVReply reply)
        {
            return new GLGetProgramNamedParameterfvNVReplyEnvelope(reply, serverIndex);
        }

		// detail and length are ignored because the layout never varies.
		@Override
	    public GLGetProgramNamedParameterfvNVReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte detail,
	                                                     		  final long sequenceNumber, final int length, final XByteBuffer buffer)
	    {
	    	return GLGetProgramNamedParameterfvNVReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
	    }
		
        // [compression]
        @Override
        public GLGetProgramNamedParameterfvNVReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache,
                                                       			final ForwarderClientState clientCache, final XDecodeBuffer buffer)
        {
           return GLGetProgramNamedParameterfvNVReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
        // [/compression]
    };


    public GLGetProgramNamedParameterfvNVReplyEnvelope(final RawGLGetProgramNamedParameterfvNVReply response, final int serverIndex)
    {
        super(response, serverIndex);
    }

    /**
     * 0x30 is 48 bytes: the 32-byte header, empty after its first 8 bytes, plus 16 bytes for four
     * floats.
     */
    @Override
    public int getSize() {
       return 0x30;
    }

    // [protocol]
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output)
   	{
		// 40 is 48 minus the first 8 header bytes not written here, equal to the 24 + 16 bytes the
		// static writeBody emits.
		final XByteBuffer buffer = output.need(40);
		writeBody(response, buffer);
    }
    // [/protocol]

    // [compression]
   	@Override
	public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer)
   	{
	  encode(response, requestCache, clientCache, buffer);
	}

    /**
     * The compressed form holds only the floats; clientCache.index and requestCache.sequenceNumber
     * supply the rest, so the caller must pass this reply's entries.
     */
    public static GLGetProgramNamedParameterfvNVReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache,
                                                          		   final ForwarderClientState clientCache, final XDecodeBuffer buffer)
    {
		// The fixed count 4 must agree with the four values encode wrote.
		final float[] params = buffer.decodeLISTofFLOAT32(4);
		final RawGLGetProgramNamedParameterfvNVReply reply
		   = new RawGLGetProgramNamedParameterfvNVReply(clientCache.index, requestCache.sequenceNumber, params);
		return new GLGetProgramNamedParameterfvNVReplyEnvelope(reply, serverIndex);
	}

    /**
     * Sends only the float list, with no padding; the cache arguments are not used on this side.
     */
    public static void encode(final RawGLGetProgramNamedParameterfvNVReply response, final SequenceNumberQueueEntry requestCache,
                              final ForwarderClientState clientCache, final XEncodeBuffer buffer)
	{
	  buffer.encodeLISTofFLOAT32(response.params);
   }
    // [/compression]
}
