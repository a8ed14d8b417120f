package com.meldavex.rx.xserver.dix.resource;

/**
 * GLX pbuffer type that only supplies a name; deletion is inherited.
 */
public class GLXPbufferDataType extends GLXDrawableDataType {

    public GLXPbufferDataType() {
        super("RDT_GLXPbuffer");
    }
}
