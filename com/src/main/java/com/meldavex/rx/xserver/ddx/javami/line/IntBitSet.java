/*
 * Keeps bits in an int array that only ever grows, by doubling. wordsInUse is trimmed by a recount
 * after every clear. The setters expand wordsInUse before writing. The clearers skip words past it
 * and recount afterwards. Readers, cardinality, equals and hashCode look only at the first
 * wordsInUse words, so spare capacity never changes a result. toString walks the set bits with
 * nextSetBit.
 */
package com.meldavex.rx.xserver.ddx.javami.line;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growable set of bits kept in 32-bit words, like java.util.BitSet, with the words open to
 * subclasses. Bit i lives in words[i >> 5] at position i & 31; wordsInUse counts the words up
 * to and including the highest non-zero one.
 */
public class IntBitSet implements Serializable {
    /**
     * Shifting a bit index right by 5 divides it by 32 to find its word.
     */
    private static final int ADDRESS_BITS_PER_WORD = 5;
    private static final int BITS_PER_WORD = 1 << ADDRESS_BITS_PER_WORD;
    /**
     * All 32 bits set; shifting it left or unsigned right builds the partial masks of the range
     * operations.
     */
    private static final int WORD_MASK = 0xFFFFFFFF;

    /**
     * Words at or past wordsInUse are always zero, so set can OR bits into them after expandTo
     * without clearing them first.
     */
    protected int[] words;
    protected int wordsInUse = 0;

    public IntBitSet() {
        words = new int[1];
    }

    /**
     * Sizes capacity only, and wordsInUse stays 0. nBits 0 gives wordIndex(-1) = -1, so one word;
     * nBits 33 gives wordIndex(32) + 1 = 2 words.
     */
    public IntBitSet(final int nBits) {
        if (nBits < 0) {
            throw new NegativeArraySizeException("nBits < 0: " + nBits);
        }
        words = new int[Math.max(1, wordIndex(nBits - 1) + 1)];
    }

    public IntBitSet(final IntBitSet bitSet) {
        // Copies the whole array, capacity included, so later changes to either set never reach
        // the other.
        words = Arrays.copyOf(bitSet.words, bitSet.words.length);
        wordsInUse = bitSet.wordsInUse;
    }

    private static int wordIndex(final int bitIndex) {
        // An arithmetic shift, so every caller rejects negative indices before calling it.
        return bitIndex >> ADDRESS_BITS_PER_WORD;
    }

    /**
     * Sets wordsInUse to the number of words up to the last non-zero one.
     */
    protected void recalculateWordsInUse() {
        int i;
        // Starting at min(wordsInUse, words.length) keeps the scan inside the array. The scan
        // stops at the first non-zero word from the top. An all-zero set ends with i = -1, so
        // wordsInUse becomes 0.
        for (i = Math.min(wordsInUse, words.length) - 1; i >= 0; i--) {
            if (words[i] != 0) {
                break;
            }
        }
        wordsInUse = i + 1;
    }

    /**
     * Grows the word array so it holds at least wordsRequired words.
     */
    protected void ensureCapacity(final int wordsRequired) {
        if (words.length < wordsRequired) {
            // Growth doubles unless more is needed: a 2-word array needing 3 words grows to 4, and
            // one needing 9 words grows to 9.
            words = Arrays.copyOf(words, Math.max(2 * words.length, wordsRequired));
        }
    }

    private void expandTo(final int wordIndex) {
        final int wordsRequired = wordIndex + 1;
        // Only ever raises wordsInUse; lowering it is left to recalculateWordsInUse.
        if (wordsInUse < wordsRequired) {
            ensureCapacity(wordsRequired);
            wordsInUse = wordsRequired;
        }
    }

    private static void checkRange(final int fromIndex, final int toIndex) {
        if (fromIndex < 0) {
            throw new IndexOutOfBoundsException("fromIndex < 0: " + fromIndex);
        }
        // toIndex has no upper bound; set grows the array to fit, and clear clamps the range to
        // the used words.
        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + " > toIndex: " + toIndex);
        }
    }

    public void set(final int bitIndex) {
        if (bitIndex < 0) {
            throw new IndexOutOfBoundsException("bitIndex < 0: " + bitIndex);
        }
        final int wordIndex = wordIndex(bitIndex);
        expandTo(wordIndex);
        // Java uses only the low 5 bits of an int shift, so for bit 37 this is 1 << 5 in word 1.
        words[wordIndex] |= (1 << bitIndex);
    }

    /**
     * Sets the bits from fromIndex (inclusive) to toIndex (exclusive).
     */
    public void set(final int fromIndex, final int toIndex) {
        checkRange(fromIndex, toIndex);
        // Returns before toIndex - 1 is computed, which for the range 0 to 0 would be -1.
        if (fromIndex == toIndex) {
            return;
        }
        final int startWordIndex = wordIndex(fromIndex);
        final int endWordIndex = wordIndex(toIndex - 1);
        expandTo(endWordIndex);

        // Both shifts use only the low 5 bits. From 37 gives shift 5, 0xFFFFFFE0. To 40 gives -40
        // & 31 = 24, and 0xFFFFFFFF >>> 24 = 0xFF, covering bits 32 to 39 in word 1. A toIndex
        // that is a multiple of 32 gives shift 0 and a full last mask.
        final int firstWordMask = WORD_MASK << fromIndex;
        final int lastWordMask = WORD_MASK >>> -toIndex;
        // In a single word the two masks intersect, so the range 3 to 6 sets only bits 3, 4 and 5.
        if (startWordIndex == endWordIndex) {
            words[startWordIndex] |= (firstWordMask & lastWordMask);
        } else {
            words[startWordIndex] |= firstWordMask;
            for (int i = startWordIndex + 1; i < endWordIndex; i++) {
                words[i] = WORD_MASK;
            }
            words[endWordIndex] |= lastWordMask;
        }
    }

    public void clear(final int bitIndex) {
        if (bitIndex < 0) {
            throw new IndexOutOfBoundsException("bitIndex < 0: " + bitIndex);
        }
        final int wordIndex = wordIndex(bitIndex);
        // Bits past the used words are already clear, so there is nothing to change or recount.
        if (wordIndex >= wordsInUse) {
            return;
        }
        words[wordIndex] &= ~(1 << bitIndex);
        // Clearing the only set bit of the last used word leaves a trailing zero word, which the
        // recount drops.
        recalculateWordsInUse();
    }

    /**
     * Clears the bits from fromIndex (inclusive) to toIndex (exclusive).
     */
    public void clear(final int fromIndex, int toIndex) {
        checkRange(fromIndex, toIndex);
        if (fromIndex == toIndex) {
            return;
        }
        final int startWordIndex = wordIndex(fromIndex);
        // Nothing is set from this word onwards.
        if (startWordIndex >= wordsInUse) {
            return;
        }
        int endWordIndex = wordIndex(toIndex - 1);
        // A range that runs past the used words is cut at the last one. Setting toIndex to
        // wordsInUse * 32 makes -toIndex & 31 = 0, so the last mask is full.
        if (endWordIndex >= wordsInUse) {
            toIndex = wordsInUse * BITS_PER_WORD;
            endWordIndex = wordsInUse - 1;
        }

        final int firstWordMask = WORD_MASK << fromIndex;
        final int lastWordMask = WORD_MASK >>> -toIndex;
        if (startWordIndex == endWordIndex) {
            words[startWordIndex] &= ~(firstWordMask & lastWordMask);
        } else {
            words[startWordIndex] &= ~firstWordMask;
            for (int i = startWordIndex + 1; i < endWordIndex; i++) {
                words[i] = 0;
            }
            words[endWordIndex] &= ~lastWordMask;
        }
        recalculateWordsInUse();
    }

    public boolean get(final int bitIndex) {
        if (bitIndex < 0) {
            throw new IndexOutOfBoundsException("bitIndex < 0: " + bitIndex);
        }
        final int wordIndex = wordIndex(bitIndex);
        // A bit past the used words reads as clear without indexing the array.
        return (wordIndex < wordsInUse) && ((words[wordIndex] & (1 << bitIndex)) != 0);
    }

    /**
     * @return the index of the first set bit at or after fromIndex, or -1 if there is none.
     */
    public int nextSetBit(final int fromIndex) {
        if (fromIndex < 0) {
            throw new IndexOutOfBoundsException("fromIndex < 0: " + fromIndex);
        }
        int u = wordIndex(fromIndex);
        if (u >= wordsInUse) {
            return -1;
        }
        // The mask drops the bits below fromIndex in the first word only; later words are read
        // whole.
        int word = words[u] & (WORD_MASK << fromIndex);
        while (true) {
            if (word != 0) {
                return (u * BITS_PER_WORD) + Integer.numberOfTrailingZeros(word);
            }
            if (++u == wordsInUse) {
                return -1;
            }
            word = words[u];
        }
    }

    /**
     * @return the index of the first clear bit at or after fromIndex; past the last set bit every
     * bit is clear.
     */
    public int nextClearBit(final int fromIndex) {
        if (fromIndex < 0) {
            throw new IndexOutOfBoundsException("fromIndex < 0: " + fromIndex);
        }
        int u = wordIndex(fromIndex);
        if (u >= wordsInUse) {
            return fromIndex;
        }
        // Inverting turns clear bits into set ones, so numberOfTrailingZeros finds the first clear
        // bit.
        int word = ~words[u] & (WORD_MASK << fromIndex);
        while (true) {
            if (word != 0) {
                return (u * BITS_PER_WORD) + Integer.numberOfTrailingZeros(word);
            }
            if (++u == wordsInUse) {
                // Every used word is full, so the first clear bit is the one just past them.
                return wordsInUse * BITS_PER_WORD;
            }
            word = ~words[u];
        }
    }

    /**
     * @return one more than the index of the highest set bit, or 0 if no bit is set.
     */
    public int length() {
        if (wordsInUse == 0) {
            return 0;
        }
        // Example: wordsInUse 2 and words[1] = 0x5 give 32 * 1 + (32 - 29) = 35, so the highest
        // set bit is 34.
        return BITS_PER_WORD * (wordsInUse - 1) + (BITS_PER_WORD - Integer.numberOfLeadingZeros(words[wordsInUse - 1]));
    }

    public boolean isEmpty() {
        // Exact because wordsInUse always ends at a non-zero word.
        return wordsInUse == 0;
    }

    /**
     * @return the number of set bits.
     */
    public int cardinality() {
        int sum = 0;
        for (int i = 0; i < wordsInUse; i++) {
            sum += Integer.bitCount(words[i]);
        }
        return sum;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IntBitSet)) {
            return false;
        }
        final IntBitSet set = (IntBitSet) obj;
        // Since both sets trim wordsInUse, equal bits mean equal counts; unequal counts end the
        // test early, and capacity is never compared.
        if (wordsInUse != set.wordsInUse) {
            return false;
        }
        for (int i = 0; i < wordsInUse; i++) {
            if (words[i] != set.words[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        long h = 1234;
        for (int i = wordsInUse; --i >= 0; ) {
            // Each word is read as unsigned through the long mask and weighted by its position
            // plus one. The final line XORs the high and low halves of the long.
            h ^= (words[i] & 0xFFFFFFFFL) * (i + 1);
        }
        return (int) ((h >> 32) ^ h);
    }

    @Override
    public String toString() {
        final StringBuilder b = new StringBuilder("{");
        // Stops when nextSetBit returns -1. For example, bits 1 and 5 print as {1, 5}.
        for (int i = nextSetBit(0); i >= 0; i = nextSetBit(i + 1)) {
            if (b.length() > 1) {
                b.append(", ");
            }
            b.append(i);
        }
        return b.append('}').toString();
    }
}
