/*
 * Represents a glGetProgramNamedParameterfvNV request as a program id, a declared name length and
 * the name bytes, all in final fields. It prints them through a ProtocolDebugBuilder. Equality and
 * hashing use the id, the length and the contents of the name.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGL_GetProgramNamedParameterfvNV implements Serializable {
    @CARD32
    final
    public int id;
    @INT32
    final
    public int len;
    /**
     * Only the annotation ties this array to len; nothing here makes them agree. The object holds
     * the caller's array, not a copy, so changing that array changes the object's equality and
     * hash.
     */
    @BYTE_ARRAY("that.len")
    final
    public byte[] name;

    public RawGL_GetProgramNamedParameterfvNV(int id, int len, byte[] name) {
        this.id = id;
        this.len = len;
        this.name = name;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetProgramNamedParameterfvNV");
        t.decimal("id", id);
        t.decimal("length", len);
        t.string("name", new String(name));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetProgramNamedParameterfvNV that = (RawGL_GetProgramNamedParameterfvNV) o;

        if (id != that.id) return false;
        if (len != that.len) return false;
        // Arrays.equals compares element by element, so two distinct arrays holding the same bytes
        // match, and two null names also match.
        return Arrays.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + len;
        result = 31 * result + Arrays.hashCode(name);
        return result;
    }
}
