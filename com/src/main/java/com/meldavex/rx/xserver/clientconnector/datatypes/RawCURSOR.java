/*
 * Wraps one cursor ID read from the wire, prints it in hex for protocol debugging, and compares
 * and hashes by that ID alone.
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
public class RawCURSOR implements Serializable
{
	/**
	 * A 32-bit wire value of which 29 bits are used, looked up in the cache named cursorCache and
	 * translated as an XID.
	 */
	@CARD32
	@BITSIZE(29)
	@CACHE("cursorCache")
    @TRANSLATE("XID")
	public final int xid;

	public RawCURSOR(int rawValue)
	{
		this.xid = rawValue;
	}

	public void debugString(ProtocolDebugBuilder t)
	{
		debugString(t, "cursor");
	}

	/**
	 * Prints the ID in hex behind "CUR" under the given label; for example, xid 0x400001 gives
	 * "CUR 400001".
	 */
	public void debugString(@NotNull ProtocolDebugBuilder t, String desc)
	{
		t.description(desc, "CUR " + Integer.toHexString(xid));
	}

    //--------------------------------------------------------------------------------
    // equals/hashCode
    //--------------------------------------------------------------------------------

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }

        RawCURSOR that = (RawCURSOR) obj;
        return this.xid == that.xid;
    }

    /**
     * The ID itself serves as the hash, so cursors that equals matches always hash alike.
     */
    @Override
    public int hashCode()
    {
        return xid;
    }
}
