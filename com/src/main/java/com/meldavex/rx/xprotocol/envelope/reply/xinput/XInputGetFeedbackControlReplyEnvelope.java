/*
 * Converts the XInput GetFeedbackControl reply between three forms: the raw X wire bytes, a
 * compressed stream used between forwarders, and the in-memory reply record. The reply holds a
 * list of feedback entries, and each entry carries one variant chosen by its classId. readBody and
 * writeBody walk the wire layout field by field, including padding. decode and encode walk the
 * same fields without padding and take the client index and sequence number from the caches.
 * getSize must agree byte for byte with writeBody, because the envelope's writeBody reserves
 * exactly getSize() - 8 bytes before writing.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawBELL_FEEDBACK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFEEDBACK_STATE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawINTEGER_FEEDBACK_STATE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawKBD_FEEDBACK_STATE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawLED_FEEDBACK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawPTR_FEEDBACK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSTRING_FEEDBACK_STATE;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetFeedbackControlReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xinput.protocol.CLASSID;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

//
//****************************************************************************
/**
* {@code XInputGetFeedbackControlReply}
*/
//============================================================================
public final class XInputGetFeedbackControlReplyEnvelope extends XReplyEnvelope<RawXInputGetFeedbackControlReply>
	{
	/**
	 * Registers this reply under the XINPUT major opcode and the GetFeedbackControl minor opcode,
	 * and forwards every call to the static methods below. readBody drops the header detail byte
	 * because this reply does not use it.
	 */
	public final static IReplyFactory<RawXInputGetFeedbackControlReply> factory =
		new IReplyFactory<RawXInputGetFeedbackControlReply>()
			{
			@Override
			public OpCode getMajorOpCode() { return OpCode.XINPUT; }

			@Override
			public Enum getMinorOpCode() { return XInputOpCode.XInputGetFeedbackControl; }

			@Override
			public XInputGetFeedbackControlReplyEnvelope create(int serverIndex, RawXInputGetFeedbackControlReply reply)
				{
				return new XInputGetFeedbackControlReplyEnvelope(reply, serverIndex);
				}

			@Override
			public XInputGetFeedbackControlReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail,
				long sequenceNumber, int length, XByteBuffer buffer)
				{
				return XInputGetFeedbackControlReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber,
					length, buffer);
				}

			@Override
			public XInputGetFeedbackControlReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer)
				{
				return XInputGetFeedbackControlReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
				}
			};

	/**
	 * Returns the full wire size: 32 fixed bytes, plus a 4-byte header per entry, plus that
	 * entry's body. For example, one keyboard entry and one bell entry give 32 + 4 + 48 + 4 + 8 =
	 * 96.
	 */
	public static int getSize(RawXInputGetFeedbackControlReply reply)
		{
		int size = 32;
		size += 4 * reply.feedback.length;
		for (RawFEEDBACK_STATE element : reply.feedback)
			{
			// The sizes added here are the body bytes that writeBody emits after each 4-byte
			// header. An entry whose classId is outside 0 to 5 adds nothing, matching the
			// header-only write for such an entry.
			if (element.classId == 0)
				size += 48;
			if (element.classId == 1)
				size += 8;
			if (element.classId == 2)
				size += 4;
			if (element.classId == 3)
				size += 12;
			if (element.classId == 4)
				size += 8;
			if (element.classId == 5)
				size += 8;
			}
		return size;
		}

	public static XInputGetFeedbackControlReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
		int nFeedbacks, RawFEEDBACK_STATE[] feedback)
		{
		RawXInputGetFeedbackControlReply reply = new RawXInputGetFeedbackControlReply(clientIndex,
			sequenceNumber, nFeedbacks, feedback);
		return new XInputGetFeedbackControlReplyEnvelope(reply, serverIndex);
		}

	/**
	 * Reads the body after the generic reply header, and the order of reads must follow the wire
	 * layout exactly. For each entry it reads the 4-byte header, then only the variant that the
	 * classId selects. Any other classId consumes just the header and leaves every variant null.
	 */
	public static XInputGetFeedbackControlReplyEnvelope readBody(int serverIndex, int clientIndex,
		long sequenceNumber, int length, XByteBuffer buffer)
		{
		int nFeedbacks = buffer.getINT16asInt();
		// The count is read as a signed 16-bit value, so a negative count is possible. Rejecting
		// it, and any count above length, keeps the array allocation bounded by the reply's
		// declared length.
		if (nFeedbacks < 0 || nFeedbacks > length)
			throw new IllegalArgumentException("invalid feedback count: " + nFeedbacks);
		// The 2-byte count plus 22 pad bytes fill the fixed 24-byte part of the body, so the first
		// entry begins at a known offset.
		buffer.skipPAD8(22);

		RawFEEDBACK_STATE[] feedback = new RawFEEDBACK_STATE[nFeedbacks];
		for (int i = 0; i < feedback.length; i++)
			{
			byte classId = buffer.getCARD8asByte();
			byte feedbackId = buffer.getCARD8asByte();
			int feedbackLength = buffer.getCARD16();

			RawKBD_FEEDBACK_STATE kbdFeedback;
			if (classId == 0)
				{
				int pitch = buffer.getCARD16();
				int duration = buffer.getCARD16();
				int ledMask = buffer.getCARD32asInt();
				int ledValues = buffer.getCARD32asInt();
				int globalAutoRepeat = buffer.getCARD8asInt();
				byte click = buffer.getCARD8asByte();
				byte percent = buffer.getCARD8asByte();
				// This one pad byte brings the keyboard fields to 16 bytes before the 32
				// auto-repeat bytes, for a 48-byte body.
				buffer.skipPAD8(1);
				byte[] autoRepeats = new byte[32];
				buffer.getLISTofINT8(autoRepeats, true);
				kbdFeedback = new RawKBD_FEEDBACK_STATE(pitch, duration, ledMask, ledValues, globalAutoRepeat, click,
					percent, autoRepeats);
				}
			else
				kbdFeedback = null;

			RawPTR_FEEDBACK ptrFeedback;
			if (classId == 1)
				{
				// The pointer body begins with 2 pad bytes, so together with three CARD16 values
				// it takes 8 bytes.
				buffer.skipPAD8(2);
				int accelNum = buffer.getCARD16();
				int accelDenom = buffer.getCARD16();
				int threshhold = buffer.getCARD16();
				ptrFeedback = new RawPTR_FEEDBACK(accelNum, accelDenom, threshhold);
				}
			else
				ptrFeedback = null;

			RawSTRING_FEEDBACK_STATE stringFeedback;
			if (classId == 2)
				{
				int maxSymbols = buffer.getCARD16();
				int numSymsSupported = buffer.getCARD16();
				// feedbackLength covers the 4-byte header and the 4 bytes just read. Any bytes
				// beyond those 8 are skipped so the next entry starts in the right place. They are
				// not stored, so writeBody and getSize count only 8 bytes for this entry.
				if (feedbackLength > 8)
					buffer.skipPAD8(feedbackLength - 8);
				stringFeedback = new RawSTRING_FEEDBACK_STATE(maxSymbols, numSymsSupported);
				}
			else
				stringFeedback = null;

			RawINTEGER_FEEDBACK_STATE integerFeedback;
			if (classId == 3)
				{
				int resolution = buffer.getCARD32asInt();
				int minValue = buffer.getCARD32asInt();
				int maxValue = buffer.getCARD32asInt();
				integerFeedback = new RawINTEGER_FEEDBACK_STATE(resolution, minValue, maxValue);
				}
			else
				integerFeedback = null;

			RawLED_FEEDBACK ledFeedback;
			if (classId == 4)
				{
				int ledMask = buffer.getCARD32asInt();
				int ledValues = buffer.getCARD32asInt();
				ledFeedback = new RawLED_FEEDBACK(ledMask, ledValues);
				}
			else
				ledFeedback = null;

			RawBELL_FEEDBACK bellFeedback;
			if (classId == 5)
				{
				// The bell percent is a single byte followed by 3 pad bytes, then pitch and
				// duration, for 8 bytes in total.
				int percent = buffer.getCARD8asInt();
				buffer.skipPAD8(3);
				int pitch = buffer.getCARD16();
				int duration = buffer.getCARD16();
				bellFeedback = new RawBELL_FEEDBACK(percent, pitch, duration);
				}
			else
				bellFeedback = null;

			// For classIds 0 to 5 exactly one variant is non-null. The stored length is the value
			// read from the wire, not a recomputed one.
			feedback[i] = new RawFEEDBACK_STATE(classId, feedbackId, feedbackLength, kbdFeedback,
				ptrFeedback, stringFeedback, integerFeedback, ledFeedback, bellFeedback);
			}

		RawXInputGetFeedbackControlReply reply = new RawXInputGetFeedbackControlReply(clientIndex,
			sequenceNumber, nFeedbacks, feedback);
		return new XInputGetFeedbackControlReplyEnvelope(reply, serverIndex);
		}

	/**
	 * Mirrors readBody. Precondition: for each entry, the variant that its classId selects must be
	 * non-null, or the field access throws. The count is written from nFeedbacks, but the loop
	 * runs over feedback.length, so the two must be equal for a reader to stay in step.
	 */
	public static void writeBody(RawXInputGetFeedbackControlReply response, XByteBuffer buffer)
		{
		buffer.putINT16asInt(response.nFeedbacks);
		buffer.putPAD8(22);
		for (int i = 0; i < response.feedback.length; i++)
			{
			buffer.putCARD8asByte(response.feedback[i].classId);
			buffer.putCARD8asByte(response.feedback[i].feedbackId);
			// Writes the stored length as it is. For a string entry, that may include skipped
			// bytes that are not rewritten here.
			buffer.putCARD16(response.feedback[i].length);
			if (response.feedback[i].classId == 0)
				{
				buffer.putCARD16(response.feedback[i].kbdFeedback.pitch);
				buffer.putCARD16(response.feedback[i].kbdFeedback.duration);
				buffer.putCARD32asInt(response.feedback[i].kbdFeedback.ledMask);
				buffer.putCARD32asInt(response.feedback[i].kbdFeedback.ledValues);
				buffer.putCARD8asInt(response.feedback[i].kbdFeedback.globalAutoRepeat);
				buffer.putCARD8asByte(response.feedback[i].kbdFeedback.click);
				buffer.putCARD8asByte(response.feedback[i].kbdFeedback.percent);
				buffer.putPAD8(1);
				buffer.putLISTofINT8(response.feedback[i].kbdFeedback.autoRepeats, true);
				}
			if (response.feedback[i].classId == 1)
				{
				buffer.putPAD8(2);
				buffer.putCARD16(response.feedback[i].ptrFeedback.accelNum);
				buffer.putCARD16(response.feedback[i].ptrFeedback.accelDenom);
				buffer.putCARD16(response.feedback[i].ptrFeedback.threshhold);
				}
			if (response.feedback[i].classId == 2)
				{
				buffer.putCARD16(response.feedback[i].stringFeedback.maxSymbols);
				buffer.putCARD16(response.feedback[i].stringFeedback.numSymsSupported);
				}
			if (response.feedback[i].classId == 3)
				{
				buffer.putCARD32asInt(response.feedback[i].integerFeedback.resolution);
				buffer.putCARD32asInt(response.feedback[i].integerFeedback.minValue);
				buffer.putCARD32asInt(response.feedback[i].integerFeedback.maxValue);
				}
			if (response.feedback[i].classId == 4)
				{
				buffer.putCARD32asInt(response.feedback[i].ledFeedback.ledMask);
				buffer.putCARD32asInt(response.feedback[i].ledFeedback.ledValues);
				}
			if (response.feedback[i].classId == 5)
				{
				buffer.putCARD8asInt(response.feedback[i].bellFeedback.percent);
				buffer.putPAD8(3);
				buffer.putCARD16(response.feedback[i].bellFeedback.pitch);
				buffer.putCARD16(response.feedback[i].bellFeedback.duration);
				}
			}
		}

	/**
	 * Reads the compressed form written by encode, field for field in the same order, with no
	 * padding. The client index and sequence number come from the caches rather than from the
	 * stream. The entry count is used directly as the array size.
	 */
	public static XInputGetFeedbackControlReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
		ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
		int nFeedbacks = buffer.decodeINT16asInt();

		RawFEEDBACK_STATE[] feedback = new RawFEEDBACK_STATE[nFeedbacks];
		for (int i = 0; i < feedback.length; i++)
			{
			// classId and globalAutoRepeat are decoded as enums against CLASSID and XBoolean.
			// encode must use the same enum classes, or the two sides diverge.
			byte classId = buffer.decodeENUMasByte(CLASSID.class);
			byte feedbackId = buffer.decodeCARD8asByte();
			int length = buffer.decodeCARD16();

			RawKBD_FEEDBACK_STATE kbdFeedback;
			if (classId == 0)
				{
				int pitch = buffer.decodeCARD16();
				int duration = buffer.decodeCARD16();
				int ledMask = buffer.decodeCARD32asInt();
				int ledValues = buffer.decodeCARD32asInt();
				int globalAutoRepeat = buffer.decodeENUMasInt(XBoolean.class);
				byte click = buffer.decodeCARD8asByte();
				byte percent = buffer.decodeCARD8asByte();
				// The auto-repeat list is always exactly 32 bytes in this form, so no length is
				// sent with it.
				byte[] autoRepeats = buffer.decodeLISTofINT8(32);
				kbdFeedback = new RawKBD_FEEDBACK_STATE(pitch, duration, ledMask, ledValues, globalAutoRepeat, click,
					percent, autoRepeats);
				}
			else
				kbdFeedback = null;

			RawPTR_FEEDBACK ptrFeedback;
			if (classId == 1)
				{
				int accelNum = buffer.decodeCARD16();
				int accelDenom = buffer.decodeCARD16();
				int threshhold = buffer.decodeCARD16();
				ptrFeedback = new RawPTR_FEEDBACK(accelNum, accelDenom, threshhold);
				}
			else
				ptrFeedback = null;

			RawSTRING_FEEDBACK_STATE stringFeedback;
			if (classId == 2)
				{
				int maxSymbols = buffer.decodeCARD16();
				int numSymsSupported = buffer.decodeCARD16();
				stringFeedback = new RawSTRING_FEEDBACK_STATE(maxSymbols, numSymsSupported);
				}
			else
				stringFeedback = null;

			RawINTEGER_FEEDBACK_STATE integerFeedback;
			if (classId == 3)
				{
				int resolution = buffer.decodeCARD32asInt();
				int minValue = buffer.decodeCARD32asInt();
				int maxValue = buffer.decodeCARD32asInt();
				integerFeedback = new RawINTEGER_FEEDBACK_STATE(resolution, minValue, maxValue);
				}
			else
				integerFeedback = null;

			RawLED_FEEDBACK ledFeedback;
			if (classId == 4)
				{
				int ledMask = buffer.decodeCARD32asInt();
				int ledValues = buffer.decodeCARD32asInt();
				ledFeedback = new RawLED_FEEDBACK(ledMask, ledValues);
				}
			else
				ledFeedback = null;

			RawBELL_FEEDBACK bellFeedback;
			if (classId == 5)
				{
				int percent = buffer.decodeCARD8asInt();
				int pitch = buffer.decodeCARD16();
				int duration = buffer.decodeCARD16();
				bellFeedback = new RawBELL_FEEDBACK(percent, pitch, duration);
				}
			else
				bellFeedback = null;

			feedback[i] = new RawFEEDBACK_STATE(classId, feedbackId, length, kbdFeedback,
				ptrFeedback, stringFeedback, integerFeedback, ledFeedback, bellFeedback);
			}

		RawXInputGetFeedbackControlReply reply = new RawXInputGetFeedbackControlReply(clientCache.index,
			requestCache.sequenceNumber, nFeedbacks, feedback);
		return new XInputGetFeedbackControlReplyEnvelope(reply, serverIndex);
		}

	/**
	 * Must emit exactly what decode reads back, in the same order. Pointer and bell entries omit
	 * their wire padding here.
	 */
	public static void encode(RawXInputGetFeedbackControlReply response, SequenceNumberQueueEntry requestCache,
		ForwarderClientState clientCache, XEncodeBuffer buffer)
		{
		// decode allocates nFeedbacks entries from this value and reads that many, so it must
		// equal feedback.length.
		buffer.encodeINT16asInt(response.nFeedbacks);
		for (int i = 0; i < response.feedback.length; i++)
			{
			buffer.encodeENUMasByte(response.feedback[i].classId, CLASSID.class);
			buffer.encodeCARD8asByte(response.feedback[i].feedbackId);
			buffer.encodeCARD16(response.feedback[i].length);
			if (response.feedback[i].classId == 0)
				{
				buffer.encodeCARD16(response.feedback[i].kbdFeedback.pitch);
				buffer.encodeCARD16(response.feedback[i].kbdFeedback.duration);
				buffer.encodeCARD32asInt(response.feedback[i].kbdFeedback.ledMask);
				buffer.encodeCARD32asInt(response.feedback[i].kbdFeedback.ledValues);
				buffer.encodeENUMasInt(response.feedback[i].kbdFeedback.globalAutoRepeat, XBoolean.class);
				buffer.encodeCARD8asByte(response.feedback[i].kbdFeedback.click);
				buffer.encodeCARD8asByte(response.feedback[i].kbdFeedback.percent);
				buffer.encodeLISTofINT8(response.feedback[i].kbdFeedback.autoRepeats);
				}
			if (response.feedback[i].classId == 1)
				{
				buffer.encodeCARD16(response.feedback[i].ptrFeedback.accelNum);
				buffer.encodeCARD16(response.feedback[i].ptrFeedback.accelDenom);
				buffer.encodeCARD16(response.feedback[i].ptrFeedback.threshhold);
				}
			if (response.feedback[i].classId == 2)
				{
				buffer.encodeCARD16(response.feedback[i].stringFeedback.maxSymbols);
				buffer.encodeCARD16(response.feedback[i].stringFeedback.numSymsSupported);
				}
			if (response.feedback[i].classId == 3)
				{
				buffer.encodeCARD32asInt(response.feedback[i].integerFeedback.resolution);
				buffer.encodeCARD32asInt(response.feedback[i].integerFeedback.minValue);
				buffer.encodeCARD32asInt(response.feedback[i].integerFeedback.maxValue);
				}
			if (response.feedback[i].classId == 4)
				{
				buffer.encodeCARD32asInt(response.feedback[i].ledFeedback.ledMask);
				buffer.encodeCARD32asInt(response.feedback[i].ledFeedback.ledValues);
				}
			if (response.feedback[i].classId == 5)
				{
				buffer.encodeCARD8asInt(response.feedback[i].bellFeedback.percent);
				buffer.encodeCARD16(response.feedback[i].bellFeedback.pitch);
				buffer.encodeCARD16(response.feedback[i].bellFeedback.duration);
				}
			}
		}

	//========================================================================================
	{/* Envelope implementation */}
	//========================================================================================

	public XInputGetFeedbackControlReplyEnvelope(RawXInputGetFeedbackControlReply reply, int serverIndex)
		{
		super(reply, serverIndex);
		}

	@Override
	public int getSize()
		{
		// Delegates to the static getSize, so the size always reflects the current feedback array.
		return getSize(response);
		}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
		{
		// The fixed 32 bytes include 8 that this writeBody does not write, while it does write the
		// 24-byte count-and-pad block. For a reply with no entries this reserves 32 - 8 = 24
		// bytes.
		XByteBuffer buffer = output.need(getSize() - 8);
		writeBody(response, buffer);
		}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
		{
		// Delegates to the static encode with the wrapped reply. The caches are passed through
		// unchanged.
		encode(response, requestCache, clientCache, buffer);
		}
	}// class XInputGetFeedbackControlReplyEnvelope
