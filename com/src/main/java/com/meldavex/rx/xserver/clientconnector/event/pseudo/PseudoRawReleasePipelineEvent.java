/*
 * Represents a release-pipeline signal bound to one client and carrying a sequence number. It has
 * no payload beyond what the base class holds, and its debug output adds only the client index.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

@EventProtocol(value= EventCode.ReleasePipeline, hasSequenceNumber=true, hasServerIndex=false, hasSendEvent=false)
public class PseudoRawReleasePipelineEvent extends RawEventWithSequence {
	public PseudoRawReleasePipelineEvent(int clientIndex, long sequenceNumber) {
		super(clientIndex, EventCode.ReleasePipeline, false, sequenceNumber);
	}

	@Override
	protected void debugEventData(ProtocolDebugBuilder t) {
		t.decimal("client ", clientIndex);
	}
}
