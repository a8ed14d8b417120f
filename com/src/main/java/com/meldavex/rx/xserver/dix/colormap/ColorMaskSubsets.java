package com.meldavex.rx.xserver.dix.colormap;

import org.jetbrains.annotations.NotNull;

public class ColorMaskSubsets extends ColorMaskList
    {
    /**
     * Splits the mask's set bits into disjoint groups, lowest bits first; mask 0b1111 with counts
     * {1,2} gives 0b1 and 0b110.
     */
    public ColorMaskSubsets(int maskBits, @NotNull int[] subsetCounts)
        {
        super(maskBits, new int[subsetCounts.length]);
        // The counts together may not exceed the mask's set bits.
        assert totalOfCounts(subsetCounts) <= fullMask.ones();

        // A one-element array, so the helper can advance a position that carries over between
        // groups.
        int[] nextBit = { 1 };
        for (int i = 0; i < masks.length; ++i)
            {
            masks[i] = getNextNBitsFromMask(subsetCounts[i], nextBit);
            }
        }

    private int totalOfCounts(@NotNull int[] counts)
        {
        int result = 0;
        for (int count : counts)
            { result += count; }
        return result;
        }

    /**
     * Collects the next nBits bits that are set in the full mask, starting the search at nextBit[0].
     * nextBit serves as both input and output: on return, nextBit[0] is the bit after the last one taken.
     * The bits taken need not be contiguous, since bits not set in the mask are skipped.
     */
    private int getNextNBitsFromMask(int nBits, int[] nextBit)
        {
        int result = 0;
        for (int i = nBits; i > 0; --i)
            {
            while (!fullMask.isSet(nextBit[0]))
                { nextBit[0] <<= 1; }
            result |= nextBit[0];
            nextBit[0] <<= 1;
            }
        return result;
        }

    @NotNull
    @Override
    public int[] getMasks()
        {
        int[] result = super.getMasks();
        assert result != null;
        return result;
        }
    }
