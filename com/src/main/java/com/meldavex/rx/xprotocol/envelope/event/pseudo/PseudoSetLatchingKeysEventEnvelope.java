/*
 * Wraps a pseudo event that names a root window and two flag values, capsLockSet and releaseKeys,
 * registered under EventCode.SetLatchingKeys. It converts the event between a six-byte body in an
 * XByteBuffer, a compressed form in the XDecodeBuffer/XEncodeBuffer stream, and a
 * PseudoRawSetLatchingKeysEvent. The static factory hands incoming data to readBody or decode, and
 * the instance writeBody and encode send the held response back out. In compressed form, the
 * window id is coded against the windowCache in the client state's responseCache, and both flags
 * go through the XBoolean enum coding.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetLatchingKeysEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoSetLatchingKeysEventEnvelope extends XEventEnvelope<PseudoRawSetLatchingKeysEvent>{

    /**
     * Its fixed size and sequence-number answers mirror the instance overrides and must change
     * with them.
     */
    public final static IEventFactory<PseudoRawSetLatchingKeysEvent> factory = new IEventFactory<PseudoRawSetLatchingKeysEvent>(){

		@Override
		public EventCode getEventCode() {
			return EventCode.SetLatchingKeys;
		}

		@Override
		public boolean hasSequenceNumber() {
			return false;
		}
		
		public int getFixedSize() {
			return 7;
		}
		
		@Override
		public PseudoSetLatchingKeysEventEnvelope create(int seq, PseudoRawSetLatchingKeysEvent response){
			return new PseudoSetLatchingKeysEventEnvelope(response, seq);
		}
		
		public  PseudoSetLatchingKeysEventEnvelope readBody(int seq, int sourceClient, boolean synth,
				byte detail, long serverSeq, XByteBuffer inBuffer) {
            return PseudoSetLatchingKeysEventEnvelope.readBody(seq, inBuffer);
        }
		
		@Override
		public PseudoSetLatchingKeysEventEnvelope decode(
				int seq, 
				boolean fmOption,
				long time,
				ForwarderClientState clientState, 
				XDecodeBuffer xDecodeBuffer){
			return PseudoSetLatchingKeysEventEnvelope.decode(seq, fmOption, time, clientState, xDecodeBuffer);
		}

	};

	public static PseudoSetLatchingKeysEventEnvelope create(int seq, RawWINDOW root, int capsLockSet, int releaseKeys) {
        PseudoRawSetLatchingKeysEvent response = new PseudoRawSetLatchingKeysEvent(root, capsLockSet, releaseKeys);
        return new PseudoSetLatchingKeysEventEnvelope(response, seq);
    }
	
	public static PseudoSetLatchingKeysEventEnvelope readBody(int seq, XByteBuffer inBuffer) {
		// Field order on the wire is the 4-byte window id, then the caps-lock byte, then the
		// release-keys byte; writeBody uses the same order.
		int xid = inBuffer.getCARD32asInt();
		RawWINDOW root = new RawWINDOW(xid);
		// In this plain form each flag is one unsigned byte, 0 to 255.
		int capsLockSet = inBuffer.getCARD8asInt();
		int releaseKeys = inBuffer.getCARD8asInt();
        final PseudoRawSetLatchingKeysEvent response = new PseudoRawSetLatchingKeysEvent(root, capsLockSet, releaseKeys);
        return new PseudoSetLatchingKeysEventEnvelope(response, seq);
    }
	
	public static void writeBody(PseudoRawSetLatchingKeysEvent response, XByteBuffer buffer){
		buffer.putCARD32asInt(response.root.xid);
		buffer.putCARD8asInt(response.capsLockSet);
		buffer.putCARD8asInt(response.releaseKeys);
	}

	public static PseudoSetLatchingKeysEventEnvelope decode(int seq, boolean synth, long time, ForwarderClientState clientState, XDecodeBuffer targetClientDecodeBuffer) {
		// A one-bit prefix tells how wide the window id is. A 1 means all 32 bits follow; a 0
		// means only the low 29 bits were coded because the top three are zero. The bit must
		// therefore be read before the id.
		int xid;
		
		//TODO replace magic numbers with static Final values
        if(targetClientDecodeBuffer.readLowOrderNBits(1) == 1)
            xid = targetClientDecodeBuffer.decodeCARD32asInt(clientState.responseCache.windowCache, 32);
        else {
            xid = targetClientDecodeBuffer.decodeCARD32asInt(clientState.responseCache.windowCache, 29);
        }
        
		RawWINDOW root = new RawWINDOW(xid); 
		
		// The two flags follow the window id, in the same order encode writes them.
		int capsLockSet = targetClientDecodeBuffer.decodeENUMasInt(XBoolean.class);
		int releaseKeys = targetClientDecodeBuffer.decodeENUMasInt(XBoolean.class);
		PseudoRawSetLatchingKeysEvent response = new PseudoRawSetLatchingKeysEvent(root, capsLockSet, releaseKeys);
		return new PseudoSetLatchingKeysEventEnvelope(response, seq);
    }
	
	public static void encode(PseudoRawSetLatchingKeysEvent response, ForwarderClientState clientState, XEncodeBuffer encodeBuffer) {
	    //root
        if((response.root.xid & 0b11100000000000000000000000000000) != 0) {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(response.root.xid, clientState.responseCache.windowCache, 32);
        } else {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(response.root.xid, clientState.responseCache.windowCache, 29);
        }
	    
	    // Written after the window id, matching the order decode reads.
	    encodeBuffer.encodeENUMasInt(response.capsLockSet, XBoolean.class);
	    encodeBuffer.encodeENUMasInt(response.releaseKeys, XBoolean.class);
	}
	
	public PseudoSetLatchingKeysEventEnvelope(PseudoRawSetLatchingKeysEvent response, int seq) {
		super(response, seq);
	}
	
	@Override
	public boolean hasSequenceNumber() {
		return false;
	}
	
	@Override
	public int getFixedSize() {
		return 7;
	}
	
	@Override
	public int getSize() {
		// Seven bytes, one more than the six-byte body of id and two flags.
		return 7;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// Six bytes: four for the window id and one each for the two flags.
		XByteBuffer buffer = out.need(6);
		writeBody(response, buffer);;
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry seq, ForwarderClientState clientState, XEncodeBuffer clientEncodeBuffer) {
		encode(response, clientState, clientEncodeBuffer);
	}
}
