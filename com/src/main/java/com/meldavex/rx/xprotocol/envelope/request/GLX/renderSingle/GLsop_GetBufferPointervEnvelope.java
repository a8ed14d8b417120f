/*
 * Wraps a GLX GetBufferPointerv single request, carrying a tag plus a target and pname pair, in an
 * envelope and converts it to and from two forms: plain X byte buffers through writeBody and
 * readBody, and the compressor stream through encode and decode. The static factory reports the
 * opcodes and sequencing flags, sends readBody and decode to the static methods here, and rebuilds
 * requests for playback in translate. The instance writeBody and encode pass the wrapped request
 * to their static versions. Every reader consumes tag, target and pname in the order its matching
 * writer produced them.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetBufferPointerv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetBufferPointerv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * @see com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetBufferPointerv
 */
public final class GLsop_GetBufferPointervEnvelope extends XRequestEnvelope<RawGLsop_GetBufferPointerv>
{

	/*************************************************************************/
	// Publics
	/*************************************************************************/

	public static final IRequestFactory<RawGLsop_GetBufferPointerv> factory =
		new IRequestFactory<RawGLsop_GetBufferPointerv>()
		{
			// The GLX major opcode and the minor opcode below identify this request kind together.
			public OpCode getMajorOpCode()
			{
				return OpCode.GLX;
			}

			public Enum getMinorOpCode()
			{
				return GLXOpCode.X_GLsop_GetBufferPointerv;
			}

			// Both flags are true here, and the instance isSynchronous further down returns the
			// same value, so the two should be kept in step.
			public boolean hasSequenceNumber()
			{
				return true;
			}

			public boolean isSynchronous()
			{
				return true;
			}

			public GLsop_GetBufferPointervEnvelope create(RawGLsop_GetBufferPointerv request)
			{
				return new GLsop_GetBufferPointervEnvelope(request);
			}
			
			// Detail and length are not passed on; the static readBody reads the fixed 12-byte
			// body starting at the tag.
			public GLsop_GetBufferPointervEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
			{
				return GLsop_GetBufferPointervEnvelope.readBody(clientIndex, sequenceNumber, buffer);
			}
			
			public GLsop_GetBufferPointervEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
			{
				return GLsop_GetBufferPointervEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
			}

			// Builds a new request with the translator's client index and sequence number but
			// passes the same tag and the same data object, so only identity and numbering change
			// on playback.
			public RawGLsop_GetBufferPointerv translate(RawGLsop_GetBufferPointerv request, ITranslator translator)
			{
				return new RawGLsop_GetBufferPointerv(
					translator.getClientIndex(),
					translator.getSequenceNumber(),
					request.tag, request.data);
			}
		};


	/*************************************************************************/

	public static GLsop_GetBufferPointervEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GetBufferPointerv data)
	{
		// Builds the raw request from its parts without touching any buffer; the caller supplies
		// the client index and sequence number.
		RawGLsop_GetBufferPointerv request =
			new RawGLsop_GetBufferPointerv(
				clientIndex, sequenceNumber,
				tag, data);

		return new GLsop_GetBufferPointervEnvelope(request);
	}

	/*************************************************************************/

	public static void writeBody(RawGLsop_GetBufferPointerv request, XByteBuffer buffer)
	{
		// Three CARD32 words, 3 × 4 = 12 bytes, which matches the need(12) in the instance
		// writeBody.
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.data.target);
		buffer.putCARD32asInt(request.data.pname);
	}

	public static GLsop_GetBufferPointervEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
	{
		// Reads in exactly the order writeBody writes; reading target and pname the other way
		// round would swap them without any error.
		int tag = buffer.getCARD32asInt();
		int target = buffer.getCARD32asInt();
		int pname = buffer.getCARD32asInt();

		RawGL_GetBufferPointerv data = new RawGL_GetBufferPointerv(target, pname);

		RawGLsop_GetBufferPointerv request =
			new RawGLsop_GetBufferPointerv(
				clientIndex, sequenceNumber,
				tag, data);

		return new GLsop_GetBufferPointervEnvelope(request);
	}

	/*************************************************************************/

	public static void encode(RawGLsop_GetBufferPointerv request, ForwarderClientState clientCache,
		SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// The field order must match decode, which reads tag, target and pname back in this
		// sequence.
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.data.target);
		buffer.encodeCARD32asInt(request.data.pname);
	}

	public static GLsop_GetBufferPointervEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
		ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// The client index is taken from clientCache.index because decode receives no client index
		// parameter.
		int tag = buffer.decodeCARD32asInt();
		int target = buffer.decodeCARD32asInt();
		int pname = buffer.decodeCARD32asInt();

		RawGL_GetBufferPointerv data = new RawGL_GetBufferPointerv(target, pname);

		RawGLsop_GetBufferPointerv request =
			new RawGLsop_GetBufferPointerv(
				clientCache.index, sequenceNumber,
				tag, data);

		return new GLsop_GetBufferPointervEnvelope(request);
	}

	/*************************************************************************/
	// Constructors
	/*************************************************************************/

	public GLsop_GetBufferPointervEnvelope(RawGLsop_GetBufferPointerv request)
	{
		super(request);
	}

	/*************************************************************************/

	public boolean isSynchronous()
	{
		return true;
	}

	/*************************************************************************/

	public int getSize()
	{
		// 16 is the 12 body bytes from writeBody plus 4 bytes that this class does not write.
		return 16;
	}

	/*************************************************************************/
	// Input/Output
	/*************************************************************************/

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Reserves exactly the 12 bytes the static writeBody fills; a different count would no
		// longer agree with getSize.
		XByteBuffer buffer = output.need(12);

		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}

	/*************************************************************************/
}
