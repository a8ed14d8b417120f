package com.meldavex.rx.compressor.jdxpc;

import org.jetbrains.annotations.Nullable;

/**
 * A cache for short values that also tracks the difference between consecutive inserted values.
 * The cache can store up to maxSize unique values, and rotates them using the MoveTowardFront principle.
 */
public class ShortCache extends MoveTowardFrontCache<Short> {
    /**
     * Running value that both ends rebuild from diffs. It is masked to the caller's bits on every
     * update.
     */
    private short lastValueInserted = 0;
    /**
     * Updated only when a new diff differs from it, and always together with a new
     * predictedBlockSize.
     */
    private short lastDiff = 0;
    private int predictedBlockSize;

    /**
     * Default constructor
     *
     * @param size maximum number of unique values to cache.
     */
    public ShortCache(int size) {
        this(size, 6);
    }

    /**
     * Constructor
     *
     * @param size             maximum number of unique values to cache.
     * @param initialBlockSize block size used until one is predicted from the values.
     */
    public ShortCache(int size, int initialBlockSize) {
        super(size);
        predictedBlockSize = initialBlockSize;
    }

    short getLastDiff() {
        return lastDiff;
    }

    int getBlockSize() {
        return predictedBlockSize;
    }

    /**
     * Masks the value on argument.
     *
     * @param value       to lookup.  Masked with 'mask'.
     * @param indexResult zero-based index in cache where value was found if found.
     * @param mask        of valid bits in value.
     * @param sameDiff    is true if value has same delta as previous insert.
     * @return true if found, false if not found, in which case value holds the masked diff to the last value.
     */
    protected boolean lookup(short[] value, int[] indexResult, int mask, boolean[] sameDiff) {
        // The mask is applied in place, so on a miss the caller gets the masked diff back in
        // value.
        value[0] &= mask;
        // With maxSize 0 there is no cache, so every value is a miss and is sent as a diff.
        if (maxSize > 0) {
            int index = buffer.indexOf((value[0]));
            if (index >= 0) {
                indexResult[0] = index;
                //don't need the value
                get(index);
                return true;
            }
            // not found: add it to the cache.
            super.insert(value[0]);
        }
        // Example with mask 0xFF: last value 250 and new value 4 give a diff of -246, masked to
        // 10. The decoder's insert adds 10 to 250 and masks 260 back to 4.
        short diff = (short) (value[0] - lastValueInserted);
        lastValueInserted = (short) (value[0] & mask);
        value[0] = (short) (diff & mask);
        sameDiff[0] = (value[0] == lastDiff);
        if (!sameDiff[0]) {
            determinePredictedBlockSize(value[0], mask);
        }
        return false;
    }

    @Override
    public boolean lookup(Short value, int[] indexResult) {
        // A short alone cannot be looked up, because the diff tracking needs a mask.
        throw new IllegalStateException("for ShortCache, call lookup(value, indexResult, mask, sameDiff)");
    }

    /**
     * Adds the diff to the last value and inserts the result into the cache if maxSize > 0.
     *
     * @param value diff to add (no need to mask)
     * @param mask  of valid bits in the resulting value
     * @return the new value, masked.
     */
    int insert(int value, int mask) {
        // This must put the value in the slot that super.insert picked on the encoder side, or
        // later cache indices point at different values.
        int insertionPoint = getInsertionPoint();
        // Same condition as in lookup, so predictedBlockSize changes at the same step on both
        // ends.
        if (lastDiff != value) {
            determinePredictedBlockSize(value, mask);
        }
        lastValueInserted += value;
        lastValueInserted &= mask;
        if (maxSize > 0) {
            if (insertionPoint == buffer.size()) {
                buffer.add(lastValueInserted);
            } else {
                buffer.set(insertionPoint, lastValueInserted);
            }
        }
        return lastValueInserted;
    }

    @Override
    public Short insert(Short value) {
        // An insert needs a mask to keep the running value within the caller's bits.
        throw new IllegalStateException("for ShortCache, call insert(value, mask)");
    }

    /**
     * The block size is the number of low bits up to the highest bit that differs from the one
     * below it, with a minimum of 2. With mask 0xFF, diff 5 (binary 101) last changes at bit 3,
     * giving size 4; diff -1 (all ones) gives size 2. The loop stops at the first bit outside the
     * mask, so only the contiguous low bits of the mask count.
     */
    private void determinePredictedBlockSize(int value, int mask) {
        lastDiff = (short) value;
        // compute predictedBlockSize to use next time for this value.
        int lastChangeIndex = 0;
        boolean lastBitIsOne = ((lastDiff & 1) != 0);
        int j = 1;
        // find the highest bit within the mask that differs from the bit below it.
        for (int nextMask = 2; (nextMask & mask) != 0; nextMask <<= 1) {
            boolean nextBitIsOne = ((lastDiff & nextMask) != 0);
            if (nextBitIsOne != lastBitIsOne) {
                lastChangeIndex = j;
            }
            lastBitIsOne = nextBitIsOne;
            j++;
        }
        predictedBlockSize = Math.max((lastChangeIndex + 1), 2);
    }

    @Override
    public final void encodeWithCache(EncodeBuffer encodeBuffer, Short value, int numBits) {
        encodeWithCache(encodeBuffer, value, numBits, getBlockSize());
    }

    @Override
    public void encodeWithCache(EncodeBuffer encodeBuffer, Short value, int numBits, int blockSize) {
        // cache keeps values that are masked
        short[] vValue = {value};
        int[] index = {0};
        boolean[] sameDiff = {false};
        if (lookup(vValue, index, Constants.partialIntMask(numBits), sameDiff)) {
            encodeBuffer.encodeIndex(index[0], false);
        } else {
            // escape
            if (maxSize > 0) {
                encodeBuffer.encodeEscapeIndex();
            }
            // One flag bit follows. A 1 reuses the last diff and sends nothing more; a 0 is
            // followed by the block-encoded diff.
            if (sameDiff[0]) {
                encodeBuffer.writeLowOrderNBits(1, 1);
            } else {
                encodeBuffer.writeLowOrderNBits(0, 1);
                encodeBuffer.blockEncode(vValue[0], numBits, blockSize);
            }
        }
    }

    @Override
    public Short decodeWithCache(DecodeBuffer decodeBuffer, int numBits) {
        return decodeWithCache(decodeBuffer, numBits, getBlockSize());
    }

    @Override
    public Short decodeWithCache(DecodeBuffer decodeBuffer, int numBits, int blockSize) {
        int index = 0;
        if (maxSize == 0) {
            // cache disabled: the value is always written explicitly.
            index = 2;
        } else {
            // A leading-zero count of 2 is the escape, and 0 and 1 are cache slots. Larger counts
            // shift down by one, so 3 means slot 2.
            index = decodeBuffer.countLeadingZeros();
        }

        if (index == 2) {
            int sameDiff = decodeBuffer.readLowOrderNBits(1);
            short result;
            if (sameDiff != 0) {
                result = getLastDiff();
            } else {
                result = (short) decodeBuffer.blockDecode(numBits, blockSize);
            }
            // same partialMask diff as encoder did so last value matches.
            result = (short) insert(result, Constants.partialIntMask(numBits));
            return result;
        }

        if (index > 2) {
            index--;
        }
        // An index past the cache size means the stream and this cache are out of step.
        if (index > getSize()) {
            throw new RuntimeException("index = " + index + ", cache size = " + getSize());
        }
        return get(index);
    }

    @Override
    public Short intToE(int value) {
        // Keeps only the low 16 bits of the value.
        return (short) value;
    }

    @Override
    protected int eToInt(Short value) {
        return value;
    }

    /**
     * The diff state is part of equality, because two caches with the same entries still decode
     * differently if it differs.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        ShortCache that = (ShortCache) o;
        return lastDiff == that.lastDiff &&
                lastValueInserted == that.lastValueInserted &&
                predictedBlockSize == that.predictedBlockSize;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + lastValueInserted;
        result = 31 * result + lastDiff;
        result = 31 * result + predictedBlockSize;
        return result;
    }
}
