package com.meldavex.rx.xserver.dix.resource;

/**
 * GLX window type that only supplies a name; deletion is inherited.
 */
public class GLXWindowDataType extends GLXDrawableDataType {

    public GLXWindowDataType() {
        super("RDT_GLXWINDOW");
    }
}
