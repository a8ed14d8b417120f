/*
 * Wraps a one-field pseudo event that carries a headless value. It converts that value between
 * three forms: a plain one-byte body in an XByteBuffer, a compressed form in the
 * XDecodeBuffer/XEncodeBuffer stream, and a PseudoRawSetHeadStateEvent object. Incoming data
 * enters through the static factory, which hands readBody and decode to the static helpers here.
 * The instance writeBody and encode send the held response back out through the same helpers. No
 * sequence number is carried either way.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetHeadStateEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoSetHeadStateEventEnvelope extends XEventEnvelope<PseudoRawSetHeadStateEvent>{

    /**
     * Registered under EventCode.SetHeadState. Its size and sequence-number answers match the
     * instance overrides below, so the two must change together.
     */
    public final static IEventFactory<PseudoRawSetHeadStateEvent> factory = new IEventFactory<PseudoRawSetHeadStateEvent>(){

		@Override
		public EventCode getEventCode() {
			return EventCode.SetHeadState;
		}

		@Override
		public boolean hasSequenceNumber() {
			return false;
		}
		
		public int getFixedSize() {
			return 2;
		}
		
		@Override
		public PseudoSetHeadStateEventEnvelope create(int seq, PseudoRawSetHeadStateEvent response){
			return new PseudoSetHeadStateEventEnvelope(response, seq);
		}
		
		// Only seq and inBuffer are used; sourceClient, synth, detail and serverSeq are dropped.
		public  PseudoSetHeadStateEventEnvelope readBody(int seq, int sourceClient, boolean synth,
				byte detail, long serverSeq, XByteBuffer inBuffer) {
            return PseudoSetHeadStateEventEnvelope.readBody(seq, inBuffer);
        }
		
		@Override
		public PseudoSetHeadStateEventEnvelope decode(
				int seq, 
				boolean fmOption,
				long time,
				ForwarderClientState clientState, 
				XDecodeBuffer xDecodeBuffer){
			// fmOption is passed in the synth position of the static decode, which ignores it
			// along with time and clientState.
			return PseudoSetHeadStateEventEnvelope.decode(seq, fmOption, time, clientState, xDecodeBuffer);
		}

	};

	public static PseudoSetHeadStateEventEnvelope create(int seq, int headless) {
        PseudoRawSetHeadStateEvent response = new PseudoRawSetHeadStateEvent(headless);
        return new PseudoSetHeadStateEventEnvelope(response, seq);
    }
	
	public static PseudoSetHeadStateEventEnvelope readBody(int seq, XByteBuffer inBuffer) {
		// The body is a single unsigned byte, so headless arrives in the range 0 to 255.
		int headless = inBuffer.getCARD8asInt();
        final PseudoRawSetHeadStateEvent response = new PseudoRawSetHeadStateEvent(headless);
        return new PseudoSetHeadStateEventEnvelope(response, seq);
    }
	
	public static void writeBody(PseudoRawSetHeadStateEvent response, XByteBuffer buffer){
		buffer.putCARD8asInt(response.headless);
	}

	public static PseudoSetHeadStateEventEnvelope decode(int seq, boolean synth, long time, ForwarderClientState clientState, XDecodeBuffer targetClientDecodeBuffer) {
		// Reads headless through the XBoolean enum coding rather than as a raw byte. It must stay
		// in step with encode, which writes the same single field the same way.
		int headless = targetClientDecodeBuffer.decodeENUMasInt(XBoolean.class);
		PseudoRawSetHeadStateEvent response = new PseudoRawSetHeadStateEvent(headless);
		return new PseudoSetHeadStateEventEnvelope(response, seq);
    }
	
	public static void encode(PseudoRawSetHeadStateEvent response, ForwarderClientState clientState, XEncodeBuffer encodeBuffer) {
	    encodeBuffer.encodeENUMasInt(response.headless, XBoolean.class);
	}
	
	public PseudoSetHeadStateEventEnvelope(PseudoRawSetHeadStateEvent response, int seq) {
		super(response, seq);
	}
	
	@Override
	public boolean hasSequenceNumber() {
		return false;
	}
	
	@Override
	public int getFixedSize() {
		return 2;
	}
	
	/**
	 * Two bytes in total, one more than the body that writeBody reserves and fills.
	 */
	@Override
	public int getSize() {
		return 2;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// Reserves exactly the one byte that the static writeBody puts out.
		XByteBuffer buffer = out.need(1);
		writeBody(response, buffer);;
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry seq, ForwarderClientState clientState, XEncodeBuffer clientEncodeBuffer) {
		encode(response, clientState, clientEncodeBuffer);
	}
}
