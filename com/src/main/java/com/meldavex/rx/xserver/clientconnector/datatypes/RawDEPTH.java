/*
 * Describes one depth entry: the depth value, a visual count and the array of visuals that count
 * sizes. The annotations give the layout: one byte for depth, a byte of padding, a 16-bit count,
 * four bytes of padding, then the visuals. equals and hashCode cover the depth, the count and the
 * visuals element by element. debugString prints the entry with labels that carry a
 * caller-supplied depth index.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawDEPTH implements Serializable
{
    /**
     * One-byte depth value, registered in the cache named depthCache.
     */
    @CARD8
    @AUTO_CACHE(cacheName = "depthCache")
    public final int depth;
    
    /**
     * Both pads are static, so they hold no per-instance data and only mark padding positions in
     * the layout.
     */
    @PAD8
    private static final int pad1 = 0;
    
    @CARD16
    public final int nVisuals;
    
    @PAD32
    private static final int pad2 = 0;
    
    @OBJECT_ARRAY("that.nVisuals")
    public final RawVISUAL[] visuals;
    
    //--------------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------------
    
    public RawDEPTH( int depth
    ,                int nVisuals
    ,                RawVISUAL[] visuals
    )
    {
        this.depth = depth;
        this.nVisuals = nVisuals;
        this.visuals = visuals;
    }
    
    /**
     * depthIndex appears only in the labels. For example, index 1 and visual 0 produce "--- depth
     * 1, visual 0 ---" before that visual's own output.
     */
    public void debugString(@NotNull final ProtocolDebugBuilder t, final int depthIndex)
    {
        t.decimal("depth", depth);
        t.decimal("n-visuals", nVisuals);
        t.iteration("visuals", visuals, new IArrayElementDebug()
        {
            public void debugElement(int i, Object o)
            {
                RawVISUAL visual = (RawVISUAL)o;
                t.label("--- depth " + depthIndex +", visual " + i + " ---");
                visual.debugString(t);
            }
        });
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

	  // Arrays.equals compares the visuals element by element through RawVISUAL.equals, and treats
	  // two null arrays as equal.
	  RawDEPTH that = (RawDEPTH) obj;
	  return 
		  this.depth      == that.depth &&
		  this.nVisuals   == that.nVisuals && 
		  Arrays.equals(this.visuals, that.visuals);
	}

	/**
	 * Combines the same three parts that equals compares, with the 31 multiplier, and hashes the
	 * visuals through Arrays.hashCode.
	 */
	@Override
	public int hashCode()
	{
	  int result = depth;
	  result = 31 * result + nVisuals;
	  result = 31 * result + Arrays.hashCode(visuals);
	  return result; 
	}
}
