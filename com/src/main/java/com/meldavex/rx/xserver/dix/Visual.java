package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.awtboot.dependencies.IVisual;
import com.meldavex.rx.xserver.ddx.javami.BufferedImageType;
import com.meldavex.rx.xserver.dix.resource.VisualManager;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.structures.VisualID;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.visual.PixelSpec;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an X VISUAL with an associated {@link BufferedImageType}.
 *
 * @see VisualManager
 */
@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = false)
public final class Visual implements IHasXID, Serializable, IVisual {

    /**
     * Finds a suitable {@link Visual} in the given collection
     * from the given BufferedImageType. If not found, returns null.
     */
    @Nullable
    public static Visual findMatchingVisual(@NotNull Collection<Visual> visuals, VisualClass visualClass, @NotNull BufferedImageType imageType) {
        Visual visual = null;
        // Only image types marked as suitable X defaults are searched. Any other type returns null
        // even when a visual with the same class and image type is in the collection.
        if (imageType.isSuitableXDefault()) {
            for (Visual v : visuals) {
                // Both the class and the image type are compared by identity, and the first match
                // wins.
                if (v.getVisualClass() == visualClass && v.getBufferedImageType() == imageType) {
                    visual = v;
                    break;
                }
            }
        }
        return visual;
    }

    @NotNull
    private final VisualID id;

    @NotNull
    private final VisualClass visualClass;

    private final short bitsPerRGBValue;

    private final short maxColormapEntries;

    @NotNull
    private final PixelSpec pixelSpec;

    @NotNull
    private final BufferedImageType bufferedImageType;

    /**
     * @param depth - if the BufferedImageType supports X, this must match its depth
     */
    public Visual(@NotNull VisualClass visualClass, int depth, @NotNull BufferedImageType imageType, @NotNull VisualID visualID) {

        // For an X-supported image type, the depth and indexed-ness must agree with it or
        // IllegalArgumentException is thrown. For other types, the depth is accepted as given and
        // the image type is chosen below.
        if (imageType.isSupportedByX()) {
            if ((depth != imageType.getDepth()) || (visualClass.isIndexed() != imageType.isIndexed()))
                throw new IllegalArgumentException("Depth or visual class mismatch the given BufferedImage type");
        }

        this.id = visualID;

        this.visualClass = visualClass;

        // Fixed at 8 for every visual, whatever its depth or class.
        this.bitsPerRGBValue = 8;

        // This is the same condition as the check above, so in this branch the depth and
        // indexed-ness already agree with imageType.
        if (imageType.isSupportedByX()) {  //we have a bufferedimagetype and the depth is compatible with the image type

            bufferedImageType = imageType;
            pixelSpec = bufferedImageType.getPixelSpec();

        } else {  //no suitable imagetype given...make up our own.

            if (this.visualClass.isIndexed()) {
                // An indexed visual of depth 8 reuses VisualManager.indexedVisualImageType. Other
                // indexed depths get CUSTOM with a PixelSpec built for that depth.
                if (depth == 8) {   //preserve this one
                    bufferedImageType = VisualManager.indexedVisualImageType;
                    pixelSpec = bufferedImageType.getPixelSpec();
                } else {
                    bufferedImageType = BufferedImageType.CUSTOM;
                    pixelSpec = PixelSpec.factory(depth);
                }
            } else {
                bufferedImageType = VisualManager.imageType(depth);
                pixelSpec = VisualManager.getPixelSpec(depth);
            }
        }

        if (this.visualClass.isIndexed()) {
            // There is one entry per pixel value, e.g. depth 8 gives 1 << 8 = 256. The result fits
            // a short only for depths up to 14.
            maxColormapEntries = (short) (1 << depth);
        }
        else {
            // Sized by the widest of the red, green and blue fields, and alpha is not counted. For
            // example, 5/6/5 bits give 1 << 6 = 64.
            int maxPlanes = Math.max(Math.max(pixelSpec.getRed().getBitCount(), pixelSpec.getGreen().getBitCount()), pixelSpec.getBlue().getBitCount());
            maxColormapEntries = (short) (1 << maxPlanes);
        }
    }

    /**
     * Bit mask for the alpha channel in visuals whose pixel values have
     * {@link #getDepth()} bits.
     */
    public int getAlphaMask() {
        return this.pixelSpec.getAlphaMask();
    }

    /**
     * For a DirectColor visual, the number of significant bits of intensity in each color entry.
     */
    public short getBitsPerRGBValue() {
        return bitsPerRGBValue;
    }

    /**
     * Bit mask for the blue channel in visuals whose pixel values have
     * {@link #getDepth()} bits.
     */
    public int getBlueMask() {
        return this.pixelSpec.getBlueMask();
    }

    @NotNull
    public BufferedImageType getBufferedImageType() {

        return bufferedImageType;
    }

    /**
     * Returns the <code>depth</code> (number of bitplanes, number of pixel value bits) of this visual.
     */
    public int getDepth() {
        return this.pixelSpec.getDepth();
    }

    /**
     * Bit mask for the green channel in visuals whose pixel values have
     * {@link #getDepth()} bits.
     */
    public int getGreenMask() {
        return this.pixelSpec.getGreenMask();
    }

    /**
     * The maximum number of colormap entries supported by this visual type.
     */
    public short getMaxColormapEntries() {
        return maxColormapEntries;
    }

    /**
     * Offset (in number of bits) to the alpha channel in visuals whose
     * pixel values have {@link #getDepth()} bits.
     */
    public int getOffsetAlpha() {
        return this.pixelSpec.getAlpha().getShift();
    }

    /**
     * Offset (in number of bits) to the blue channel in visuals whose
     * pixel values have {@link #getDepth()} bits.
     */
    public int getOffsetBlue() {
        return this.pixelSpec.getBlue().getShift();
    }

    /**
     * Offset (in number of bits) to the green channel in visuals whose
     * pixel values have {@link #getDepth()} bits.
     */
    public int getOffsetGreen() {
        return this.pixelSpec.getGreen().getShift();
    }

    /**
     * Offset (in number of bits) to the red channel in visuals whose
     * pixel values have {@link #getDepth()} bits.
     */
    public int getOffsetRed() {
        return this.pixelSpec.getRed().getShift();
    }

    /**
     * Bit mask for the red channel in visuals whose pixel values have
     * {@link #getDepth()} bits.
     */
    public int getRedMask() {
        return this.pixelSpec.getRedMask();
    }

    /**
     * The access capabilities of this visual.
     */
    @NotNull
    public VisualClass getVisualClass() {
        return visualClass;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj)
            return true;
        if ((obj == null) || getClass() != obj.getClass())
            return false;

        Visual visual = (Visual) obj;

        // Equal visuals share an id and also pass isEquivalent.
        return id.equals(visual.id) && isEquivalent(visual);
    }

    /**
     * @return true if the only substantive difference between this Visual and
     * the given one is the visual id.
     */
    public boolean isEquivalent(@NotNull Visual v) {

        // INT_RGB and INT_ARGB count as equivalent in either order without their pixel specs being
        // compared. Every other image type must be identical and have an equal pixel spec.
        return visualClass == v.visualClass &&
                bitsPerRGBValue == v.bitsPerRGBValue &&
                maxColormapEntries == v.maxColormapEntries &&
                ((bufferedImageType == v.bufferedImageType && pixelSpec.equals(v.pixelSpec)) ||
                        (bufferedImageType == BufferedImageType.INT_RGB && v.bufferedImageType == BufferedImageType.INT_ARGB) ||
                        (bufferedImageType == BufferedImageType.INT_ARGB && v.bufferedImageType == BufferedImageType.INT_RGB));
    }

    @Override
    public int hashCode() {
        // Combines the id and every field, with the image type taken by its ordinal.
        int result = id.hashCode();
        result = 31 * result + visualClass.hashCode();
        result = 31 * result + pixelSpec.hashCode();
        result = 31 * result + (int) bitsPerRGBValue;
        result = 31 * result + (int) maxColormapEntries;
        result = 31 * result + bufferedImageType.ordinal();

        return result;
    }

    @Override
    public XID getXID() {
        return id;
    }

    /**
     * Extract the alpha value from the given pixel assumed to conform
     * to this Visual.
     *
     * @return The alpha sample of this pixel.
     */
    public int getAlpha(int pixel) {
        // The unsigned shift stops a top-bit mask from sign-extending. For example, mask
        // 0xFF000000 with shift 24 yields 255, not -1.
        return (pixel & getAlphaMask()) >>> getOffsetAlpha();
    }

    /**
     * Extract the blue value from the given pixel assumed to conform
     * to this Visual.
     *
     * @return The blue sample of this pixel.
     */
    public int getBlueSample(int pixel) {
        return (pixel & getBlueMask()) >>> getOffsetBlue();
    }

    /**
     * Extract the green value from the given pixel assumed to conform
     * to this Visual.
     *
     * @return The green sample of this pixel.
     */
    public int getGreenSample(int pixel) {
        return (pixel & getGreenMask()) >>> getOffsetGreen();
    }

    /** Number of distinct blue sample values. */
    public int getNUMBLUE() {
        return pixelSpec.getBlue().getNValues();
    }

    /** Number of distinct green sample values. */
    public int getNUMGREEN() {
        return pixelSpec.getGreen().getNValues();
    }

    /** Number of distinct red sample values. */
    public int getNUMRED() {
        return pixelSpec.getRed().getNValues();
    }

    /**
     * Create a pixel value from the given red, green, blue, and alpha values.
     * <p>
     * Does no validation of the ranges of each value.
     */
    public int getPixelForSamples(int red, int green, int blue, int alpha) {
            // & binds tighter than |, so each sample is shifted and masked before the fields are
            // joined. Out-of-range values lose their high bits instead of spilling into
            // neighbouring fields: red 0x1FF at shift 16 with mask 0xFF0000 gives 0xFF0000.
            return (red << getOffsetRed()) & getRedMask() |
                    (green << getOffsetGreen()) & getGreenMask() |
                    (blue << getOffsetBlue()) & getBlueMask() |
                    (alpha << getOffsetAlpha()) & getAlphaMask();
    }

    /**
     * Extract the red value from the given pixel assumed to conform
     * to this Visual.
     *
     * @return The red sample of this pixel.
     */
    public int getRedSample(int pixel) {
        return (pixel & getRedMask()) >>> getOffsetRed();
    }

    /**
     * @return if this Visual has a non-trivial alpha channel.
     */
    public boolean isAlphaPresent() {
        return pixelSpec.isAlpha();
    }

    //respects alpha presence
    public int[] getSampleModelBitMasks() {
        // Returns three masks without alpha and four with it, always in red, green, blue, alpha
        // order.
        return isAlphaPresent() ?
                (new int[] {getRedMask(), getGreenMask(), getBlueMask(), getAlphaMask()})
                :
                (new int[] {getRedMask(), getGreenMask(), getBlueMask()});
    }

    /**
     * Gives the bits per channel in the same order as getSampleModelBitMasks. For example, masks
     * 0xFF0000, 0xFF00 and 0xFF give {8, 8, 8}.
     */
    public int[] getColorModelBitCounts() {

        int[] result = getSampleModelBitMasks();
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.bitCount(result[i]);
        }
        return result;
    }

    public PixelSpec getPixelSpec() {
        return pixelSpec;
    }

    /**
     * Only the red, green and blue masks are compared; alpha and depth are ignored.
     */
    public boolean isCompatibleWith(@NotNull PixelSpec otherSpec) {
        return (otherSpec.getRedMask() == this.getRedMask()) &&
                (otherSpec.getGreenMask() == this.getGreenMask()) &&
                (otherSpec.getBlueMask() == this.getBlueMask());
    }

    @Override
    public String toString() {
        // The text is the visual id alone.
        return id.toString();
    }
}
