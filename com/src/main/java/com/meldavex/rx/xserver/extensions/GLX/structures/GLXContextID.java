package com.meldavex.rx.xserver.extensions.GLX.structures;

import com.meldavex.rx.xserver.dix.structures.XID;

import org.jetbrains.annotations.NotNull;

/**
 * Class to hold a XID that represents an "XID" that can be associated with a GLXContext.
 */
public final class GLXContextID extends XID
{
    public GLXContextID(int id)
    {
        super(id);
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    @Override public String toStringName()
    {
        // Type name reported for this XID, matching the GLXContext resource it identifies.
        return "GLXContext";
    }
}
