/*
 * Carries a GLX single-reply request holding a tag, a program id and a uniform location, and moves
 * it between the raw X stream, the forwarder's compressed stream and a replayed copy. The factory
 * routes incoming bytes to the static readBody or decode, each of which builds a
 * RawGLsop_GetUniformiv and wraps it in this envelope. The instance writeBody and encode send the
 * wrapped request back through the matching static writers. The fixed body is tag, program,
 * location, 12 bytes, and each reader and writer pair must use that same order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetUniformiv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetUniformiv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetUniformivEnvelope extends XRequestEnvelope<RawGLsop_GetUniformiv>
{
	/**
	 * Factory that reports the GLX major opcode and this request's minor opcode, marks the request
	 * as sequenced and synchronous, and forwards parsing to the envelope's static methods.
	 */
	public static final IRequestFactory<RawGLsop_GetUniformiv> factory = new IRequestFactory<RawGLsop_GetUniformiv>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return GLXOpCode.X_GLsop_GetUniformivARB;
		}

		public boolean hasSequenceNumber()
		{
			return true;
		}

		public boolean isSynchronous()
		{
			return true;
		}

		public GLsop_GetUniformivEnvelope create(RawGLsop_GetUniformiv request)
		{
			return new GLsop_GetUniformivEnvelope(request);
		}

		// detail and length are dropped because readBody always consumes exactly three CARD32
		// values.
		public GLsop_GetUniformivEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
				XByteBuffer buffer) throws ErrorException
		{
			return GLsop_GetUniformivEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		public GLsop_GetUniformivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return GLsop_GetUniformivEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// The replayed request takes its client index and sequence number from the translator; the
		// tag and the data object are carried over as is.
		@Override
		public RawGLsop_GetUniformiv translate(RawGLsop_GetUniformiv request, ITranslator translator)
		{
			return new RawGLsop_GetUniformiv(translator.getClientIndex(), translator.getSequenceNumber(),
					request.tag, request.data);
		}

	};

	public static GLsop_GetUniformivEnvelope create(int clientIndex, long sequenceNumber, int tag,
			RawGL_GetUniformiv data)
	{
		final RawGLsop_GetUniformiv request = new RawGLsop_GetUniformiv(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GetUniformivEnvelope(request);
	}

	public static GLsop_GetUniformivEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
			throws ErrorException
	{
		// Reads in the same order writeBody writes; changing only one side would shift program and
		// location into each other's slot.
		final int tag = buffer.getCARD32asInt();
		final int program = buffer.getCARD32asInt();
		final int location = buffer.getCARD32asInt();
		final RawGL_GetUniformiv data = new RawGL_GetUniformiv(program, location);

		final RawGLsop_GetUniformiv request = new RawGLsop_GetUniformiv(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GetUniformivEnvelope(request);
	}

	public static void writeBody(RawGLsop_GetUniformiv request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.data.program);
		buffer.putCARD32asInt(request.data.location);
	}

	/**
	 * Reads no length word, matching encode, and fills the client index from clientCache.index
	 * because the stream does not carry it.
	 */
	public static GLsop_GetUniformivEnvelope decode(long sequenceNumber,
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		final int tag = buffer.decodeCARD32asInt();
		final int program = buffer.decodeCARD32asInt();
		final int location = buffer.decodeCARD32asInt();
		final RawGL_GetUniformiv data = new RawGL_GetUniformiv(program, location);

		final RawGLsop_GetUniformiv request = new RawGLsop_GetUniformiv(clientCache.index, sequenceNumber, tag,
				data);

		return new GLsop_GetUniformivEnvelope(request);
	}

	public static void encode(RawGLsop_GetUniformiv request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.data.program);
		buffer.encodeCARD32asInt(request.data.location);
	}

	public GLsop_GetUniformivEnvelope(RawGLsop_GetUniformiv request)
	{
		super(request);
	}

	public boolean isSynchronous()
	{
		return true;
	}

	/**
	 * The 4-byte header and three 4-byte fields give 4 + 12 = 16.
	 */
	public int getSize()
	{
		return 16;
	}

	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Reserves 16 - 4 = 12 bytes, just the tag, program and location, because getSize also
		// counts the header.
		final XByteBuffer buffer = output.need(getSize() - 4);
		writeBody(request, buffer);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
			XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
