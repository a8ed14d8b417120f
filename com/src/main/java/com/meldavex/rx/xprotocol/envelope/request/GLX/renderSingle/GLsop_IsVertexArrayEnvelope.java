/*
 * Represents a GLX single request holding a tag and a vertex array id as two 32-bit words. The
 * code converts the request to and from raw X byte buffers with readBody and writeBody, and to and
 * from the compressed stream with decode and encode. Both paths keep the tag before the array id.
 * The factory registers the class under major opcode GLX with the minor opcode
 * X_GLsop_IsVertexArrayNV, and marks it as sequenced and synchronous.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_IsVertexArray;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsVertexArray;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_IsVertexArrayEnvelope extends XRequestEnvelope<RawGLsop_IsVertexArray>
{
	/**
	 * Factory entry that links the GLX opcodes of this request to the static parsing methods and
	 * to replay translation.
	 */
	public static final IRequestFactory<RawGLsop_IsVertexArray> factory =
			new IRequestFactory<RawGLsop_IsVertexArray>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.GLX;
		}

		// The minor opcode returned is X_GLsop_IsVertexArrayNV. Any change here changes which
		// incoming requests are routed to this class.
		@Override
		public Enum getMinorOpCode()
		{
			return GLXOpCode.X_GLsop_IsVertexArrayNV;
		}

		@Override
		public boolean hasSequenceNumber()
		{
			return true;
		}

		@Override
		public boolean isSynchronous()
		{
			return true;
		}

		@Override
		public GLsop_IsVertexArrayEnvelope create(RawGLsop_IsVertexArray request)
		{
			return new GLsop_IsVertexArrayEnvelope(request);
		}

		// detail and length go unused because the body size is fixed at two CARD32 values.
		@Override
		public GLsop_IsVertexArrayEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
				XByteBuffer buffer) throws ErrorException
		{
			return GLsop_IsVertexArrayEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public GLsop_IsVertexArrayEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return GLsop_IsVertexArrayEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Rebinds the request to the translator's client index and sequence number and carries
		// over the tag and the same data object.
		@Override
		public RawGLsop_IsVertexArray translate(RawGLsop_IsVertexArray request, ITranslator translator)
		{
			return new RawGLsop_IsVertexArray(
					translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
		}
	};

	public static GLsop_IsVertexArrayEnvelope create(
			int clientIndex, long sequenceNumber, int tag, RawGL_IsVertexArray data)
	{
		RawGLsop_IsVertexArray request = new RawGLsop_IsVertexArray(clientIndex, sequenceNumber, tag, data);
		return new GLsop_IsVertexArrayEnvelope(request);
	}

	/**
	 * Reads the tag first and the array id second. For example, the bytes for 3 and then 9 give
	 * tag 3 and array 9.
	 */
	public static GLsop_IsVertexArrayEnvelope readBody(
			int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
	{
		int tag = buffer.getCARD32asInt();

		int array = buffer.getCARD32asInt();

		RawGL_IsVertexArray data = new RawGL_IsVertexArray(array);
		RawGLsop_IsVertexArray request = new RawGLsop_IsVertexArray(clientIndex, sequenceNumber, tag, data);
		return new GLsop_IsVertexArrayEnvelope(request);
	}

	public static void writeBody(RawGLsop_IsVertexArray request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.tag);

		buffer.putCARD32asInt(request.data.array);
	}

	/**
	 * Takes the client index from clientCache.index. The sequence number is supplied by the
	 * caller.
	 */
	public static GLsop_IsVertexArrayEnvelope decode(
			long sequenceNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int tag = buffer.decodeCARD32asInt();

		int array = buffer.decodeCARD32asInt();

		RawGL_IsVertexArray data = new RawGL_IsVertexArray(array);
		RawGLsop_IsVertexArray request = new RawGLsop_IsVertexArray(clientCache.index, sequenceNumber, tag, data);
		return new GLsop_IsVertexArrayEnvelope(request);
	}

	/**
	 * The write order must equal decode's read order, or every later value on the compressed
	 * stream is misread.
	 */
	public static void encode(RawGLsop_IsVertexArray request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(request.tag);

		buffer.encodeCARD32asInt(request.data.array);
	}

	public GLsop_IsVertexArrayEnvelope(RawGLsop_IsVertexArray request)
	{
		super(request);
	}

	@Override
	public boolean isSynchronous()
	{
		return true;
	}

	/**
	 * 12 bytes on the wire, the standard 4-byte X request header plus the 8-byte body.
	 */
	@Override
	public int getSize()
	{
		return 4 + 8;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Reserves the 8 bytes the static writeBody writes. This count must stay in step with
		// getSize.
		XByteBuffer buffer = output.need(8);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
