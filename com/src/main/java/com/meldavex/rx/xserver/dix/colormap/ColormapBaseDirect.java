/*
 * Implements colormaps whose pixel values split into separate red, green and blue fields, each
 * field indexing its own color band and tracked by its own allocation manager. A pixel is split
 * with the visual's sample getters and rebuilt by shifting each band index by the visual's
 * offsets, so allocating, freeing and querying all work band by band. The public methods that read
 * or change bands or managers synchronize on the shared colormapManager, the same object cloning
 * uses to create the new colormap. Subclasses decide through isSharablePixel whether a
 * nearest-match pixel may be handed out.
 */
package com.meldavex.rx.xserver.dix.colormap;

import com.meldavex.rx.awtboot.ColorBandData;
import com.meldavex.rx.xserver.clientconnector.request.RawFreeColorsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.screen.ColormapManager;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.ColormapID;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ColormapBaseDirect extends Colormap {

    /**
     * Red band, indexed by the red sample taken from a pixel; the green and blue bands below
     * follow the same pattern.
     */
    @NotNull
    protected final ColorBandDirect red;
    @NotNull
    protected final ColorBandDirect green;
    @NotNull
    protected final ColorBandDirect blue;

    /**
     * Tracks which clients hold each red sample; one pixel's allocation is recorded as one entry
     * in each of the three managers.
     */
    @NotNull
    protected final AllocationManager redMgr;
    @NotNull
    protected final AllocationManager greenMgr;
    @NotNull
    protected final AllocationManager blueMgr;

    /**
     * Each band and its manager are sized from the set-bit count of the matching visual mask, e.g.
     * a red mask of 0xFF0000 has 8 set bits, so the red band and the red manager are both built
     * with 8.
     */
    public ColormapBaseDirect(IScreen screen, ColormapID id, Visual visual, AllocOnCreate alloc, Client requestClient, boolean isScreenDefault) {
        super(screen, id, visual, alloc, requestClient, isScreenDefault);
        red = new ColorBandDirect(Integer.bitCount(visual.getRedMask()));
        green = new ColorBandDirect(Integer.bitCount(visual.getGreenMask()));
        blue = new ColorBandDirect(Integer.bitCount(visual.getBlueMask()));
        redMgr = new AllocationManager(Integer.bitCount(visual.getRedMask()));
        greenMgr = new AllocationManager(Integer.bitCount(visual.getGreenMask()));
        blueMgr = new AllocationManager(Integer.bitCount(visual.getBlueMask()));
    }

    /**
     * Decides whether allocColor may hand the pixel out; a false result makes allocColor throw
     * BadAlloc instead of allocating.
     */
    protected abstract boolean isSharablePixel(int pixel);



    /**
     * Allocates the red, green and blue samples of the pixel value as shared for the client.
     * @param pixel Raw pixel color index
     * @see Colormap
     */
    @Override
    protected void allocateShared(int pixel, Client requestClient) {
        // Called by allocColor while it holds the colormapManager lock and after isSharablePixel
        // accepted the pixel.
        redMgr.allocate(visual.getRedSample(pixel), requestClient, AllocationType.Shared);
        greenMgr.allocate(visual.getGreenSample(pixel), requestClient, AllocationType.Shared);
        blueMgr.allocate(visual.getBlueSample(pixel), requestClient, AllocationType.Shared);
    }


    /**
     * Picks the nearest existing color in each band rather than writing any band, so the returned
     * RGB can differ from the requested one.
     */
    @Override
    @NotNull
    public XColorItem allocColor(Client requestClient, XRGB color) throws ColormapException {
        XColorItem result;
        synchronized (colormapManager) {
            // The screen first resolves the request for this visual class; the nearest-sample
            // search then uses the resolved components.
            XRGB resolvedColor = getScreen().resolveColor(color, visual.getVisualClass());
            int pixr = findBestRedPixel(resolvedColor.getRed());
            int pixg = findBestGreenPixel(resolvedColor.getGreen());
            int pixb = findBestBluePixel(resolvedColor.getBlue());

            // Rebuilds the pixel from the three band indices, e.g. red 3, green 5 and blue 7 with
            // offsets 16, 8 and 0 give 0x030507.
            int pixel = (pixr << visual.getOffsetRed()) | (pixg << visual.getOffsetGreen()) | (pixb << visual.getOffsetBlue());

            // The returned color holds the bands' stored values, not the requested ones.
            result = new XColorItem(new XRGB(red.getColor(pixr), green.getColor(pixg), blue.getColor(pixb)));

            result.setPixel(pixel);
            if (isSharablePixel(pixel)) {
                allocateShared(pixel, requestClient);
            }
            else {
                // A non-sharable pixel is reported as BadAlloc carrying the computed pixel.
                ColormapException colorError = new ColormapException();
                colorError.setFirstError(ErrorCode.BadAlloc, pixel);
                throw colorError;
            }
        }
        // Runs outside the lock and only after a successful allocation, because the throw above
        // skips it.
        registerResourceForClient(requestClient);

        return result;
    }

    /**
     * The lock keeps the band from changing mid-search; it is reentrant, so allocColor, which
     * already holds it, does not block here.
     */
    public int findBestRedPixel(int color) {
        synchronized (colormapManager) {
            return findBestSampleForColor(color, red);
        }
    }

    public int findBestGreenPixel(int color) {
        synchronized (colormapManager) {
            return findBestSampleForColor(color, green);
        }
    }

    public int findBestBluePixel(int color) {
        synchronized (colormapManager) {
            return findBestSampleForColor(color, blue);
        }
    }

    /**
     * Linear search for the sample whose stored color has the smallest squared distance to the
     * target, computed in long arithmetic. Only a strictly smaller distance replaces the result,
     * so on ties the lowest sample wins. Sample 0 is returned for an empty band or when no
     * distance is below Integer.MAX_VALUE.
     */
    private int findBestSampleForColor(int color, IColorBand colorBand) {
        long minval = Integer.MAX_VALUE;
        int result = 0;
        for (int sample = 0; sample < colorBand.getSize(); sample++) {
            long colorDifference = colorBand.getColor(sample) - color;
            long colorDifferenceSqd = Math.abs(colorDifference * colorDifference);
            if (colorDifferenceSqd < minval) {
                result = sample;
                minval = colorDifferenceSqd;
            }
        }
        return result;
    }

    /**
     * Drops the client's allocations band by band under the lock.
     */
    @Override
    public void freeAllColors(Client requestClient) {
        synchronized (colormapManager) {
            redMgr.deallocateAll(requestClient);
            greenMgr.deallocateAll(requestClient);
            blueMgr.deallocateAll(requestClient);
        }
    }

    /**
     * Checks each pixel, then frees it band by band. Only the first error is kept, and the loop
     * keeps going, so valid pixels are still freed before the collected exception is thrown.
     */
    @Override
    public void freeColors(Client requestClient, RawFreeColorsRequest raw) throws ColormapException {
        ColormapException errorInfo = new ColormapException();
        synchronized (colormapManager) {
            for (int i = 0; i < raw.getNPixels(); i++) {
                int pixel = raw.getPixel(i);
                // Or-ing in the plane mask also rejects plane bits outside the union of the three
                // color masks, giving BadValue for that pixel.
                if (isInvalidPixel(pixel | raw.planeMask)) {
                    errorInfo.setFirstError(ErrorCode.BadValue, pixel);
                }
                else {
                    // Each band gets only its own slice of the pixel and of the plane mask, so a
                    // plane bit in the green field expands only green samples.
                    freeColorCombinations(
                            errorInfo, redMgr, requestClient, visual.getRedSample(pixel), visual.getRedSample(raw.planeMask));
                    freeColorCombinations(
                            errorInfo, greenMgr, requestClient, visual.getGreenSample(pixel), visual.getGreenSample(raw.planeMask));
                    freeColorCombinations(
                            errorInfo, blueMgr, requestClient, visual.getBlueSample(pixel), visual.getBlueSample(raw.planeMask));
                }
            }
        }
        if (errorInfo.isError()) {
            throw errorInfo;
        }
    }

    /**
     * Frees each sample formed by or-ing the base sample with a mask from ColorMaskCombinations
     * built from this band's plane bits. A sample the client does not hold records BadAccess, with
     * the base sample as the pixel, and the loop continues.
     */
    protected void freeColorCombinations(ColormapException errorInfo, AllocationManager allocMgr, Client requestClient, int pixel, int mask) {
        for (int nextMask : new ColorMaskCombinations(mask).getMasks()) {
            int sample = pixel | nextMask;
            if (allocMgr.isAllocatedByClient(sample, requestClient)) {
                allocMgr.deallocate(sample, requestClient);
            }
            else {
                errorInfo.setFirstError(ErrorCode.BadAccess, pixel);
            }
        }
    }

    /**
     * Snapshots the three bands into the arrays of a ColorBandData sized from the band sizes,
     * converting each stored component with ColormapManager.colorComponentByte.
     */
    public ColorBandData getColorModelColors() {
        ColorBandData result;
        synchronized (colormapManager) {
            result = new ColorBandData(red.getSize(), green.getSize(), blue.getSize());

            for (int i = 0; i < result.reds.length; i++) result.reds[i] = ColormapManager.colorComponentByte(red.getColor(i));
            for (int i = 0; i < result.greens.length; i++) result.greens[i] = ColormapManager.colorComponentByte(green.getColor(i));
            for (int i = 0; i < result.blues.length; i++) result.blues[i] = ColormapManager.colorComponentByte(blue.getColor(i));
        }
        return result;
    }

    /**
     * Returns one XRGB per valid pixel in input order. Invalid pixels are skipped, and after the
     * loop the first BadValue is thrown, so a caller gets the list only when every pixel was
     * valid.
     */
    @Override
    public List<XRGB> queryColors(int[] pixels) throws ColormapException {
        ColormapException colorError = new ColormapException();
        List<XRGB> result = new ArrayList<>();
        synchronized (colormapManager) {
            for (int pixel : pixels) {
                if (isInvalidPixel(pixel)) {
                    colorError.setFirstError(ErrorCode.BadValue, pixel);
                }
                else {

                    // The asserts check that each extracted sample is below the visual's count for
                    // that band; they run only when assertions are enabled.
                    long val = visual.getRedSample(pixel);
                    assert val < visual.getNUMRED();
                    int redcolor = red.getColor((int) val);

                    val = visual.getGreenSample(pixel);
                    assert val < visual.getNUMGREEN();
                    int greencolor = green.getColor((int) val);

                    val = visual.getBlueSample(pixel);
                    assert val < visual.getNUMBLUE();
                    int bluecolor = blue.getColor((int) val);

                    result.add(new XRGB(redcolor, greencolor, bluecolor));
                }
            }
        }
        if (colorError.isError()) {
            throw colorError;
        }
        return result;
    }

    /**
     Creates a copy of this colormap under cloneID for the requesting client.
     The copy gets all cells when this colormap is fully allocated by the owning client,
     otherwise the client's allocations are copied. Dynamic colormaps also copy their colors.
     The client's allocations in this colormap are then released.
     */
    @Override
    public void cloneForClient(Client requestClient, ColormapID cloneID) {
        // A clone gets all cells only when the owner asks and every cell is allocated; in any
        // other case it starts empty and receives the requester's allocations.
        AllocOnCreate allocType = isAllAllocated() && getClient() == requestClient ? AllocOnCreate.AllocAll : AllocOnCreate.AllocNone;
        synchronized (colormapManager) {
            ColormapBaseDirect clone = (ColormapBaseDirect) colormapManager.createColormap(getVisual(), cloneID, allocType, requestClient, false);
            if (allocType == AllocOnCreate.AllocNone) {
                copyAllocations(requestClient, redMgr, clone.redMgr);
                copyAllocations(requestClient, greenMgr, clone.greenMgr);
                copyAllocations(requestClient, blueMgr, clone.blueMgr);
            }
            // Only dynamic maps copy their band colors; for other maps the clone keeps the colors
            // it was created with.
            if (isDynamic()) {
                copyColors(red, clone.red);
                copyColors(green, clone.green);
                copyColors(blue, clone.blue);
            }
            // After copying, the owner's allocations here are freed; a non-owner instead only has
            // its resource registration removed, and its band allocations here stay as they are.
            if (getClient() == requestClient) {
                redMgr.deallocateAll(requestClient);
                greenMgr.deallocateAll(requestClient);
                blueMgr.deallocateAll(requestClient);
            }
            else {
                unregisterResourceForClient(requestClient);
            }
        }
    }

    /**
     * Copies entry by entry up to the source size, so the destination must have at least that many
     * entries.
     */
    protected void copyColors(ColorBandDirect srcBand, ColorBandDirect dstBand) {
        for (int i = 0; i < srcBand.getSize(); i++) {
            dstBand.setColor(i, srcBand.getColor(i));
        }
    }

    /**
     * A pixel is invalid when it sets any bit outside the union of the three masks, e.g. with
     * masks 0xFF0000, 0xFF00 and 0xFF, pixel 0x1000000 is invalid.
     */
    public boolean isInvalidPixel(int pixel) {
        return (pixel & ~getColorsMask()) != 0;
    }

    protected int getColorsMask() {
        return this.visual.getRedMask() | this.visual.getGreenMask() | this.visual.getBlueMask();
    }

    /**
     * Compares all three bands and all three managers on top of Colormap's own equality; hashCode
     * below mixes the same six fields, so equal maps hash alike.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        ColormapBaseDirect that = (ColormapBaseDirect) obj;
        return blueMgr.equals(that.blueMgr) &&
                greenMgr.equals(that.greenMgr) &&
                red.equals(that.red) &&
                green.equals(that.green) &&
                blue.equals(that.blue) &&
                redMgr.equals(that.redMgr);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + red.hashCode();
        result = 31 * result + green.hashCode();
        result = 31 * result + blue.hashCode();
        result = 31 * result + redMgr.hashCode();
        result = 31 * result + greenMgr.hashCode();
        result = 31 * result + blueMgr.hashCode();
        return result;
    }
}
