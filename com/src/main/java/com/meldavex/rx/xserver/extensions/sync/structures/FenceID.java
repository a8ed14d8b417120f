/*
 * An XID subclass for fences whose toStringName reports the fixed label FENCE.
 */
package com.meldavex.rx.xserver.extensions.sync.structures;

import com.meldavex.rx.xserver.dix.structures.XID;

public class FenceID extends XID
{
    public FenceID(int value)
    {
        super(value);
    }

    @Override
    public String toStringName()
    {
        return "FENCE";
    }
}
