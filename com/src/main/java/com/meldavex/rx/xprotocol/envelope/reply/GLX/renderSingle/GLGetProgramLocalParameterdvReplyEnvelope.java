/*
 * Carries the GLX reply to a GetProgramLocalParameterdv request (an int retval, an int size and
 * four doubles) between its plain X wire form and a compressed form. On the wire, readBody and
 * writeBody handle everything after the first 8 reply-header bytes: retval, size, 16 pad bytes
 * that close the 32-byte header, then four 8-byte doubles. The compressed path (encode and decode)
 * carries the same three fields in the same order but no padding. It takes the client index and
 * sequence number from the caches rather than the stream. The static factory lets a reply registry
 * reach this class through its GLX major and minor opcodes.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramLocalParameterdvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The wrapped reply lives in the inherited response field, which the instance writeBody and encode
 * hand to their static counterparts.
 */
public final class GLGetProgramLocalParameterdvReplyEnvelope extends XReplyEnvelope<RawGLGetProgramLocalParameterdvReply>{

    // [protocol]
    public static GLGetProgramLocalParameterdvReplyEnvelope create(final int serverIndex, final int clientIndex,
                                                    			   final long sequenceNumber, final int retval, final int size, final double[] params)
    {
        // Builds the raw reply straight from caller-supplied fields and wraps it with the server
        // index, without touching any buffer.
        final RawGLGetProgramLocalParameterdvReply reply
           = new RawGLGetProgramLocalParameterdvReply(clientIndex, sequenceNumber, retval, size, params);
        return new GLGetProgramLocalParameterdvReplyEnvelope(reply, serverIndex);
    }
    
    /**
     * Expects the buffer positioned just after the first 8 header bytes and consumes 56 bytes: 4
     * for retval, 4 for size, 16 of padding and 32 for the doubles.
     */
    public static GLGetProgramLocalParameterdvReplyEnvelope readBody(final int serverIndex, final int clientIndex,
    								   	 							 final long sequenceNumber, final XByteBuffer buffer)
    {
		final int retval = buffer.getINT32();
		final int size = buffer.getINT32();
		buffer.skipPAD8(16); // Pad to the end of the 32-byte reply header.
		// Exactly four doubles are read, 32 bytes, whatever the size field holds.
		final double[] params = new double[4];
		buffer.getLISTofFLOAT64(params);
		final RawGLGetProgramLocalParameterdvReply reply
		   = new RawGLGetProgramLocalParameterdvReply(clientIndex, sequenceNumber, retval, size, params);
		return new GLGetProgramLocalParameterdvReplyEnvelope(reply, serverIndex);
	}

	/**
	 * Mirrors readBody field for field; if the order changed, a reply written here would read back
	 * with retval, size and params shifted.
	 */
	public static void writeBody(final RawGLGetProgramLocalParameterdvReply response, final XByteBuffer buffer)
	{
		buffer.putINT32(response.retval);
		buffer.putINT32(response.size);
		buffer.putPAD8(16);  // Pad to the end of the 32-byte reply header.
		buffer.putLISTofFLOAT64(response.params);
    }
    // [/protocol]

    public static final IReplyFactory<RawGLGetProgramLocalParameterdvReply> factory = new IReplyFactory<RawGLGetProgramLocalParameterdvReply>()	{

    	// The major and minor opcodes pair this factory with the GLX GetProgramLocalParameterdv
    	// request.
    	@Override
		public OpCode getMajorOpCode() { return OpCode.GLX; }

    	@Override
		public Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetProgramLocalParameterdv; }

		@Override
        public GLGetProgramLocalParameterdvReplyEnvelope create(final int serverIndex, final RawGLGetProgramLocalParameterdvReply reply)
        {
            return new GLGetProgramLocalParameterdvReplyEnvelope(reply, serverIndex);
        }

		// detail and length are ignored because the body layout is fixed; the static readBody only
		// needs the buffer position.
		@Override
	    public GLGetProgramLocalParameterdvReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte detail,
	                                                     		  final long sequenceNumber, final int length, final XByteBuffer buffer)
	    {
	    	return GLGetProgramLocalParameterdvReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
	    }

        // [compression]
        @Override
        public GLGetProgramLocalParameterdvReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache,
                                                       			final ForwarderClientState clientCache, final XDecodeBuffer buffer)
        {
           return GLGetProgramLocalParameterdvReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
        // [/compression]
    };


    public GLGetProgramLocalParameterdvReplyEnvelope(final RawGLGetProgramLocalParameterdvReply response, final int serverIndex)
    {
        super(response, serverIndex);
    }

    /**
     * 0x40 is 64 bytes: the 32-byte header (whose last 24 bytes hold retval, size and padding)
     * plus 32 bytes for four doubles.
     */
    @Override
    public int getSize() {
       return 0x40;
    }

    // [protocol]
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output)
   	{
		// 56 is the full 64 bytes less the first 8 header bytes this method does not write, and it
		// equals exactly what the static writeBody puts: 4 + 4 + 16 + 32.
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
     * The compressed stream holds no client index or sequence number; they come from
     * clientCache.index and requestCache.sequenceNumber, so the caller must pass the entries
     * belonging to this reply.
     */
    public static GLGetProgramLocalParameterdvReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache,
                                                          		   final ForwarderClientState clientCache, final XDecodeBuffer buffer)
    {
		final int retval = buffer.decodeINT32();
		final int size = buffer.decodeINT32();
		// The count 4 is fixed here and must match the four values encode wrote; padding never
		// appears in compressed form.
		final double[] params = buffer.decodeLISTofFLOAT64(4);
		final RawGLGetProgramLocalParameterdvReply reply
		   = new RawGLGetProgramLocalParameterdvReply(clientCache.index, requestCache.sequenceNumber, retval, size, params);
		return new GLGetProgramLocalParameterdvReplyEnvelope(reply, serverIndex);
	}

    /**
     * Writes retval, size, then params, the exact order decode reads them; requestCache and
     * clientCache go unused on this side.
     */
    public static void encode(final RawGLGetProgramLocalParameterdvReply response, final SequenceNumberQueueEntry requestCache,
                              final ForwarderClientState clientCache, final XEncodeBuffer buffer)
	{
	  buffer.encodeINT32(response.retval);
	  buffer.encodeINT32(response.size);
	  buffer.encodeLISTofFLOAT64(response.params);
   }
    // [/compression]
}
