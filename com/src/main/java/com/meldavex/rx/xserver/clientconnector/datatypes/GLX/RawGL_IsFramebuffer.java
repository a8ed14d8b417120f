/*
 * Holds the one framebuffer id of a glIsFramebuffer request. debugString prints it under the field
 * label "framebuffer", and equals and hashCode use only that id.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol()
public class RawGL_IsFramebuffer implements Serializable {
    /**
     * The only state of the object, so two instances with the same id are interchangeable.
     */
    @CARD32()
    final public int id;

    public RawGL_IsFramebuffer(int id) {
        this.id = id;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glIsFramebuffer");
        t.hexInt("framebuffer", id);
    }



    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_IsFramebuffer that = (RawGL_IsFramebuffer) o;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Returns the id unchanged, so id 0 hashes to 0 and id 0xFFFFFFFF hashes to -1.
        return id;
    }
}
