/*
 * One fixed-size row of a filtered list model's bitset: an int array holding BITS_PER_MASK_ENTRY
 * bits, most significant bit first, with filteredCount tracking how many bits are set. setBit and
 * the clear methods keep that count in step, and bitsThruNthSet finds the nth set bit for index
 * lookups.
 */
package com.meldavex.rx.replay.aversion2.model;

import com.meldavex.rx.xserver.dix.structures.Mask;

import java.util.Arrays;

public class FilteredListModelMiserData {
    /**
     * Must be a multiple of Integer.SIZE, because bits holds exactly this many bits in whole ints.
     */
    public static final int BITS_PER_MASK_ENTRY = 0b100000000000000;
    protected int filteredCount = 0;
    protected final int[] bits = new int[BITS_PER_MASK_ENTRY / Integer.SIZE];

    public void setBit(int bitIndex) {
        final int wordIndex = bitIndex / Integer.SIZE;
        final int wordBitIndex = bitIndex - (wordIndex * Integer.SIZE);
        // Bit 0 maps to the word's high bit, so bit 5 sets 1 << 26.
        bits[wordIndex] |= 1 << ((Integer.SIZE - 1) - wordBitIndex);
        ++filteredCount;
    }

    public int clearBits(int startBitIndex, int endBitIndex) {

        int bitsClearing = 0;

        // Quick & dirty shortcut
        if(startBitIndex == 0 && endBitIndex == BITS_PER_MASK_ENTRY-1) {
            bitsClearing = filteredCount;
            filteredCount = 0;
            Arrays.fill(bits, 0);
        }
        // Otherwise, clear the specified bit range
        else {
            // Both ends are inclusive; words between the first and the last get the whole-word
            // path in clearWordBits.
            final int lastWordIndex = endBitIndex / Integer.SIZE;
            final int lastBitIndex = endBitIndex - (lastWordIndex * Integer.SIZE);

            int wordIndex = startBitIndex / Integer.SIZE;
            int bitIndex = startBitIndex - (wordIndex * Integer.SIZE);

            while(wordIndex <= lastWordIndex) {
                bitsClearing += clearWordBits(wordIndex, bitIndex, (wordIndex == lastWordIndex) ? lastBitIndex : Integer.SIZE - 1);
                ++wordIndex;
                bitIndex = 0;
            }
        }

        return bitsClearing;
    }

    /**
     * Fast-clear the specified bit range within the specified word.
     *
     * @param wordIndex target word to clear
     * @param startBit first bit to clear in target word
     * @param endBit last bit to clear in target word
     * @return number of bits actually cleared
     */
    protected int clearWordBits(int wordIndex, int startBit, int endBit) {
        final int word = bits[wordIndex];
        final int bitsClearing;

        if(startBit == 0 && endBit == Integer.SIZE-1) {
            bitsClearing = Integer.bitCount(word);
            bits[wordIndex] = 0;
        }
        else {
            final int maskSize = (endBit - startBit) + 1;
            // The shift is (Integer.SIZE - startBit) - maskSize: startBit 4 to endBit 7 gives
            // maskSize 4 and shift 24, matching the high-bit-first layout of setBit.
            final int mask = Mask.nBits(maskSize) << ((Integer.SIZE - startBit) - maskSize);
            bitsClearing = Integer.bitCount(word & mask);
            bits[wordIndex] = word & ~mask;
        }

        // Updated here so that clearBits only sums the returns; its whole-row path updates the
        // count itself.
        filteredCount -= bitsClearing;
        return bitsClearing;
    }

    protected int bitsThruNthSet(int nthSet) {
        int result = 0;
        // nthSet is 1-based and must not exceed filteredCount, or the loop reads past the last
        // word; 0 returns 0.
        for(int i=0; nthSet > 0; ++i) {
            final int word = bits[i];
            final int setThisWord = Integer.bitCount(word);
            if(setThisWord >= nthSet) {
                result += bitsInWordThruNthSet(word, nthSet);
                break;
            }
            else {
                result += Integer.SIZE; // Whole word passed through, set bits went from nthSet to nthSet-setThisWord
                nthSet -= setThisWord;
            }
        }
        return result;
    }

    protected static int bitsInWordThruNthSet(int word, int nthSet) {
        int result = 0;

        int mask = Integer.MIN_VALUE;
        // Counts the positions scanned up to and including the nthSet'th set bit: with bits 1 and
        // 4 set, nthSet 2 gives 5.
        for(; nthSet > 0 && mask != 0; mask >>>= 1) {
            ++result;
            if((word & mask) != 0) {
                --nthSet;
            }
        }

        return result;
    }
}
