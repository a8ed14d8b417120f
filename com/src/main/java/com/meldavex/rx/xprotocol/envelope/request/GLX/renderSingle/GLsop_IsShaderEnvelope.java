/*
 * Carries a GLX single request whose body is a tag followed by a 32-bit value that the code stores
 * as program. The static readBody and writeBody convert between raw X byte buffers and the
 * request. decode and encode do the same over the compressed stream, always with the tag first.
 * The factory binds the class to major opcode GLX and this request's minor opcode, and reports it
 * as sequenced and synchronous.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_IsShader;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsShader;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_IsShaderEnvelope extends XRequestEnvelope<RawGLsop_IsShader>
{
	/**
	 * Dispatch entry that returns the opcodes, the sequencing flags and the parsing or translating
	 * routines for this request.
	 */
	public static final IRequestFactory<RawGLsop_IsShader> factory =
			new IRequestFactory<RawGLsop_IsShader>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return GLXOpCode.X_GLsop_IsShader;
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
		public GLsop_IsShaderEnvelope create(RawGLsop_IsShader request)
		{
			return new GLsop_IsShaderEnvelope(request);
		}

		// The detail and length arguments are not consulted, since the body has a fixed layout of
		// two CARD32 words.
		@Override
		public GLsop_IsShaderEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
				XByteBuffer buffer) throws ErrorException
		{
			return GLsop_IsShaderEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public GLsop_IsShaderEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return GLsop_IsShaderEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Builds a copy bound to the translator's client index and sequence number. It reuses the
		// tag and the same data object, so replay can renumber requests.
		@Override
		public RawGLsop_IsShader translate(RawGLsop_IsShader request, ITranslator translator)
		{
			return new RawGLsop_IsShader(
					translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
		}
	};

	public static GLsop_IsShaderEnvelope create(
			int clientIndex, long sequenceNumber, int tag, RawGL_IsShader data)
	{
		RawGLsop_IsShader request = new RawGLsop_IsShader(clientIndex, sequenceNumber, tag, data);
		return new GLsop_IsShaderEnvelope(request);
	}

	/**
	 * Reads the tag, then the value stored as program. Reading in a different order from writeBody
	 * would swap the two fields silently.
	 */
	public static GLsop_IsShaderEnvelope readBody(
			int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
	{
		int tag = buffer.getCARD32asInt();

		int program = buffer.getCARD32asInt();

		RawGL_IsShader data = new RawGL_IsShader(program);
		RawGLsop_IsShader request = new RawGLsop_IsShader(clientIndex, sequenceNumber, tag, data);
		return new GLsop_IsShaderEnvelope(request);
	}

	public static void writeBody(RawGLsop_IsShader request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.tag);

		buffer.putCARD32asInt(request.data.program);
	}

	/**
	 * The client index comes from clientCache.index, so the same decoder can serve any client
	 * whose state is passed in.
	 */
	public static GLsop_IsShaderEnvelope decode(
			long sequenceNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int tag = buffer.decodeCARD32asInt();

		int program = buffer.decodeCARD32asInt();

		RawGL_IsShader data = new RawGL_IsShader(program);
		RawGLsop_IsShader request = new RawGLsop_IsShader(clientCache.index, sequenceNumber, tag, data);
		return new GLsop_IsShaderEnvelope(request);
	}

	/**
	 * Field order mirrors decode. Any reordering breaks decoding on the other side of the
	 * compressed link.
	 */
	public static void encode(RawGLsop_IsShader request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(request.tag);

		buffer.encodeCARD32asInt(request.data.program);
	}

	public GLsop_IsShaderEnvelope(RawGLsop_IsShader request)
	{
		super(request);
	}

	@Override
	public boolean isSynchronous()
	{
		return true;
	}

	/**
	 * Total wire size of 12 bytes, the standard 4-byte X request header plus the 8-byte body.
	 */
	@Override
	public int getSize()
	{
		return 4 + 8;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Asks the output for 8 bytes, which is what the static writeBody writes. It must stay
		// equal to getSize minus the header.
		XByteBuffer buffer = output.need(8);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
