/*
 * Reassembles a GLX render command that arrives split across several hunks. The constructor sizes
 * a buffer for the whole command in the client's byte order. Each append adds one hunk, plus zero
 * padding of the size XByteBuffer.pad gives when the hunk is padded. Once every hunk and byte has
 * arrived, getRenderCommand parses the buffer, and getPendingDataLength reports how many bytes are
 * still owed.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures;

import com.meldavex.rx.session.nio.GLXLargeRenderCommandReader;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.IRawGLRenderCmd;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import java.nio.ByteOrder;

import org.jetbrains.annotations.NotNull;

/**
 * Util to assemble the data chunks and marshal the command.
 */
public final class RenderLarge {
    private final int expectedHunkCount;
    private final int commandLength;
    private @NotNull final XByteBuffer buffer;

    private int hunkCount;
    private int currentLength;

    public RenderLarge(final ByteOrder byteOrder, final int numHunks, final int commandLength) {
        this.expectedHunkCount = numHunks;
        this.commandLength = commandLength;
        // commandLength must need no padding, because padded hunk lengths accumulate in
        // currentLength and must add up to exactly this value.
        assert XByteBuffer.pad(commandLength) == 0; // we assume all requests are aligned
        this.hunkCount = 0;
        this.currentLength = 0;
        this.buffer = new XByteBuffer(commandLength);
        this.buffer.order(byteOrder);
    }

    public int getExpectedHunkCount() {
        return expectedHunkCount;
    }

    public void append(final int dataLength, final @NotNull byte[] data, final boolean hasPadding) {
        buffer.put(data, 0, dataLength);
        hunkCount++;
        currentLength += dataLength;
        if (hasPadding) {
            // Padding counts toward currentLength, so getPendingDataLength includes it.
            final int pad = XByteBuffer.pad(dataLength);
            appendPad(pad);
            currentLength += pad;
        }
    }

    private void appendPad(final int pad) {
        for (int i = 0; i < pad; i++) {
            buffer.put((byte) 0);
        }
    }

    public void clear() {
        // Releases the buffer, so no append or getRenderCommand should follow.
        buffer.release();
    }

    public int getCurrentHunkCount() {
        return hunkCount;
    }

    public int getPendingDataLength() {
        return commandLength - currentLength;
    }

    public IRawGLRenderCmd getRenderCommand() throws ErrorException {
        // The flip switches the buffer from writing to reading before the reader parses it.
        assert hunkCount == expectedHunkCount;
        assert currentLength == commandLength;
        buffer.flip();
        return new GLXLargeRenderCommandReader().read(buffer);
    }

}
