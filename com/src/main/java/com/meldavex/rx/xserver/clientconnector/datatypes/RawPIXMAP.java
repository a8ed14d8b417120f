/*
 * Holds one pixmap id as an immutable value. Two instances are equal only when both are exactly
 * this class and hold the same id, and the id itself serves as the hash code. The debugString
 * overloads print the id in hex, either under a given label or under "pixmap".
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.BITSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawPIXMAP implements Serializable {
	@CARD32()
	@BITSIZE(29)
	@CACHE("drawableCache")
	@TRANSLATE("XID")
	public final int xid;

	public RawPIXMAP(int xid) {
		this.xid = xid;
	}

	public void debugString(@NotNull ProtocolDebugBuilder t, String label){
		// Integer.toHexString treats the id as unsigned and adds no prefix or padding, so 0x2a
		// prints as "PIX 2a" and -1 prints as "PIX ffffffff".
		t.description(label,"PIX "+Integer.toHexString(xid));
	}

	public void debugString(ProtocolDebugBuilder t){
		debugString(t,"pixmap");
	}

	@SuppressWarnings("RedundantIfStatement")
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || this.getClass() != o.getClass()) return false;

		RawPIXMAP that = (RawPIXMAP) o;

		return xid == that.xid;
	}

	@Override
	public int hashCode() {
		return xid;
	}
}
