/*
 * Wraps one drawable ID read from the wire; toString gives its hex form, which debugString also
 * prints. Equality and hashing use the ID alone.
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
public class RawDRAWABLE implements Serializable, IRawDataType<RawDRAWABLE>
{
	/**
	 * A 32-bit wire value of which 29 bits are used, looked up in drawableCache and translated as
	 * an XID.
	 */
	@CARD32
	@BITSIZE(29)
	@CACHE("drawableCache")
    @TRANSLATE("XID")
	public final int xid;

	public RawDRAWABLE(int xid)
	{
		this.xid = xid;
	}

	public void debugString(ProtocolDebugBuilder t)
	{
		debugString(t, "drawable");
	}

	/**
	 * Prints the toString form under the caller's label; the one-argument overload passes
	 * "drawable".
	 */
	public void debugString(@NotNull ProtocolDebugBuilder t, String label)
	{
		t.description(label, toString());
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

	  RawDRAWABLE that = (RawDRAWABLE) obj;
	  return this.xid == that.xid;
	}

	/**
	 * Returning the ID keeps hashCode consistent with equals, which also compares only the ID.
	 */
	@Override
	public int hashCode()
	{
	  return xid; 
	}

	/**
	 * Example: xid 0x200003 gives "DRW 200003".
	 */
	@Override
    public String toString()
	{
        return "DRW " + Integer.toHexString(xid);
    }
}
