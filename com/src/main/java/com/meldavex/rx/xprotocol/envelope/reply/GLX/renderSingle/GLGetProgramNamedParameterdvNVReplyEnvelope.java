/*
 * Carries the GLX reply to a GetProgramNamedParameterdvNV request, which holds only four doubles,
 * between plain X wire form and compressed form. On the wire, readBody and writeBody cover the
 * bytes after the first 8 reply-header bytes: 24 pad bytes fill out the 32-byte header, then the
 * four 8-byte doubles follow. encode and decode carry only the doubles. They rebuild the client
 * index and sequence number from the caches. The static factory lets a reply registry find this
 * class by its GLX major and minor opcodes.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramNamedParameterdvNVReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The wrapped reply sits in the inherited response field, which the instance writeBody and encode
 * give to the static methods.
 */
public final class GLGetProgramNamedParameterdvNVReplyEnvelope extends XReplyEnvelope<RawGLGetProgramNamedParameterdvNVReply>{

    // [protocol]
    public static GLGetProgramNamedParameterdvNVReplyEnvelope create(final int serverIndex, final int clientIndex,
                                                    			   final long sequenceNumber, final double[] params)
    {
        // Wraps caller-supplied values in a raw reply for the given server index, with no buffer
        // involved.
        final RawGLGetProgramNamedParameterdvNVReply reply
           = new RawGLGetProgramNamedParameterdvNVReply(clientIndex, sequenceNumber, params);
        return new GLGetProgramNamedParameterdvNVReplyEnvelope(reply, serverIndex);
    }
    
    /**
     * Starts just after the first 8 header bytes and consumes 56 bytes: 24 of padding, then 32 for
     * four doubles.
     */
    public static GLGetProgramNamedParameterdvNVReplyEnvelope readBody(final int serverIndex, final int clientIndex,
    								   	 							 final long sequenceNumber, final XByteBuffer buffer)
    {
		buffer.skipPAD8(24); // Pad to the end of the 32-byte reply header.
		// Exactly four doubles are read, since this reply carries no size field.
		final double[] params = new double[4];
		buffer.getLISTofFLOAT64(params);
		final RawGLGetProgramNamedParameterdvNVReply reply
		   = new RawGLGetProgramNamedParameterdvNVReply(clientIndex, sequenceNumber, params);
		return new GLGetProgramNamedParameterdvNVReplyEnvelope(reply, serverIndex);
	}

	/**
	 * Must match readBody exactly: 24 pad bytes, then the double list, or the values would be read
	 * from the wrong offset.
	 */
	public static void writeBody(final RawGLGetProgramNamedParameterdvNVReply response, final XByteBuffer buffer)
	{
		buffer.putPAD8(24);  // Pad to the end of the 32-byte reply header.
		buffer.putLISTofFLOAT64(response.params);
    }
    // [/protocol]

    public static final IReplyFactory<RawGLGetProgramNamedParameterdvNVReply> factory = new IReplyFactory<RawGLGetProgramNamedParameterdvNVReply>()	{

    	// These opcodes pair the factory with the GLX GetProgramNamedParameterdvNV request.
    	@Override
		public OpCode getMajorOpCode() { return OpCode.GLX; }

    	@Override
		public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetProgramNamedParameterdvNV; }

		@Override
        public GLGetProgramNamedParameterdvNVReplyEnvelope create(final int serverIndex, final RawGLGetProgramNamedParameterdvNVReply reply)
        {
            return new GLGetProgramNamedParameterdvNVReplyEnvelope(reply, serverIndex);
        }

		// detail and length are not needed because the layout is fixed.
		@Override
	    public GLGetProgramNamedParameterdvNVReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte detail,
	                                                     		  final long sequenceNumber, final int length, final XByteBuffer buffer)
	    {
	    	return GLGetProgramNamedParameterdvNVReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
	    }

        // [compression]
        @Override
        public GLGetProgramNamedParameterdvNVReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache,
                                                       			final ForwarderClientState clientCache, final XDecodeBuffer buffer)
        {
           return GLGetProgramNamedParameterdvNVReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
        // [/compression]
    };


    public GLGetProgramNamedParameterdvNVReplyEnvelope(final RawGLGetProgramNamedParameterdvNVReply response, final int serverIndex)
    {
        super(response, serverIndex);
    }

    /**
     * 0x40 is 64 bytes: the 32-byte header, which carries no fields after its first 8 bytes, plus
     * 32 bytes for four doubles.
     */
    @Override
    public int getSize() {
       return 0x40;
    }

    // [protocol]
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output)
   	{
		// 56 is 64 minus the first 8 header bytes not written here, equal to the 24 + 32 bytes the
		// static writeBody puts.
		final XByteBuffer buffer = output.need(56);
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
     * Only the doubles are in the compressed stream; client index and sequence number come from
     * clientCache.index and requestCache.sequenceNumber, so the caches must belong to this reply.
     */
    public static GLGetProgramNamedParameterdvNVReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache,
                                                          		   final ForwarderClientState clientCache, final XDecodeBuffer buffer)
    {
		// The count 4 must match what encode wrote.
		final double[] params = buffer.decodeLISTofFLOAT64(4);
		final RawGLGetProgramNamedParameterdvNVReply reply
		   = new RawGLGetProgramNamedParameterdvNVReply(clientCache.index, requestCache.sequenceNumber, params);
		return new GLGetProgramNamedParameterdvNVReplyEnvelope(reply, serverIndex);
	}

    /**
     * Writes only the param list; the header padding is not sent, and both cache arguments go
     * unused.
     */
    public static void encode(final RawGLGetProgramNamedParameterdvNVReply response, final SequenceNumberQueueEntry requestCache,
                              final ForwarderClientState clientCache, final XEncodeBuffer buffer)
	{
	  buffer.encodeLISTofFLOAT64(response.params);
   }
    // [/compression]
}
