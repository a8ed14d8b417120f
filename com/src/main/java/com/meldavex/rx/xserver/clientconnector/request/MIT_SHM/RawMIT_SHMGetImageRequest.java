/*
 * Holds one decoded MIT-SHM get-image request, tagged through the superclass constructor with the
 * MIT_SHM major opcode and the MIT_SHMGetImage minor code. The constructor narrows the coordinates
 * and sizes to shorts, and equals, hashCode and traceExtensionRequestData all work on those
 * narrowed values. createRealRequest passes this record and a Client to an MIT_SHMGetImageRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.MIT_SHM;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.MIT_SHM.RawSHMSEGMENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.extensions.MIT_SHM.request.MIT_SHMGetImageRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawMIT_SHMGetImageRequest
		extends
			RawExtensionRequest<MITSharedMemoryOpCode> {

	@NotNull
	public final RawDRAWABLE did;
	@INT16
	public final short x;
	@INT16
	public final short y;

	/**
	 * CARD16 values are kept in a signed short, so anything above 32767 is stored as a negative
	 * number.
	 */
	@CARD16
	public final short w;
	@CARD16
	public final short h;
	@CARD32
	public final int planeMask;
	/**
	 * One byte, traced against the Imaging enumeration rather than as a number.
	 */
	@CARD8
	public final byte format;
	/**
	 * Static and zero, so it is no instance state; the annotation records three pad bytes between
	 * format and shmSeg.
	 */
	@PAD8(3) private static final int pad = 0;

	@NotNull
	public final RawSHMSEGMENT shmSeg;

	@CARD32
	public final int offset;

	public RawMIT_SHMGetImageRequest(int clientIndex, long sequenceNumber, @NotNull RawDRAWABLE did,
	                                 int x, int y, int w, int h, int planeMask, byte format,
	                                 @NotNull RawSHMSEGMENT shmSeg, int offset) {
		super(clientIndex, OpCode.MIT_SHM, MITSharedMemoryOpCode.MIT_SHMGetImage, sequenceNumber);
		this.did = did;
		// The casts keep only the low 16 bits: w = 40000 becomes -25536 and x = 70000 becomes
		// 4464, and those are the values that are compared, hashed and traced.
		this.x = (short) x;
		this.y = (short) y;
		this.w = (short) w;
		this.h = (short) h;
		this.planeMask = planeMask;
		this.format = format;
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

		RawMIT_SHMGetImageRequest that = (RawMIT_SHMGetImageRequest) obj;

		return format == that.format
				&& h == that.h
				&& offset == that.offset
				&& planeMask == that.planeMask
				&& w == that.w
				&& x == that.x
				&& y == that.y
				&& did.equals(that.did)
				&& shmSeg.equals(that.shmSeg);

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + did.hashCode();
		result = 31 * result + x;
		result = 31 * result + y;
		result = 31 * result + w;
		result = 31 * result + h;
		result = 31 * result + planeMask;
		// format is a signed byte, so a value of 0x80 adds -128 here rather than 128.
		result = 31 * result + format;
		result = 31 * result + shmSeg.hashCode();
		result = 31 * result + offset;
		return result;
	}

	@Override
	@NotNull
	public MIT_SHMGetImageRequest createRealRequest(Client client) {
		return new MIT_SHMGetImageRequest( client, this );
	}

	@Override
	protected void traceExtensionRequestData( @NotNull ProtocolDebugBuilder protocolDebugBuilder ) {
		 did.debugString( protocolDebugBuilder );
		 protocolDebugBuilder.decimal("x", x );
		 protocolDebugBuilder.decimal("y", y );
		 protocolDebugBuilder.decimal("width", w );
		 protocolDebugBuilder.decimal("height", h );
		 // The plane mask goes out in hex, while offset at the end is written in decimal.
		 protocolDebugBuilder.hexInt("planemask", planeMask );
		 protocolDebugBuilder.enumeration("format", format, Imaging.class);
		 shmSeg.debugString( protocolDebugBuilder );
		protocolDebugBuilder.decimal("offset", offset );
	}
}
