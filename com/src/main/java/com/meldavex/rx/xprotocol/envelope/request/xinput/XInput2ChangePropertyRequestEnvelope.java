/*
 * Converts the XInput2 ChangeProperty request between its raw wire bytes, a compressed stream and
 * a replayed form. The factory registers it under the XINPUT major opcode, with a sequence number
 * and without synchronous handling, and hands readBody and decode to the static methods below.
 * readBody/writeBody handle the raw layout and decode/encode the compressed one, and getSize must
 * agree with writeBody on how many bytes the data list takes. On every path the format byte read
 * before the list decides whether data is a byte[], short[] or int[] and how wide each unit is.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2ChangePropertyRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.io.Serializable;
import java.nio.BufferUnderflowException;

public final class XInput2ChangePropertyRequestEnvelope extends XRequestEnvelope<RawXInput2ChangePropertyRequest>
{
	/**
	 * Shared, stateless factory through which the dispatcher looks this request up by opcode and
	 * builds or rebuilds envelopes.
	 */
	public static final IRequestFactory<RawXInput2ChangePropertyRequest> factory =  new IRequestFactory<RawXInput2ChangePropertyRequest>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.XINPUT;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return XInputOpCode.XInput2ChangeProperty;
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
		public XInput2ChangePropertyRequestEnvelope create(RawXInput2ChangePropertyRequest request)
		{
			return new XInput2ChangePropertyRequestEnvelope(request);
		}

		@Override
		public XInput2ChangePropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			// The detail byte is ignored; length is passed on so the data list can be bounded
			// against the size the request declared.
			return XInput2ChangePropertyRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}

		@Override
		public XInput2ChangePropertyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return XInput2ChangePropertyRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawXInput2ChangePropertyRequest translate(RawXInput2ChangePropertyRequest request, ITranslator translator)
		{
			// Only the two atoms are remapped for the replay target; client index and sequence
			// number come from the translator, not from the recorded request.
			int temp;
			temp = translator.translateAtom(request.propertyID.value);
			RawATOM propertyID = new RawATOM(temp);
			temp = translator.translateAtom(request.typeID.value);
			RawATOM typeID = new RawATOM(temp);
			// deviceId, mode, format, nUnits and data are passed through as they are, so the list
			// still matches the format it was read with.
			return new RawXInput2ChangePropertyRequest(translator.getClientIndex(), translator.getSequenceNumber(),
                    request.deviceId, request.mode, request.format, propertyID, typeID, request.nUnits, request.data);
		}
	};

	public static int getSize(RawXInput2ChangePropertyRequest request)
    {
		// Worked example: format 16 with three shorts gives 20 + 6 + pad(6); format 32 with three
		// ints gives 20 + 12.
		int size = 20; // request header (4) + CARD16, CARD8, CARD8, CARD32, CARD32, CARD32

        // Null data adds nothing here, and writeBody then writes no list either, so size and
        // written bytes stay in step.
        if (request.data != null)
        {
            switch (request.format)
            {
                // Format 0, and any value other than 8, 16 or 32, contributes no list bytes.
                case 0:
                    break;
                case 8:
                    size += ((byte[]) request.data).length;
                    size += XByteBuffer.pad(((byte[]) request.data).length);
                    break;
                case 16:
                    size += 2 * ((short[]) request.data).length;
                    size += XByteBuffer.pad(2 * ((short[]) request.data).length);
                    break;
                case 32:
                    // Four-byte units keep the list on a four-byte boundary, so no pad term is
                    // added here.
                    size += 4 * ((int[]) request.data).length;
                    break;
            }
        }

        return size;
    }

	public static XInput2ChangePropertyRequestEnvelope create(int clientIndex, long sequenceNumber, short deviceId, int mode, int format, RawATOM propertyID, RawATOM typeID, int nUnits,
            Serializable data)
    {
        RawXInput2ChangePropertyRequest request = new RawXInput2ChangePropertyRequest(clientIndex, sequenceNumber, deviceId, mode, format, propertyID, typeID, nUnits, data);
        return new XInput2ChangePropertyRequestEnvelope(request);
    }

	public static XInput2ChangePropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, final XByteBuffer buffer) throws ErrorException
    {
        // Fields are read in wire order; writeBody writes the same order, so the two must change
        // together.
        short deviceId = buffer.getCARD16asShort();
        int mode = buffer.getCARD8asInt();
        int format = buffer.getCARD8asInt();
        int temp = buffer.getCARD32asInt();
        RawATOM temp2 = new RawATOM(temp);
        RawATOM propertyID = temp2;
        int temp3 = buffer.getCARD32asInt();
        RawATOM temp4 = new RawATOM(temp3);
        RawATOM typeID = temp4;

        // nUnits is read into a signed int, so a count above Integer.MAX_VALUE arrives negative
        // and checkUnits rejects it.
        int nUnits = buffer.getCARD32asInt();

        Serializable data = null;

        // Any format outside 0, 8, 16 and 32 leaves data null and reads no list bytes.
        switch (format)
        {
            case 0:
                break;
            case 8:
            	{
            		// The count is checked before the array is allocated, so a bogus nUnits fails
            		// instead of allocating a huge array.
            		byte[] temp5 = new byte[checkUnits(nUnits, 1, length)];
            		buffer.getLISTofCARD8asByte(temp5, true);
                    data = temp5;
            	}
                break;
            case 16:
            	{
            		short[] temp5 = new short[checkUnits(nUnits, 2, length)];
	                buffer.getLISTofCARD16asShort(temp5, true);
	                data = temp5;
            	}
                break;
            case 32:
            	{
            		int[] temp5 = new int[checkUnits(nUnits, 4, length)];
            		buffer.getLISTofCARD32asInt(temp5);
                    data = temp5;
            	}
                break;
        }

        RawXInput2ChangePropertyRequest request = new RawXInput2ChangePropertyRequest(clientIndex, sequenceNumber, deviceId, mode, format, propertyID, typeID, nUnits, data);
        return new XInput2ChangePropertyRequestEnvelope(request);
    }

	/**
	 * Rejects a unit count whose bytes exceed the request length taken as four-byte units.
	 * Example: length 7 allows 28 bytes, so with 2-byte units nUnits 14 passes and 15 (30 bytes)
	 * throws.
	 */
	private static int checkUnits(int nUnits, int unitSize, int length)
    {
        // the data can never be longer than the request itself
        if (nUnits < 0 || (long) nUnits * unitSize > 4L * (length & 0xffffffffL))
        {
            throw new BufferUnderflowException();
        }
        return nUnits;
    }

	public static void writeBody(RawXInput2ChangePropertyRequest request, XByteBuffer buffer)
    {
        buffer.putCARD16asShort(request.deviceId);
        buffer.putCARD8asInt(request.mode);
        buffer.putCARD8asInt(request.format);
        buffer.putCARD32asInt(request.propertyID.value);
        buffer.putCARD32asInt(request.typeID.value);
        buffer.putCARD32asInt(request.nUnits);

        // The list is written only when data is present; the nUnits field above is written either
        // way.
        if (request.data != null)
        {
            switch (request.format)
            {
                case 0:
                    break;
                case 8:
                    buffer.putLISTofCARD8asByte((byte[]) request.data, true);
                    break;
                case 16:
                    buffer.putLISTofCARD16asShort((short[]) request.data, true);
                    break;
                case 32:
                    buffer.putLISTofCARD32asInt((int[]) request.data);
                    break;
            }
        }
    }

	/**
	 * Must read fields in exactly the order encode writes them; the compressed stream carries no
	 * padding and no length.
	 */
	public static XInput2ChangePropertyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XDecodeBuffer buffer)
    {
        short deviceId = buffer.decodeCARD16asShort();
        int mode = buffer.decodeCARD8asInt();
        int format = buffer.decodeCARD8asInt();
        // The cache key string and its parameters must match those used in encode, or the two
        // sides' caches drift apart and later values decode wrongly.
        int temp = buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawXInput2ChangePropertyRequest.propertyID.value", 0, 7), 32, 7);
        RawATOM temp2 = new RawATOM(temp);
        RawATOM propertyID = temp2;
        int temp3 = buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawXInput2ChangePropertyRequest.typeID.value", 0, 7), 32, 7);
        RawATOM temp4 = new RawATOM(temp3);
        RawATOM typeID = temp4;

        // nUnits is decoded without a cache and then sets how many list elements are read.
        int nUnits = buffer.decodeCARD32asInt();
        Serializable data = null;

        switch (format)
        {
            case 0:
                break;
            case 8:
                data = buffer.decodeLISTofCARD8asByte(nUnits);
                break;
            case 16:
                data = buffer.decodeLISTofCARD16asShort(nUnits);
                break;
            case 32:
                data = buffer.decodeLISTofCARD32asInt(nUnits);
                break;
        }

        // The client index comes from the forwarder's per-client state rather than from the
        // stream.
        RawXInput2ChangePropertyRequest request = new RawXInput2ChangePropertyRequest(clientCache.index, sequenceNumber, deviceId, mode, format, propertyID, typeID, nUnits, data);

        return new XInput2ChangePropertyRequestEnvelope(request);
    }

	/**
	 * Mirror of decode: the same fields, order, cache keys and width arguments, with the format
	 * byte deciding which list encoder runs.
	 */
	public static void encode(RawXInput2ChangePropertyRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD16asShort(request.deviceId);
        buffer.encodeCARD8asInt(request.mode);
        buffer.encodeCARD8asInt(request.format);
        buffer.encodeCARD32asInt(request.propertyID.value, clientCache.requestCache.getIntCache("RawXInput2ChangePropertyRequest.propertyID.value", 0, 7), 32, 7);
        buffer.encodeCARD32asInt(request.typeID.value, clientCache.requestCache.getIntCache("RawXInput2ChangePropertyRequest.typeID.value", 0, 7), 32, 7);
        buffer.encodeCARD32asInt(request.nUnits);

        if (request.data != null)
        {
            switch (request.format)
            {
                case 0:
                    break;
                case 8:
                    buffer.encodeLISTofCARD8asByte((byte[]) request.data);
                    break;
                case 16:
                    buffer.encodeLISTofCARD16asShort((short[]) request.data);
                    break;
                case 32:
                    buffer.encodeLISTofCARD32asInt((int[]) request.data);
                    break;
            }
        }
    }

	public XInput2ChangePropertyRequestEnvelope(RawXInput2ChangePropertyRequest request)
    {
        super(request);
    }

	@Override
    public int getSize()
    {
    	return getSize(this.request);
    }

	@Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
    	// The body excludes the 4-byte request header, so only getSize minus 4 bytes are reserved
    	// before writing.
    	int size = getSize(this.request) - 4;
      	final XByteBuffer buffer = output.need(size);
      	writeBody(this.request, buffer);
    }

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
    {
		encode(this.request, clientCache, requestCache, buffer);
	}
}
