package com.meldavex.rx.compressor.jdxpc;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is a cache which moves frequently-encountered entries towards the front of the cache. This makes it easier to
 * encode the index of the item in the cache, so it saves space. The list manages records by inserting at position 2.
 * In general the most frequently occurring items will be near the front of the list.
 * <p/>
 * <ol>
 * <li>Perform a look-up, and
 * <ol>
 * <li> if found, cycle the pixel so that it moves towards the front of the list. 1/2 the index of the pixel is easy to
 * compute with a right-shift. This is accomplished by removing the item currently at that location, and inserting.
 * <li> else insert the pixel.
 * </ol>
 * <li>Insert a pixel
 * <ol>
 * <li>Insert pixels at location 2, or at the end of the list while it holds fewer than 2 entries.
 * </ol>
 * </ol>
 */
public abstract class MoveTowardFrontCache<E> {

    /**
     * the maximum number of entries in the cache.
     * <p/>
     * Entries are inserted at position 2 unless buffer.size() is less than 2
     */
    protected final int maxSize;

    /**
     * the buffer holding the data
     */
    @NotNull
    protected final List<E> buffer;

    /**
     * value used for cache miss lookups
     */
    public final static int CACHE_MISS_INDEX = 2;

    /**
     * constructor - creates a buffer with the specified initial capacity
     *
     * @param maxSize the maximum size of the cache
     */
    public MoveTowardFrontCache(int maxSize) {
        this.maxSize = maxSize;
        buffer = new ArrayList<E>(maxSize);
    }

    /**
     * @return the current size of the cache
     */
    public final int getSize() {
        return buffer.size();
    }

    /**
     * performs a move toward front (MTF) lookup. When the specified pixel is found, the method moves it toward the
     * front of the buffer(i.e., array index [0]); otherwise the value is inserted
     *
     * @param value       the value for which to lookup
     * @param indexResult an integer array holding the index of the found value.
     * @return whether the value was in the cache
     */
    public boolean lookup(E value, int indexResult[]) {
        // Matching uses equals, so boxed Integers compare by value.
        final int index = buffer.indexOf(value);
        if (index >= 0) {
            indexResult[0] = index;
            //cache hit! move toward front
            get(index);
        } else {
            //cache miss - insert
            insert(value);
        }
        return (index >= 0);
    }

    /**
     * retrieve an item at the specified index, moving it toward the front.
     *
     * @param index the index of the item
     * @return the cache item
     */
    public E get(int index) {
        final E result = buffer.get(index);
        // The found entry moves to half its index, and entries between shift back by one. For
        // example, index 5 moves to 2, index 1 moves to 0, and index 0 stays put.
        if (index > 0) {
            buffer.remove(index);
            buffer.add(index >> 1, result);
        }
        return result;
    }

    /**
     * perform insertion
     *
     * @return the pixel inserted into the cache (useful when the pixel value is modified by the subclass before
     *         insertion)
     */
    public E insert(E value) {

        // Insertion appends while the list holds fewer than 3 entries. After that it overwrites
        // position 2, so the list never grows beyond 3 entries.
        int insertionPoint = getInsertionPoint();

        //cache insertion at appropriate insertion point
        if (insertionPoint == buffer.size()) {
            buffer.add(value);
        } else {
            buffer.set(insertionPoint, value);
        }

        //if the buffer size exceeds the maximum size, remove the last entry
        if (buffer.size() > maxSize) {
            // Only takes effect when maxSize is below the 3 entries the insertion point allows.
            buffer.remove(buffer.size() - 1);
        }
        return value;
    }


    /**
     * determines the insertion point for the cache. The insertion point is position 2, unless the buffer size is 0 or 1
     *
     * @return the insert position
     */
    protected final int getInsertionPoint() {
        // CACHE_MISS_INDEX doubles as the insertion position, so newly inserted values always take
        // position 2 once the list has that many entries.
        return Math.min(buffer.size(), CACHE_MISS_INDEX);
    }

    /**
     * convert an integer to a pixel type used by this implementation
     *
     * @param value the integer value to convert to a E
     * @return the converted value
     */
    public abstract E intToE(int value);

    /**
     * convert a E to an integer
     *
     * @param value the E value to convert to an integer
     * @return the converted value
     */
    protected abstract int eToInt(E value);

    /**
     * Use to encode values using the cache.
     *
     * @param encodeBuffer the buffer to encode
     * @param value        - the value to encode
     * @param numBits      - the number of bits (1-32)
     */
    public void encodeWithCache(EncodeBuffer encodeBuffer, E value, int numBits) {
        // A block size of 0 is passed on to the buffer unchanged.
        encodeWithCache(encodeBuffer, value, numBits, 0);
    }

    public void encodeWithCache(EncodeBuffer encodeBuffer, E value, int numBits, int blockSize) {
        int index[] = {0};
        if (lookup(value, index)) {
            //fall through when cache hit
            encodeBuffer.encodeIndex(index[0], false);
        } else {
            // The escape is followed by the raw value, which the decoder reads and inserts at the
            // same position.
            encodeBuffer.encodeEscapeIndex();
            encodeBuffer.blockEncode(eToInt(value), numBits, blockSize);
        }
    }

    public E decodeWithCache(DecodeBuffer decodeBuffer, int numBits) {
        return decodeWithCache(decodeBuffer, numBits, 0);
    }

    /**
     * Use to decode values from the cache.
     *
     * @return the value
     */
    public E decodeWithCache(DecodeBuffer decodeBuffer, int numBits, int blockSize) {
        // The count of leading zeros is the cache index, and 2 marks a miss.
        final int index = decodeBuffer.countLeadingZeros();
        final E result;
        if (index == CACHE_MISS_INDEX) {
            result = intToE(decodeBuffer.blockDecode(numBits, blockSize));
            // Inserting here mirrors the insert the encoder's lookup makes on a miss, keeping both
            // caches identical.
            insert(result);
        } else {
            // Counts above 2 are shifted down by one because 2 is taken by the escape.
            result = get((index > CACHE_MISS_INDEX) ? index - 1 : index);
        }

        return result;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MoveTowardFrontCache that = (MoveTowardFrontCache) o;

        return maxSize == that.maxSize && buffer.equals(that.buffer);

    }

    @Override
    public int hashCode() {
        int result = buffer.hashCode();
        result = 31 * result + maxSize;
        return result;
    }
}
