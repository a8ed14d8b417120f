/*
 * Wraps the single type value of a create-shader-object request, which is printed in hex after a
 * fixed label.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_CreateShaderObject implements Serializable {
    @CARD32
    public final int type;

    public RawGL_CreateShaderObject(final int type) {
        super();
        this.type = type;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glCreateShaderObject");
        t.hexInt("type", type);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_CreateShaderObject that = (RawGL_CreateShaderObject) o;

        return type == that.type;
    }

    @Override
    public int hashCode() {
        // Returns type itself, which is consistent with equals comparing only type. For example,
        // type 5 hashes to 5.
        return type;
    }
}
