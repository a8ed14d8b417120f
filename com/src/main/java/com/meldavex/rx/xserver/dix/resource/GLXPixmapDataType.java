package com.meldavex.rx.xserver.dix.resource;

/**
 * GLX pixmap type that only supplies a name; deletion is inherited.
 */
public class GLXPixmapDataType extends GLXDrawableDataType {

    public GLXPixmapDataType() {
        super("RDT_GLXPixmap");
    }
}
