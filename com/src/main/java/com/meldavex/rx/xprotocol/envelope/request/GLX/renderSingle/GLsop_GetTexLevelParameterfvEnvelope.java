/*
 * Moves one GLX single request with four 32-bit fields (tag, target, level, pname) between a raw
 * request object, the plain X byte stream, the compressor's encoded stream and a replayed copy.
 * The static factory exposes these conversions as hooks under the GLX major opcode and its own
 * minor opcode. The instance writeBody and encode methods only delegate to their static
 * counterparts for the wrapped request. Each reader and its matching writer take the fields in the
 * same fixed order, so the two must always change together.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexLevelParameterfv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetTexLevelParameterfvEnvelope extends XRequestEnvelope<RawGLsop_GetTexLevelParameterfv>
{
	/**
	 * Hooks registered for this request: readBody and decode each build a new envelope, and the
	 * request is marked as carrying a sequence number and as synchronous.
	 */
	public static final IRequestFactory<RawGLsop_GetTexLevelParameterfv> factory = new IRequestFactory<RawGLsop_GetTexLevelParameterfv>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return GLXOpCode.X_GLsop_GetTexLevelParameterfv;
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
		public GLsop_GetTexLevelParameterfvEnvelope create(RawGLsop_GetTexLevelParameterfv request)
		{
			return new GLsop_GetTexLevelParameterfvEnvelope(request);
		}

		@Override
		public GLsop_GetTexLevelParameterfvEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			// The detail byte and the length are not consulted, so the body is always read as
			// exactly four CARD32 fields.
			return GLsop_GetTexLevelParameterfvEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public GLsop_GetTexLevelParameterfvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return GLsop_GetTexLevelParameterfvEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		@Override
		public RawGLsop_GetTexLevelParameterfv translate(RawGLsop_GetTexLevelParameterfv request, ITranslator translator)
		{
			// For replay, tag, target, level and pname are copied unchanged, while the client
			// index and sequence number are replaced by the translator's values.
			return new RawGLsop_GetTexLevelParameterfv(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.target, request.level, request.pname);
		}
	};
	
	/**
	 * Builds the raw request from explicit fields and wraps it without touching any buffer.
	 */
	public static GLsop_GetTexLevelParameterfvEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGLConstant target, int level, RawGLConstant pname)
	{
		RawGLsop_GetTexLevelParameterfv request = new RawGLsop_GetTexLevelParameterfv(clientIndex, sequenceNumber, tag, target, level, pname);
		return new GLsop_GetTexLevelParameterfvEnvelope(request);
	}

	public static GLsop_GetTexLevelParameterfvEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
	{
		// Reads 16 bytes in wire order tag, target, level, pname, and writeBody must keep that
		// order or a round trip would swap fields.
		int tag = buffer.getCARD32asInt();

		int targetValue = buffer.getCARD32asInt();
		// target and pname are wrapped as RawGLConstant, and writeBody and encode write back its
		// value field.
		RawGLConstant target = new RawGLConstant(targetValue);

		int level = buffer.getCARD32asInt();

		int pnameValue = buffer.getCARD32asInt();
		RawGLConstant pname = new RawGLConstant(pnameValue);

		RawGLsop_GetTexLevelParameterfv request = new RawGLsop_GetTexLevelParameterfv(clientIndex, sequenceNumber, tag, target, level, pname);
		return new GLsop_GetTexLevelParameterfvEnvelope(request);
	}

	public static void writeBody(RawGLsop_GetTexLevelParameterfv request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.tag);

		buffer.putCARD32asInt(request.target.value);

		buffer.putCARD32asInt(request.level);

		buffer.putCARD32asInt(request.pname.value);
	}

	public static GLsop_GetTexLevelParameterfvEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int tag = buffer.decodeCARD32asInt();

		int targetValue = buffer.decodeCARD32asInt();
		RawGLConstant target = new RawGLConstant(targetValue);

		int level = buffer.decodeCARD32asInt();

		int pnameValue = buffer.decodeCARD32asInt();
		RawGLConstant pname = new RawGLConstant(pnameValue);

		// The client index comes from clientCache.index rather than from a parameter, so the
		// request is tied to the client whose cache state is decoding it.
		RawGLsop_GetTexLevelParameterfv request = new RawGLsop_GetTexLevelParameterfv(clientCache.index, sequenceNumber, tag, target, level, pname);
		return new GLsop_GetTexLevelParameterfvEnvelope(request);
	}

	public static void encode(RawGLsop_GetTexLevelParameterfv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// Uses the same field order as decode, because each decode call must consume exactly what
		// the matching encode call produced.
		buffer.encodeCARD32asInt(request.tag);

		buffer.encodeCARD32asInt(request.target.value);

		buffer.encodeCARD32asInt(request.level);

		buffer.encodeCARD32asInt(request.pname.value);
	}

	public GLsop_GetTexLevelParameterfvEnvelope(RawGLsop_GetTexLevelParameterfv request)
	{
		super(request);
	}

	@Override
	public boolean isSynchronous()
	{
		return true;
	}

	@Override
	public int getSize()
	{
		// 20 bytes is the 16-byte body of four CARD32 fields plus 4 bytes this class does not
		// write, which is the X request header.
		return 20;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Reserves exactly the 16 body bytes that the static writeBody fills with four
		// putCARD32asInt calls, so adding a field means updating this count and getSize together.
		XByteBuffer buffer = output.need(16);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
