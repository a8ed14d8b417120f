/*
 * Converts one GLX single request with four 32-bit fields (tag, target, level, pname) between a
 * raw request, the X byte stream, the compressor stream and a replayed copy. The factory ties
 * these conversions to the GLX major opcode and this request's minor opcode. The instance methods
 * forward to the static writeBody and encode for the wrapped request. Each read path and its write
 * path share one field order, which has to stay identical on both sides.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexLevelParameteriv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetTexLevelParameterivEnvelope extends XRequestEnvelope<RawGLsop_GetTexLevelParameteriv>
{
	/**
	 * The factory hooks: the two read paths (readBody from bytes, decode from the compressor) each
	 * wrap their result in a new envelope, and the request is flagged with a sequence number and
	 * as synchronous.
	 */
	public static final IRequestFactory<RawGLsop_GetTexLevelParameteriv> factory = new IRequestFactory<RawGLsop_GetTexLevelParameteriv>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return GLXOpCode.X_GLsop_GetTexLevelParameteriv;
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
		public GLsop_GetTexLevelParameterivEnvelope create(RawGLsop_GetTexLevelParameteriv request)
		{
			return new GLsop_GetTexLevelParameterivEnvelope(request);
		}

		@Override
		public GLsop_GetTexLevelParameterivEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			// detail and length are ignored, because the body size is fixed at four CARD32 fields.
			return GLsop_GetTexLevelParameterivEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public GLsop_GetTexLevelParameterivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return GLsop_GetTexLevelParameterivEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		@Override
		public RawGLsop_GetTexLevelParameteriv translate(RawGLsop_GetTexLevelParameteriv request, ITranslator translator)
		{
			// The replayed request keeps all four payload fields but takes its client index and
			// sequence number from the translator.
			return new RawGLsop_GetTexLevelParameteriv(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.target, request.level, request.pname);
		}
	};
	
	/**
	 * A direct constructor path used when the fields are already known, with no stream involved.
	 */
	public static GLsop_GetTexLevelParameterivEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGLConstant target, int level, RawGLConstant pname)
	{
		RawGLsop_GetTexLevelParameteriv request = new RawGLsop_GetTexLevelParameteriv(clientIndex, sequenceNumber, tag, target, level, pname);
		return new GLsop_GetTexLevelParameterivEnvelope(request);
	}

	public static GLsop_GetTexLevelParameterivEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
	{
		// Field order tag, target, level, pname, 16 bytes in all, mirrored exactly by writeBody.
		int tag = buffer.getCARD32asInt();

		int targetValue = buffer.getCARD32asInt();
		// The raw target and pname integers are held in RawGLConstant, and the writers emit its
		// value field.
		RawGLConstant target = new RawGLConstant(targetValue);

		int level = buffer.getCARD32asInt();

		int pnameValue = buffer.getCARD32asInt();
		RawGLConstant pname = new RawGLConstant(pnameValue);

		RawGLsop_GetTexLevelParameteriv request = new RawGLsop_GetTexLevelParameteriv(clientIndex, sequenceNumber, tag, target, level, pname);
		return new GLsop_GetTexLevelParameterivEnvelope(request);
	}

	public static void writeBody(RawGLsop_GetTexLevelParameteriv request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.tag);

		buffer.putCARD32asInt(request.target.value);

		buffer.putCARD32asInt(request.level);

		buffer.putCARD32asInt(request.pname.value);
	}

	public static GLsop_GetTexLevelParameterivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int tag = buffer.decodeCARD32asInt();

		int targetValue = buffer.decodeCARD32asInt();
		RawGLConstant target = new RawGLConstant(targetValue);

		int level = buffer.decodeCARD32asInt();

		int pnameValue = buffer.decodeCARD32asInt();
		RawGLConstant pname = new RawGLConstant(pnameValue);

		// The owning client is taken from clientCache.index, and requestCache is not consulted in
		// this decode.
		RawGLsop_GetTexLevelParameteriv request = new RawGLsop_GetTexLevelParameteriv(clientCache.index, sequenceNumber, tag, target, level, pname);
		return new GLsop_GetTexLevelParameterivEnvelope(request);
	}

	public static void encode(RawGLsop_GetTexLevelParameteriv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// Encodes the fields in decode's order, because a decoder reading out of step with the
		// encoder would misassign every later field.
		buffer.encodeCARD32asInt(request.tag);

		buffer.encodeCARD32asInt(request.target.value);

		buffer.encodeCARD32asInt(request.level);

		buffer.encodeCARD32asInt(request.pname.value);
	}

	public GLsop_GetTexLevelParameterivEnvelope(RawGLsop_GetTexLevelParameteriv request)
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
		// 20 = 4 CARD32 fields × 4 bytes + a 4-byte X request header that is not written here.
		return 20;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// The 16 bytes requested must equal what the static writeBody emits, since a mismatch with
		// getSize would misalign the stream.
		XByteBuffer buffer = output.need(16);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
