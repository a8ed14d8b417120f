/*
 * Carries the GLX reply to a GetProgramLocalParameterfv request (an int retval, an int size and
 * four floats) between plain X wire form and compressed form. readBody and writeBody cover the
 * bytes after the first 8 reply-header bytes: retval, size, 16 pad bytes ending the 32-byte
 * header, then four 4-byte floats. encode and decode carry the same fields in the same order
 * without padding. They rebuild the client index and sequence number from the caches. The static
 * factory exposes the class to a reply registry under its GLX major and minor opcodes.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramLocalParameterfvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The inherited response field holds the wrapped reply that the instance writeBody and encode pass
 * on to the static versions.
 */
public final class GLGetProgramLocalParameterfvReplyEnvelope extends XReplyEnvelope<RawGLGetProgramLocalParameterfvReply>
{
    // [protocol]
    public static GLGetProgramLocalParameterfvReplyEnvelope create(final int serverIndex, final int clientIndex,
                                                    			   final long sequenceNumber, final int retval, final int size, final float[] params)
    {
        // Builds the raw reply from values the caller already has and wraps it with the server
        // index; no buffer is read.
        final RawGLGetProgramLocalParameterfvReply reply
           = new RawGLGetProgramLocalParameterfvReply(clientIndex, sequenceNumber, retval, size, params);
        return new GLGetProgramLocalParameterfvReplyEnvelope(reply, serverIndex);
    }
    
    /**
     * Expects the buffer just past the first 8 header bytes and consumes 40 bytes: 4 for retval, 4
     * for size, 16 of padding and 16 for the floats.
     */
    public static GLGetProgramLocalParameterfvReplyEnvelope readBody(final int serverIndex, final int clientIndex,
    								   	 							 final long sequenceNumber, final XByteBuffer buffer)
    {
		final int retval = buffer.getINT32();
		final int size = buffer.getINT32();
		buffer.skipPAD8(16); // Pad to the end of the 32-byte reply header.
		// Exactly four floats are read, 16 bytes, regardless of the size field.
		final float[] params = new float[4];
		buffer.getLISTofFLOAT32(params);
		final RawGLGetProgramLocalParameterfvReply reply
		   = new RawGLGetProgramLocalParameterfvReply(clientIndex, sequenceNumber, retval, size, params);
		return new GLGetProgramLocalParameterfvReplyEnvelope(reply, serverIndex);
	}

	/**
	 * Must stay in step with readBody, byte for byte: retval, size, padding, then the float list.
	 */
	public static void writeBody(final RawGLGetProgramLocalParameterfvReply response, final XByteBuffer buffer)
	{
		buffer.putINT32(response.retval);
		buffer.putINT32(response.size);
		buffer.putPAD8(16);  // Pad to the end of the 32-byte reply header.
		buffer.putLISTofFLOAT32(response.params);
    }
    // [/protocol]

    public static final IReplyFactory<RawGLGetProgramLocalParameterfvReply> factory = new IReplyFactory<RawGLGetProgramLocalParameterfvReply>()	{

    	// These opcodes tie the factory to the GLX GetProgramLocalParameterfv request.
    	@Override
		public OpCode getMajorOpCode() { return OpCode.GLX; }

    	@Override
		public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetProgramLocalParameterfv; }

		@Override
        public GLGetProgramLocalParameterfvReplyEnvelope create(final int serverIndex, final RawGLGetProgramLocalParameterfvReply reply)
        {
            return new GLGetProgramLocalParameterfvReplyEnvelope(reply, serverIndex);
        }

		// detail and length go unused because the layout is fixed; only the buffer position
		// matters to the static readBody.
		@Override
	    public GLGetProgramLocalParameterfvReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte detail,
	                                                     		  final long sequenceNumber, final int length, final XByteBuffer buffer)
	    {
	    	return GLGetProgramLocalParameterfvReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
	    }
		
        // [compression]
        @Override
        public GLGetProgramLocalParameterfvReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache,
                                                       			final ForwarderClientState clientCache, final XDecodeBuffer buffer)
        {
           return GLGetProgramLocalParameterfvReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
        // [/compression]
    };


    public GLGetProgramLocalParameterfvReplyEnvelope(final RawGLGetProgramLocalParameterfvReply response, final int serverIndex)
    {
        super(response, serverIndex);
    }

    /**
     * 0x30 is 48 bytes: the 32-byte header, with retval, size and padding in its last 24 bytes,
     * plus 16 bytes for four floats.
     */
    @Override
    public int getSize() {
       return 0x30;
    }

    // [protocol]
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output)
   	{
		// 40 is the full 48 bytes minus the first 8 header bytes not written here, matching
		// exactly the 4 + 4 + 16 + 16 bytes the static writeBody emits.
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
     * Client index and sequence number are not in the compressed stream; they come from
     * clientCache.index and requestCache.sequenceNumber, so the matching cache entries must be
     * passed.
     */
    public static GLGetProgramLocalParameterfvReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache,
                                                          		   final ForwarderClientState clientCache, final XDecodeBuffer buffer)
    {
		final int retval = buffer.decodeINT32();
		final int size = buffer.decodeINT32();
		// The fixed count 4 has to agree with the four values encode wrote; no padding is decoded.
		final float[] params = buffer.decodeLISTofFLOAT32(4);
		final RawGLGetProgramLocalParameterfvReply reply
		   = new RawGLGetProgramLocalParameterfvReply(clientCache.index, requestCache.sequenceNumber, retval, size, params);
		return new GLGetProgramLocalParameterfvReplyEnvelope(reply, serverIndex);
	}

    /**
     * Emits retval, size and params in the same order decode reads them; the two cache arguments
     * are not used here.
     */
    public static void encode(final RawGLGetProgramLocalParameterfvReply response, final SequenceNumberQueueEntry requestCache,
                              final ForwarderClientState clientCache, final XEncodeBuffer buffer)
	{
	  buffer.encodeINT32(response.retval);
	  buffer.encodeINT32(response.size);
	  buffer.encodeLISTofFLOAT32(response.params);
   }
    // [/compression]
}
