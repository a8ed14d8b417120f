/*
 * Carries a GLX single-reply request made of a tag, a program id and a variable-length name
 * string, and converts it between the raw X stream, the forwarder's compressed stream and a
 * replayed copy. Unlike the fixed-size envelopes, its size is computed from the name:
 * getSize(request) adds the name length and its padding to 12 bytes. Both the X length field and
 * the compressed length field are derived from that byte count or turned back into it. encode
 * writes a length word first, and decode reads it first so it can tell how many name bytes follow.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetUniformLocation;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetUniformLocationEnvelope extends XRequestEnvelope<RawGLsop_GetUniformLocation>
{
	public static final IRequestFactory<RawGLsop_GetUniformLocation> factory = new IRequestFactory<RawGLsop_GetUniformLocation>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return GLXOpCode.X_GLsop_GetUniformLocationARB;
		}

		public boolean hasSequenceNumber()
		{
			return true;
		}

		public boolean isSynchronous()
		{
			return true;
		}

		public GLsop_GetUniformLocationEnvelope create(RawGLsop_GetUniformLocation request)
		{
			return new GLsop_GetUniformLocationEnvelope(request);
		}

		// Passes length, the request length in 4-byte units, so that readBody can work out how
		// many bytes the name occupies.
		public GLsop_GetUniformLocationEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
				int length, XByteBuffer buffer) throws ErrorException
		{
			return GLsop_GetUniformLocationEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}

		public GLsop_GetUniformLocationEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return GLsop_GetUniformLocationEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawGLsop_GetUniformLocation translate(RawGLsop_GetUniformLocation request,
				ITranslator translator)
		{
			// Rebuilds the request under the translator's client index and sequence number,
			// keeping the tag, program and name.
			return new RawGLsop_GetUniformLocation(translator.getClientIndex(), translator.getSequenceNumber(),
					request.tag, request.program, request.name);
		}

	};

	/**
	 * The 12 counts the 4-byte header, the tag and the program, and the name and its padding
	 * follow. For a 5-character name padded by 3 bytes, the size is 12 + 5 + 3 = 20.
	 */
	public static int getSize(RawGLsop_GetUniformLocation request)
	{
		int size = 12;

		size += request.name.length();
		size += XByteBuffer.pad(request.name.length());

		return size;
	}

	public static GLsop_GetUniformLocationEnvelope create(int clientIndex, long sequenceNumber, int tag,
			int program, String name)
	{
		final RawGLsop_GetUniformLocation request = new RawGLsop_GetUniformLocation(clientIndex, sequenceNumber,
				tag, program, name);
		return new GLsop_GetUniformLocationEnvelope(request);
	}

	public static GLsop_GetUniformLocationEnvelope readBody(int clientIndex, long sequenceNumber, int length,
			XByteBuffer buffer) throws ErrorException
	{
		final int tag = buffer.getCARD32asInt();
		final int program = buffer.getCARD32asInt();
		// The name span is the whole request minus the header, tag and program: a length of 5
		// gives 5 * 4 - 12 = 8 bytes.
		final String name = buffer.getSTRING8((length * 4) - 12, true);

		final RawGLsop_GetUniformLocation request = new RawGLsop_GetUniformLocation(clientIndex, sequenceNumber,
				tag, program, name);
		return new GLsop_GetUniformLocationEnvelope(request);
	}

	public static void writeBody(RawGLsop_GetUniformLocation request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.program);
		buffer.putSTRING8(request.name, true);
	}

	public static GLsop_GetUniformLocationEnvelope decode(long sequenceNumber,
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// The length must be read before the other fields because encode writes it first; it gives
		// the name span as 4 * len - 12.
		final int len = buffer.decodeLength();
		final int tag = buffer.decodeCARD32asInt();
		final int program = buffer.decodeCARD32asInt();
		final String name = buffer.decodeString((4 * len) - 12);

		final RawGLsop_GetUniformLocation request = new RawGLsop_GetUniformLocation(clientCache.index,
				sequenceNumber, tag, program, name);

		return new GLsop_GetUniformLocationEnvelope(request);
	}

	public static void encode(RawGLsop_GetUniformLocation request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// The shift divides the byte size by four. It loses nothing only when the padded size is a
		// multiple of four, and decode relies on that to recover the name span.
		final int length = getSize(request) >> 2;
		buffer.encodeLength(length);
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.program);
		// decode reads the padded span, so the name goes out with its padding bytes.
		final StringBuilder padded = new StringBuilder(request.name);
		for (int i = XByteBuffer.pad(request.name.length()); i > 0; i--)
		{
			padded.append('\0');
		}
		buffer.encodeString(padded.toString());
	}

	public GLsop_GetUniformLocationEnvelope(RawGLsop_GetUniformLocation request)
	{
		super(request);
	}

	public boolean isSynchronous()
	{
		return true;
	}

	public int getSize()
	{
		return getSize(request);
	}

	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Reserves only the body, getSize(request) - 4 bytes, because getSize includes the 4-byte
		// header.
		final XByteBuffer buffer = output.need(getSize(request) - 4);
		writeBody(request, buffer);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
			XEncodeBuffer buffer)
	{
		encode( request, clientCache, requestCache, buffer );
	}
}
