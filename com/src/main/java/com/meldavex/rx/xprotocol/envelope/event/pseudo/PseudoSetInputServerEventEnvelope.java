/*
 * Wraps a pseudo event carrying a single 32-bit inputEventServer value, registered under
 * EventCode.SetInputServer. It converts the value between a four-byte body in an XByteBuffer, a
 * compressed INT32 through XDecodeBuffer/XEncodeBuffer, and a PseudoRawSetInputServerEvent.
 * Incoming data enters through the static factory, which delegates to the static readBody and
 * decode. Outgoing data leaves through the instance writeBody and encode, which call the static
 * writeBody and encode with the held response. No sequence number is attached.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetInputServerEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoSetInputServerEventEnvelope extends XEventEnvelope<PseudoRawSetInputServerEvent>{

    /**
     * The sizes and the no-sequence-number answer here duplicate the instance overrides and must
     * match them.
     */
    public final static IEventFactory<PseudoRawSetInputServerEvent> factory = new IEventFactory<PseudoRawSetInputServerEvent>(){

		@Override
		public EventCode getEventCode() {
			return EventCode.SetInputServer;
		}

		@Override
		public boolean hasSequenceNumber() {
			return false;
		}
		
		public int getFixedSize() {
			return 5;
		}
		
		@Override
		public PseudoSetInputServerEventEnvelope create(int seq, PseudoRawSetInputServerEvent response){
			return new PseudoSetInputServerEventEnvelope(response, seq);
		}
		
		// Of the header values only seq is kept; the body supplies the rest.
		public  PseudoSetInputServerEventEnvelope readBody(int seq, int sourceClient, boolean synth,
				byte detail, long serverSeq, XByteBuffer inBuffer) {
            return PseudoSetInputServerEventEnvelope.readBody(seq, inBuffer);
        }
		
		@Override
		public PseudoSetInputServerEventEnvelope decode(
				int seq, 
				boolean fmOption,
				long time,
				ForwarderClientState clientState, 
				XDecodeBuffer xDecodeBuffer){
			// fmOption lands in the synth parameter, which the static decode does not use, just as
			// it ignores time and clientState.
			return PseudoSetInputServerEventEnvelope.decode(seq, fmOption, time, clientState, xDecodeBuffer);
		}

	};

	public static PseudoSetInputServerEventEnvelope create(int seq, int inputEventServer) {
        PseudoRawSetInputServerEvent response = new PseudoRawSetInputServerEvent(inputEventServer);
        return new PseudoSetInputServerEventEnvelope(response, seq);
    }
	
	public static PseudoSetInputServerEventEnvelope readBody(int seq, XByteBuffer inBuffer) {
		// Read as a signed INT32 and written back the same way by writeBody, so the value survives
		// a round trip unchanged.
		int inputEventServer = inBuffer.getINT32();
        final PseudoRawSetInputServerEvent response = new PseudoRawSetInputServerEvent(inputEventServer);
        return new PseudoSetInputServerEventEnvelope(response, seq);
    }
	
	public static void writeBody(PseudoRawSetInputServerEvent response, XByteBuffer buffer){
		buffer.putINT32(response.inputEventServer);
	}

	public static PseudoSetInputServerEventEnvelope decode(int seq, boolean synth, long time, ForwarderClientState clientState, XDecodeBuffer targetClientDecodeBuffer) {
		int inputEventServer= targetClientDecodeBuffer.decodeINT32();
		PseudoRawSetInputServerEvent response = new PseudoRawSetInputServerEvent(inputEventServer);
		return new PseudoSetInputServerEventEnvelope(response, seq);
    }
	
	public static void encode(PseudoRawSetInputServerEvent response, ForwarderClientState clientState, XEncodeBuffer encodeBuffer) {
	    // Must write exactly what decode reads: one INT32 and no other fields.
	    encodeBuffer.encodeINT32(response.inputEventServer);
	}
	
	public PseudoSetInputServerEventEnvelope(PseudoRawSetInputServerEvent response, int seq) {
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
		// Five bytes, one more than the four-byte body.
		return 5;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// Four bytes, the width of the single INT32 field.
		XByteBuffer buffer = out.need(4);
		writeBody(response, buffer);;
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry seq, ForwarderClientState clientState, XEncodeBuffer clientEncodeBuffer) {
		encode(response, clientState, clientEncodeBuffer);
	}
}
