/*
 * Wraps one font ID read from the wire, prints it in hex for protocol debugging, and compares and
 * hashes by that ID alone.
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
public class RawFONT implements Serializable
{
	@CARD32
	@CACHE("commonCache.fontCache")
    @TRANSLATE("XID")
	public final int xid;
	
	public RawFONT(int xid)
	{
		this.xid = xid;
	}
	
    public void debugString(ProtocolDebugBuilder t)
	{
		debugString(t,"font");
	}
    
    /**
     * Example: name "font" and xid 0x1A give the text "FONT 1a", since Integer.toHexString prints
     * lowercase.
     */
    public void debugString(@NotNull ProtocolDebugBuilder t, String name)
    {
		t.description(name, "FONT " + Integer.toHexString(xid));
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

	  RawFONT that = (RawFONT) obj;
	  return this.xid == that.xid;
	}

	@Override
	public int hashCode()
	{
	  return xid; 
	}

}
