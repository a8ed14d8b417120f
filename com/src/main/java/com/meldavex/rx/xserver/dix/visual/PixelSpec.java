package com.meldavex.rx.xserver.dix.visual;

import com.meldavex.rx.xserver.dix.structures.Mask;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
 * In general, alpha blending descriptions are optional when describing a visual though a {@link
 * com.meldavex.rx.xserver.dix.structures.Visual Visual} structure.
 */
@SuppressWarnings("unused")
public class PixelSpec implements Serializable {
    /**
     * Depth 0 with all channels empty. isIndexed is true for it, and toString gives "I0".
     */
    public static final PixelSpec EMPTY = new PixelSpec(0);

    /**
     * "I8": an 8-bit indexed pixel spec.
     */
    public static final PixelSpec INDEXED_8 = new PixelSpec(8);

    /**
     * "A1" in full color palette description.
     */
    public static final PixelSpec DIRECT_A1 = new PixelSpec(1, 0b1, 0, 0, 0);
    /**
     * "A4" in full color palette description.
     */
    public static final PixelSpec DIRECT_A4 = new PixelSpec(4, 0b1111, 0, 0, 0);
    /**
     * "A8" in full color palette description.
     */
    public static final PixelSpec DIRECT_A8 = new PixelSpec(8, 0xff, 0, 0, 0);

    /**
     * "R5G6B5" in full color palette description.
     */
    public static final PixelSpec DIRECT_R5G6B5 = new PixelSpec(16, 0, 0b1111_1000_0000_0000, 0b11111100000, 0b11111);

    /**
     * "B8G8R8" in full color palette description.
     */
    public static final PixelSpec DIRECT_B8G8R8 = new PixelSpec(24, 0, 0xff, 0xff00, 0xff0000);
    /**
     * "R8G8B8" in full color palette description.
     */
    public static final PixelSpec DIRECT_R8G8B8 = new PixelSpec(24, 0, 0xff0000, 0xff00, 0xff);
    /**
     * "A8R8G8B8" in full color palette description.
     */
    public static final PixelSpec DIRECT_A8R8G8B8 = new PixelSpec(32, 0xff000000, 0xff0000, 0xff00, 0xff);

    /*
     * All the static PixelSpec values in this class MUST come before this array,
     * otherwise it would hold null entries.
     */
    /**
     * Standard depth/format combinations so that the pixel spec can use integer comparisons.
     */
    private static final PixelSpec[] STANDARDS = {
        EMPTY,
        DIRECT_R8G8B8, DIRECT_B8G8R8, DIRECT_A8R8G8B8,
        INDEXED_8,
        DIRECT_A1, DIRECT_A4, DIRECT_A8,
    };

    /**
     * Factory that uses common standards defined by this class, if they match.
     *
     * @param depth    The bit width of pixels.
     * @return The created PixelSpec
     */
    @NotNull
    public static PixelSpec factory(int depth) {
        // All masks zero selects an indexed spec: depth 8 returns INDEXED_8 and depth 0 returns
        // EMPTY.
        return factory(depth, 0,0,0,0);
    }

    /**
     * Returns the standard pixel spec matching the given mask values, or a new one if none matches.
     * @param depth  The bit width of pixels.
     * @param aMask  The alpha mask.
     * @param rMask  The red mask.
     * @param gMask  The green mask.
     * @param bMask  The blue mask.
     * @return The matching or created PixelSpec
     */
    public static PixelSpec factory(int depth, int aMask, int rMask, int gMask, int bMask) {
        // Matches on depth and all four masks; shift and bits follow from each mask. DIRECT_R5G6B5
        // is not in STANDARDS, so its masks yield a new instance equal to it but not identical.
        for (PixelSpec std : STANDARDS) {
            if ( std.depth==depth
              && std.getAlphaMask() == aMask
              && std.getRedMask()   == rMask
              && std.getGreenMask() == gMask
              && std.getBlueMask()  == bMask) {
                return std;
            }
        }
        // Each mask must have contiguous bits, or PixelChannel throws IllegalArgumentException.
        return new PixelSpec(depth, aMask,rMask,gMask, bMask);
    }

    public int getBlueMask() {
        return getBlue().getMask();
    }

    public int getGreenMask() {
        return getGreen().getMask();
    }

    public int getRedMask() {
        return getRed().getMask();
    }

    public int getAlphaMask() {
        return getAlpha().getMask();
    }

    /**
     * Define a PixelSpec for an indexed visual, i.e. with all channels empty.
     *
     * @param depth    The number of bits in a pixel.
     */
    private PixelSpec(int depth) {
        this(depth, PixelChannel.EMPTY, PixelChannel.EMPTY, PixelChannel.EMPTY, PixelChannel.EMPTY);
    }

    /**
     * Define a direct pixel spec without having to use objects. The parameters
     * are used to call factory methods to reduce the amount of available permutations.
     *
     * @param depth   The number of bits in a pixel.
     * @param aMask   The alpha mask.
     * @param rMask   The red mask.
     * @param gMask   The green mask.
     * @param bMask   The blue mask.
     */
    private PixelSpec(int depth, int aMask, int rMask, int gMask, int bMask) {
        // PixelChannel.factory reuses its shared channel instances for the empty mask and the four
        // single-byte masks.
        this(depth, PixelChannel.factory(aMask),
             PixelChannel.factory(rMask),
             PixelChannel.factory(gMask),
             PixelChannel.factory(bMask));
    }

    /**
     * For use when channel descriptions are already available.
     *
     * @param depth The number of bits in a pixel.
     * @param alpha The alpha channel description.
     * @param red   The red channel description.
     * @param green The green channel description.
     * @param blue  The blue channel description.
     */
    public PixelSpec(int depth, @NotNull PixelChannel alpha, @NotNull PixelChannel red,
                     @NotNull PixelChannel green, @NotNull PixelChannel blue) {
        // Nothing ties depth to the channel masks. Mask bits at or above depth are never visited
        // by toString.
        this.depth = depth;
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    private final int depth;
    @NotNull private final PixelChannel alpha;
    @NotNull private final PixelChannel red;
    @NotNull private final PixelChannel green;
    @NotNull private final PixelChannel blue;

    /**
     * @return depth   The number of bits per pixel.
     */
    public final int getDepth() {
        return depth;
    }

    /**
     * @return alpha   The alpha channel.
     */
    @NotNull
    public final PixelChannel getAlpha() {
        return alpha;
    }

    /**
     * @return green   The green PixelChannel instance.
     */
    @NotNull
    public final PixelChannel getGreen() {
        return green;
    }

    /**
     * @return red     The red PixelChannel instance.
     */
    @NotNull
    public final PixelChannel getRed() {
        return red;
    }

    /**
     * @return blue    The blue PixelChannel instance.
     */
    @NotNull
    public final PixelChannel getBlue() {
        return blue;
    }

    /**
     *
     * @param o        The other object.
     * @return same    True if and only if both specs have the same depth and equal channels.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) { return true; }
        if (o==null || getClass() != o.getClass()) { return false; }

        PixelSpec pixelSpec = (PixelSpec) o;

        if (depth != pixelSpec.depth) { return false; }
        if (!alpha.equals(pixelSpec.alpha)) { return false; }
        if (!blue.equals(pixelSpec.blue)) { return false; }
        if (!green.equals(pixelSpec.green)) { return false; }
        if (!red.equals(pixelSpec.red)) { return false; }

        return true;
    }

    @Override
    public int hashCode() {
        int result = depth;
        result = 31 * result + alpha.hashCode();
        result = 31 * result + red.hashCode();
        result = 31 * result + green.hashCode();
        result = 31 * result + blue.hashCode();

        return result;
    }

    /**
     * @return green   The index of the lowest bit of the green pixel channel.
     */
    public int getGreenShift() {
        return getGreen().getShift();
    }

    /**
     * @return red     The index of the lowest bit of the red pixel channel.
     */
    public int getRedShift() {
        return getRed().getShift();
    }

    /**
     * @return blue    The index of the lowest bit of the blue pixel channel.
     */
    public int getBlueShift() {
        return getBlue().getShift();
    }

    /**
     * @return alpha   The index of the lowest bit of the alpha pixel channel.
     */
    public int getAlphaShift() {
        return getAlpha().getShift();
    }

    /**
     * @return masks   The masks as an array in red-green-blue-alpha order.
     */
    public int[] getSampleModelBitMasks() {
        // Alpha is appended only when present, so the array has 4 entries with alpha and 3
        // without. An indexed spec gives three zeros.
        return isAlpha()
            ? new int[] { getRedMask(), getGreenMask(), getBlueMask(), getAlphaMask(), }
            : new int[] { getRedMask(), getGreenMask(), getBlueMask(), };
    }

    /**
     * @return alpha   True if there is an alpha channel.
     */
    public final boolean isAlpha() {
        return !isNoAlpha();
    }

    /**
     * @return noAlpha True if the alpha channel is empty.
     * @see #isAlphaOnly()
     */
    public final boolean isNoAlpha() {
        return alpha.isEmpty();
    }

    public boolean isAlphaOnly() {
        // DIRECT_A8 is alpha-only; DIRECT_A8R8G8B8 is not.
        return isAlpha() && isAllColorsEmpty();
    }

    private boolean isAllColorsEmpty() {
        return red.isEmpty() && green.isEmpty() && blue.isEmpty();
    }

    /**
     * The other spec must have the same structure on all channels.
     *
     * @param that     The other spec.
     * @return compat  True if this spec can be swapped in for the given one ({@code that} in this case).
     */
    public boolean isCompatible(PixelSpec that) {
        // Channel widths are compared, not positions or depth. DIRECT_R8G8B8 and DIRECT_B8G8R8 are
        // therefore compatible.
        return isColorCompatible(that) && getAlpha().isCompatible(that.getAlpha());
    }

    /**
     * The other spec must have the same color channel structure.
     *
     * @param that     The other spec.
     * @return compat  True if this spec's colors can be swapped in for the given one ({@code that} in this case).
     */
    public boolean isColorCompatible(PixelSpec that) {
        return getRed().isCompatible(that.getRed())
            && getGreen().isCompatible(that.getGreen())
            && getBlue().isCompatible(that.getBlue());
    }

    /**
     * @return direct  True if any channel is defined, i.e. this is not an indexed pixel spec.
     * @see #isIndexed()
     */
    public final boolean isDirect() {
        return !isIndexed();
    }

    /**
     * @return indexed True if this is an indexed pixel spec, i.e. no channel is defined and the pixel only
     *      stores a colormap address.
     * @see #isDirect()
     */
    public final boolean isIndexed() {
        // True when all four channels are empty, whatever the depth.
        return isNoAlpha() && isAllColorsEmpty();
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        if (isIndexed()) {
            buffer.append('I').append(depth);
        } else {
            // Union of all channel masks. Bits outside it are reported as gaps.
            final Mask knownMask = new Mask(getRedMask()|getGreenMask()|getBlueMask()|getAlphaMask());
            // Walks from the highest pixel bit down to bit 0, writing each run as a symbol and a
            // length. DIRECT_R5G6B5 gives "r5g6b5" and DIRECT_A8R8G8B8 gives "a8r8g8b8". Depth 32
            // with the R8G8B8 masks gives "x8r8g8b8".
            int index = getDepth() - 1;
            while (index >= 0) {
                if (knownMask.isBitSet(index)) {
                    // A channel matches only when index is its highest bit. Channels are tried in
                    // red, green, blue, alpha order.
                    int bitCount = foundColorBits(index, getRed(), 'r', buffer);
                    if (bitCount>0) {
                        // Skip over the bits that we already found.
                        index -= bitCount;
                        continue;
                    }

                    bitCount = foundColorBits(index, getGreen(), 'g', buffer);
                    if (bitCount>0) {
                        // Skip over the bits that we already found.
                        index -= bitCount;
                        continue;
                    }

                    bitCount = foundColorBits(index, getBlue(), 'b', buffer);
                    if (bitCount>0) {
                        // Skip over the bits that we already found.
                        index -= bitCount;
                        continue;
                    }

                    bitCount = foundColorBits(index, getAlpha(), 'a', buffer);
                    if (bitCount>0) {
                        // Skip over the bits that we already found.
                        index -= bitCount;
                        continue;
                    }

                    // A set bit that is not the top of any channel is written as a one-bit unknown
                    // run.
                    buffer.append("?1");
                    index -= 1;
                } else {
                    buffer.append('x');
                    int zeroCount = 1;
                    // Counts the run of unset bits. index ends on the next set bit or at -1, so
                    // the outer loop resumes there without another decrement.
                    for (index -= 1; index >= 0; index--) {
                        if (knownMask.isBitSet(index)) {
                            break;
                        }
                        zeroCount++;
                    }
                    buffer.append(zeroCount);
                }
            }
        }
        return buffer.toString();
    }

    private int foundColorBits(int index, PixelChannel channel, char symbol, StringBuilder buffer) {
        final int bitCount = channel.getBitCount();
        // Compares index with the channel's top bit. An empty channel gives 0 + 0 - 1 = -1, which
        // index never equals inside the loop.
        if (channel.getShift() + bitCount - 1 == index) {
            buffer.append(symbol);
            buffer.append(bitCount);
        } else {
            // The negative result makes the caller's bitCount > 0 test fail, so it moves on to the
            // next channel.
            return -1;
        }
        return bitCount;
    }
}
