/*
 * Copies pixels on 8-bit tiled surfaces as whole runs: each iterate call moves width bytes from
 * the inherited source buffer's raw byte array into the destination's with one System.arraycopy.
 */
package com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.surface8;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledFunc;

public class ByteCopyFuncNoPM extends TiledFunc implements ITiledPixelIterator {
    public ByteCopyFuncNoPM() {
        super(null);
    }

    @Override
    public void iterate(int dstIndex, int srcIndex, int width) {
        byte[] dstByteBuffer = (byte[])dstBuffer.getRawStorage();
        byte[] srcByteBuffer = (byte[])srcBuffer.getRawStorage();

        // width counts array elements, one byte per pixel here; arraycopy throws if either run
        // falls outside its array.
        System.arraycopy(srcByteBuffer, srcIndex, dstByteBuffer, dstIndex, width);
    }

    @Override
    public void updatePixel(int dstIndex, int srcIndex) {
    }
}
