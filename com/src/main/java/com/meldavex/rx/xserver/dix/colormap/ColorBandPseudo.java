package com.meldavex.rx.xserver.dix.colormap;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ColorBandPseudo extends ColorBand
    {
    /** Non-null entries give the shared color assigned to that particular pixel; the color of such a pixel
        lives in the SharedColor object rather than in the colors[] array.
        All other "shares" entries are null, and their colors are stored in the colors[] array. */
    @NotNull
    protected final SharedColor[] shares;

    public ColorBandPseudo(int indexBits)
        {
        super(indexBits);
        // Created after the base constructor has computed the ramp; every entry starts null, so
        // all pixels begin unshared.
        shares = new SharedColor[getSize()];
        }

    @Override
    public int getColor(int i)
        {
        // While a pixel is shared, its colors[] entry may be stale.
        return isShared(i) ? shares[i].getColor() : super.getColor(i);
        }

    @Override
    protected void privateSetColor(int i, int color)
        {
        // Writing a shared pixel changes the color of every pixel sharing that SharedColor.
        if (isShared(i))
            { shares[i].setColor(color); }
        else
            { super.privateSetColor(i, color); }
        }

    public boolean isShared(int i)
        {
        return shares[i] != null;
        }

    public boolean isMultiplyShared(int i)
        {
        return isShared(i) && shares[i].getRefCount() > 1;
        }

    public void referenceShare(int i, SharedColor sharedColor)
        {
        if (isShared(i))
            { throw new IllegalStateException("Attempt to establish sharing on a pixel that is already shared"); }
        // The SharedColor records the pixel first; shares[i] is set only if that returns normally.
        sharedColor.reference(i);

        shares[i] = sharedColor;
        }

    public void freeShare(int i)
        {
        // The pixel must be shared; a null entry fails with a NullPointerException.
        final SharedColor sharedColor = shares[i];
        sharedColor.free(i);
        // Sharing ends only when every pixel has freed it; until then, freed pixels still read the
        // shared color.
        unshareIfAllFreed(sharedColor);
        }

    /**
     Once the shared color has been freed by all of its pixels, copies its color into the colors[] array for each
     freed pixel and ends the sharing of those pixels.
    */
    protected void unshareIfAllFreed(SharedColor sharedColor)
        {
        if (sharedColor.isTotallyFreed())
            { for (int i : sharedColor.getFreedPixels())
                {
                // Calls super directly because shares[i] is still set, and the overriding method
                // would write back into the SharedColor.
                super.privateSetColor(i, sharedColor.getColor());
                shares[i] = null;
                }   // For each newly unshared color.
            }
        }

    @Override
    public boolean equals(@Nullable Object obj)
        {
        if (this == obj)
            { return true; }
        if (obj == null || getClass() != obj.getClass())
            { return false; }
        if (!super.equals(obj))
            { return false; }
        ColorBandPseudo that = (ColorBandPseudo)obj;
        // Same colors but different sharing makes two bands unequal.
        return Arrays.equals(shares, that.shares);
        }

    @Override
    public int hashCode()
        {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(shares);
        return result;
        }
    }
