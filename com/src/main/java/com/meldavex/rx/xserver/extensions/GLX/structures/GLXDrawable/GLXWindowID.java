/*
 * Resource ID for a GLX window, labelled "GLXWindow" by toStringName.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable;

import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawableID;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class GLXWindowID extends GLXDrawableID {
    public GLXWindowID(int id) {
        super(id);
    }

    public void trace(@NotNull ProtocolDebugBuilder t) {
        // Protocol trace output: the ID value as a hex int under the label "GLXwindow".
        t.hexInt("GLXwindow", value);
    }

    @NotNull
    @Override
    public String toStringName() {
        return "GLXWindow";
    }
}
