/*
 * Groups the three identifiers of a GLX pixmap creation request: the visual, the X pixmap it is
 * built on, and the new GLX pixmap id. Each field is itself a wire data type. Debug output,
 * equality and hashing are built from the fields' own debugString, equals and hashCode methods.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_CreateGLXPixmap implements Serializable {

    /**
     * All three fields must be non-null, because equals, hashCode and debugString dereference them
     * without checks.
     */
    @NotNull
    public final RawVISUALID vid;

    @NotNull
    public final RawPIXMAP pid;

    @NotNull
    public final RawGLX_PIXMAP gpix;

    public RawGL_CreateGLXPixmap(@NotNull RawVISUALID vid, @NotNull RawPIXMAP pid, @NotNull RawGLX_PIXMAP gpix) {

        this.vid = vid;
        this.pid = pid;
        this.gpix = gpix;
    }

    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // No label is written first, so the output is the three fields in constructor order:
        // visual, pixmap, then GLX pixmap.
        vid.debugString(protocolDebugBuilder);
        pid.debugString(protocolDebugBuilder);
        gpix.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_CreateGLXPixmap that = (RawGL_CreateGLXPixmap) o;

        // Compares in reverse declaration order. The result depends only on all three being equal,
        // so the order only decides which mismatch is found first.
        if (!gpix.equals(that.gpix)) return false;
        if (!pid.equals(that.pid)) return false;
        return vid.equals(that.vid);
    }

    @Override
    public int hashCode() {
        // Combines the three field hashes in declaration order with multiplier 31, consistent with
        // equals using all three.
        int result = vid.hashCode();
        result = 31 * result + pid.hashCode();
        result = 31 * result + gpix.hashCode();
        return result;
    }
}
