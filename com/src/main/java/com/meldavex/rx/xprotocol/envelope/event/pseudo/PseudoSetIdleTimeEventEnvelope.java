/*
 * Wraps a pseudo event holding one 32-bit timerId, registered under EventCode.InputIdle. It
 * converts the value between a four-byte body in an XByteBuffer, a compressed INT32 in the
 * XDecodeBuffer/XEncodeBuffer stream, and a PseudoRawSetIdleTimeEvent. The static factory feeds
 * incoming bytes or compressed data to the static readBody and decode. The instance writeBody and
 * encode send the held response back through the static writeBody and encode. No sequence number
 * is carried either way.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetIdleTimeEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoSetIdleTimeEventEnvelope extends XEventEnvelope<PseudoRawSetIdleTimeEvent>{

    /**
     * The size and sequence-number answers here repeat the instance overrides, so a change to the
     * body layout has to be made in both places.
     */
    public final static IEventFactory<PseudoRawSetIdleTimeEvent> factory = new IEventFactory<PseudoRawSetIdleTimeEvent>(){

		@Override
		public EventCode getEventCode() {
			return EventCode.InputIdle;
		}

		@Override
		public boolean hasSequenceNumber() {
			return false;
		}
		
		public int getFixedSize() {
			return 5;
		}
		
		@Override
		public PseudoSetIdleTimeEventEnvelope create(int seq, PseudoRawSetIdleTimeEvent response){
			return new PseudoSetIdleTimeEventEnvelope(response, seq);
		}
		
		// Keeps only seq and inBuffer; sourceClient, synth, detail and serverSeq are not used by
		// this event.
		public  PseudoSetIdleTimeEventEnvelope readBody(int seq, int sourceClient, boolean synth,
				byte detail, long serverSeq, XByteBuffer inBuffer) {
            return PseudoSetIdleTimeEventEnvelope.readBody(seq, inBuffer);
        }
		
		@Override
		public PseudoSetIdleTimeEventEnvelope decode(
				int seq, 
				boolean fmOption,
				long time,
				ForwarderClientState clientState, 
				XDecodeBuffer xDecodeBuffer){
			return PseudoSetIdleTimeEventEnvelope.decode(seq, fmOption, time, clientState, xDecodeBuffer);
		}

	};

	public static PseudoSetIdleTimeEventEnvelope create(int seq, int timerId) {
        PseudoRawSetIdleTimeEvent response = new PseudoRawSetIdleTimeEvent(timerId);
        return new PseudoSetIdleTimeEventEnvelope(response, seq);
    }
	
	public static PseudoSetIdleTimeEventEnvelope readBody(int seq, XByteBuffer inBuffer) {
		// Signed 32-bit read, so any int value, negatives included, passes through unchanged.
		int timerId = inBuffer.getINT32();
        final PseudoRawSetIdleTimeEvent response = new PseudoRawSetIdleTimeEvent(timerId);
        return new PseudoSetIdleTimeEventEnvelope(response, seq);
    }
	
	public static void writeBody(PseudoRawSetIdleTimeEvent response, XByteBuffer buffer){
		buffer.putINT32(response.timerId);
	}

	public static PseudoSetIdleTimeEventEnvelope decode(int seq, boolean synth, long time, ForwarderClientState clientState, XDecodeBuffer targetClientDecodeBuffer) {
		// Reads the same single INT32 field that encode writes, so adding a field means changing
		// both in the same order.
		int timerId = targetClientDecodeBuffer.decodeINT32();
		PseudoRawSetIdleTimeEvent response = new PseudoRawSetIdleTimeEvent(timerId);
		return new PseudoSetIdleTimeEventEnvelope(response, seq);
    }
	
	public static void encode(PseudoRawSetIdleTimeEvent response, ForwarderClientState clientState, XEncodeBuffer encodeBuffer) {
	    encodeBuffer.encodeINT32(response.timerId);
	}
	
	public PseudoSetIdleTimeEventEnvelope(PseudoRawSetIdleTimeEvent response, int seq) {
		super(response, seq);
	}
	
	@Override
	public boolean hasSequenceNumber() {
		return false;
	}
	
	@Override
	public int getFixedSize() {
		return 5;
	}
	
	@Override
	public int getSize() {
		// Five bytes: the four-byte timerId body plus one more byte beyond what writeBody
		// reserves.
		return 5;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// Reserves the four bytes of the INT32 that the static writeBody writes.
		XByteBuffer buffer = out.need(4);
		writeBody(response, buffer);;
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry seq, ForwarderClientState clientState, XEncodeBuffer clientEncodeBuffer) {
		encode(response, clientState, clientEncodeBuffer);
	}
}
