/*
 * Holds one decoded MIT-SHM attach request as final fields and tags it, through the superclass
 * constructor, with the MIT_SHM major opcode and the MIT_SHMAttach minor code. Equality and
 * hashing combine whatever the superclass compares with the segment, shmid and readOnly values.
 * createRealRequest wraps the record in an MIT_SHMAttachRequest bound to a given Client.
 * traceExtensionRequestData writes the segment, a hex shmid and readOnly to a debug builder in
 * field order, and getCreatingResourceID reports the segment's xid.
 */
package com.meldavex.rx.xserver.clientconnector.request.MIT_SHM;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.MIT_SHM.RawSHMSEGMENT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.extensions.MIT_SHM.request.MIT_SHMAttachRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawMIT_SHMAttachRequest
		extends
			RawExtensionRequest<MITSharedMemoryOpCode> {

	@NotNull
	public final RawSHMSEGMENT shmSeg;

	@CARD32
	public final int shmid;
	/**
	 * Stored as a plain int, not a boolean, so the value passed in is kept as is and is only read
	 * against XBoolean when traced.
	 */
	@ENUM(XBoolean.class)
	public final int readOnly;

	/**
	 * Static and constant, so it belongs to no instance and takes no part in equals or hashCode;
	 * the annotation records three pad bytes after readOnly.
	 */
	@PAD8(3) private static final int pad = 0;

	public RawMIT_SHMAttachRequest(int clientIndex, long sequenceNumber, @NotNull RawSHMSEGMENT shmSeg,
	                               int shmid, int readOnly) {
		super(clientIndex, OpCode.MIT_SHM, MITSharedMemoryOpCode.MIT_SHMAttach, sequenceNumber);
		this.shmSeg = shmSeg;
		this.shmid = shmid;
		this.readOnly = readOnly;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null
				|| getClass() != obj.getClass())
			return false;
		if (!super.equals(obj)) return false;

		RawMIT_SHMAttachRequest that = (RawMIT_SHMAttachRequest) obj;

		return readOnly == that.readOnly
				&& shmid == that.shmid
				&& shmSeg.equals(that.shmSeg);

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + shmSeg.hashCode();
		result = 31 * result + shmid;
		result = 31 * result + readOnly;
		return result;
	}

	@Override
	@NotNull
	public MIT_SHMAttachRequest createRealRequest(Client client) {
		return new MIT_SHMAttachRequest( client, this );
	}

	@Override
	protected void traceExtensionRequestData( @NotNull ProtocolDebugBuilder protocolDebugBuilder ) {
		shmSeg.debugString( protocolDebugBuilder );
		protocolDebugBuilder.hexInt("shmid", shmid );
		protocolDebugBuilder.enumeration("readOnly", readOnly, XBoolean.class);
	}

	@Override
	public int getCreatingResourceID() {
		return shmSeg.xid;
	}
}
