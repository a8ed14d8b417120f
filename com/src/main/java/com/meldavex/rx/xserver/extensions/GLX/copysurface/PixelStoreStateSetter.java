/*
 * Sets the five GL pixel-store parameters for tightly packed rows of the drawable's width, using
 * the PACK parameters when reading and the UNPACK parameters when writing, and puts the previous
 * values back afterwards. setState saves every current value before overwriting any of them, and
 * restoreState writes those saved values back.
 */
package com.meldavex.rx.xserver.extensions.GLX.copysurface;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;

public class PixelStoreStateSetter extends GLStateSetter {
    private static final GLConstants[] READING_CONSTANTS = new GLConstants[] {
            GLConstants.GL_PACK_SWAP_BYTES,
            GLConstants.GL_PACK_ROW_LENGTH,
            GLConstants.GL_PACK_SKIP_ROWS,
            GLConstants.GL_PACK_SKIP_PIXELS,
            GLConstants.GL_PACK_ALIGNMENT
    };

    private static final GLConstants[] WRITING_CONSTANTS = new GLConstants[] {
            GLConstants.GL_UNPACK_SWAP_BYTES,
            GLConstants.GL_UNPACK_ROW_LENGTH,
            GLConstants.GL_UNPACK_SKIP_ROWS,
            GLConstants.GL_UNPACK_SKIP_PIXELS,
            GLConstants.GL_UNPACK_ALIGNMENT
    };

    private final GLConstants[] constants;
    private final int[] myValues;
    private final int[] savedValues;

    public PixelStoreStateSetter(IGLRender gl, GLDirection glDirection, int drawableWidth) {
        super(gl);

        // Both arrays list matching parameters in the same order, so the myValues indexes line up
        // for either direction.
        constants = glDirection == GLDirection.Reading ? READING_CONSTANTS : WRITING_CONSTANTS;

        // Values in the order of the constants above:
        // 1. SWAP_BYTES = GL_FALSE
        // 2. ROW_LENGTH = drawableWidth
        // 3. SKIP_ROWS = 0
        // 4. SKIP_PIXELS = 0
        // 5. ALIGNMENT = 1
        myValues = new int[] {
                0, drawableWidth, 0, 0, 1
        };
        // Java fills a new int array with zeros, so these are zeros until setState saves the live
        // values.
        savedValues = new int[myValues.length];
    }

    @Override
    public void setState() {
        int[] temp = new int[1];
        for (int i = 0; i < constants.length; i++) {
            gl.glGetIntegerv(constants[i].getValue(), temp);
            savedValues[i] = temp[0];
        }
        // Example: with drawableWidth 640, this loop sets ROW_LENGTH to 640, ALIGNMENT to 1, and
        // SWAP_BYTES and both SKIP values to 0.
        for (int i = 0; i < constants.length; i++) {
            gl.glPixelStorei(constants[i].getValue(), myValues[i]);
        }
    }

    @Override
    public void restoreState() {
        for (int i = 0; i < constants.length; i++) {
            gl.glPixelStorei(constants[i].getValue(), savedValues[i]);
        }
    }
}
