/*
 * Lists every value whose set bits all lie within a mask, in increasing order starting from zero.
 * A mask with k ones gives 2^k entries. Slot 0 keeps its default of zero, and the constructor
 * fills each later slot by stepping onward from the previous value.
 */
package com.meldavex.rx.xserver.dix.colormap;

import com.meldavex.rx.xserver.dix.structures.Mask;

import org.jetbrains.annotations.NotNull;

public class ColorMaskCombinations extends ColorMaskList
    {
    public ColorMaskCombinations(int maskBits)
        {
        super(maskBits, new int[1 << new Mask(maskBits).ones()]);

        int mask = 0;
        for (int i = 1; i < masks.length; ++i)
            {
            mask = getNextCombination(mask);
            masks[i] = mask;
            }
        }

    /** Returns the next larger value whose set bits all lie within the full mask. */
    private int getNextCombination(int mask)
        {
        // The full mask is the largest combination and fills the last slot, so it is never stepped
        // past.
        assert mask != fullMask.get();
        mask += fullMask.lowbit();
        // Each bit that falls outside the mask is added to itself, carrying upward until only bits
        // within the mask remain.
        while (bitsOutsideFullMask(mask) != 0)
            { mask += bitsOutsideFullMask(mask); }
        return mask;
        }

    private int bitsOutsideFullMask(Integer mask)
        {
        return mask & ~fullMask.get();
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
