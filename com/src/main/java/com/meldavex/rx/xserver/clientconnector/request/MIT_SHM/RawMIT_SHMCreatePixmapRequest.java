/*
 * Holds one decoded MIT-SHM create-pixmap request as final fields, tagged through the superclass
 * constructor with the MIT_SHM major opcode and the MIT_SHMCreatePixmap minor code. equals and
 * hashCode fold the superclass state together with every instance field. createRealRequest hands
 * this record and a Client to an MIT_SHMCreatePixmapRequest, and traceExtensionRequestData writes
 * the fields to a debug builder in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.request.MIT_SHM;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.MIT_SHM.RawSHMSEGMENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.extensions.MIT_SHM.request.MIT_SHMCreatePixmapRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawMIT_SHMCreatePixmapRequest
		extends
			RawExtensionRequest<MITSharedMemoryOpCode> {

	@NotNull
	public final RawPIXMAP pixmapID;
	@NotNull
	public final RawDRAWABLE drawableID;

	/**
	 * Width, height and depth are held in ints wide enough for their unsigned CARD16 and CARD8
	 * ranges, and the constructor copies them without any range check.
	 */
	@CARD16
	public final int width;
	@CARD16
	public final int height;
	@CARD8
	public final int depth;
	/**
	 * Static and zero, so it is no instance state and is skipped by equals and hashCode; the
	 * annotation records three pad bytes between depth and shmSeg.
	 */
	@PAD8(3) private static final int pad = 0;

	@NotNull
	public final RawSHMSEGMENT shmSeg;

	/**
	 * Kept as an int, so a CARD32 value above 2147483647, for example 0x80000000, is held as
	 * -2147483648 and is compared and hashed that way.
	 */
	@CARD32
	public final int offset;

	public RawMIT_SHMCreatePixmapRequest(int clientIndex, long sequenceNumber,
	                                     @NotNull RawPIXMAP pixmapID,
	                                     @NotNull RawDRAWABLE drawableID, int width,
	                                     int height, int depth, @NotNull RawSHMSEGMENT shmSeg,
	                                     int offset) {
		super(clientIndex, OpCode.MIT_SHM, MITSharedMemoryOpCode.MIT_SHMCreatePixmap, sequenceNumber);
		this.pixmapID = pixmapID;
		this.drawableID = drawableID;
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.shmSeg = shmSeg;
		this.offset = offset;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null
				|| getClass() != obj.getClass())
			return false;
		if (!super.equals(obj)) return false;

		RawMIT_SHMCreatePixmapRequest that = (RawMIT_SHMCreatePixmapRequest) obj;

		return depth == that.depth
				&& height == that.height
				&& offset == that.offset
				&& width == that.width
				&& drawableID.equals(that.drawableID)
				&& pixmapID.equals(that.pixmapID)
				&& shmSeg.equals(that.shmSeg);

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + pixmapID.hashCode();
		result = 31 * result + drawableID.hashCode();
		result = 31 * result + width;
		result = 31 * result + height;
		result = 31 * result + depth;
		result = 31 * result + shmSeg.hashCode();
		result = 31 * result + offset;
		return result;
	}

	@Override
	@NotNull
	public MIT_SHMCreatePixmapRequest createRealRequest(Client client) {
		return new MIT_SHMCreatePixmapRequest( client, this );
	}

	@Override
	protected void traceExtensionRequestData( @NotNull ProtocolDebugBuilder protocolDebugBuilder ) {
		 pixmapID.debugString( protocolDebugBuilder );
		 drawableID.debugString( protocolDebugBuilder );
		 protocolDebugBuilder.decimal("width", width );
		 protocolDebugBuilder.decimal("height", height );
		 protocolDebugBuilder.decimal("depth", depth );
		 shmSeg.debugString( protocolDebugBuilder );
		// Logged in hex, while the sizes above go out in decimal.
		protocolDebugBuilder.hexInt("offset", offset );
	}

	/**
	 * The new pixmap's xid, not the segment's or the drawable's, is reported as the resource this
	 * request creates.
	 */
	@Override
	public int getCreatingResourceID() {
		return pixmapID.xid;
	}
}
