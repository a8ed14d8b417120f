/*
 * Holds a decoded glPrioritizeTextures render command: a count n, n texture names and n priority
 * values, with both arrays sized from n by their annotations. createRealCmd passes this object to
 * GLPrioritizeTexturesRenderCmd, and trace prints n and both arrays. equals and hashCode cover all
 * three fields, comparing the arrays element by element.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPrioritizeTexturesRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_PrioritizeTextures extends RawGLRenderCmd {
    public final @INT32 int       n;
    /**
     * Both arrays are sized by that.n, so n = 3 means three INT32 texture names and three FLOAT32
     * priorities.
     */
    public final @OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.INT32) int[] textures;
    public final @OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.FLOAT32) float[] priorities;

    public RawGLrop_PrioritizeTextures(GLXRenderOpcode opcode, int length, int n, int[] textures, float[] priorities) {
        super(opcode, length);
        this.n = n;
        this.textures = textures;
        this.priorities = priorities;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLPrioritizeTexturesRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPrioritizeTextures");
        t.decimal("n", n);
        t.array("textures", textures);
        t.array("priorities", priorities);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_PrioritizeTextures that = (RawGLrop_PrioritizeTextures) o;

        // Arrays.equals on float[] compares bit patterns through Float.floatToIntBits, so a NaN
        // priority equals another NaN while 0.0f and -0.0f count as different.
        return n == that.n && Arrays.equals(priorities, that.priorities) && Arrays.equals(textures, that.textures);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + n;
        result = 31 * result + Arrays.hashCode(textures);
        result = 31 * result + Arrays.hashCode(priorities);
        return result;
    }
}
