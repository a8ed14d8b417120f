/*
 * Converts the XInput2 GetClientPointer request, whose only field is a window id, between raw wire
 * bytes, a compressed stream and a replayed form. The factory registers it under the XINPUT major
 * opcode, with a sequence number, and marks it synchronous, as the envelope's own isSynchronous
 * does too. In compressed form the window id is preceded by a one-bit flag that picks a 32-bit or
 * 29-bit encoding against the client's window cache, so encode and decode must agree on that bit
 * and on the cache. The raw body is a single CARD32.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2GetClientPointerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2GetClientPointerRequestEnvelope extends XRequestEnvelope<RawXInput2GetClientPointerRequest>
{
	/**
	 * Stateless factory shared by all instances; unlike the two property requests it reports this
	 * request as synchronous.
	 */
	public static final IRequestFactory<RawXInput2GetClientPointerRequest> factory =  new IRequestFactory<RawXInput2GetClientPointerRequest>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.XINPUT;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return XInputOpCode.XInput2GetClientPointer;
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
		public XInput2GetClientPointerRequestEnvelope create(RawXInput2GetClientPointerRequest request)
		{
			return new XInput2GetClientPointerRequestEnvelope(request);
		}

		@Override
		public XInput2GetClientPointerRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			// Detail and length are ignored, because the body is always one CARD32.
			return XInput2GetClientPointerRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public XInput2GetClientPointerRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return XInput2GetClientPointerRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawXInput2GetClientPointerRequest translate(RawXInput2GetClientPointerRequest request, ITranslator translator)
		{
			// The window id goes through translateXID so it names the matching window in the
			// replay session.
			int temp;
			temp = translator.translateXID(request.window.xid);
			RawWINDOW window = new RawWINDOW(temp);
			return new RawXInput2GetClientPointerRequest(translator.getClientIndex(), translator.getSequenceNumber(), window);
		}
	};

	public static XInput2GetClientPointerRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW window)
    {
        RawXInput2GetClientPointerRequest request = new RawXInput2GetClientPointerRequest(clientIndex, sequenceNumber, window);
        return new XInput2GetClientPointerRequestEnvelope(request);
    }

    public static XInput2GetClientPointerRequestEnvelope readBody(int clientIndex, long sequenceNumber, final XByteBuffer buffer) throws ErrorException
    {
        int temp = buffer.getCARD32asInt();
        RawWINDOW temp2 = new RawWINDOW(temp);
        RawWINDOW window = temp2;

        RawXInput2GetClientPointerRequest request = new RawXInput2GetClientPointerRequest(clientIndex, sequenceNumber, window);
        return new XInput2GetClientPointerRequestEnvelope(request);
    }

    public static void writeBody(RawXInput2GetClientPointerRequest request, final XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.window.xid);
    }

    public static XInput2GetClientPointerRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // a leading bit tells whether the XID needs all 32 bits or fits in 29
        int temp = (buffer.readLowOrderNBits(1) == 1) ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        RawWINDOW temp2 = new RawWINDOW(temp);
        RawWINDOW window = temp2;

        RawXInput2GetClientPointerRequest request = new RawXInput2GetClientPointerRequest(clientCache.index, sequenceNumber, window);
        return new XInput2GetClientPointerRequestEnvelope(request);
    }

    public static void encode(RawXInput2GetClientPointerRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        // The mask tests the top three bits. Example: xid 0x00400001 has them clear, so flag 0 and
        // 29 bits; xid 0x20000000 sets bit 29, so flag 1 and all 32 bits.
        if ((request.window.xid & 0xe0000000) != 0)
        {
            // The flag bit goes out before the value so decode knows which width to read next.
            buffer.writeLowOrderNBits(1, 1);
            // Both branches use the same windowCache that decode reads from, so every encode
            // changes the state later decodes depend on.
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
        }
    }

    public XInput2GetClientPointerRequestEnvelope(RawXInput2GetClientPointerRequest request)
    {
        super(request);
    }

    /**
     * Agrees with the factory's isSynchronous, so the envelope and the factory report the same
     * thing.
     */
    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    @Override
    public int getSize()
    {
    	// Fixed size, since the body is one CARD32 window id.
    	return 8; // request header (4) + CARD32
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
      	// Four bytes is getSize minus the 4-byte header, the single CARD32 writeBody writes.
      	final XByteBuffer buffer = output.need(4);
      	writeBody(this.request, buffer);
    }

    @Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
    {
		encode(request, clientCache, requestCache, buffer);
	}
}
