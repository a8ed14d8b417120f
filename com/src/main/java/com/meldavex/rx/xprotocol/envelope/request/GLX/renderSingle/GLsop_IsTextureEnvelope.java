/*
 * Wraps a GLX single request made of a tag and a texture id, each sent as a 32-bit word. The class
 * gives two paths: readBody and writeBody over plain X byte buffers, and decode and encode over
 * the compressed stream. Each path handles the tag before the texture id. The factory ties the
 * class to major opcode GLX and this request's minor opcode, with a sequence number and
 * synchronous handling.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_IsTexture;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsTexture;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_IsTextureEnvelope extends XRequestEnvelope<RawGLsop_IsTexture>
{
	/**
	 * Shared factory through which callers look up opcodes and flags, parse the body, and
	 * translate requests for replay.
	 */
	public static final IRequestFactory<RawGLsop_IsTexture> factory =
			new IRequestFactory<RawGLsop_IsTexture>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return GLXOpCode.X_GLsop_IsTexture;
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
		public GLsop_IsTextureEnvelope create(RawGLsop_IsTexture request)
		{
			return new GLsop_IsTextureEnvelope(request);
		}

		// Ignores detail and length, because the body is always the same two 4-byte fields.
		@Override
		public GLsop_IsTextureEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
				XByteBuffer buffer) throws ErrorException
		{
			return GLsop_IsTextureEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public GLsop_IsTextureEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return GLsop_IsTextureEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Creates a request with the translator's client index and sequence number while keeping
		// the tag and the data object unchanged.
		@Override
		public RawGLsop_IsTexture translate(RawGLsop_IsTexture request, ITranslator translator)
		{
			return new RawGLsop_IsTexture(
					translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
		}
	};

	public static GLsop_IsTextureEnvelope create(
			int clientIndex, long sequenceNumber, int tag, RawGL_IsTexture data)
	{
		RawGLsop_IsTexture request = new RawGLsop_IsTexture(clientIndex, sequenceNumber, tag, data);
		return new GLsop_IsTextureEnvelope(request);
	}

	/**
	 * Consumes 8 bytes: the tag, then the texture id. The field order must match the static
	 * writeBody.
	 */
	public static GLsop_IsTextureEnvelope readBody(
			int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
	{
		int tag = buffer.getCARD32asInt();

		int texture = buffer.getCARD32asInt();

		RawGL_IsTexture data = new RawGL_IsTexture(texture);
		RawGLsop_IsTexture request = new RawGLsop_IsTexture(clientIndex, sequenceNumber, tag, data);
		return new GLsop_IsTextureEnvelope(request);
	}

	public static void writeBody(RawGLsop_IsTexture request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.tag);

		buffer.putCARD32asInt(request.data.texture);
	}

	/**
	 * Uses clientCache.index as the client index instead of a separate argument. The sequence
	 * number comes from the caller.
	 */
	public static GLsop_IsTextureEnvelope decode(
			long sequenceNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int tag = buffer.decodeCARD32asInt();

		int texture = buffer.decodeCARD32asInt();

		RawGL_IsTexture data = new RawGL_IsTexture(texture);
		RawGLsop_IsTexture request = new RawGLsop_IsTexture(clientCache.index, sequenceNumber, tag, data);
		return new GLsop_IsTextureEnvelope(request);
	}

	/**
	 * Encodes the tag and then the texture id. Keeping this order in step with decode keeps both
	 * ends of the compressed link aligned.
	 */
	public static void encode(RawGLsop_IsTexture request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(request.tag);

		buffer.encodeCARD32asInt(request.data.texture);
	}

	public GLsop_IsTextureEnvelope(RawGLsop_IsTexture request)
	{
		super(request);
	}

	@Override
	public boolean isSynchronous()
	{
		return true;
	}

	/**
	 * 4 + 8 gives 12 bytes, the standard 4-byte X request header plus the two body words.
	 */
	@Override
	public int getSize()
	{
		return 4 + 8;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Requests exactly the 8 bytes that the static writeBody fills. A larger body would need
		// this number and getSize to grow together.
		XByteBuffer buffer = output.need(8);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
