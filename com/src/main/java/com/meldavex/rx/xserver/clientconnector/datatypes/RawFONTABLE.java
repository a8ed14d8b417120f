/*
 * Wraps one fontable ID read from the wire, prints it in hex, and compares and hashes by that ID
 * alone.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawFONTABLE implements Serializable
{
	/**
	 * Uses the same commonCache.fontCache that RawFONT uses, also translated as an XID.
	 */
	@CARD32
	@CACHE("commonCache.fontCache")
    @TRANSLATE("XID")
	public final int xid;
	
	public RawFONTABLE(int xid)
	{
		this.xid = xid;
	}

	/**
	 * Always labels the value "fontable" and prints it behind "XID"; for example, 0x2C prints as
	 * "XID 2c".
	 */
	public void debugString(@NotNull ProtocolDebugBuilder t)
	{
		t.description("fontable", "XID " + Integer.toHexString(xid));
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

	  RawFONTABLE that = (RawFONTABLE) obj;
	  return this.xid == that.xid;
	}

	/**
	 * Equal IDs give equal hashes, matching equals.
	 */
	@Override
	public int hashCode()
	{
	  return xid; 
	}

}
