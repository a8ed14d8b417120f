/*
 * Converts the XInput2 DeleteProperty request, which holds a device id and a property atom,
 * between raw wire bytes, a compressed stream and a replayed form. The factory registers it under
 * the XINPUT major opcode, with a sequence number and without synchronous handling, and hands
 * readBody and decode to the static methods here. The raw layout carries two padding bytes after
 * the device id, while the compressed form leaves them out, so the two paths differ in length.
 * encode and decode share a named int cache in the client's request cache and must call it in the
 * same order.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2DeletePropertyRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2DeletePropertyRequestEnvelope extends XRequestEnvelope<RawXInput2DeletePropertyRequest>
{
	/**
	 * Stateless factory shared by every instance, through which the dispatcher finds and builds
	 * this request.
	 */
	public static final IRequestFactory<RawXInput2DeletePropertyRequest> factory =  new IRequestFactory<RawXInput2DeletePropertyRequest>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.XINPUT;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return XInputOpCode.XInput2DeleteProperty;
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
		public XInput2DeletePropertyRequestEnvelope create(RawXInput2DeletePropertyRequest request)
		{
			return new XInput2DeletePropertyRequestEnvelope(request);
		}

		@Override
		public XInput2DeletePropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			// Both the detail byte and the declared length are ignored, because the body has a
			// fixed size.
			return XInput2DeletePropertyRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public XInput2DeletePropertyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return XInput2DeletePropertyRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawXInput2DeletePropertyRequest translate(RawXInput2DeletePropertyRequest request, ITranslator translator)
		{
			// Only the property atom is remapped; deviceId is kept, and client index and sequence
			// number come from the translator.
			int temp;
			temp = translator.translateAtom(request.propertyID.value);
			RawATOM propertyID = new RawATOM(temp);
			return new RawXInput2DeletePropertyRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.deviceId, propertyID);
		}
	};

    public static XInput2DeletePropertyRequestEnvelope create(int clientIndex, long sequenceNumber, short deviceId, RawATOM propertyID)
    {
        RawXInput2DeletePropertyRequest request = new RawXInput2DeletePropertyRequest(clientIndex, sequenceNumber, deviceId, propertyID);
        return new XInput2DeletePropertyRequestEnvelope(request);
    }

    /**
     * Reads deviceId, skips two padding bytes, then the property atom, which is eight body bytes
     * in all.
     */
    public static XInput2DeletePropertyRequestEnvelope readBody(int clientIndex, long sequenceNumber, final XByteBuffer buffer) throws ErrorException
    {
        short deviceId = buffer.getCARD16asShort();
        buffer.skipPAD8(2);
        int temp = buffer.getCARD32asInt();
        RawATOM temp2 = new RawATOM(temp);
        RawATOM propertyID = temp2;

        RawXInput2DeletePropertyRequest request = new RawXInput2DeletePropertyRequest(clientIndex, sequenceNumber, deviceId, propertyID);
        return new XInput2DeletePropertyRequestEnvelope(request);
    }

    public static void writeBody(RawXInput2DeletePropertyRequest request, final XByteBuffer buffer)
    {
        buffer.putCARD16asShort(request.deviceId);
        // Two padding bytes keep the CARD32 atom on a four-byte boundary and match the skip in
        // readBody.
        buffer.putPAD8(2);
        buffer.putCARD32asInt(request.propertyID.value);
    }

    /**
     * No padding is read here, because encode writes none; the atom is decoded against the same
     * named cache that encode fills.
     */
    public static XInput2DeletePropertyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        short deviceId = buffer.decodeCARD16asShort();
        // Key string and parameters must be identical to those in encode, or the shared cache
        // state diverges between both ends.
        int temp = buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawXInput2DeletePropertyRequest.propertyID.value", 0, 7), 32, 7);
        RawATOM temp2 = new RawATOM(temp);
        RawATOM propertyID = temp2;

        RawXInput2DeletePropertyRequest request = new RawXInput2DeletePropertyRequest(clientCache.index, sequenceNumber, deviceId, propertyID);
        return new XInput2DeletePropertyRequestEnvelope(request);
    }

    /**
     * Field order and cache key must mirror decode exactly.
     */
    public static void encode(RawXInput2DeletePropertyRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD16asShort(request.deviceId);
        buffer.encodeCARD32asInt(request.propertyID.value, clientCache.requestCache.getIntCache("RawXInput2DeletePropertyRequest.propertyID.value", 0, 7), 32, 7);
    }

    public XInput2DeletePropertyRequestEnvelope(RawXInput2DeletePropertyRequest request)
    {
        super(request);
    }

    @Override
    public int getSize()
    {
    	// Fixed size, since the request has no variable-length part.
    	return 12; // request header (4) + CARD16, pad (2), CARD32
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
      	// Eight bytes is getSize minus the 4-byte header, and it is exactly what writeBody writes.
      	final XByteBuffer buffer = output.need(8);
      	writeBody(this.request, buffer);
    }

    @Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
    {
		encode(request, clientCache, requestCache, buffer);
	}
}
