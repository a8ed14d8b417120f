/*
 * Copies clipped pixels from a core surface into a drawable's read-back buffer, flipping rows
 * vertically. copySurfaceToBuffer picks a row copier for the two storage types, and copyToBuffer
 * walks each clip box row by row through it. Nothing is copied when the surface has no raw storage
 * or the thread data has no buffer.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.Point;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class GLXDrawableThreadDataUtil {

    private final GLXDrawableThreadData threadData;

    public GLXDrawableThreadDataUtil(GLXDrawableThreadData threadData) {
        this.threadData = threadData;
    }

    public void copySurfaceToBuffer(ISurfaceBuffer surfaceBuffer, Point surfaceOrigin, Region surfaceClip) {
        final Object src = surfaceBuffer.getRawStorage();
        if (src != null) {
            Object tmp = threadData.getBuffer();
            if (tmp != null) {
                final Object dst = tmp;
                // When both arrays have the same type, rows copy element for element with
                // System.arraycopy.
                if (src.getClass() == dst.getClass()) {
                    copyToBuffer(surfaceBuffer, surfaceOrigin, surfaceClip, new ICopyRow() {
                        public void copyRow(int sPos, int dPos, int width) {
                            System.arraycopy(src, sPos, dst, dPos, width);
                        }
                    });
                } else {
                    // Otherwise a byte source feeds an int buffer: the bytes are read as ints in
                    // the server's image byte order, so sPos and width count pixels, not bytes.
                    assert (src instanceof byte[] && dst instanceof int[]);
                    final int[] intDst = (int[]) dst;
                    final IntBuffer intSrc = byteImageAsIntBuffer((byte[]) src);
                    copyToBuffer(surfaceBuffer, surfaceOrigin, surfaceClip, new ICopyRow() {
                        public void copyRow(int sPos, int dPos, int width) {
                            intSrc.position(sPos);
                            intSrc.get(intDst, dPos, width);
                        }
                    });
                }
            }
        }
    }

    private IntBuffer byteImageAsIntBuffer(byte[] src) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(src);
        byteBuffer.order(ServerImageFormats.instance.getImageByteOrder().getOrder());
        return byteBuffer.asIntBuffer();
    }

    /**
     * Positions and width are element indices into the source and destination arrays.
     */
    private interface ICopyRow {
        public void copyRow(int sPos, int dPos, int width);
    }

    /**
     * Copies each clip box into the buffer, writing destination rows bottom-up (vertically flipped).
     */
    protected void copyToBuffer(ISurfaceBuffer surfaceBuffer, Point surfaceOrigin, Region surfaceClip, ICopyRow functor) {
        int srcStride = surfaceBuffer.getPixelStride();
        int dstStride = threadData.getDrawWidth();

        for (Box srcSurfBox : surfaceClip) {
            int sPos = surfaceBuffer.getPixelIndexForPoint(srcSurfBox.getX1(), srcSurfBox.getY1());
            // Rows are counted from the bottom: with drawHeight 100, origin y 0 and box y1 10, the
            // first row lands at buffer row 89, then 88, and so on.
            int dPos = ((threadData.getDrawHeight() - (srcSurfBox.getY1() - surfaceOrigin.y) - 1) * dstStride) + (srcSurfBox.getX1() - surfaceOrigin.x);

            for (int height = 0; height < srcSurfBox.getHeight(); height++) {
                functor.copyRow(sPos, dPos, srcSurfBox.getWidth());
                // The source advances by the surface pixel stride while the destination moves back
                // one buffer row.
                sPos += srcStride;
                dPos -= dstStride;
            }
        }
    }
}
