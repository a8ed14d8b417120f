/*
 * Reports the outcome of copying the server: a success flag stored as an int, a byte count and the
 * copied bytes. The boolean constructor derives the flag and count, then delegates to the full
 * one, which sets client index 0 and no send-event flag. Debug output shows only success, while
 * equals and hashCode also cover the count and bytes.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(value=EventCode.CopiedServer, hasClientIndex=false, hasSequenceNumber=false, hasSendEvent=false)
public class PseudoRawServerCopiedEvent extends RawEvent {
	@ENUM(XBoolean.class)
	public final int success;

	@CARD32
	public final int nBytes;

	@BYTE_ARRAY("that.nBytes")
	public final byte[] bytes;

	/**
	 * Maps true to 1 and false to 0 and takes nBytes from the array, so a 3-byte array gives
	 * nBytes 3. A null array throws NullPointerException at bytes.length.
	 */
	public PseudoRawServerCopiedEvent(boolean success, byte[] bytes) {
		this(success ? 1 : 0, bytes.length, bytes);
	}

	public PseudoRawServerCopiedEvent(int success, int nBytes, byte[] bytes) {
		super(0, EventCode.CopiedServer, false);
		this.success = success;
		this.nBytes = nBytes;
		this.bytes = bytes;
	}

	@Override
	protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
		// Any non-zero flag prints as true; for example, 2 prints as true.
		t.tboolean("success", success != 0);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		PseudoRawServerCopiedEvent that = (PseudoRawServerCopiedEvent) o;

		if (nBytes != that.nBytes) return false;
		if (success != that.success) return false;
		return Arrays.equals(bytes, that.bytes);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + success;
		result = 31 * result + nBytes;
		result = 31 * result + (bytes != null ? Arrays.hashCode(bytes) : 0);
		return result;
	}
}
