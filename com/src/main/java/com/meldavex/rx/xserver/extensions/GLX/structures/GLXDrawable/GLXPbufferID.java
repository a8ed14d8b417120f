/*
 * Resource ID for a GLX pbuffer; toStringName labels it "GLXPbuffer" when the ID is written as
 * text.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable;

import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawableID;

import org.jetbrains.annotations.NotNull;

public class GLXPbufferID extends GLXDrawableID {

    public GLXPbufferID(int id) {
        super(id);
    }

    @NotNull
    @Override
    public String toStringName() {
        return "GLXPbuffer";
    }
}
