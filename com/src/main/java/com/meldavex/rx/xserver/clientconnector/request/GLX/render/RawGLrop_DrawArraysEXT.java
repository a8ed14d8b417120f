/*
 * Represents a decoded array-drawing render command whose primitive mode is a raw CARD32 int
 * instead of a RawGLConstant, and whose arrays carry no @NotNull marking. createRealCmd wraps this
 * object in a GLDrawArraysEXTRenderCmd. trace prints the two counts, mode in hex and each
 * descriptor, with no indentation or numbering. trace leaves out data entirely, yet equals and
 * hashCode still include data by content along with the descriptors.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawARRAY_INFO;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDrawArraysEXTRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_DrawArraysEXT extends RawGLRenderCmd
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
    @CARD32 public final int mode;

    /**
     * One descriptor is expected per enabled array, because the count comes from nEnabledArrays.
     */
    @OBJECT_ARRAY("that.nEnabledArrays")
    public final RawARRAY_INFO[] ainfoList;

    /**
     * Sized as length minus 16 minus 12 per enabled array; for example, length 40 with one enabled
     * array leaves 40 - 16 - 12 = 12 bytes of data.
     */
    @BYTE_ARRAY("(that.length - 16 - (that.nEnabledArrays * 12))")
    public final byte[] data;

    public RawGLrop_DrawArraysEXT(GLXRenderOpcode code, int length,
            int numVertices, int numComponents, int mode,
            RawARRAY_INFO[] ainfoList, byte[] data)
    {
        super(code, length);
        this.nArrayElements = numVertices;
        this.nEnabledArrays = numComponents;
        this.mode = mode;
        this.ainfoList = ainfoList;
        this.data = data;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLDrawArraysEXTRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t)
    {
        t.label("glDrawArrays");
        t.decimal("n_arrayElements", nArrayElements);
        t.decimal("n_enabledArrays", nEnabledArrays);
        t.hexInt("mode", mode);
        // The loop runs over ainfoList.length rather than nEnabledArrays, so it prints exactly the
        // descriptors that were stored.
        for (RawARRAY_INFO anAinfoList : ainfoList)
        {
            anAinfoList.debugString(t);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_DrawArraysEXT that = (RawGLrop_DrawArraysEXT) obj;

        return mode == that.mode &&
                nArrayElements == that.nArrayElements &&
                nEnabledArrays == that.nEnabledArrays &&
                Arrays.equals(ainfoList, that.ainfoList) &&
                Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + nArrayElements;
        result = 31 * result + nEnabledArrays;
        // mode enters the hash directly as its int value, matching the == test on mode in equals.
        result = 31 * result + mode;
        result = 31 * result + Arrays.hashCode(ainfoList);
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }
}
