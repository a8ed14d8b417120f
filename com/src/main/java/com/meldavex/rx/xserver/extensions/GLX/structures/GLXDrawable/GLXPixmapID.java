/*
 * Resource ID for a GLX pixmap, labelled "GLXPixmap" by toStringName.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable;

import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawableID;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class GLXPixmapID extends GLXDrawableID {
    public GLXPixmapID(int id) {
        super(id);
    }

    public void trace(@NotNull ProtocolDebugBuilder t) {
        // Protocol trace output: the ID value as a hex int under the label "GLX PIX".
        t.hexInt("GLX PIX", value);
    }

    @NotNull
    @Override
    public String toStringName() {
        return "GLXPixmap";
    }
}
