/*
 * Converts an XInput GrabDeviceKey request between its raw record and two byte forms: the plain
 * wire layout, read by readBody and written by writeBody, and a compressed stream, written by
 * encode and read by decode. The compressed path reads and updates caches held per client in
 * ForwarderClientState. So encode and decode must visit the fields in the same order, with the
 * same cache keys and bit widths, or the two ends fall out of step. getSize tells writeBody how
 * much buffer to claim, and the static factory exposes opcodes, parsing, decoding and replay
 * translation through IRequestFactory.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGrabDeviceKeyRequest;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGrabDeviceKeyRequestEnvelope extends XRequestEnvelope<RawXInputGrabDeviceKeyRequest>
{
	/**
	 * The fixed 20 bytes are a 4-byte request header plus a 16-byte body: window 4, nevents 2,
	 * modifiers 2, six single bytes and 2 pad. Each event class adds 4 bytes, so 3 events give 20
	 * + 12 = 32.
	 */
	public static int getSize(RawXInputGrabDeviceKeyRequest request)
	{
		int size = 20;
		size += 4 * request.events.length;
        return size;
	}
	public static XInputGrabDeviceKeyRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW wid, int nevents,
															RawSETofKEY_MASK modifiers, byte modifierDevice,
															byte grabbedDevice, RawKEYCODE keyCode, byte thisMode,
															byte otherMode, byte ownerEvents, int[] events)
	{
		RawXInputGrabDeviceKeyRequest request = new RawXInputGrabDeviceKeyRequest(clientIndex, sequenceNumber, wid,
        nevents, modifiers, modifierDevice, grabbedDevice, keyCode, thisMode, otherMode, ownerEvents, events);
		return new XInputGrabDeviceKeyRequestEnvelope(request);
	}
	
	/**
	 * Fields are read in wire order straight from the buffer, which must already be positioned
	 * after the request header. The list length comes from the nevents field read here, not from
	 * the length argument.
	 */
	public static XInputGrabDeviceKeyRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer)
		throws ErrorException
	{
	    int xid = buffer.getCARD32asInt();
		RawWINDOW wid = new RawWINDOW(xid);
        
        int nevents = buffer.getCARD16();
        
        int modifiersValue = buffer.getCARD16();
		RawSETofKEY_MASK modifiers = new RawSETofKEY_MASK(modifiersValue);
        
        byte modifierDevice = buffer.getCARD8asByte();
        
        byte grabbedDevice = buffer.getCARD8asByte();
        
        byte keyCodeValue = buffer.getCARD8asByte();
		RawKEYCODE keyCode = new RawKEYCODE(keyCodeValue);
        
        byte thisMode = buffer.getCARD8asByte();
        
        byte otherMode = buffer.getCARD8asByte();
        
        byte ownerEvents = buffer.getCARD8asByte();
        
        buffer.skipPAD8(2);
        
        // The array is sized from the nevents value on the wire. A count of 0 yields an empty
        // list, and nothing further is read.
        int[] events = new int[nevents];
        buffer.getLISTofCARD32asInt(events);

		RawXInputGrabDeviceKeyRequest request = new RawXInputGrabDeviceKeyRequest(clientIndex, sequenceNumber, wid, nevents,
		    modifiers, modifierDevice, grabbedDevice, keyCode, thisMode, otherMode, ownerEvents, events);
        		
		return new XInputGrabDeviceKeyRequestEnvelope(request);
	}
	
	/**
	 * Writes exactly the fields readBody reads, in the same order, so a body written here parses
	 * back unchanged. The buffer must hold getSize minus the 4 header bytes.
	 */
	public static void writeBody(RawXInputGrabDeviceKeyRequest request, XByteBuffer buffer)
	{
        buffer.putCARD32asInt(request.wid.xid);
        buffer.putCARD16(request.nevents);
        buffer.putCARD16(request.modifiers.value);
        buffer.putCARD8asByte(request.modifierDevice);
        buffer.putCARD8asByte(request.grabbedDevice);
        buffer.putCARD8asByte(request.keyCode.value);
        buffer.putCARD8asByte(request.thisMode);
        buffer.putCARD8asByte(request.otherMode);
        buffer.putCARD8asByte(request.ownerEvents);
        // The two pad bytes keep the event list 4-byte aligned; they exist only on the wire and
        // are never carried in the compressed stream.
        buffer.putPAD8(2);
        buffer.putLISTofCARD32asInt(request.events);
	}

    /**
     * Mirrors encode field by field. The cached fields (window, modifiers, key code) look values
     * up in the client's request caches, so decoding must run in the same request order as
     * encoding did on the other side.
     */
    public static XInputGrabDeviceKeyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
	    int xid;
		// One flag bit from encode says whether any of the top three xid bits were set. If so, all
		// 32 bits were coded; otherwise only the low 29.
		if (buffer.readLowOrderNBits(1) == 1)
		{
	        xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
	    }
	    else
	    {
	        xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
	    }
		RawWINDOW wid = new RawWINDOW(xid);
        
        int nevents = buffer.decodeCARD16();
        
        // The string key picks a shared 8-entry short cache. It must match the key encode uses, or
        // the caches diverge.
        int modifiersValue = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawXInputGrabDeviceKeyRequest.modifiers.value", 8), 16);
		RawSETofKEY_MASK modifiers = new RawSETofKEY_MASK(modifiersValue);
        
        byte modifierDevice = buffer.decodeCARD8asByte();
        
        byte grabbedDevice = buffer.decodeCARD8asByte();
        
        // Key codes go through their own 8-entry byte cache, keyed the same way encode keys it.
        byte keyCodeValue = buffer.decodeCARD8asByte(clientCache.requestCache.getByteCache("RawXInputGrabDeviceKeyRequest.keyCode.value", 8), 8);
		RawKEYCODE keyCode = new RawKEYCODE(keyCodeValue);
        
        // Both grab modes are coded as GrabMode enum values rather than raw bytes, so encode and
        // decode must agree on that enum.
        byte thisMode = buffer.decodeENUMasByte(GrabMode.class);
        
        byte otherMode = buffer.decodeENUMasByte(GrabMode.class);
        
        byte ownerEvents = buffer.decodeCARD8asByte();
        
        // The list length is taken from the nevents decoded above, while encode writes
        // request.events. The two match only when nevents equals events.length.
        int[] events = buffer.decodeLISTofCARD32asInt(nevents);

		// The client index comes from the forwarder client state, because the compressed stream
		// does not carry it.
		RawXInputGrabDeviceKeyRequest request = new RawXInputGrabDeviceKeyRequest(clientCache.index, sequenceNumber, wid, nevents,
		    modifiers, modifierDevice, grabbedDevice, keyCode, thisMode, otherMode, ownerEvents, events);
        		
		return new XInputGrabDeviceKeyRequestEnvelope(request);
    }
    /**
     * Writes the compressed form in the exact order decode reads it. Unlike writeBody, it emits no
     * padding.
     */
    public static void encode(RawXInputGrabDeviceKeyRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
	    // Worked example: xid 0x00400001 has its top three bits clear, so it sends flag 0 and 29
	    // bits. xid 0x20000000 sets flag 1 and sends 32 bits.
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

        // nevents is sent uncached; decode relies on it to size the event list.
        buffer.encodeCARD16(request.nevents);
		
        buffer.encodeCARD16(request.modifiers.value, clientCache.requestCache.getShortCache("RawXInputGrabDeviceKeyRequest.modifiers.value", 8), 16);
        
        buffer.encodeCARD8asByte(request.modifierDevice);
        
        buffer.encodeCARD8asByte(request.grabbedDevice);
		
        buffer.encodeCARD8asByte(request.keyCode.value, clientCache.requestCache.getByteCache("RawXInputGrabDeviceKeyRequest.keyCode.value", 8), 8);
        		
        buffer.encodeENUMasByte(request.thisMode, GrabMode.class);
        
        buffer.encodeENUMasByte(request.otherMode, GrabMode.class);
        
        buffer.encodeCARD8asByte(request.ownerEvents);
        
        //PAD8/2
        
        buffer.encodeLISTofCARD32asInt(request.events);
        
    }
    
    public XInputGrabDeviceKeyRequestEnvelope(RawXInputGrabDeviceKeyRequest request)
    {
        super(request);
    }
    
    public int getSize()
	{
		return getSize(request);
	}
	
	/**
	 * Subtracts the 4 header bytes from getSize, because writeBody only fills the body. With 3
	 * events, that claims 28 bytes.
	 */
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		int size = getSize(request) - 4;
		XByteBuffer buffer = output.need(size);
		writeBody(request, buffer);
	}
	
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
	    encode(request, clientCache, requestCache, buffer);
	}

    /**
     * The factory reports XINPUT as the major opcode and GrabDeviceKey as the minor, with a
     * sequence number. Unlike GrabDevice, it is marked not synchronous.
     */
    public static final IRequestFactory<RawXInputGrabDeviceKeyRequest> factory = new IRequestFactory<RawXInputGrabDeviceKeyRequest>()
	{
	    public OpCode getMajorOpCode()
	    {
	        return OpCode.XINPUT;
	    }
	    public Enum getMinorOpCode()
	    {
	        return XInputOpCode.XInputGrabDeviceKey;
	    }
	    public boolean hasSequenceNumber()
	    {
	        return true;
	    }
	    public boolean isSynchronous()
	    {
	        return false;
	    }
		
		public XInputGrabDeviceKeyRequestEnvelope create(RawXInputGrabDeviceKeyRequest request)
		{
			return new XInputGrabDeviceKeyRequestEnvelope(request);
		}
		
		public XInputGrabDeviceKeyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer)
			throws ErrorException
		{
			return XInputGrabDeviceKeyRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}
		
		public XInputGrabDeviceKeyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return XInputGrabDeviceKeyRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		// Only the window xid is remapped for replay, and the client index and sequence number
		// come from the translator. The other fields, including the events array reference, are
		// reused from the original request.
		public RawXInputGrabDeviceKeyRequest translate(RawXInputGrabDeviceKeyRequest request, ITranslator translator)
		{
			int xid = translator.translateXID(request.wid.xid);
			RawWINDOW wid = new RawWINDOW(xid);
	        return new RawXInputGrabDeviceKeyRequest(translator.getClientIndex(), translator.getSequenceNumber(), 
		        wid, request.nevents, request.modifiers, request.modifierDevice, request.grabbedDevice, 
		        request.keyCode, request.thisMode, request.otherMode, request.ownerEvents, request.events);
	    }
	};
}
