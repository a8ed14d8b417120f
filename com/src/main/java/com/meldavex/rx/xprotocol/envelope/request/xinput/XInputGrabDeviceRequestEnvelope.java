/*
 * Converts an XInput GrabDevice request between its raw record, the plain wire layout (readBody,
 * writeBody) and a compressed stream (encode, decode). Compression draws on per-client caches in
 * ForwarderClientState: the window cache, and the shared timestamp cache in commonCache. So encode
 * and decode must walk the fields in identical order and with identical codings. getSize sizes the
 * buffer for writeBody. The static factory exposes opcodes, parsing, decoding and replay
 * translation, and marks the request synchronous, as the envelope's own isSynchronous does.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGRAB_MODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGrabDeviceRequest;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGrabDeviceRequestEnvelope extends XRequestEnvelope<RawXInputGrabDeviceRequest>
{
	/**
	 * The 20 fixed bytes are a 4-byte header plus a 16-byte body: window 4, timestamp 4, nevents
	 * 2, two modes, owner flag and device id of 1 byte each, and 2 pad. Each event class adds 4
	 * bytes, so 2 events give 28.
	 */
	public static int getSize(RawXInputGrabDeviceRequest request)
	{
		int size = 20;
		size += 4 * request.events.length;
        return size;
	}
	public static XInputGrabDeviceRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW wid, RawTIMESTAMP timeStamp, 
	                                            int nevents, RawGRAB_MODE thisMode, RawGRAB_MODE otherMode, byte ownerEvents, 
	                                            byte id, int[] events)
	{
		RawXInputGrabDeviceRequest request = new RawXInputGrabDeviceRequest(clientIndex, sequenceNumber, wid, timeStamp, 
                                                      nevents, thisMode, otherMode, ownerEvents, id, events);
		return new XInputGrabDeviceRequestEnvelope(request);
	}
	
	/**
	 * Reads the body in wire order from a buffer positioned after the header. Grab modes are
	 * widened to int for RawGRAB_MODE, while the owner flag and device id stay bytes.
	 */
	public static XInputGrabDeviceRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer)
		throws ErrorException
	{
		int xid = buffer.getCARD32asInt();
		RawWINDOW wid = new RawWINDOW(xid);
        
        int timeStampValue = buffer.getCARD32asInt();
		RawTIMESTAMP timeStamp = new RawTIMESTAMP(timeStampValue);
        
        int nevents = buffer.getCARD16();
        
        int thisModeValue = buffer.getCARD8asInt();
        RawGRAB_MODE thisMode = new RawGRAB_MODE(thisModeValue);
        
        int otherModeValue = buffer.getCARD8asInt();
        RawGRAB_MODE otherMode = new RawGRAB_MODE(otherModeValue);
        
        byte ownerEvents = buffer.getCARD8asByte();
        
        byte id = buffer.getCARD8asByte();
        
        //PAD8/2
        buffer.skipPAD8(2); 
        
        // The event array takes its length from the nevents field on the wire; zero gives an empty
        // list.
        int[] events = new int[nevents];
        buffer.getLISTofCARD32asInt(events);

		RawXInputGrabDeviceRequest request = new RawXInputGrabDeviceRequest(clientIndex, sequenceNumber, wid, timeStamp, nevents,
		    thisMode, otherMode, ownerEvents, id, events);
        		
		return new XInputGrabDeviceRequestEnvelope(request);
	}
	
	/**
	 * The order and widths match readBody exactly, so output parses back into an equal request.
	 */
	public static void writeBody(RawXInputGrabDeviceRequest request, XByteBuffer buffer)
	{
        buffer.putCARD32asInt(request.wid.xid);
        
        buffer.putCARD32asInt(request.timeStamp.value);
        
        buffer.putCARD16(request.nevents);
        
        buffer.putCARD8asInt(request.thisMode.value);
        
        buffer.putCARD8asInt(request.otherMode.value);
        
        buffer.putCARD8asByte(request.ownerEvents);
        
        buffer.putCARD8asByte(request.id);
        
        // Two pad bytes align the event list on a 4-byte boundary. The compressed stream omits
        // them.
        buffer.putPAD8(2);
        
        buffer.putLISTofCARD32asInt(request.events);
	}

    /**
     * Mirrors encode step by step. Any change to the field order or to a coding on one side must
     * be made on the other too.
     */
    public static XInputGrabDeviceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
    	int xid;
	    if (buffer.readLowOrderNBits(1) == 1)
		{
	        xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
	    }
	    else
	    {
	        xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
	    }
		RawWINDOW wid = new RawWINDOW(xid);
        
        // The timestamp is coded through the timestamp cache in commonCache, a cache that other
        // requests may also use. Its state therefore depends on everything coded before this
        // request.
        int timeStampValue = buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32);
		RawTIMESTAMP timeStamp = new RawTIMESTAMP(timeStampValue);
        
        int nevents = buffer.decodeCARD16();
        
        int thisModeValue = buffer.decodeENUMasInt(GrabMode.class);
        RawGRAB_MODE thisMode = new RawGRAB_MODE(thisModeValue);
        
        int otherModeValue = buffer.decodeENUMasInt(GrabMode.class);
        RawGRAB_MODE otherMode = new RawGRAB_MODE(otherModeValue);
        
        // Here the owner flag is coded as an XBoolean enum. GrabDeviceKey codes the same flag as a
        // plain byte.
        byte ownerEvents = buffer.decodeENUMasByte(XBoolean.class);
        
        byte id = buffer.decodeCARD8asByte();
        
        //PAD8/2
        
        int[] events = buffer.decodeLISTofCARD32asInt(nevents);

		// The client index comes from the forwarder state, since the compressed stream holds no
		// client index.
		RawXInputGrabDeviceRequest request = new RawXInputGrabDeviceRequest(clientCache.index, sequenceNumber, wid, timeStamp, nevents,
		    thisMode, otherMode, ownerEvents, id, events);
        		
		return new XInputGrabDeviceRequestEnvelope(request);
    }
    /**
     * Produces the field sequence decode expects. The window is flagged and coded in 32 bits when
     * any of its top three bits is set, and in 29 bits otherwise.
     */
    public static void encode(RawXInputGrabDeviceRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
	    if ((request.wid.xid & 0xe0000000) != 0)
	    {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
	    }
	    else
	    {
	        buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 29);
	    }
	    
	    // The timestamp is coded with the full 32-bit width, through the same cache decode reads.
	    buffer.encodeCARD32asInt(request.timeStamp.value, clientCache.requestCache.commonCache.timestampCache, 32);
        
        buffer.encodeCARD16(request.nevents);
        
        buffer.encodeENUMasInt(request.thisMode.value, GrabMode.class);
        
        buffer.encodeENUMasInt(request.otherMode.value, GrabMode.class);
        
        // The owner flag must be a valid XBoolean value to be coded as that enum.
        buffer.encodeENUMasByte(request.ownerEvents, XBoolean.class);
        
        buffer.encodeCARD8asByte(request.id);
        
        //PAD8/2
        
        buffer.encodeLISTofCARD32asInt(request.events);
        
    }
    
    public XInputGrabDeviceRequestEnvelope(RawXInputGrabDeviceRequest request)
    {
        super(request);
    }
    
    /**
     * This override agrees with the factory's isSynchronous, which also returns true for this
     * request.
     */
    public boolean isSynchronous()
	{
		return true;
	}
    
    public int getSize()
	{
		return getSize(request);
	}
	
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// The 4 header bytes are excluded because writeBody writes only the body. With 2 events,
		// that claims 24 bytes.
		int size = getSize(request) - 4;
		XByteBuffer buffer = output.need(size);
		writeBody(request, buffer);
	}
	
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
	    encode(request, clientCache, requestCache, buffer);
	}

    /**
     * The factory reports XINPUT as the major opcode and GrabDevice as the minor, with a sequence
     * number, and marks the request synchronous.
     */
    public static final IRequestFactory<RawXInputGrabDeviceRequest> factory = new IRequestFactory<RawXInputGrabDeviceRequest>()
	{
	    public OpCode getMajorOpCode()
	    {
	        return OpCode.XINPUT;
	    }
	    public Enum getMinorOpCode()
	    {
	        return XInputOpCode.XInputGrabDevice;
	    }
	    public boolean hasSequenceNumber()
	    {
	        return true;
	    }
	    public boolean isSynchronous()
	    {
	        return true;
	    }
		
		public XInputGrabDeviceRequestEnvelope create(RawXInputGrabDeviceRequest request)
		{
			return new XInputGrabDeviceRequestEnvelope(request);
		}
		
		public XInputGrabDeviceRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer)
			throws ErrorException
		{
			return XInputGrabDeviceRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}
		
		public XInputGrabDeviceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return XInputGrabDeviceRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		// Replay remaps only the window xid and takes the client index and sequence number from
		// the translator. The timestamp, modes, flags and events array are reused from the
		// recorded request.
		public RawXInputGrabDeviceRequest translate(RawXInputGrabDeviceRequest request, ITranslator translator)
		{
			int xid = translator.translateXID(request.wid.xid);
			RawWINDOW wid = new RawWINDOW(xid);
	        return new RawXInputGrabDeviceRequest(translator.getClientIndex(), translator.getSequenceNumber(), 
		        wid, request.timeStamp, request.nevents, request.thisMode, request.otherMode, request.ownerEvents, request.id, request.events);
	    }
	};
}
