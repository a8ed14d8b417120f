/*
 * Reads, writes, compresses and replays the XInput2 AllowEvents request. Its body is a timestamp,
 * a device ID, a mode byte and a pad byte, optionally followed by a touch ID and a grab window.
 * The request length, in four-byte units, decides whether the optional part is present. getSize,
 * readBody, writeBody, decode, encode and translate all apply the same test, requestLength.value >
 * 3, and take both extra fields together. readBody, decode and translate build a non-null
 * grabWindow only when that test holds, and writeBody and encode dereference it only then.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawIntegerParam;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2AllowEventsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XIDeviceMode;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2AllowEventsRequestEnvelope extends XRequestEnvelope<RawXInput2AllowEventsRequest>
{
	/**
	 * Registers the request under the XINPUT major opcode and the XInput2AllowEvents minor opcode,
	 * reports a sequence number and isSynchronous false, and hands reading and decoding to the
	 * static methods below.
	 */
	public static final IRequestFactory<RawXInput2AllowEventsRequest> factory = new IRequestFactory<RawXInput2AllowEventsRequest>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.XINPUT;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return XInputOpCode.XInput2AllowEvents;
		}

		@Override
		public boolean hasSequenceNumber()
		{
			return true;
		}

		@Override
		public boolean isSynchronous()
		{
			return false;
		}

		@Override
		public XInput2AllowEventsRequestEnvelope create(RawXInput2AllowEventsRequest request)
		{
			return new XInput2AllowEventsRequestEnvelope(request);
		}

		@Override
		public XInput2AllowEventsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			return XInput2AllowEventsRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}

		@Override
		public XInput2AllowEventsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return XInput2AllowEventsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawXInput2AllowEventsRequest translate(RawXInput2AllowEventsRequest request, ITranslator translator)
		{
			// Stays null for the short form, matching readBody and decode. Only the grab window
			// XID is remapped; time, device, mode, length and touch ID are copied, while the
			// client index and sequence number come from the translator.
			RawWINDOW grabWindow = null;
			
			if (request.requestLength.value > 3)
			{
				grabWindow = new RawWINDOW(translator.translateXID(request.grabWindow.xid));				
			}

			return new RawXInput2AllowEventsRequest(translator.getClientIndex(), translator.getSequenceNumber(),
					request.time, request.deviceID, request.mode, request.requestLength, request.touchID, grabWindow);			
		}
	};
	
	public static int getSize(RawXInput2AllowEventsRequest request)
	{
		// Twelve bytes cover the fixed fields plus the four bytes that writeBody does not write. A
		// request of length 5 grows by the touch ID and grab window to 20 bytes, and encode turns
		// that back into 20 >> 2 = 5.
		int size = 12;
		
		if (request.requestLength.value > 3)
		{
			size += 4; // touchID
		}
		
		if (request.requestLength.value > 3)
		{
			size += 4; // grabWindow
		}
		
		return size;
	}
	
	public static XInput2AllowEventsRequestEnvelope create(int clientIndex, long sequenceNumber, RawTIMESTAMP time, int deviceID, int mode, RawIntegerParam requestLength, int touchID, RawWINDOW grabWindow)
	{
		RawXInput2AllowEventsRequest request = new RawXInput2AllowEventsRequest(clientIndex, sequenceNumber, time, deviceID, mode, requestLength, touchID, grabWindow);
		return new XInput2AllowEventsRequestEnvelope(request);
	}
	
	public static XInput2AllowEventsRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException
	{
		// Fields come in wire order: CARD32 time, CARD16 device, CARD8 mode, then one pad byte
		// that must be skipped to reach the optional fields.
		RawTIMESTAMP time = new RawTIMESTAMP(buffer.getCARD32asInt());
		int deviceID = buffer.getCARD16();
		int mode = buffer.getCARD8asInt();
		buffer.skipPAD8(1);
		// The short form is 3 units (12 bytes); in that case touchID stays 0 and grabWindow stays
		// null.
		RawIntegerParam requestLength = new RawIntegerParam(length);
		int touchID = 0;

		if (requestLength.value > 3)
		{
			touchID = buffer.getCARD32asInt();
		}

		RawWINDOW grabWindow = null;

		if (requestLength.value > 3)
		{
			grabWindow = new RawWINDOW(buffer.getCARD32asInt());			
		}

		RawXInput2AllowEventsRequest request = new RawXInput2AllowEventsRequest(clientIndex, sequenceNumber, time,
											deviceID, mode, requestLength, touchID, grabWindow);
		return new XInput2AllowEventsRequestEnvelope(request);
	}
	
	public static void writeBody(RawXInput2AllowEventsRequest request, XByteBuffer buffer)
	{
		// Writes the same layout that readBody reads. The caller must have reserved getSize - 4
		// bytes, as the instance writeBody does.
		buffer.putCARD32asInt(request.time.value);
		buffer.putCARD16(request.deviceID);
		buffer.putCARD8asInt(request.mode);
		buffer.putPAD8(1);

		if (request.requestLength.value > 3)
		{
			buffer.putCARD32asInt(request.touchID);
		}

		if (request.requestLength.value > 3)
		{
			buffer.putCARD32asInt(request.grabWindow.xid);
		}
	}
	
	public static XInput2AllowEventsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// Reads the fields in exactly the order encode writes them. The pad byte is not in the
		// compressed stream, and the timestamp is decoded against the shared timestamp cache.
		int length = buffer.decodeLength();
		RawTIMESTAMP time = new RawTIMESTAMP(buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32));
		int deviceID = buffer.decodeCARD16();
		int mode = buffer.decodeENUMasInt(XIDeviceMode.class);
		RawIntegerParam requestLength = new RawIntegerParam(length);
		int touchID = 0;

		if (requestLength.value > 3)
		{
			touchID = buffer.decodeCARD32asInt();
		}

		RawWINDOW grabWindow = null;

		if (requestLength.value > 3)
		{
			{ long val = buffer.readLowOrderNBits(1);

				if (val == 1)
				{
										   grabWindow = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32));
				}
				else
				{
										   grabWindow = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29));
				}
			}
		}

		RawXInput2AllowEventsRequest request = new RawXInput2AllowEventsRequest(clientCache.index, sequenceNumber,
										time, deviceID, mode, requestLength, touchID, grabWindow);
		return new XInput2AllowEventsRequestEnvelope(request);
	}
	
	public static void encode(RawXInput2AllowEventsRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// The length is derived from the size rather than copied from requestLength, so 12 bytes
		// give 3 and 20 bytes give 5, and decode's > 3 test sees the same form.
		int length = getSize(request) >> 2;

		buffer.encodeLength(length);
		buffer.encodeCARD32asInt(request.time.value, clientCache.requestCache.commonCache.timestampCache, 32);
		buffer.encodeCARD16(request.deviceID);
		buffer.encodeENUMasInt(request.mode, XIDeviceMode.class);

		if (request.requestLength.value > 3)
		{
			buffer.encodeCARD32asInt(request.touchID);
		}

		if (request.requestLength.value > 3)
		{
			// Example: XID 0x00400001 has none of the top three bits set, so flag 0 and 29 bits
			// are written, while 0xE0000001 takes the 32-bit path. Both paths use the window
			// cache, which decode must read in the same order.
			if ((request.grabWindow.xid & 0xE0000000) != 0)
			{
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.grabWindow.xid, clientCache.requestCache.windowCache, 32);
			}
			else
			{
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.grabWindow.xid, clientCache.requestCache.windowCache, 29);
			}
		}
	}
	
	public XInput2AllowEventsRequestEnvelope(RawXInput2AllowEventsRequest request)
	{
		super(request);
	}

	@Override
	public int getSize()
	{
		return getSize(request);
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// The four bytes subtracted are the part of getSize that writeBody does not write, so
		// exactly the body length is reserved.
		int size = getSize(request) - 4;
		XByteBuffer buffer = output.need(size);
		writeBody(request, buffer);
	}
	
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
