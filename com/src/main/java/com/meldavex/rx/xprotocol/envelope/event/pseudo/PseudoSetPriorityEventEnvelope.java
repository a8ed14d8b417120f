/*
 * Wraps a pseudo event that sets a priority for a client, registered under EventCode.SetPriority.
 * It moves the event between a four-byte body in an XByteBuffer, a compressed INT32 through
 * XDecodeBuffer/XEncodeBuffer, and a PseudoRawSetPriorityEvent. Only the priority is on the wire
 * in either form. The target client index comes from context instead: from the source client when
 * reading a body, and from the client state when decoding. Outgoing data goes through the instance
 * writeBody and encode, which pass the held response to the static helpers.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetPriorityEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoSetPriorityEventEnvelope extends XEventEnvelope<PseudoRawSetPriorityEvent>{

    /**
     * The size and sequence-number answers repeat the instance overrides and must stay equal to
     * them.
     */
    public final static IEventFactory<PseudoRawSetPriorityEvent> factory = new IEventFactory<PseudoRawSetPriorityEvent>(){

		@Override
		public EventCode getEventCode() {
			return EventCode.SetPriority;
		}

		@Override
		public boolean hasSequenceNumber() {
			return false;
		}
		
		public int getFixedSize() {
			return 5;
		}
		
		@Override
		public PseudoSetPriorityEventEnvelope create(int seq, PseudoRawSetPriorityEvent response){
			return new PseudoSetPriorityEventEnvelope(response, seq);
		}
		
		public  PseudoSetPriorityEventEnvelope readBody(int seq, int sourceClient, boolean synth,
				byte detail, long serverSeq, XByteBuffer inBuffer) {
            // sourceClient becomes the event's target client index, since the body holds only the
            // priority.
            return PseudoSetPriorityEventEnvelope.readBody(seq, sourceClient, inBuffer);
        }
		
		@Override
		public PseudoSetPriorityEventEnvelope decode(
				int seq, 
				boolean fmOption,
				long time,
				ForwarderClientState clientState, 
				XDecodeBuffer xDecodeBuffer){
			return PseudoSetPriorityEventEnvelope.decode(seq, fmOption, time, clientState, xDecodeBuffer);
		}

	};

	public static PseudoSetPriorityEventEnvelope create(int seq, int targetClientIndex, int priority) {
        PseudoRawSetPriorityEvent response = new PseudoRawSetPriorityEvent(targetClientIndex, priority);
        return new PseudoSetPriorityEventEnvelope(response, seq);
    }
	
	public static PseudoSetPriorityEventEnvelope readBody(int seq, int targetClientIndex, XByteBuffer inBuffer) {
		// Signed 32-bit read; targetClientIndex is supplied by the caller and never read from the
		// buffer.
		int priority = inBuffer.getINT32();
        final PseudoRawSetPriorityEvent response = new PseudoRawSetPriorityEvent(targetClientIndex, priority);
        return new PseudoSetPriorityEventEnvelope(response, seq);
    }
	
	public static void writeBody(PseudoRawSetPriorityEvent response, XByteBuffer buffer){
		// The target client index is not written, so a reader must get it from elsewhere, as
		// readBody and decode do.
		buffer.putINT32(response.priority);
	}

	public static PseudoSetPriorityEventEnvelope decode(int seq, boolean synth, long time, ForwarderClientState clientState, XDecodeBuffer targetClientDecodeBuffer) {
		int priority = targetClientDecodeBuffer.decodeINT32();
		// The target index is taken from clientState.index rather than from the stream, since
		// encode sends only the priority.
		PseudoRawSetPriorityEvent response = new PseudoRawSetPriorityEvent(clientState.index, priority);
		return new PseudoSetPriorityEventEnvelope(response, seq);
    }
	
	public static void encode(PseudoRawSetPriorityEvent response, ForwarderClientState clientState, XEncodeBuffer encodeBuffer) {
	    encodeBuffer.encodeINT32(response.priority);
	}
	
	public PseudoSetPriorityEventEnvelope(PseudoRawSetPriorityEvent response, int seq) {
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
		// Five bytes, one more than the four-byte priority body.
		return 5;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// Four bytes for the single INT32 priority.
		XByteBuffer buffer = out.need(4);
		writeBody(response, buffer);;
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry seq, ForwarderClientState clientState, XEncodeBuffer clientEncodeBuffer) {
		encode(response, clientState, clientEncodeBuffer);
	}
}
