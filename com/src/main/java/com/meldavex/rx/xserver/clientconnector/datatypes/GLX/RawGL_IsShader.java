/*
 * Keeps the single value of a glIsShader request in the field program. debugString prints that
 * value under the label "shader", and equality and hashing rest on it alone.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol()
public class RawGL_IsShader implements  Serializable {
    /**
     * Final and written once in the constructor, so the hash stays fixed for the object's whole
     * life.
     */
    @CARD32()
    final public int program;

    public RawGL_IsShader(int program) {
        this.program = program;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glIsShader");
        t.hexInt("shader", program);
    }


    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_IsShader that = (RawGL_IsShader) o;

        return program == that.program;
    }

    @Override
    public int hashCode() {
        // Returns program directly, so program 9 hashes to 9, and two objects that equals accepts
        // always hash alike.
        return program;
    }
}
