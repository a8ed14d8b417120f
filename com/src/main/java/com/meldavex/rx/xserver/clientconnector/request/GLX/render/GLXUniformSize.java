/*
 * Gives the number of scalar values in a GLSL uniform type, and sizes an active uniform by asking
 * GL for its type. Vectors count their components and matrices count columns times rows. Samplers
 * and any unrecognized type both give 0, so a caller cannot tell them apart from the result.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("SameParameterValue")
public class GLXUniformSize {
    private GLXUniformSize() {
    }

        /*
        **  Return number of values in a uniform type
        */
    public static int getTypeSize(int llformat) {
        if ((llformat == GLConstants.GL_FLOAT.getValue()) ||
                (llformat == GLConstants.GL_INT.getValue()) ||
                (llformat == GLConstants.GL_BOOL.getValue())) {
            return 1;
        } else if ((llformat == GLConstants.GL_FLOAT_VEC2.getValue()) ||
                (llformat == GLConstants.GL_INT_VEC2.getValue()) ||
                (llformat == GLConstants.GL_BOOL_VEC2.getValue())) {
            return 2;
        } else if ((llformat == GLConstants.GL_FLOAT_VEC3.getValue()) ||
                (llformat == GLConstants.GL_INT_VEC3.getValue()) ||
                (llformat == GLConstants.GL_BOOL_VEC3.getValue())) {
            return 3;
        } else if ((llformat == GLConstants.GL_FLOAT_VEC4.getValue()) ||
                (llformat == GLConstants.GL_INT_VEC4.getValue()) ||
                (llformat == GLConstants.GL_BOOL_VEC4.getValue())) {
            return 4;
        } else if (llformat == GLConstants.GL_FLOAT_MAT2.getValue()) {
            return 4;
        } else if ((llformat == GLConstants.GL_FLOAT_MAT2x3.getValue()) ||
                (llformat == GLConstants.GL_FLOAT_MAT3x2.getValue())) {
            return 6;
        } else if ((llformat == GLConstants.GL_FLOAT_MAT2x4.getValue()) ||
                (llformat == GLConstants.GL_FLOAT_MAT4x2.getValue())) {
            return 8;
        } else if (llformat == GLConstants.GL_FLOAT_MAT3.getValue()) {
            return 9;
        } else if ((llformat == GLConstants.GL_FLOAT_MAT3x4.getValue()) ||
                (llformat == GLConstants.GL_FLOAT_MAT4x3.getValue())) {
            return 12;
        } else if (llformat == GLConstants.GL_FLOAT_MAT4.getValue()) {
            return 16;
        } else if ((llformat == GLConstants.GL_SAMPLER_1D.getValue()) ||
                (llformat == GLConstants.GL_SAMPLER_2D.getValue()) ||
                (llformat == GLConstants.GL_SAMPLER_3D.getValue()) ||
                (llformat == GLConstants.GL_SAMPLER_CUBE.getValue()) ||
                (llformat == GLConstants.GL_SAMPLER_1D_SHADOW.getValue()) ||
                (llformat == GLConstants.GL_SAMPLER_2D_SHADOW.getValue())) {
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Asks GL for the type of the active uniform at llindex in llprogram, then converts that type
     * to a value count. The name buffer holds 100 bytes. Only type[0] is used: the reported
     * length, the array size in size[0] and the name are left unread, so the result is the count
     * for a single element.
     */
    public static int GetUniformSize(@NotNull IGLRender gl, int llprogram, int llindex) {
        final int[] len = new int[1];
        final int[] size = new int[1];
        final int[] type = new int[1];
        final byte[] name = new byte[100];

        gl.glGetActiveUniform(llprogram, llindex, name.length, len, size, type, name);
        return (getTypeSize(type[0]));
    }
}
