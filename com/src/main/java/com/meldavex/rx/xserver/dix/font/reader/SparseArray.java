package com.meldavex.rx.xserver.dix.font.reader;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = true)
public class SparseArray implements Serializable {
    private final int                   size;
    private final int                   blockSize;
    private final @NotNull Integer[][] elements;

    public SparseArray(int size, int blockSize) {
        this.size = size;
        this.blockSize = blockSize;
        // Block count is the ceiling of size / blockSize; for example, size 256 with blockSize 64
        // gives 255 / 64 + 1 = 4 blocks. Size 0 still yields one block slot, and blockSize 0
        // throws ArithmeticException.
        elements = new Integer[(size - 1) / blockSize + 1][];
    }

    public int size() {
        return size;
    }

    /**
     * We make assumption that either some object or null returned
     * For example, if indexes from 10 to 235 are set, we don't create anything between 0 and 9 and between 235 and size
     * so as a result our array is not propagated to the full size at all unless indexes at the end of the array are set
     * Total number of elements at i-th block is (i == lastBlock? size%blockSize : blockSize)
     *
     * @param index - index number
     * @return Integer object or null if no object was set to that index
     * @throws ArrayIndexOutOfBoundsException if index out of range
     */
    public @Nullable Integer get(int index) throws ArrayIndexOutOfBoundsException {
        // Blocks are allocated lazily, so an index in a block never written reads as null. An
        // index past the last block throws, but every allocated block has blockSize slots, so an
        // index at or above size inside the last block is accepted.
        int        rowNum = index / blockSize;
        Integer[] row    = elements[rowNum];
        if (row != null) {
            int columnNum = index % blockSize;
            return row[columnNum];
        } else {
            return null;
        }
    }

    /**
     * The first write into a block allocates the whole block, even when the element is null. The
     * value returned is the argument, not the previous content.
     */
    public Integer set(int index, Integer element) throws ArrayIndexOutOfBoundsException {
        int        rowNum = index / blockSize;
        Integer[] row    = elements[rowNum];
        if (row == null) {
            row = new Integer[blockSize];
            elements[rowNum] = row;
        }
        int columnNum = index % blockSize;
        row[columnNum] = element;
        return element;
    }

    private void writeObject(@NotNull java.io.ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SparseArray that = (SparseArray) o;

        if (blockSize != that.blockSize) return false;
        if (size != that.size) return false;
        for (int i = 0; i < elements.length; i++) {
            // An allocated block holding only nulls is not equal to an unallocated one, because
            // Arrays.equals of null and an array is false.
            if (!Arrays.equals(elements[i], that.elements[i])) return false;
        }
        return true;
    }

    @Override public int hashCode() {
        int result = size;
        result = 31 * result + blockSize;
        for (Integer[] element : elements) {
            // Unallocated blocks hash as 0, matching equals, which treats them as distinct from
            // empty allocated blocks.
            result = 31 * result + (element != null ? Arrays.hashCode(element) : 0);
        }
        return result;
    }
}
