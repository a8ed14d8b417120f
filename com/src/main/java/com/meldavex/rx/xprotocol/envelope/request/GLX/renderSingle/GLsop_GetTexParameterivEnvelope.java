/*
 * Carries one GLX single request with three 32-bit fields (tag, target, pname) between a raw
 * request object, the X byte stream, the compressor's encoded stream and a replayed copy. The
 * factory registers these conversions under the GLX major opcode and this request's minor opcode.
 * The instance writeBody and encode methods forward the wrapped request to the static versions.
 * Readers and writers share a single field order, and target and pname are kept as plain ints.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexParameteriv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetTexParameterivEnvelope extends XRequestEnvelope<RawGLsop_GetTexParameteriv>
{
	/**
	 * Registered hooks, with readBody and decode each returning a fresh envelope, and the request
	 * flagged as having a sequence number and as synchronous.
	 */
	public static final IRequestFactory<RawGLsop_GetTexParameteriv> factory = new IRequestFactory<RawGLsop_GetTexParameteriv>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return GLXOpCode.X_GLsop_GetTexParameteriv;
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
		public GLsop_GetTexParameterivEnvelope create(RawGLsop_GetTexParameteriv request)
		{
			return new GLsop_GetTexParameterivEnvelope(request);
		}

		@Override
		public GLsop_GetTexParameterivEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			// The detail byte and length are ignored because the body is fixed at three CARD32
			// fields.
			return GLsop_GetTexParameterivEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public GLsop_GetTexParameterivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return GLsop_GetTexParameterivEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		@Override
		public RawGLsop_GetTexParameteriv translate(RawGLsop_GetTexParameteriv request, ITranslator translator)
		{
			// Replay keeps the three payload fields and replaces the client index and sequence
			// number with the translator's.
			return new RawGLsop_GetTexParameteriv(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.target, request.pname);
		}
	};
	
	public static GLsop_GetTexParameterivEnvelope create(int clientIndex, long sequenceNumber, int tag, int target, int pname)
	{
		RawGLsop_GetTexParameteriv request = new RawGLsop_GetTexParameteriv(clientIndex, sequenceNumber, tag, target, pname);
		return new GLsop_GetTexParameterivEnvelope(request);
	}

	public static GLsop_GetTexParameterivEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
	{
		// Wire order is tag, target, pname, 12 bytes in all, and writeBody must mirror it.
		int tag = buffer.getCARD32asInt();
		int target = buffer.getCARD32asInt();
		int pname = buffer.getCARD32asInt();

		RawGLsop_GetTexParameteriv request = new RawGLsop_GetTexParameteriv(clientIndex, sequenceNumber, tag, target, pname);
		return new GLsop_GetTexParameterivEnvelope(request);
	}

	public static void writeBody(RawGLsop_GetTexParameteriv request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.target);
		buffer.putCARD32asInt(request.pname);
	}

	public static GLsop_GetTexParameterivEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int tag = buffer.decodeCARD32asInt();
		int target = buffer.decodeCARD32asInt();
		int pname = buffer.decodeCARD32asInt();

		// The owning client comes from clientCache.index, and requestCache plays no part in this
		// decode.
		RawGLsop_GetTexParameteriv request = new RawGLsop_GetTexParameteriv(clientCache.index, sequenceNumber, tag, target, pname);
		return new GLsop_GetTexParameterivEnvelope(request);
	}

	public static void encode(RawGLsop_GetTexParameteriv request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// Encoding follows decode's order exactly, because any reordering would shift every field
		// on the receiving side.
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.target);
		buffer.encodeCARD32asInt(request.pname);
	}

	public GLsop_GetTexParameterivEnvelope(RawGLsop_GetTexParameteriv request)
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
		// 16 bytes = 12-byte body of three CARD32 fields + 4-byte X request header not written by
		// this class.
		return 16;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Reserves the 12 bytes the static writeBody fills, and this count must stay consistent
		// with getSize.
		XByteBuffer buffer = output.need(12);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
