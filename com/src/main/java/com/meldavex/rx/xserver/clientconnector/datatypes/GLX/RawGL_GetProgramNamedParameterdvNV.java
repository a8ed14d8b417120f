/*
 * Holds a glGetProgramNamedParameterdvNV request: a program id, a declared name length and the
 * name bytes. debugString prints the id and length in decimal and the name as text. equals and
 * hashCode cover all three fields and compare the name by its contents.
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
public class RawGL_GetProgramNamedParameterdvNV implements Serializable {
    @CARD32
    final
    public int id;
    @INT32
    final
    public int len;
    /**
     * The annotation links this array to len, but the constructor does not check that name.length
     * equals len. It keeps the array it is given rather than a copy, so later writes to that array
     * change this object's equality and hash.
     */
    @BYTE_ARRAY("that.len")
    final
    public byte[] name;

    public RawGL_GetProgramNamedParameterdvNV(int id, int len, byte[] name) {
        this.id = id;
        this.len = len;
        this.name = name;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetProgramNamedParameterdvNV");
        t.decimal("id", id);
        t.decimal("length", len);
        // new String(byte[]) decodes the bytes with the platform default charset, and it decodes
        // the whole array whatever len says.
        t.string("name", new String(name));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetProgramNamedParameterdvNV that = (RawGL_GetProgramNamedParameterdvNV) o;

        if (id != that.id) return false;
        if (len != that.len) return false;
        if (!Arrays.equals(name, that.name)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + len;
        result = 31 * result + Arrays.hashCode(name);
        return result;
    }
}
