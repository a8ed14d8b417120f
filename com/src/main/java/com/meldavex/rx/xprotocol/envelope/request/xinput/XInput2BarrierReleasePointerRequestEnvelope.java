/*
 * Reads, writes, compresses and replays the XInput2 BarrierReleasePointer request: a CARD32 count
 * followed by twelve-byte entries, each a CARD16 device ID, two pad bytes, a CARD32 barrier XID
 * and a CARD32 event ID. readBody and writeBody handle the wire form, switching to one bulk
 * byte-array copy with hand-built byte order once there are seven or more entries. decode and
 * encode handle the compressed stream, where each barrier XID carries a one-bit width flag.
 * translate remaps barrier XIDs for playback. getSize, writeBody and encode iterate over the
 * array, while numBarriers is carried as it was read.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawBARRIER;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_BARRIER_RELEASE_POINTER_INFO;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2BarrierReleasePointerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;
import java.util.Arrays;

public final class XInput2BarrierReleasePointerRequestEnvelope extends XRequestEnvelope<RawXInput2BarrierReleasePointerRequest>
{
	/**
	 * Registers the request under the XINPUT major opcode and the XInput2BarrierReleasePointer
	 * minor opcode, reports a sequence number and isSynchronous false, and delegates reading and
	 * decoding to the static methods below.
	 */
	public static final IRequestFactory<RawXInput2BarrierReleasePointerRequest> factory = new IRequestFactory<RawXInput2BarrierReleasePointerRequest>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.XINPUT;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return XInputOpCode.XInput2BarrierReleasePointer;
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
		public XInput2BarrierReleasePointerRequestEnvelope create(RawXInput2BarrierReleasePointerRequest request)
		{
			return new XInput2BarrierReleasePointerRequestEnvelope(request);
		}

		@Override
		public XInput2BarrierReleasePointerRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			return XInput2BarrierReleasePointerRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}

		@Override
		public XInput2BarrierReleasePointerRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return XInput2BarrierReleasePointerRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawXInput2BarrierReleasePointerRequest translate(RawXInput2BarrierReleasePointerRequest request, ITranslator translator)
		{
			// Each entry is copied with its barrier XID remapped by the translator. Device and
			// event IDs are kept, numBarriers is passed through, and the client index and sequence
			// number come from the translator.
			RawXI_BARRIER_RELEASE_POINTER_INFO[] barriers = new RawXI_BARRIER_RELEASE_POINTER_INFO[request.barriers.length];

			for (int i = 0; i < barriers.length; i++)
			{
				barriers[i] = new RawXI_BARRIER_RELEASE_POINTER_INFO(request.barriers[i].deviceID, new RawBARRIER(translator.translateXID(request.barriers[i].barrier.xid)), request.barriers[i].eventID);
			}

			return new RawXInput2BarrierReleasePointerRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.numBarriers, barriers);
		}
	};

	public static int getSize(RawXInput2BarrierReleasePointerRequest request)
	{
		// Eight bytes are the count plus the four bytes that writeBody does not write. Three
		// barriers give 8 + 3 * 12 = 44 bytes.
		int size = 8; // all but barriers

		size += request.barriers.length * 12; // barriers
		return size;
	}

	public static XInput2BarrierReleasePointerRequestEnvelope create(int clientIndex, long sequenceNumber,
															  int numBarriers,
															  RawXI_BARRIER_RELEASE_POINTER_INFO[] barriers)
	{
		RawXInput2BarrierReleasePointerRequest request = new RawXInput2BarrierReleasePointerRequest(clientIndex, sequenceNumber, numBarriers, barriers);
		return new XInput2BarrierReleasePointerRequestEnvelope(request);
	}

	public static XInput2BarrierReleasePointerRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException
	{
		int numBarriers = buffer.getCARD32asInt();
		// The count is read unsigned and capped by the request length, since each entry takes
		// three four-byte units. Length 11 allows 1 + 11/3 = 4 entries, so a count of 3 gives 3
		// slots and 0xFFFFFFFF gives 4; this keeps a large count from sizing the array.
		RawXI_BARRIER_RELEASE_POINTER_INFO[] barriers = new RawXI_BARRIER_RELEASE_POINTER_INFO[(int) Math.min(numBarriers & 0xFFFFFFFFL, 1 + (length / 3))];

		// From seven entries on, all 12 * n bytes are copied with one get and the fields are
		// assembled by hand. The buffer's byte order decides which byte is most significant, and
		// index += 2 steps over the pad bytes.
		if (barriers.length >= 7)
		{
			int index = 0;
			byte[] temp = new byte[12*barriers.length];
			buffer.get(temp);

			if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
				for (int i = 0; i < barriers.length; i++)
				{
					// Little-endian puts the low byte first, so bytes 0x02, 0x00 give device ID 2.
					int deviceID = (   temp[index++] & 0xFF )
							| ( ( temp[index++] & 0xFF ) << 8 );
					index += 2;
					int barrier = (   temp[index++] & 0xFF )
							| ( ( temp[index++] & 0xFF ) << 8 )
							| ( ( temp[index++] & 0xFF ) << 16 )
							| ( ( temp[index++] & 0xFF ) << 24 );
					int eventID = (   temp[index++] & 0xFF )
							| ( ( temp[index++] & 0xFF ) << 8 )
							| ( ( temp[index++] & 0xFF ) << 16 )
							| ( ( temp[index++] & 0xFF ) << 24 );
					barriers[i] = new RawXI_BARRIER_RELEASE_POINTER_INFO(deviceID, new RawBARRIER(barrier), eventID);
				}
			}
			else
			{
				for (int i = 0; i < barriers.length; i++)
				{
					// Big-endian puts the high byte first, so bytes 0x00, 0x02 give device ID 2.
					int deviceID = ( ( temp[index++] & 0xFF ) << 8 )
							| (   temp[index++] & 0xFF );
					index += 2;
					int barrier = ( ( temp[index++] & 0xFF ) << 24 )
							| ( ( temp[index++] & 0xFF ) << 16 )
							| ( ( temp[index++] & 0xFF ) << 8 )
							| (   temp[index++] & 0xFF );
					int eventID = ( ( temp[index++] & 0xFF ) << 24 )
							| ( ( temp[index++] & 0xFF ) << 16 )
							| ( ( temp[index++] & 0xFF ) << 8 )
							| (   temp[index++] & 0xFF );
					barriers[i] = new RawXI_BARRIER_RELEASE_POINTER_INFO(deviceID, new RawBARRIER(barrier), eventID);
				}
			}
		}
		else
		{
			// Below seven entries, the typed getters read each field and skip the pad directly.
			for (int i = 0; i < barriers.length; i++)
			{
				int deviceID = buffer.getCARD16();
				buffer.skipPAD8(2);
				int barrier = buffer.getCARD32asInt();
				int eventID = buffer.getCARD32asInt();
				barriers[i] = new RawXI_BARRIER_RELEASE_POINTER_INFO(deviceID, new RawBARRIER(barrier), eventID);
			}
		}

		// numBarriers keeps the value that was read, which can exceed barriers.length when the cap
		// applied.
		RawXInput2BarrierReleasePointerRequest request = new RawXInput2BarrierReleasePointerRequest(clientIndex, sequenceNumber, numBarriers, barriers);
		return new XInput2BarrierReleasePointerRequestEnvelope(request);
	}

	public static void writeBody(RawXInput2BarrierReleasePointerRequest request, XByteBuffer buffer)
	{
		// Writes the stored count, then one twelve-byte entry per array element.
		buffer.putCARD32asInt(request.numBarriers);

		if (request.barriers.length >= 7)
		{
			int index = 0;
			// The new array starts zeroed, so the two pad bytes skipped by index += 2 are written
			// as zeros.
			byte[] temp = new byte[12*request.barriers.length];

			if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
				for (int i = 0; i < request.barriers.length; i++)
				{
					// Low byte first: device ID 0x0102 is written as 0x02, 0x01.
					temp[index++] = (byte) request.barriers[i].deviceID;
					temp[index++] = (byte) (request.barriers[i].deviceID >> 8);
					index +=2;
					temp[index++] = (byte) request.barriers[i].barrier.xid;
					temp[index++] = (byte) (request.barriers[i].barrier.xid >> 8);
					temp[index++] = (byte) (request.barriers[i].barrier.xid >> 16);
					temp[index++] = (byte) (request.barriers[i].barrier.xid >> 24);
					temp[index++] = (byte) request.barriers[i].eventID;
					temp[index++] = (byte) (request.barriers[i].eventID >> 8);
					temp[index++] = (byte) (request.barriers[i].eventID >> 16);
					temp[index++] = (byte) (request.barriers[i].eventID >> 24);
				}
			}
			else
			{
				for (int i = 0; i < request.barriers.length; i++)
				{
					// High byte first: device ID 0x0102 is written as 0x01, 0x02.
					temp[index++] = (byte) (request.barriers[i].deviceID >> 8);
					temp[index++] = (byte) request.barriers[i].deviceID;
					index +=2;
					temp[index++] = (byte) (request.barriers[i].barrier.xid >> 24);
					temp[index++] = (byte) (request.barriers[i].barrier.xid >> 16);
					temp[index++] = (byte) (request.barriers[i].barrier.xid >> 8);
					temp[index++] = (byte) request.barriers[i].barrier.xid;
					temp[index++] = (byte) (request.barriers[i].eventID >> 24);
					temp[index++] = (byte) (request.barriers[i].eventID >> 16);
					temp[index++] = (byte) (request.barriers[i].eventID >> 8);
					temp[index++] = (byte) request.barriers[i].eventID;
				}
			}

			buffer.put(temp);
		}
		else
		{
			for (int i = 0; i < request.barriers.length; i++)
			{
				buffer.putCARD16(request.barriers[i].deviceID);
				buffer.putPAD8(2);
				buffer.putCARD32asInt(request.barriers[i].barrier.xid);
				buffer.putCARD32asInt(request.barriers[i].eventID);
			}
		}
	}

	public static XInput2BarrierReleasePointerRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int numBarriers = buffer.decodeCARD32asInt();
		long count = numBarriers & 0xFFFFFFFFL;
		// The array starts with at most 16 slots and doubles when full, capped at the count and at
		// Integer.MAX_VALUE - 8, so a large decoded count is not allocated up front. A count of 40
		// grows 16, 32, 40.
		RawXI_BARRIER_RELEASE_POINTER_INFO[] barriers = new RawXI_BARRIER_RELEASE_POINTER_INFO[(int) Math.min(count, 16)];

		for (long i = 0; i < count; i++)
		{
			if (i == barriers.length)
			{
				barriers = Arrays.copyOf(barriers, (int) Math.min(count, Math.min(2L * barriers.length, Integer.MAX_VALUE - 8)));
			}

			int deviceID = buffer.decodeCARD16();
			int barrier = 0;

			{ long val = buffer.readLowOrderNBits(1);

				if (val == 1)
				{
										   barrier = buffer.decodeCARD32asInt(32);
				}
				else
				{
										   barrier = buffer.decodeCARD32asInt(29);
				}
			}

			int eventID = buffer.decodeCARD32asInt();
			barriers[(int) i] = new RawXI_BARRIER_RELEASE_POINTER_INFO(deviceID, new RawBARRIER(barrier), eventID);
		}

		RawXInput2BarrierReleasePointerRequest request = new RawXInput2BarrierReleasePointerRequest(clientCache.index, sequenceNumber, numBarriers, barriers);
		return new XInput2BarrierReleasePointerRequestEnvelope(request);
	}

	public static void encode(RawXInput2BarrierReleasePointerRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// Fields go out in the order decode reads them: the count, then for each entry the device
		// ID, width flag, barrier XID and event ID.
		buffer.encodeCARD32asInt(request.numBarriers);

		for (int i = 0; i < request.barriers.length; i++)
		{
			buffer.encodeCARD16(request.barriers[i].deviceID);

			// Example: barrier 0x00200005 fits in 29 bits and gets flag 0; any XID with one of its
			// top three bits set gets flag 1 and is sent as 32 bits.
			if ((request.barriers[i].barrier.xid & 0xE0000000) != 0)
			{
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.barriers[i].barrier.xid, 32);
			}
			else
			{
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.barriers[i].barrier.xid, 29);
			}

			buffer.encodeCARD32asInt(request.barriers[i].eventID);
		}
	}

	public XInput2BarrierReleasePointerRequestEnvelope(RawXInput2BarrierReleasePointerRequest request)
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
		// Subtracting four reserves exactly the bytes writeBody puts: the count plus 12 per entry.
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
