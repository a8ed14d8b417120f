/*
 * Wraps a GLX GetClipPlane single request, made of a tag and a plane number, in an envelope. It
 * converts the request between raw X byte buffers through writeBody and readBody and the
 * compressor stream through encode and decode. Unlike the buffer requests in this package, the
 * request holds plane directly as an int rather than in a separate data object. The static factory
 * reports the opcodes and sequencing flags and sends reading, decoding and playback translation to
 * the code here. Each reader must take tag first and plane second, as the writers emit them.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetClipPlane;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * @see com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetClipPlane
 */
public final class GLsop_GetClipPlaneEnvelope extends XRequestEnvelope<RawGLsop_GetClipPlane>
{

	/*************************************************************************/
	// Publics
	/*************************************************************************/

	public static final IRequestFactory<RawGLsop_GetClipPlane> factory =
		new IRequestFactory<RawGLsop_GetClipPlane>()
		{
			public OpCode getMajorOpCode()
			{
				// The GLX major opcode and the minor opcode below identify this request kind
				// together.
				return OpCode.GLX;
			}

			public Enum getMinorOpCode()
			{
				return GLXOpCode.X_GLsop_GetClipPlane;
			}

			// Both flags are true, and the instance isSynchronous below must return the same
			// answer.
			public boolean hasSequenceNumber()
			{
				return true;
			}

			public boolean isSynchronous()
			{
				return true;
			}

			public GLsop_GetClipPlaneEnvelope create(RawGLsop_GetClipPlane request)
			{
				return new GLsop_GetClipPlaneEnvelope(request);
			}
			
			// Detail and length are not passed on; the static readBody reads the fixed 8-byte
			// body.
			public GLsop_GetClipPlaneEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
			{
				return GLsop_GetClipPlaneEnvelope.readBody(clientIndex, sequenceNumber, buffer);
			}
			
			public GLsop_GetClipPlaneEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
			{
				return GLsop_GetClipPlaneEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
			}

			public RawGLsop_GetClipPlane translate(RawGLsop_GetClipPlane request, ITranslator translator)
			{
				// Replaces the client index and sequence number with the translator's values and
				// copies tag and plane as they are.
				return new RawGLsop_GetClipPlane(
					translator.getClientIndex(),
					translator.getSequenceNumber(),
					request.tag, request.plane);
			}
		};


	/*************************************************************************/

	public static GLsop_GetClipPlaneEnvelope create(int clientIndex, long sequenceNumber, int tag, int plane)
	{
		RawGLsop_GetClipPlane request =
			new RawGLsop_GetClipPlane(
				clientIndex, sequenceNumber,
				tag, plane);

		return new GLsop_GetClipPlaneEnvelope(request);
	}

	/*************************************************************************/

	public static void writeBody(RawGLsop_GetClipPlane request, XByteBuffer buffer)
	{
		// Two CARD32 words, 2 × 4 = 8 bytes, matching need(8) in the instance writeBody.
		buffer.putCARD32asInt(request.tag);
		buffer.putCARD32asInt(request.plane);
	}

	public static GLsop_GetClipPlaneEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException
	{
		// Tag must be read before plane to mirror writeBody's order.
		final int tag = buffer.getCARD32asInt();
		final int plane = buffer.getCARD32asInt();

		RawGLsop_GetClipPlane request =
			new RawGLsop_GetClipPlane(clientIndex, sequenceNumber,
				tag, plane);

		return new GLsop_GetClipPlaneEnvelope(request);
	}

	/*************************************************************************/

	public static void encode(RawGLsop_GetClipPlane request, ForwarderClientState clientCache,
		SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// Same order as writeBody, and decode reads in this order too.
		buffer.encodeCARD32asInt(request.tag);
		buffer.encodeCARD32asInt(request.plane);
	}

	public static GLsop_GetClipPlaneEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
		ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// The client index for the rebuilt request comes from clientCache.index rather than from a
		// parameter.
		final int tag = buffer.decodeCARD32asInt();
		final int plane = buffer.decodeCARD32asInt();

		RawGLsop_GetClipPlane request =
			new RawGLsop_GetClipPlane(clientCache.index, sequenceNumber,
				tag, plane);

		return new GLsop_GetClipPlaneEnvelope(request);
	}

	/*************************************************************************/
	// Constructors
	/*************************************************************************/

	public GLsop_GetClipPlaneEnvelope(RawGLsop_GetClipPlane request)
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
		// 12 is the 8 body bytes from writeBody plus 4 bytes that this class does not write.
		return 12;
	}

	/*************************************************************************/
	// Input/Output
	/*************************************************************************/

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Reserves exactly the 8 bytes the static writeBody fills, which keeps it consistent with
		// getSize.
		XByteBuffer buffer = output.need(8);

		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}

	/*************************************************************************/
}
