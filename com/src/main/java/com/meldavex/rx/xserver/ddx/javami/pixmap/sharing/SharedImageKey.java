/*
 * Map key that identifies pixel content for pooling, made of the dimensions, the depth, a hash
 * over the whole backing array, and the buffer itself. The key keeps a reference to a live buffer,
 * so drawing into that buffer later changes what a rebuilt key would hash to. That is why the
 * manager can fail a lookup and fall back to searching by buffer identity.
 */
package com.meldavex.rx.xserver.ddx.javami.pixmap.sharing;

import com.meldavex.rx.xserver.ddx.javami.pixmap.DataBufferOperation;
import com.meldavex.rx.xserver.ddx.javami.pixmap.SerializedDataBuffer;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public class SharedImageKey {
    public final int width, height, depth, dataHash;
    @NotNull
    public final DataBuffer dataBuffer;

    public static SharedImageKey build(int width, int height, int depth, DataBuffer buffer) {
        final AtomicInteger dataHashRef = new AtomicInteger();
        // Each callback hashes the array of one buffer type with Arrays.hashCode; the
        // AtomicInteger starts at 0.
        new DataBufferOperation(depth, buffer) {
            @Override
            protected void onIntBuffer(final DataBufferInt buffer) {
                dataHashRef.set(Arrays.hashCode(buffer.getData()));
            }

            @Override
            protected void onShortBuffer(final DataBufferUShort buffer) {
                dataHashRef.set(Arrays.hashCode(buffer.getData()));
            }

            @Override
            protected void onByteBuffer(final DataBufferByte buffer) {
                dataHashRef.set(Arrays.hashCode(buffer.getData()));
            }
        }.run();

        return new SharedImageKey(width, height, depth, dataHashRef.get(), buffer);
    }

    private SharedImageKey(final int width, final int height, final int depth, final int dataHash,
            @NotNull final DataBuffer dataBuffer) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.dataHash = dataHash;
        this.dataBuffer = dataBuffer;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SharedImageKey that = (SharedImageKey) o;

        // The cheap integer fields are compared first, so the buffer comparison in
        // SerializedDataBuffer.isEqual only runs on likely matches.
        return dataHash == that.dataHash && depth == that.depth && height == that.height && width == that.width && SerializedDataBuffer
                .isEqual(dataBuffer, that.dataBuffer);

    }

    @Override
    public int hashCode() {
        int result = width;
        result = 31 * result + height;
        result = 31 * result + depth;
        result = 31 * result + dataHash;
        // Folds SerializedDataBuffer's own hash of the buffer in on top of dataHash.
        result = 31 * result + SerializedDataBuffer.hashCode(dataBuffer);
        return result;
    }
}
