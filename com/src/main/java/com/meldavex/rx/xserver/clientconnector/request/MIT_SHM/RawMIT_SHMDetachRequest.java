/*
 * Holds one decoded MIT-SHM detach request whose only field is the segment, tagged through the
 * superclass constructor with the MIT_SHM major opcode and the MIT_SHMDetach minor code.
 * createRealRequest turns it into an MIT_SHMDetachRequest for a given Client, and tracing writes
 * just the segment.
 */
package com.meldavex.rx.xserver.clientconnector.request.MIT_SHM;

import com.meldavex.rx.xserver.clientconnector.datatypes.MIT_SHM.RawSHMSEGMENT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.extensions.MIT_SHM.request.MIT_SHMDetachRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawMIT_SHMDetachRequest
		extends
			RawExtensionRequest<MITSharedMemoryOpCode> {

	@NotNull
	public final RawSHMSEGMENT shmSeg;

	public RawMIT_SHMDetachRequest(int clientIndex, long sequenceNumber, @NotNull RawSHMSEGMENT shmSeg) {
		super(clientIndex, OpCode.MIT_SHM, MITSharedMemoryOpCode.MIT_SHMDetach, sequenceNumber);
		this.shmSeg = shmSeg;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null
				|| getClass() != obj.getClass())
			return false;
		// The superclass check comes first, so two detaches of the same segment are unequal when
		// the state the superclass compares differs.
		if (!super.equals(obj)) return false;

		RawMIT_SHMDetachRequest that = (RawMIT_SHMDetachRequest) obj;

		return shmSeg.equals(that.shmSeg);

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Only the segment is folded in after the superclass hash, matching the single field that
		// equals compares.
		result = 31 * result + shmSeg.hashCode();
		return result;
	}

	@Override
	@NotNull
	public MIT_SHMDetachRequest createRealRequest(Client client) {
		return new MIT_SHMDetachRequest( client, this );
	}

	@Override
	protected void traceExtensionRequestData( @NotNull ProtocolDebugBuilder protocolDebugBuilder ) {
		 shmSeg.debugString( protocolDebugBuilder );
	}
}
