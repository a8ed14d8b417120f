/*
 * Carries a GLX single-reply request that names a uniform by program and location along with a
 * tag, and converts it between the raw X stream (readBody and writeBody), the forwarder's
 * compressed stream (decode and encode) and a replayed copy (translate). The static factory hands
 * incoming bytes to the static readers, which build a RawGLsop_GetUniformfv and wrap it. The
 * instance writers pass the wrapped request to the static writers. The body is three CARD32 fields
 * in the order tag, program, location, and every reader and writer pair must keep that order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetUniformfv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetUniformfv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetUniformfvEnvelope extends XRequestEnvelope<RawGLsop_GetUniformfv>
{
	/**
	 * Factory that reports the GLX major opcode and this request's minor opcode, marks the request
	 * as sequenced and synchronous, and delegates to the static readers.
	 */
	public static final IRequestFactory<RawGLsop_GetUniformfv> factory = new IRequestFactory<RawGLsop_GetUniformfv>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return GLXOpCode.X_GLsop_GetUniformfvARB;
		}

		public boolean hasSequenceNumber()
		{
			return true;
		}

		public boolean isSynchronous()
		{
			return true;
		}

		public GLsop_GetUniformfvEnvelope create(RawGLsop_GetUniformfv request)
		{
			return new GLsop_GetUniformfvEnvelope(request);
		}

		// detail and length go unused because the body is read as a fixed three fields.
		public GLsop_GetUniformfvEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
				XByteBuffer buffer) throws ErrorException
		{
			return GLsop_GetUniformfvEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		public GLsop_GetUniformfvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return GLsop_GetUniformfvEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Makes a replay copy: the client index and sequence number come from the translator,
		// while the tag and the same data object are reused.
		@Override
		public RawGLsop_GetUniformfv translate(RawGLsop_GetUniformfv request, ITranslator translator)
		{
			return new RawGLsop_GetUniformfv(translator.getClientIndex(), translator.getSequenceNumber(),
					request.tag, request.data);
		}

	};

	public static GLsop_GetUniformfvEnvelope create(int clientIndex, long sequenceNumber, int tag,
			RawGL_GetUniformfv data)
	{
		final RawGLsop_GetUniformfv request = new RawGLsop_GetUniformfv(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GetUniformfvEnvelope(request);
	}

	public static GLsop_GetUniformfvEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
			throws ErrorException
	{
		// The read order must match writeBody; swapping program and location on one side would
		// query the wrong uniform without any error.
		final int tag = buffer.getCARD32asInt();
		final int program = buffer.getCARD32asInt();
		final int location = buffer.getCARD32asInt();
		final RawGL_GetUniformfv data = new RawGL_GetUniformfv(program, location);

		final RawGLsop_GetUniformfv request = new RawGLsop_GetUniformfv(clientIndex, sequenceNumber, tag, data);
		return new GLsop_GetUniformfvEnvelope(request);
	}

	public static void writeBody(RawGLsop_GetUniformfv request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.data.program);
		buffer.putCARD32asInt(request.data.location);
	}

	/**
	 * No length word is decoded because encode writes none, and the client index is taken from
	 * clientCache.index instead of from the stream.
	 */
	public static GLsop_GetUniformfvEnvelope decode(long sequenceNumber,
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		final int tag = buffer.decodeCARD32asInt();
		final int program = buffer.decodeCARD32asInt();
		final int location = buffer.decodeCARD32asInt();
		final RawGL_GetUniformfv data = new RawGL_GetUniformfv(program, location);

		final RawGLsop_GetUniformfv request = new RawGLsop_GetUniformfv(clientCache.index, sequenceNumber, tag,
				data);

		return new GLsop_GetUniformfvEnvelope(request);
	}

	public static void encode(RawGLsop_GetUniformfv request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.data.program);
		buffer.encodeCARD32asInt(request.data.location);
	}

	public GLsop_GetUniformfvEnvelope(RawGLsop_GetUniformfv request)
	{
		super(request);
	}

	public boolean isSynchronous()
	{
		return true;
	}

	/**
	 * The size is the 4-byte header plus three 4-byte fields: 4 + 12 = 16.
	 */
	public int getSize()
	{
		return 16;
	}

	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Reserves getSize() - 4 = 12 bytes for the three body fields, since the header is counted
		// in getSize but not written here.
		final XByteBuffer buffer = output.need( getSize() - 4 );

		writeBody(request, buffer);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode( request, clientCache, requestCache, buffer );
	}
}
