/*
 * Carries a GLX single request whose body is two 32-bit words, a tag and then a renderbuffer id.
 * readBody and writeBody move those words through plain X byte buffers. decode and encode move
 * them through the compressed stream. Both pairs must read and write the tag first and the id
 * second. The factory registers the class under major opcode GLX with this request's minor opcode
 * and marks it as sequenced and synchronous.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_IsRenderbuffer;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsRenderbuffer;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_IsRenderbufferEnvelope extends XRequestEnvelope<RawGLsop_IsRenderbuffer>
{
	/**
	 * Lookup entry for this request. Parsing goes through the static readBody or decode below, and
	 * replay goes through translate.
	 */
	public static final IRequestFactory<RawGLsop_IsRenderbuffer> factory =
			new IRequestFactory<RawGLsop_IsRenderbuffer>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return GLXOpCode.X_GLsop_IsRenderbuffer;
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
		public GLsop_IsRenderbufferEnvelope create(RawGLsop_IsRenderbuffer request)
		{
			return new GLsop_IsRenderbufferEnvelope(request);
		}

		// The detail byte and length are not used, because the body always holds exactly two
		// CARD32 fields.
		@Override
		public GLsop_IsRenderbufferEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
				XByteBuffer buffer) throws ErrorException
		{
			return GLsop_IsRenderbufferEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public GLsop_IsRenderbufferEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return GLsop_IsRenderbufferEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Keeps the original tag and the same data object but takes the client index and sequence
		// number from the translator, so a replayed request is renumbered for its new session.
		@Override
		public RawGLsop_IsRenderbuffer translate(RawGLsop_IsRenderbuffer request, ITranslator translator)
		{
			return new RawGLsop_IsRenderbuffer(
					translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
		}
	};

	public static GLsop_IsRenderbufferEnvelope create(
			int clientIndex, long sequenceNumber, int tag, RawGL_IsRenderbuffer data)
	{
		RawGLsop_IsRenderbuffer request = new RawGLsop_IsRenderbuffer(clientIndex, sequenceNumber, tag, data);
		return new GLsop_IsRenderbufferEnvelope(request);
	}

	/**
	 * Reads the tag and then the id, matching the order writeBody puts them in. For example, the
	 * words 7 and 42 give tag 7 and id 42.
	 */
	public static GLsop_IsRenderbufferEnvelope readBody(
			int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
	{
		int tag = buffer.getCARD32asInt();

		int id = buffer.getCARD32asInt();

		RawGL_IsRenderbuffer data = new RawGL_IsRenderbuffer(id);
		RawGLsop_IsRenderbuffer request = new RawGLsop_IsRenderbuffer(clientIndex, sequenceNumber, tag, data);
		return new GLsop_IsRenderbufferEnvelope(request);
	}

	public static void writeBody(RawGLsop_IsRenderbuffer request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.tag);

		buffer.putCARD32asInt(request.data.id);
	}

	/**
	 * Takes the client index from clientCache.index rather than from a parameter. The sequence
	 * number is passed in by the caller.
	 */
	public static GLsop_IsRenderbufferEnvelope decode(
			long sequenceNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int tag = buffer.decodeCARD32asInt();

		int id = buffer.decodeCARD32asInt();

		RawGL_IsRenderbuffer data = new RawGL_IsRenderbuffer(id);
		RawGLsop_IsRenderbuffer request = new RawGLsop_IsRenderbuffer(clientCache.index, sequenceNumber, tag, data);
		return new GLsop_IsRenderbufferEnvelope(request);
	}

	/**
	 * Must encode in the same field order that decode reads, or the compressed stream falls out of
	 * step for the requests that follow.
	 */
	public static void encode(RawGLsop_IsRenderbuffer request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(request.tag);

		buffer.encodeCARD32asInt(request.data.id);
	}

	public GLsop_IsRenderbufferEnvelope(RawGLsop_IsRenderbuffer request)
	{
		super(request);
	}

	@Override
	public boolean isSynchronous()
	{
		return true;
	}

	/**
	 * 4 + 8 = 12 bytes: the standard 4-byte X request header plus the two 4-byte body fields.
	 */
	@Override
	public int getSize()
	{
		return 4 + 8;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Reserves exactly the 8 body bytes that the static writeBody fills. Any change in the
		// body size needs matching changes here and in getSize.
		XByteBuffer buffer = output.need(8);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
