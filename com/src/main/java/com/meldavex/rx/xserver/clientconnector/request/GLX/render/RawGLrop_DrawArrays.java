/*
 * Represents a decoded array-drawing render command: a vertex count, the number of enabled arrays
 * with one RawARRAY_INFO descriptor each, the primitive mode as a RawGLConstant, and the rest of
 * the payload as raw bytes. createRealCmd wraps this object in a GLDrawArraysRenderCmd. trace
 * prints the counts and mode, then each descriptor indented and numbered from 1, then only the
 * size of data rather than its bytes. equals and hashCode compare both arrays by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawARRAY_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDrawArraysRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_DrawArrays extends RawGLRenderCmd
{
    /**
     * the number of vertices in each enabled array
     */
    @INT32 public final int nArrayElements;

    /**
     * the number of enabled arrays; the length of ainfoList
     */
    @INT32 public final int nEnabledArrays;

    /**
     * specifies what kind of primitives to render
     */
    @NotNull public final RawGLConstant mode;

    /**
     * The element count is tied to nEnabledArrays, so ainfoList holds one descriptor per enabled
     * array.
     */
    @OBJECT_ARRAY("that.nEnabledArrays")
    @NotNull public final RawARRAY_INFO[] ainfoList;

    /**
     * The data size is what remains of length after 16 bytes and 12 bytes per enabled array; for
     * example, length 64 with 2 enabled arrays gives 64 - 16 - 24 = 24 bytes.
     */
    @BYTE_ARRAY("(that.length - 16 - (that.nEnabledArrays * 12))")
    @NotNull public final byte[] data;

    public RawGLrop_DrawArrays(
            GLXRenderOpcode code,
            int length,
            int numVertices,
            int numComponents,
            @NotNull RawGLConstant mode,
            @NotNull RawARRAY_INFO[] ainfoList,
            @NotNull byte[] data)
    {
        super(code, length);
        // The parameters numVertices and numComponents fill nArrayElements and nEnabledArrays
        // respectively.
        this.nArrayElements = numVertices;
        this.nEnabledArrays = numComponents;
        this.mode = mode;
        this.ainfoList = ainfoList;
        this.data = data;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLDrawArraysRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glDrawArrays");
        t.decimal("n_arrayElements", nArrayElements);
        t.decimal("n_enabledArrays", nEnabledArrays);
        mode.debugString(t, "mode");
        // The indent is undone after the loop, so only the descriptor lines are shifted by 8 and
        // anything traced afterwards returns to the earlier level.
        t.indent(8);
        for (int i = 0; i < ainfoList.length; i++)
        {
            RawARRAY_INFO enabledArray = ainfoList[i];
            t.label("-- array " + (i + 1) + " --");
            enabledArray.debugString(t);
        }
        t.indent(-8);
        t.decimal("data length", data.length);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_DrawArrays that = (RawGLrop_DrawArrays) obj;

        return nArrayElements == that.nArrayElements &&
                nEnabledArrays == that.nEnabledArrays &&
                mode.equals(that.mode) &&
                Arrays.equals(ainfoList, that.ainfoList) &&
                Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + nArrayElements;
        result = 31 * result + nEnabledArrays;
        result = 31 * result + mode.hashCode();
        result = 31 * result + Arrays.hashCode(ainfoList);
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }
}
