/*
 * Moves one XInput2 raw button-press event between three forms: the RawXInput2RawButtonPressEvent
 * object, its X wire bytes in an XByteBuffer, and the field-by-field stream of XEncodeBuffer and
 * XDecodeBuffer. readBody and writeBody handle the wire form. They start at the length field and
 * take the extension byte from the caller's header byte. decode and encode handle the stream form,
 * which carries the extension byte itself, has no pad bytes and passes the timestamp through the
 * client's shared timestampCache. In every form the mask comes before the axis lists, because the
 * number of set bits in the mask decides how many FP3232 pairs each of the two lists holds.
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
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2RawButtonPressEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.nio.ByteOrder;

public final class XInput2RawButtonPressEventEnvelope extends XEventEnvelope<RawXInput2RawButtonPressEvent>
{
    /**
     * Counts the whole wire size in bytes, header included. The base of 32 is the 4 leading header
     * bytes plus the 28 fixed bytes that writeBody puts before the mask (length 4, evType 2,
     * deviceID 2, time 4, detail 4, sourceID 2, valuatorsLen 2, flags 4, pad 4). The rest is the
     * mask, its padding and 8 bytes per FP3232 in each axis list. For example, a 4-byte mask with
     * 3 bits set gives 32 + 4 + 24 + 24 = 84, plus any padding.
     */
    public static int getSize(RawXInput2RawButtonPressEvent response)
    {
        // fixed part of the event
        int size = 32;
    
        // mask[4 x valuatorsLen]
        size += response.valuators.mask.length;
        
        // The mask array that readBody builds is 4 × valuatorsLen bytes long, so mask.length
        // counts bytes, not valuators.
        size += XByteBuffer.pad(response.valuators.mask.length);

        // axisValues[8 x valuators.bitCount()]
        size += 8 * response.axisValues.length;
        
        // axisValuesRaw[8 x valuators.bitCount()]
        size += 8 * response.axisValuesRaw.length;

        return size;
    }

    /**
     * Builds the event from known field values without touching a buffer. The caller must keep
     * valuatorsLen, the mask and the two axis arrays consistent, since getSize, writeBody and
     * encode use the array lengths exactly as given.
     */
    public static XInput2RawButtonPressEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, byte extension, int length, int evType, RawDEVICE_ID deviceID, RawTIMESTAMP time, int detail, RawDEVICE_ID sourceID, int valuatorsLen, RawSETofEVENT flags, RawSETofNUMBER_MASK valuators, RawFP3232[] axisValues, RawFP3232[] axisValuesRaw)
    {
        RawXInput2RawButtonPressEvent response = new RawXInput2RawButtonPressEvent(clientIndex, sendEvent, sequenceNumber, extension, length, evType, deviceID, time, detail, sourceID, valuatorsLen, flags, valuators, axisValues, axisValuesRaw);
        return new XInput2RawButtonPressEventEnvelope(response, serverIndex);
    }

    /**
     * Parses the body in wire order, with the buffer already positioned at the length field. Each
     * fixed field is read in turn, then the pad, then 4 × valuatorsLen mask bytes, then two lists
     * of valuators.bitCount() FP3232 values, each value read as integral and then decimal.
     */
    public static XInput2RawButtonPressEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer)
    {
        // extension[1] arrives in the header's detail byte; length[4]
        byte extensionByte = detail;
        int lengthInt = buffer.getCARD32asInt();
        
        // evType[2]
        int evTypeShort = buffer.getCARD16();
        
        // deviceID[2]
        int deviceIDShort = buffer.getCARD16();
        RawDEVICE_ID deviceID = new RawDEVICE_ID(deviceIDShort);

        // time[4]
        int timeInt = buffer.getCARD32asInt();
        RawTIMESTAMP time = new RawTIMESTAMP(timeInt);

        // detail[4]
        int detailInt = buffer.getCARD32asInt();

        // sourceID[2]
        int sourceIDShort = buffer.getCARD16();
        RawDEVICE_ID sourceID = new RawDEVICE_ID(sourceIDShort);

        // valuatorsLen[2]
        int valuatorsLenShort = buffer.getCARD16();
        
        // flags[4]
        int flagsInt = buffer.getCARD32asInt();
        RawSETofEVENT flags = new RawSETofEVENT(flagsInt);

        // pad[4]
        buffer.skipPAD8(4);
        
        // mask[4 x valuatorsLen]
        byte[] mask = new byte[4 * valuatorsLenShort];
        buffer.getLISTofINT8(mask, true);
        // The mask decides the length of both axis lists below. With valuatorsLen 0 the mask array
        // is empty.
        RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(valuatorsLenShort, mask);
        
        // axisValues[8 x valuators.bitCount()]
        RawFP3232[] axisValues = new RawFP3232[valuators.bitCount()];
        
        // Larger lists are read in one block and assembled by hand
        if (axisValues.length >= 11)
        {
        	// index moves through axisValuesTemp 8 bytes per value, 4 for the integral part and
        	// then 4 for the decimal part. For 11 values it ends at 88.
        	int index = 0;
    		
    		byte[] axisValuesTemp = new byte[8 * axisValues.length];
    		// One bulk read replaces two reads per value. The bytes are then assembled by hand
    		// according to buffer.order(), so the block path keeps the buffer's declared byte
    		// order.
    		buffer.get(axisValuesTemp);
    		
    		if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
    		{
    			for (int i = 0; i < axisValues.length; i++)
		        {
        			// Little-endian means byte 0 is least significant. Masking each byte with 0xff
        			// stops sign extension, so the bytes 01 00 00 80 give integral 0x80000001, a
        			// negative int.
        			int integral = axisValuesTemp[index++] & 0xff | 
	        			(axisValuesTemp[index++] & 0xff) << 8 | 
						(axisValuesTemp[index++] & 0xff) << 16 | 
						(axisValuesTemp[index++] & 0xff) << 24;
        			
        			// The decimal part is the next 4 bytes, assembled by the same little-endian
        			// rule.
        			int decimal = axisValuesTemp[index++] & 0xff | 
        				(axisValuesTemp[index++] & 0xff) << 8 | 
						(axisValuesTemp[index++] & 0xff) << 16 | 
						(axisValuesTemp[index++] & 0xff) << 24;

        			axisValues[i] = new RawFP3232(integral, decimal);	        			
		        }
    		}
    		else
    		{
    			for (int i = 0; i < axisValues.length; i++)
		        {
        			// Big-endian means byte 0 is most significant, so the same bytes 01 00 00 80
        			// give 0x01000080.
        			int integral = (axisValuesTemp[index++] & 0xff) << 24 | 
	        			(axisValuesTemp[index++] & 0xff) << 16 | 
						(axisValuesTemp[index++] & 0xff) << 8 | 
						axisValuesTemp[index++] & 0xff;
        			
        			int decimal = (axisValuesTemp[index++] & 0xff) << 24 | 
        				(axisValuesTemp[index++] & 0xff) << 16 | 
						(axisValuesTemp[index++] & 0xff) << 8 | 
						axisValuesTemp[index++] & 0xff;

        			axisValues[i] = new RawFP3232(integral, decimal);	        			
		        }
    		}
        }
        else
        {
	        // Lists of fewer than 11 values are read one field at a time. The integral part is
	        // read as a signed INT32 and the decimal part as a CARD32 held in an int.
	        for (int i = 0; i < axisValues.length; i++)
	        {
	            int integral = buffer.getINT32();
	            int decimal = buffer.getCARD32asInt();
	            
	            axisValues[i] = new RawFP3232(integral, decimal);
	        }
        }
        
        // axisValuesRaw[8 x valuators.bitCount()]
        RawFP3232[] axisValuesRaw = new RawFP3232[valuators.bitCount()];

        // Larger lists are read in one block and assembled by hand
        if (axisValuesRaw.length >= 11)
        {
        	// Uses the same block decoding as axisValues, repeated for the raw list. That list has
        	// the same count, since both sizes come from valuators.bitCount().
        	int index = 0;
    		
    		byte[] axisValuesTemp = new byte[8 * axisValuesRaw.length];
    		buffer.get(axisValuesTemp);
    		
    		if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
    		{
    			for (int i = 0; i < axisValuesRaw.length; i++)
		        {
        			int integral = axisValuesTemp[index++] & 0xff | 
	        			(axisValuesTemp[index++] & 0xff) << 8 | 
						(axisValuesTemp[index++] & 0xff) << 16 | 
						(axisValuesTemp[index++] & 0xff) << 24;
        			
        			int decimal = axisValuesTemp[index++] & 0xff | 
        				(axisValuesTemp[index++] & 0xff) << 8 | 
						(axisValuesTemp[index++] & 0xff) << 16 | 
						(axisValuesTemp[index++] & 0xff) << 24;

        			axisValuesRaw[i] = new RawFP3232(integral, decimal);	        			
		        }
    		}
    		else
    		{
    			for (int i = 0; i < axisValuesRaw.length; i++)
		        {
        			int integral = (axisValuesTemp[index++] & 0xff) << 24 | 
	        			(axisValuesTemp[index++] & 0xff) << 16 | 
						(axisValuesTemp[index++] & 0xff) << 8 | 
						axisValuesTemp[index++] & 0xff;
        			
        			int decimal = (axisValuesTemp[index++] & 0xff) << 24 | 
        				(axisValuesTemp[index++] & 0xff) << 16 | 
						(axisValuesTemp[index++] & 0xff) << 8 | 
						axisValuesTemp[index++] & 0xff;

        			axisValuesRaw[i] = new RawFP3232(integral, decimal);	        			
		        }
    		}
        }
        else
        {
	        for (int i = 0; i < axisValuesRaw.length; i++)
	        {
	            int integral = buffer.getINT32();
	            int decimal = buffer.getCARD32asInt();
	            
	            axisValuesRaw[i] = new RawFP3232(integral, decimal);
	        }
        }
        
        // The client index comes from the caller here, while decode takes it from
        // clientCache.index.
        RawXInput2RawButtonPressEvent response = new RawXInput2RawButtonPressEvent(clientIndex, sendEvent, sequenceNumber, extensionByte, lengthInt, evTypeShort, deviceID, time, detailInt, sourceID, valuatorsLenShort, flags, valuators, axisValues, axisValuesRaw);
        
        return new XInput2RawButtonPressEventEnvelope(response, serverIndex);
    }
    
    /**
     * Writes the body in the same field order that readBody reads it, starting at length; the
     * extension byte and the other leading header bytes are not written here. The buffer must have
     * room for getSize − 4 bytes, which is what the instance writeBody requests.
     */
    public static void writeBody(RawXInput2RawButtonPressEvent response, XByteBuffer buffer)
    {
        // length[4]
        buffer.putCARD32asInt(response.length);

        // evType[2]
        buffer.putCARD16(response.evType);
        
        // deviceID[2]
        buffer.putCARD16(response.deviceID.deviceID);
        
        // time[4]
        buffer.putCARD32asInt(response.time.value);

        // detail[4]
        buffer.putCARD32asInt(response.detail);
        
        // sourceID[2]
        buffer.putCARD16(response.sourceID.deviceID);
        
        // valuatorsLen[2]
        buffer.putCARD16(response.valuatorsLen);

        // flags[4]
        buffer.putCARD32asInt(response.flags.value);
        
        // pad[4]
        buffer.putPAD8(4);

        // mask[4 x valuatorsLen]
        buffer.putLISTofINT8(response.valuators.mask, true);
        
        // axisValues[8 x valuators.bitCount()]
        // Larger lists are assembled by hand and written in one block
		if (response.axisValues.length >= 11)
		{
			int index = 0;
			// Each FP3232 takes 8 bytes, so 11 values need an 88-byte block. index fills the block
			// before a single put.
			byte[] axisValues = new byte[8 * response.axisValues.length];
			
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
		        for (int i = 0; i < response.axisValues.length; i++)
		        {
		        	// Little-endian writes the low byte first, and the (byte) cast keeps the low 8
		        	// bits after each shift. Integral 0x80000001 therefore goes out as 01 00 00
		        	// 80, the inverse of readBody's assembly.
		        	axisValues[index++] = (byte)response.axisValues[i].integral;
		        	axisValues[index++] = (byte)(response.axisValues[i].integral >> 8);
		        	axisValues[index++] = (byte)(response.axisValues[i].integral >> 16);
		        	axisValues[index++] = (byte)(response.axisValues[i].integral >> 24);
		        	
		        	axisValues[index++] = (byte)response.axisValues[i].decimal;
		        	axisValues[index++] = (byte)(response.axisValues[i].decimal >> 8);
		        	axisValues[index++] = (byte)(response.axisValues[i].decimal >> 16);
		        	axisValues[index++] = (byte)(response.axisValues[i].decimal >> 24);
		        }
			}
			else
			{
				for (int i = 0; i < response.axisValues.length; i++)
		        {
		        	// Big-endian writes the most significant byte first, so 0x80000001 goes out as
		        	// 80 00 00 01.
		        	axisValues[index++] = (byte)(response.axisValues[i].integral >> 24);
		        	axisValues[index++] = (byte)(response.axisValues[i].integral >> 16);
		        	axisValues[index++] = (byte)(response.axisValues[i].integral >> 8);
		        	axisValues[index++] = (byte)response.axisValues[i].integral;
		        	
		        	axisValues[index++] = (byte)(response.axisValues[i].decimal >> 24);
		        	axisValues[index++] = (byte)(response.axisValues[i].decimal >> 16);
		        	axisValues[index++] = (byte)(response.axisValues[i].decimal >> 8);
		        	axisValues[index++] = (byte)response.axisValues[i].decimal;
		        }
			}
			
			// The whole block goes out in one put, only after every value has been packed.
			buffer.put(axisValues);
		}
		else
		{
	        // Short lists are written one field at a time, integral as INT32 and decimal as
	        // CARD32, the mirror of readBody's short path.
	        for (int i = 0; i < response.axisValues.length; i++)
	        {
	            buffer.putINT32(response.axisValues[i].integral);
	            buffer.putCARD32asInt(response.axisValues[i].decimal);
	        }
		}
        
        // axisValuesRaw[8 x valuators.bitCount()]
        // Larger lists are assembled by hand and written in one block
		if (response.axisValuesRaw.length >= 11)
		{
			// The raw list uses the same threshold and byte layout as axisValues. It is written
			// after axisValues so the order matches what readBody expects.
			int index = 0;
			byte[] axisValuesRaw = new byte[8 * response.axisValuesRaw.length];
			
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
			{
		        for (int i = 0; i < response.axisValuesRaw.length; i++)
		        {
		        	axisValuesRaw[index++] = (byte)response.axisValuesRaw[i].integral;
		        	axisValuesRaw[index++] = (byte)(response.axisValuesRaw[i].integral >> 8);
		        	axisValuesRaw[index++] = (byte)(response.axisValuesRaw[i].integral >> 16);
		        	axisValuesRaw[index++] = (byte)(response.axisValuesRaw[i].integral >> 24);
		        	
		        	axisValuesRaw[index++] = (byte)response.axisValuesRaw[i].decimal;
		        	axisValuesRaw[index++] = (byte)(response.axisValuesRaw[i].decimal >> 8);
		        	axisValuesRaw[index++] = (byte)(response.axisValuesRaw[i].decimal >> 16);
		        	axisValuesRaw[index++] = (byte)(response.axisValuesRaw[i].decimal >> 24);
		        }
			}
			else
			{
				for (int i = 0; i < response.axisValuesRaw.length; i++)
		        {
		        	axisValuesRaw[index++] = (byte)(response.axisValuesRaw[i].integral >> 24);
		        	axisValuesRaw[index++] = (byte)(response.axisValuesRaw[i].integral >> 16);
		        	axisValuesRaw[index++] = (byte)(response.axisValuesRaw[i].integral >> 8);
		        	axisValuesRaw[index++] = (byte)response.axisValuesRaw[i].integral;
		        	
		        	axisValuesRaw[index++] = (byte)(response.axisValuesRaw[i].decimal >> 24);
		        	axisValuesRaw[index++] = (byte)(response.axisValuesRaw[i].decimal >> 16);
		        	axisValuesRaw[index++] = (byte)(response.axisValuesRaw[i].decimal >> 8);
		        	axisValuesRaw[index++] = (byte)response.axisValuesRaw[i].decimal;
		        }
			}
			
			buffer.put(axisValuesRaw);
		}
		else
		{
	        for (int i = 0; i < response.axisValuesRaw.length; i++)
	        {
	            buffer.putINT32(response.axisValuesRaw[i].integral);
	            buffer.putCARD32asInt(response.axisValuesRaw[i].decimal);
	        }
		}
    }

    /**
     * Reads fields in exactly the order encode writes them. The stream has no pad bytes and no
     * length prefix for the mask, so the mask size is rebuilt from the valuatorsLen decoded just
     * before it. Any change to field order or to a field's codec must be made in both methods.
     */
    public static XInput2RawButtonPressEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // extension[1]
        byte extensionByte = buffer.decodeCARD8asByte();
        
        // length[4]
        int lengthInt = buffer.decodeCARD32asInt();

        // evType[2]
        int evTypeShort = buffer.decodeCARD16();
        
        // deviceID[2]
        int deviceIDShort = buffer.decodeCARD16();
        RawDEVICE_ID deviceID = new RawDEVICE_ID(deviceIDShort);
        
        // time[4]
        int timeInt = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
        // The timestamp was decoded against the per-client timestampCache with width 32, the same
        // cache and width that encode uses, so both ends must pass through that cache in the same
        // order.
        RawTIMESTAMP time = new RawTIMESTAMP(timeInt);
        
        // detail[4]
        int detailInt = buffer.decodeCARD32asInt();
        
        // sourceID[2]
        int sourceIDShort = buffer.decodeCARD16();
        RawDEVICE_ID sourceID = new RawDEVICE_ID(sourceIDShort);
        
        // valuatorsLen[2]
        int valuatorsLenShort = buffer.decodeCARD16();
        
        // flags[4]
        int flagsInt = buffer.decodeCARD32asInt();
        RawSETofEVENT flags = new RawSETofEVENT(flagsInt);

        // mask[4 x valuatorsLen]
        byte[] mask = buffer.decodeLISTofINT8(4 * valuatorsLenShort);
        // bitCount() of this mask gives the length of both axis arrays, so it must be built before
        // either list is decoded.
        RawSETofNUMBER_MASK valuators = new RawSETofNUMBER_MASK(valuatorsLenShort, mask);
        
        // axisValues[8 x valuators.bitCount()]
        RawFP3232[] axisValues = new RawFP3232[valuators.bitCount()];
        
        // Unlike readBody there is no bulk path here. Every pair is decoded field by field,
        // integral as INT32 and decimal as CARD32.
        for (int i = 0; i < axisValues.length; i++)
        {
            int integral = buffer.decodeINT32();
            int decimal = buffer.decodeCARD32asInt();
            
            axisValues[i] = new RawFP3232(integral, decimal);
        }
        
        // axisValuesRaw[8 x valuators.bitCount()]
        RawFP3232[] axisValuesRaw = new RawFP3232[valuators.bitCount()];
        
        for (int i = 0; i < axisValuesRaw.length; i++)
        {
            int integral = buffer.decodeINT32();
            int decimal = buffer.decodeCARD32asInt();
            
            axisValuesRaw[i] = new RawFP3232(integral, decimal);
        }
        
        RawXInput2RawButtonPressEvent response = new RawXInput2RawButtonPressEvent(clientCache.index, sendEvent, sequenceNumber, extensionByte, lengthInt, evTypeShort, deviceID, time, detailInt, sourceID, valuatorsLenShort, flags, valuators, axisValues, axisValuesRaw);
        
        return new XInput2RawButtonPressEventEnvelope(response, serverIndex);
    }

    /**
     * Writes the stream form in decode's order. Unlike writeBody it includes the extension byte
     * and leaves out the four pad bytes, and the mask goes out without its length, which decode
     * derives from valuatorsLen.
     */
    public static void encode(RawXInput2RawButtonPressEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        // extension[1]
        buffer.encodeCARD8asByte(response.extension);
        
        // length[4]
        buffer.encodeCARD32asInt(response.length);

        // evType[2]
        buffer.encodeCARD16(response.evType);
        
        // deviceID[2]
        buffer.encodeCARD16(response.deviceID.deviceID);
        
        // time[4]
        buffer.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);

        // detail[4]
        buffer.encodeCARD32asInt(response.detail);

        // sourceID[2]
        buffer.encodeCARD16(response.sourceID.deviceID);

        // valuatorsLen[2]
        buffer.encodeCARD16(response.valuatorsLen);

        // flags[4]
        buffer.encodeCARD32asInt(response.flags.value);
        
        // mask[4 x valuatorsLen]
        buffer.encodeLISTofINT8(response.valuators.mask);
        
        // axisValues[8 x valuators.bitCount()]
        for (int i = 0; i < response.axisValues.length; i++)
        {
            // Each value becomes two stream fields, integral then decimal, and decode must read
            // them back in the same pairs.
            buffer.encodeINT32(response.axisValues[i].integral);
            buffer.encodeCARD32asInt(response.axisValues[i].decimal);
        }
        
        // axisValuesRaw[8 x valuators.bitCount()]
        for (int i = 0; i < response.axisValuesRaw.length; i++)
        {
            buffer.encodeINT32(response.axisValuesRaw[i].integral);
            buffer.encodeCARD32asInt(response.axisValuesRaw[i].decimal);
        }
    }

    /**
     * Ties this envelope to the Generic event code through IEventFactory. readBody and decode
     * forward to the static methods, and create only wraps an event that already exists.
     */
    public static final IEventFactory<RawXInput2RawButtonPressEvent> factory = new IEventFactory<RawXInput2RawButtonPressEvent>()
    {
        @Override
        public EventCode getEventCode()
        {
            return EventCode.Generic;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            // Reports that this event carries a sequence number, which readBody and decode then
            // receive as a parameter.
            return true;
        }

        @Override
        public int getFixedSize()
        {
            // Returns 0 because the size is not fixed: it grows with valuatorsLen and with the bit
            // count of the mask.
            return 0;
        }

        @Override
        public XInput2RawButtonPressEventEnvelope create(int serverIndex, RawXInput2RawButtonPressEvent event)
        {
            return new XInput2RawButtonPressEventEnvelope(event, serverIndex);
        }

        @Override
        public XInput2RawButtonPressEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer)
        {
            return XInput2RawButtonPressEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, detail, sequenceNumber, buffer);
        }

        @Override
        public XInput2RawButtonPressEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return XInput2RawButtonPressEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    /**
     * Keeps the wrapped event together with the index of the server it belongs to, both passed to
     * XEventEnvelope.
     */
    public XInput2RawButtonPressEventEnvelope(RawXInput2RawButtonPressEvent response, int serverIndex)
    {
        super(response, serverIndex);
    }

    @Override
    public int getFixedSize()
    {
        return 0;
    }

    @Override
    public int getSize()
    {
        // Delegates to the static getSize, so the size reported for the envelope and the size used
        // in writeBody always agree.
        return getSize(this.response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Subtracting 4 leaves exactly what the static writeBody puts out: the 28 fixed bytes from
        // length through pad, the mask and both axis lists. The first 4 header bytes are not part
        // of this request.
        int size = XInput2RawButtonPressEventEnvelope.getSize(this.response) - 4;
        XByteBuffer buffer = output.need(size);
        XInput2RawButtonPressEventEnvelope.writeBody(this.response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        // The bytes produced depend only on the wrapped event and on clientCache, whose
        // timestampCache carries state from one event to the next.
        XInput2RawButtonPressEventEnvelope.encode(this.response, clientCache, buffer);
    }
}
