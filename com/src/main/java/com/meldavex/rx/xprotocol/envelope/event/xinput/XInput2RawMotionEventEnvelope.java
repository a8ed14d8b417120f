/*
 * Converts an XInput2 raw motion event between its object form and two byte forms: the plain wire
 * layout, read by readBody and written by writeBody, and the compressed stream, read by decode and
 * written by encode. Each reader takes the fixed fields, then a valuator mask of 4 * valuatorsLen
 * bytes, then one axisValues entry per set mask bit, then the same number of axisValuesRaw
 * entries. Each writer emits the same fields in the same order, so a reader and its writer must
 * change together. getSize derives the variable wire length, and the static factory exposes these
 * methods under the generic event code.
 */
package com.meldavex.rx.xprotocol.envelope.event.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP3232;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2RawMotionEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.nio.ByteOrder;

public final class XInput2RawMotionEventEnvelope extends XEventEnvelope<RawXInput2RawMotionEvent> {

	/**
	 * Derives the full wire length from the object. For a 4-byte mask with 3 bits set and 3
	 * entries in each list it gives 32 + 4 + pad(4) + 24 + 24 bytes.
	 */
	public static int getSize(final RawXInput2RawMotionEvent response)
	{
		// 32 is the fixed part of the event; the bytes written by the static writeBody before the
		// mask are 28 of these.
		int size = 32;

		// The mask bytes are counted together with their padding because putLISTofINT8 is called
		// with its padding flag set.
		size += response.valuators.mask.length;
		size += XByteBuffer.pad(response.valuators.mask.length);

		// Each entry takes 8 bytes whatever path writes it, so a change to the entry layout must
		// also change this count.
		size += 8 * response.axisValues.length; //4 byte integral, 4 byte decimal
		size += 8 * response.axisValuesRaw.length; //4 byte integral, 4 byte decimal

		return size;
	}


	/**
	 * Builds an envelope from values that are already known, with no buffer involved; index and
	 * normalized fill the same constructor slots that readBody fills from clientIndex and xevent.
	 */
	public static XInput2RawMotionEventEnvelope create(final int serverIndex, final int index, final boolean normalized,
			final long seqno, final byte extension, final int length, final int evType, final RawDEVICE_ID deviceID,
			final RawTIMESTAMP time, final int detail, final RawDEVICE_ID sourceID, final int valuatorsLen,
			final RawSETofEVENT flags, final RawSETofNUMBER_MASK valuators, final RawFP3232[] axisValues, final RawFP3232[] axisValuesRaw)
	{
		final RawXInput2RawMotionEvent response = new RawXInput2RawMotionEvent(index, normalized, seqno, extension,
				length, evType, deviceID, time, detail, sourceID, valuatorsLen, flags, valuators, axisValues, axisValuesRaw);

		return new XInput2RawMotionEventEnvelope(response, serverIndex);
	}

	/**
	 * Reads the event body from the wire in field order. The caller passes the byte it already
	 * consumed as id, and that byte becomes the extension field. The buffer must be positioned
	 * just after that byte.
	 */
	public static XInput2RawMotionEventEnvelope readBody(final int serverIndex, final int clientIndex, final boolean xevent,
			final byte id, final long seqno, final XByteBuffer buffer)
	{
		final byte extension = id;
		final int length = buffer.getCARD32asInt();
		final int evType = buffer.getCARD16();
		final int deviceID_deviceID = buffer.getCARD16();
		final RawDEVICE_ID deviceID = new RawDEVICE_ID(deviceID_deviceID);
		final int time_value = buffer.getCARD32asInt();
		final RawTIMESTAMP time = new RawTIMESTAMP(time_value);
		final int detail = buffer.getCARD32asInt();
		final int sourceID_deviceID = buffer.getCARD16();
		final RawDEVICE_ID sourceID = new RawDEVICE_ID(sourceID_deviceID);
		// valuatorsLen counts 4-byte units of the mask, not mask bits or axis entries.
		final int valuatorsLen = buffer.getCARD16();
		final int flags_value = buffer.getCARD32asInt();
		final RawSETofEVENT flags = new RawSETofEVENT(flags_value);
		// These 4 pad bytes must be skipped, because the mask starts right after them; writeBody
		// puts back the same 4 bytes.
		buffer.skipPAD8(4);
		final int valuators_mask_length = valuatorsLen;
		// With valuatorsLen = 2 the mask is 8 bytes long and can mark up to 64 axes.
		final byte[] valuators_mask = new byte[4 * valuators_mask_length];
		buffer.getLISTofINT8(valuators_mask, true);
		final RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(valuators_mask_length, valuators_mask);
		// Both value lists get their length from the number of set bits in the mask; a mask with
		// no bits set gives two empty lists, and nothing more is read.
		final RawFP3232[] axisValues = new RawFP3232[valuators.bitCount()];

		// Large lists are read as one block; 11 is an arbitrary threshold.
		if(axisValues.length >= 11)
		{
			int position = 0;
			final byte[] bytes = new byte[8*axisValues.length];
			// One bulk read takes all 8 bytes of every entry, so the loops below only work on the
			// local copy and never touch the buffer.
			buffer.get(bytes);

			// The buffer's byte order decides how the 4-byte groups are assembled, so that the
			// result equals what getINT32 and getCARD32asInt give on the per-entry path.
			if(buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
				int tempIntegral, tempDecimal;
				for(int i = 0; i < axisValues.length; i++)
				{
					// Little endian: the lowest byte comes first. The bytes 01 00 00 00 give an
					// integral of 1.
					tempIntegral = (bytes[position++] & 0xFF);
					tempIntegral |= (bytes[position++] & 0xFF) << 8;
					tempIntegral |= (bytes[position++] & 0xFF) << 16;
					tempIntegral |= (bytes[position++] & 0xFF) << 24;

					tempDecimal = (bytes[position++] & 0xFF);
					tempDecimal |= (bytes[position++] & 0xFF) << 8;
					tempDecimal |= (bytes[position++] & 0xFF) << 16;
					tempDecimal |= (bytes[position++] & 0xFF) << 24;

					axisValues[i] = new RawFP3232(tempIntegral, tempDecimal);
				}
			}
			else //BIG_ENDIAN
			{
				int tempIntegral, tempDecimal;
				for(int i = 0; i < axisValues.length; i++)
				{
					// Big endian: the highest byte comes first. The bytes 00 00 00 01 give an
					// integral of 1.
					tempIntegral = (bytes[position++] & 0xFF) << 24;
					tempIntegral |= (bytes[position++] & 0xFF) << 16;
					tempIntegral |= (bytes[position++] & 0xFF) << 8;
					tempIntegral |= (bytes[position++] & 0xFF);

					tempDecimal = (bytes[position++] & 0xFF) << 24;
					tempDecimal |= (bytes[position++] & 0xFF) << 16;
					tempDecimal |= (bytes[position++] & 0xFF) << 8;
					tempDecimal |= (bytes[position++] & 0xFF);

					axisValues[i] = new RawFP3232(tempIntegral, tempDecimal);
				}
			}
		}
		else
		{
			for(int i = 0; i < axisValues.length; i++)
			{
				// Below the threshold each entry is two separate reads, the integral before the
				// decimal.
				final int fP3232_integral = buffer.getINT32();
				final int fP3232_decimal = buffer.getCARD32asInt();
				axisValues[i] = new RawFP3232(fP3232_integral, fP3232_decimal);
			}
		}

		// The raw list follows all of axisValues on the wire and has the same count, taken again
		// from the mask.
		final RawFP3232[] axisValuesRaw = new RawFP3232[valuators.bitCount()];

		// Large lists are read as one block; 11 is an arbitrary threshold.
		if(axisValuesRaw.length >= 11)
		{
			int position = 0;
			final byte[] bytes = new byte[8*axisValuesRaw.length];
			buffer.get(bytes);

			if(buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
				int tempIntegral, tempDecimal;
				for(int i = 0; i < axisValuesRaw.length; i++)
				{
					tempIntegral = (bytes[position++] & 0xFF);
					tempIntegral |= (bytes[position++] & 0xFF) << 8;
					tempIntegral |= (bytes[position++] & 0xFF) << 16;
					tempIntegral |= (bytes[position++] & 0xFF) << 24;

					tempDecimal = (bytes[position++] & 0xFF);
					tempDecimal |= (bytes[position++] & 0xFF) << 8;
					tempDecimal |= (bytes[position++] & 0xFF) << 16;
					tempDecimal |= (bytes[position++] & 0xFF) << 24;

					axisValuesRaw[i] = new RawFP3232(tempIntegral, tempDecimal);
				}
			}
			else //BIG_ENDIAN
			{
				int tempIntegral, tempDecimal;
				for(int i = 0; i < axisValuesRaw.length; i++)
				{
					tempIntegral = (bytes[position++] & 0xFF) << 24;
					tempIntegral |= (bytes[position++] & 0xFF) << 16;
					tempIntegral |= (bytes[position++] & 0xFF) << 8;
					tempIntegral |= (bytes[position++] & 0xFF);

					tempDecimal = (bytes[position++] & 0xFF) << 24;
					tempDecimal |= (bytes[position++] & 0xFF) << 16;
					tempDecimal |= (bytes[position++] & 0xFF) << 8;
					tempDecimal |= (bytes[position++] & 0xFF);

					axisValuesRaw[i] = new RawFP3232(tempIntegral, tempDecimal);
				}
			}
		}
		else
		{
			for(int i = 0; i < axisValuesRaw.length; i++)
			{
				final int fP3232_integral = buffer.getINT32();
				final int fP3232_decimal = buffer.getCARD32asInt();
				axisValuesRaw[i] = new RawFP3232(fP3232_integral, fP3232_decimal);
			}
		}

		// clientIndex and xevent fill the slots that create fills from index and normalized.
		final RawXInput2RawMotionEvent response = new RawXInput2RawMotionEvent(clientIndex, xevent, seqno, extension,
				length, evType, deviceID, time, detail, sourceID, valuatorsLen, flags, valuators, axisValues, axisValuesRaw);
		return new XInput2RawMotionEventEnvelope(response, serverIndex);
	}

	/**
	 * Writes everything after the first 4 bytes of the event, mirroring readBody. The extension
	 * byte is not written here, because readBody received it as a parameter instead of reading it.
	 */
	public static void writeBody(final RawXInput2RawMotionEvent response, final XByteBuffer buffer)
	{
		buffer.putCARD32asInt(response.length);
		buffer.putCARD16(response.evType);
		buffer.putCARD16(response.deviceID.deviceID);
		buffer.putCARD32asInt(response.time.value);
		buffer.putCARD32asInt(response.detail);
		buffer.putCARD16(response.sourceID.deviceID);
		buffer.putCARD16(response.valuatorsLen);
		buffer.putCARD32asInt(response.flags.value);
		// Matches the skipPAD8(4) in readBody, so the mask lands where the reader expects it.
		buffer.putPAD8(4);
		// The padding flag pads the mask to the length that getSize counts for it.
		buffer.putLISTofINT8(response.valuators.mask, true);

		// Large lists are written as one block; 11 is an arbitrary threshold.
		if(response.axisValues.length >= 11)
		{
			int position = 0;
			// The array is filled entirely in memory and then written in one put, so the buffer
			// must already have room for all 8 * n bytes.
			final byte[] bytes = new byte[8*response.axisValues.length];
			// Bytes are laid out in the buffer's own order, so that the result matches what
			// putINT32 and putCARD32asInt would produce on the per-entry path.
			if(buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
				for(int i = 0; i < response.axisValues.length; i++)
				{
					bytes[position++] = (byte)response.axisValues[i].integral;
					bytes[position++] = (byte)(response.axisValues[i].integral >> 8);
					bytes[position++] = (byte)(response.axisValues[i].integral >> 16);
					bytes[position++] = (byte)(response.axisValues[i].integral >> 24);

					bytes[position++] = (byte)response.axisValues[i].decimal;
					bytes[position++] = (byte)(response.axisValues[i].decimal >> 8);
					bytes[position++] = (byte)(response.axisValues[i].decimal >> 16);
					bytes[position++] = (byte)(response.axisValues[i].decimal >> 24);
				}
			}
			else //BIG_ENDIAN
			{
				for(int i = 0; i < response.axisValues.length; i++)
				{
					bytes[position++] = (byte)(response.axisValues[i].integral >> 24);
					bytes[position++] = (byte)(response.axisValues[i].integral >> 16);
					bytes[position++] = (byte)(response.axisValues[i].integral >> 8);
					bytes[position++] = (byte)response.axisValues[i].integral;

					bytes[position++] = (byte)(response.axisValues[i].decimal >> 24);
					bytes[position++] = (byte)(response.axisValues[i].decimal >> 16);
					bytes[position++] = (byte)(response.axisValues[i].decimal >> 8);
					bytes[position++] = (byte)response.axisValues[i].decimal;
				}
			}
			// Only the whole block is written here; the buffer is not touched inside the loops.
			buffer.put(bytes);
		}
		else
		{
			// Small lists are written one field at a time, the integral before the decimal.
			for(int i = 0; i < response.axisValues.length; i++)
			{
				buffer.putINT32(response.axisValues[i].integral);
				buffer.putCARD32asInt(response.axisValues[i].decimal);
			}
		}

		// Large lists are written as one block; 11 is an arbitrary threshold.
		if(response.axisValuesRaw.length >= 11)
		{
			int position = 0;
			final byte[] bytes = new byte[8*response.axisValuesRaw.length];
			if(buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
				for(int i = 0; i < response.axisValuesRaw.length; i++)
				{
					bytes[position++] = (byte)response.axisValuesRaw[i].integral;
					bytes[position++] = (byte)(response.axisValuesRaw[i].integral >> 8);
					bytes[position++] = (byte)(response.axisValuesRaw[i].integral >> 16);
					bytes[position++] = (byte)(response.axisValuesRaw[i].integral >> 24);

					bytes[position++] = (byte)response.axisValuesRaw[i].decimal;
					bytes[position++] = (byte)(response.axisValuesRaw[i].decimal >> 8);
					bytes[position++] = (byte)(response.axisValuesRaw[i].decimal >> 16);
					bytes[position++] = (byte)(response.axisValuesRaw[i].decimal >> 24);
				}
			}
			else //BIG_ENDIAN
			{
				for(int i = 0; i < response.axisValuesRaw.length; i++)
				{
					bytes[position++] = (byte)(response.axisValuesRaw[i].integral >> 24);
					bytes[position++] = (byte)(response.axisValuesRaw[i].integral >> 16);
					bytes[position++] = (byte)(response.axisValuesRaw[i].integral >> 8);
					bytes[position++] = (byte)response.axisValuesRaw[i].integral;

					bytes[position++] = (byte)(response.axisValuesRaw[i].decimal >> 24);
					bytes[position++] = (byte)(response.axisValuesRaw[i].decimal >> 16);
					bytes[position++] = (byte)(response.axisValuesRaw[i].decimal >> 8);
					bytes[position++] = (byte)response.axisValuesRaw[i].decimal;
				}
			}
			buffer.put(bytes);
		}
		else
		{
			for(int i = 0; i < response.axisValuesRaw.length; i++)
			{
				buffer.putINT32(response.axisValuesRaw[i].integral);
				buffer.putCARD32asInt(response.axisValuesRaw[i].decimal);
			}
		}
	}

	/**
	 * Reads the event from the compressed stream in the exact order that encode writes it. Unlike
	 * readBody, it decodes the extension byte itself and reads no pad bytes.
	 */
	public static XInput2RawMotionEventEnvelope decode(final int serverIndex, final boolean xevent,
			final long seqno, final ForwarderClientState clientState, final XDecodeBuffer buffer)
	{
		final byte extension = buffer.decodeCARD8asByte();
		final int length = buffer.decodeCARD32asInt();
		final int evType = buffer.decodeCARD16();
		final int deviceID_deviceID = buffer.decodeCARD16();
		final RawDEVICE_ID deviceID = new RawDEVICE_ID(deviceID_deviceID);
		// The timestamp goes through the client's shared timestamp cache, so decode and encode
		// must visit that cache in the same order on both ends of the stream.
		final int time_value = buffer.decodeCARD32asInt(clientState.responseCache.commonCache.timestampCache, 32);
		final RawTIMESTAMP time = new RawTIMESTAMP(time_value);
		final int detail = buffer.decodeCARD32asInt();
		final int sourceID_deviceID = buffer.decodeCARD16();
		final RawDEVICE_ID sourceID = new RawDEVICE_ID(sourceID_deviceID);
		final int valuatorsLen = buffer.decodeCARD16();
		final int flags_value = buffer.decodeCARD32asInt();
		final RawSETofEVENT flags = new RawSETofEVENT(flags_value);
		final int valuators_mask_length = valuatorsLen;
		// The mask length is not stored with the list, so it comes from the valuatorsLen decoded
		// just before it; those two fields must stay in this order.
		final byte[] valuators_mask = buffer.decodeLISTofINT8(4 * valuators_mask_length);
		final RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(valuators_mask_length, valuators_mask);
		final RawFP3232[] axisValues = new RawFP3232[valuators.bitCount()];
		// As in readBody, the number of entries comes from the set bits of the mask, and each
		// entry is decoded as integral and then decimal.
		for(int i0 = 0; i0 < axisValues.length; i0++)
		{
			final int fP3232_integral = buffer.decodeINT32();
			final int fP3232_decimal = buffer.decodeCARD32asInt();
			axisValues[i0] = new RawFP3232(fP3232_integral, fP3232_decimal);
		}
		final RawFP3232[] axisValuesRaw = new RawFP3232[valuators.bitCount()];
		for(int i1 = 0; i1 < axisValuesRaw.length; i1++)
		{
			final int fP3232_integral = buffer.decodeINT32();
			final int fP3232_decimal = buffer.decodeCARD32asInt();
			axisValuesRaw[i1] = new RawFP3232(fP3232_integral, fP3232_decimal);
		}
		// The client index comes from the client state, not from a parameter.
		final RawXInput2RawMotionEvent response = new RawXInput2RawMotionEvent(clientState.index, xevent, seqno,
				extension, length, evType, deviceID, time, detail, sourceID, valuatorsLen, flags, valuators, axisValues,
				axisValuesRaw);
		return new XInput2RawMotionEventEnvelope(response, serverIndex);
	}

	/**
	 * Writes to the compressed stream in the same field order as decode. The mask is written
	 * without a length prefix, because the decoder rebuilds its length from valuatorsLen.
	 */
	public static void encode(final RawXInput2RawMotionEvent response, final ForwarderClientState clientState,
			final XEncodeBuffer buffer)
	{
		buffer.encodeCARD8asByte(response.extension);
		buffer.encodeCARD32asInt(response.length);
		buffer.encodeCARD16(response.evType);
		buffer.encodeCARD16(response.deviceID.deviceID);
		// Uses the same timestamp cache and the same 32 as decode; if the two differ, the ends
		// drift apart from this field on.
		buffer.encodeCARD32asInt(response.time.value, clientState.responseCache.commonCache.timestampCache, 32);
		buffer.encodeCARD32asInt(response.detail);
		buffer.encodeCARD16(response.sourceID.deviceID);
		buffer.encodeCARD16(response.valuatorsLen);
		buffer.encodeCARD32asInt(response.flags.value);
		buffer.encodeLISTofINT8(response.valuators.mask);
		// The count of each list is not written; the decoder derives it from the mask's set bits,
		// so it must match the mask's bit count.
		for(int i0 = 0; i0 < response.axisValues.length; i0++)
		{
			buffer.encodeINT32(response.axisValues[i0].integral);
			buffer.encodeCARD32asInt(response.axisValues[i0].decimal);
		}
		for(int i1 = 0; i1 < response.axisValuesRaw.length; i1++)
		{
			buffer.encodeINT32(response.axisValuesRaw[i1].integral);
			buffer.encodeCARD32asInt(response.axisValuesRaw[i1].decimal);
		}
	}

	public XInput2RawMotionEventEnvelope(final RawXInput2RawMotionEvent response, final int serverIndex)
	{
		super(response, serverIndex);
	}

	@Override
	public int getFixedSize()
	{
		// 0 marks this event as having no fixed size; its length comes from getSize.
		return 0;
	}

	@Override
	public int getSize()
	{
		return getSize(response);
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> output)
	{
		// The static writeBody fills all but the first 4 bytes. With a 4-byte mask that needs no
		// padding and 3 entries per list, this requests 32 + 4 + 48 - 4 = 80 bytes.
		final int responseSize = getSize() - 4;
		final XByteBuffer buffer = output.need(responseSize);
		writeBody(response, buffer);
	}

	@Override
	public void encode(final SequenceNumberQueueEntry request, final ForwarderClientState clientState, final XEncodeBuffer buffer)
	{
		// The request entry is not needed to encode this event.
		encode(response, clientState, buffer);
	}

	/**
	 * Hooks this class into event dispatch: the factory reports a sequence number, the generic
	 * event code and no fixed size, and it forwards to the static methods above.
	 */
	public final static IEventFactory<RawXInput2RawMotionEvent> factory = new IEventFactory<RawXInput2RawMotionEvent>() {
		@Override public boolean hasSequenceNumber() { return true; }
		@Override public EventCode getEventCode() { return EventCode.Generic; }
		@Override public int getFixedSize() { return 0; }
		@Override public XInput2RawMotionEventEnvelope create(final int serverIndex, final RawXInput2RawMotionEvent response) { return new XInput2RawMotionEventEnvelope(response, serverIndex); }
		@Override public XInput2RawMotionEventEnvelope readBody(final int serverIndex, final int clientIndex, final boolean xevent, final byte id, final long seqno, final XByteBuffer buffer) { return XInput2RawMotionEventEnvelope.readBody(serverIndex, clientIndex, xevent, id, seqno, buffer); }
		@Override public XInput2RawMotionEventEnvelope decode(final int serverIndex, final boolean xevent, final long seqno, final ForwarderClientState clientState, final XDecodeBuffer buffer) { return XInput2RawMotionEventEnvelope.decode(serverIndex, xevent, seqno, clientState, buffer); }
	};
}
