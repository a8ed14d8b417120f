package com.meldavex.rx.xserver.dix.structures;

import org.jetbrains.annotations.NotNull;

/**
 * Wrapped Integer to represent an XID of a RGN object.  This could be
 * a REGION type or otherwise.
 */
public class RegionID extends XID
{
    /**
     * Wraps a region XID.
     */
    public RegionID(int id)
    {
        super(id);
    }

    @NotNull
    @Override
    public String toStringName()
    {
        // Short label for this XID kind.
        return "RGN";
    }
}
