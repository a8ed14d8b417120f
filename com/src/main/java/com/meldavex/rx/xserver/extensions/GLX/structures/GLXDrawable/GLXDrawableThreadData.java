/*
 * Holds per-drawable state shared between threads: size, offset, damage and realize flags, and a
 * pixel read-back buffer together with the GL format and type that describe it. Every accessor
 * locks on the instance, so threads see a consistent value for each field. allocateBuffer must
 * follow setDrawWidth and setDrawHeight, because it sizes the buffer from them. getBuffer,
 * clearBuffer and the byte views then work on whichever array it created, preferring the int array
 * when both exist.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable;

import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public class GLXDrawableThreadData {
    private boolean damaged = false;
    private byte[] readBackBytes = null;
    private int[] readBackInts = null;
    /**
     * Byte image of readBackInts, four bytes per pixel, refilled by getBufferAsBytes and written
     * through readBackIntsBuffer.
     */
    private byte[] readBackIntsCache;
    private IntBuffer readBackIntsBuffer;
    private int format;
    private int dataType;
    private boolean realized = false;
    private boolean pbufferIsDirty = false;
    private int drawWidth = 0;
    private int drawHeight = 0;

    private int drawOffsetX = 0;
    private int drawOffsetY = 0;

    public synchronized int getDataType() {
        return dataType;
    }

    public synchronized int getDrawHeight() {
        return drawHeight;
    }

    public synchronized void setDrawHeight(int drawHeight) {
        this.drawHeight = drawHeight;
    }

    public synchronized int getDrawWidth() {
        return drawWidth;
    }

    public synchronized void setDrawWidth(int drawWidth) {
        this.drawWidth = drawWidth;
    }

    public synchronized int getFormat() {
        return format;
    }

    @Nullable
    public synchronized byte[] getReadBackBytes() {
        return readBackBytes;
    }

    @Nullable
    public synchronized int[] getReadBackInts() {
        return readBackInts;
    }

    public synchronized boolean isDamaged() {
        return damaged;
    }

    public synchronized void setDamaged(boolean damaged) {
        this.damaged = damaged;
    }

    public synchronized boolean isPbufferIsDirty() {
        return pbufferIsDirty;
    }

    public synchronized void setPbufferIsDirty(boolean pbufferIsDirty) {
        this.pbufferIsDirty = pbufferIsDirty;
    }

    public synchronized boolean isRealized() {
        return realized;
    }

    public synchronized void setRealized(boolean realized) {
        this.realized = realized;
    }

    /**
     * Depth 8 gives one byte per pixel. Depths 24 and 32 give one int per pixel plus a byte cache
     * four times as long, so 640x480 yields 307200 ints and 1228800 bytes. Any other depth throws.
     */
    public synchronized void allocateBuffer(int depth) {
        switch (depth) {
            case 8:
                readBackBytes = new byte[drawWidth * drawHeight];
                format = GLConstants.GL_COLOR_INDEX.getValue();
                dataType = GLConstants.GL_UNSIGNED_BYTE.getValue();
                break;
            case 24:
            case 32:
                readBackInts = new int[drawWidth * drawHeight];
                readBackIntsCache = new byte[(drawWidth * drawHeight) * 4];
                // The int view writes into the cache in the server's image byte order, so
                // getBufferAsBytes lays out bytes the way the server expects.
                readBackIntsBuffer = ByteBuffer.wrap(readBackIntsCache).order(ServerImageFormats.instance.getImageByteOrder().getOrder()).asIntBuffer();
                format = GLConstants.GL_BGRA.getValue();
                dataType = GLConstants.GL_UNSIGNED_INT_8_8_8_8_REV.getValue();
                break;
            default:
                throw new IllegalStateException("GLXWindow: unsupported depth " + depth);
        }
    }

    public synchronized void clearBuffer() {
        if (readBackInts != null) {
            Arrays.fill(readBackInts, 0);
        } else if (readBackBytes != null) {
            Arrays.fill(readBackBytes, (byte) 0);
        }
    }

    public synchronized void deleteBuffer() {
        readBackBytes = null;
        readBackInts = null;
    }

    @Nullable
    public synchronized Object getBuffer() {
        Object result;
        if (readBackInts != null) {
            result = readBackInts;
        } else if (readBackBytes != null) {
            result = readBackBytes;
        } else {
            result = null;
        }
        return result;
    }

    public synchronized byte[] getBufferAsBytes() {
        if (readBackInts != null) {
            // clear resets the view's position to zero so the put fills the cache from its start.
            // The same cache array is returned on every call and is overwritten by the next call.
            readBackIntsBuffer.clear();
            readBackIntsBuffer.put(readBackInts);
            return readBackIntsCache;
        } else {
            assert readBackBytes != null;
            return readBackBytes;
        }
    }

    public synchronized int getBufferSizeInBytes() {
        if (readBackInts != null) {
            // Four bytes per int pixel, matching the cache length.
            return 4 * readBackInts.length;
        } else {
            assert readBackBytes != null;
            return readBackBytes.length;
        }
    }

    /**
     * Only stored here; this class does not apply the offset itself.
     */
    public synchronized void setDrawOffset(int x, int y) {
        this.drawOffsetX = x;
        this.drawOffsetY = y;
    }

    public synchronized int getDrawOffsetX() {
        return drawOffsetX;
    }

    public synchronized int getDrawOffsetY() {
        return drawOffsetY;
    }
}
