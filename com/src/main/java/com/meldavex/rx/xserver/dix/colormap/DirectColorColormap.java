/*
 * Implements a DirectColor colormap in which the visual splits each pixel into separate red, green
 * and blue samples. Each sample is tracked by its own allocation manager (redMgr, greenMgr,
 * blueMgr) and stored in its own color band (red, green, blue). The constructor reserves cells up
 * front, depending on whether the map is the screen default, was created with AllocAll, or matches
 * the default visual. Cell and plane requests both go through allocDirect under the
 * colormapManager lock, which allocates each subfield separately and then shifts its masks and
 * pixels into their bit positions. storeColors writes channel values only into cells that are
 * allocated writable.
 */
package com.meldavex.rx.xserver.dix.colormap;

import com.meldavex.rx.awtboot.dependencies.IDirectColorColormap;
import com.meldavex.rx.awtboot.dependencies.IVisual;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.ColormapID;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class DirectColorColormap extends ColormapBaseDirect implements IDirectColorColormap {
    /**
     * Exactly one branch runs. The screen default always gets black and white preallocated.
     * Otherwise AllocAll reserves every index of all three subfields as Private for the requesting
     * client. Failing both, black and white are preallocated only when the map matches the default
     * visual and isPreallocateBWForClients is set.
     */
    public DirectColorColormap(@NotNull IScreen screen, ColormapID id, @NotNull Visual visual, AllocOnCreate alloc, Client requestClient, boolean isScreenDefault) {
        super(screen, id, visual, alloc, requestClient, isScreenDefault);

        if (isScreenDefault()) {
            preallocateBlackAndWhitePixels(requestClient);
        }
        else if (alloc == AllocOnCreate.AllocAll) {
            // Each manager receives one Private allocation per index, from 0 up to the visual's
            // count for that subfield, so for a NUMRED of 256 the red indices 0 to 255 are all
            // reserved.
            for (int i = 0; i < visual.getNUMRED(); i++) {
                redMgr.allocate(i, requestClient, AllocationType.Private);
            }

            for (int i = 0; i < visual.getNUMGREEN(); i++) {
                greenMgr.allocate(i, requestClient, AllocationType.Private);
            }

            for (int i = 0; i < visual.getNUMBLUE(); i++) {
                blueMgr.allocate(i, requestClient, AllocationType.Private);
            }
        }
        else if (isMatchesDefaultVisual()) {
            if (isPreallocateBWForClients()) {
                preallocateBlackAndWhitePixels(requestClient);
            }
        }

    }

    @Override
    public boolean isSharablePixel(int pixel) {
        return redMgr.isAvailable(visual.getRedSample(pixel), AllocationType.Shared) &&
                greenMgr.isAvailable(visual.getGreenSample(pixel), AllocationType.Shared) &&
                blueMgr.isAvailable(visual.getBlueSample(pixel), AllocationType.Shared);
    }




    @Override
    public void allocColorCells(Client requestClient, @NotNull int[] pixelMasks, int[] colorMasks, boolean contig) throws ColormapException {
        int planes = colorMasks.length;
        int[] rgbMasks = new int[3];

        // Allocation runs under the shared colormapManager lock; if allocDirect throws, the method
        // exits before registerResourceForClient, so the client is registered only after a
        // successful allocation.
        synchronized (colormapManager) {
            // Call direct allocator
            allocDirect(requestClient, planes, planes, planes, contig, pixelMasks, rgbMasks);
        }

        // rgbMasks holds the combined plane mask of each subfield. Each mask is split using a
        // subsets array of ones, one entry per plane, and the i-th pieces of the three subfields
        // are OR'd. For example, with 2 planes, colorMasks[0] joins the first piece of each
        // subfield and colorMasks[1] the second.
        if (planes > 0) {
            int[] subsets = new int[planes];
            Arrays.fill(subsets, 1);

            ColorMaskSubsets colorsubsets = new ColorMaskSubsets(rgbMasks[0], subsets);
            int[] rm = colorsubsets.getMasks();

            colorsubsets = new ColorMaskSubsets(rgbMasks[1], subsets);
            int[] gm = colorsubsets.getMasks();

            colorsubsets = new ColorMaskSubsets(rgbMasks[2], subsets);
            int[] bm = colorsubsets.getMasks();

            for (int i = 0; i < planes; i++) {
                colorMasks[i] = rm[i] | gm[i] | bm[i];
            }
        }

        registerResourceForClient(requestClient);
    }

    @Override
    public void allocColorPlanes(Client requestClient, int[] pixelMasks, int reds, int greens, int blues, int[] colorMasks, boolean contig) throws ColormapException {
        // colorMasks receives the red, green and blue plane masks at indices 0, 1 and 2, already
        // shifted to their offsets by allocDirect.
        assert colorMasks.length == 3;

        synchronized (colormapManager) {
            // Call direct allocator
            allocDirect(requestClient, reds, greens, blues, contig, pixelMasks, colorMasks);
        }

        registerResourceForClient(requestClient);
    }

    /**
     * Allocates nColors pixels, where nColors is pixelMasks.length, plus the requested planes per
     * subfield. It calls allocCP once per manager, then places the results into full pixel values.
     */
    private void allocDirect(Client requestClient, int reds, int greens, int blues, boolean contig, int[] pixelMasks, int[] colorMasks) throws ColormapException {
        int nColors = pixelMasks.length;

        // A subfield cannot supply more planes than its depth, so such a request fails with
        // BadAlloc before any subfield is touched.
        if (reds > redMgr.getDepth() || greens > greenMgr.getDepth() || blues > blueMgr.getDepth())
            throw new ColormapException("Number of planes requested cannot exceed the respective subfield sizes", ErrorCode.BadAlloc);

        // Each work array holds nColors shifted left by the plane count, that is nColors times 2
        // to that count; 3 colors with 2 red planes give 12 red entries. Only the first nColors
        // entries are merged into pixelMasks below.
        int npixR = nColors << reds;
        int npixG = nColors << greens;
        int npixB = nColors << blues;

        int[] ppixRed = new int[npixR];
        int[] ppixGreen = new int[npixG];
        int[] ppixBlue = new int[npixB];

        // Allocate each subfield, then shift its plane mask and pixels into place
        Mask planeMask = new Mask(0);
        // allocCP leaves its plane mask in planeMask, which is read right after each call and
        // stored in colorMasks in red, green, blue order.
        allocCP(requestClient, redMgr, nColors, reds, contig, ppixRed, planeMask);
        colorMasks[0] = planeMask.get();

        planeMask.or(0);
        allocCP(requestClient, greenMgr, nColors, greens, contig, ppixGreen, planeMask);
        colorMasks[1] = planeMask.get();

        planeMask.or(0);
        allocCP(requestClient, blueMgr, nColors, blues, contig, ppixBlue, planeMask);
        colorMasks[2] = planeMask.get();


        // Masks and pixels come back in subfield-relative bits and are shifted by the visual's
        // offsets; with a red offset of 16, a red pixel of 3 becomes 0x30000.
        colorMasks[0] <<= getVisual().getOffsetRed();
        colorMasks[1] <<= getVisual().getOffsetGreen();
        colorMasks[2] <<= getVisual().getOffsetBlue();

        // Each subfield's shifted pixel is OR'd into the existing pixelMasks entry, so the three
        // loops together build one pixel value per color.
        for (int pixel = 0; pixel < nColors; pixel++) {
            pixelMasks[pixel] |= ppixRed[pixel] << getVisual().getOffsetRed();
        }

        for (int pixel = 0; pixel < nColors; pixel++) {
            pixelMasks[pixel] |= ppixGreen[pixel] << getVisual().getOffsetGreen();
        }

        for (int pixel = 0; pixel < nColors; pixel++) {
            pixelMasks[pixel] |= ppixBlue[pixel] << getVisual().getOffsetBlue();
        }

    }

    @Override
    public XColorItem[] storeColors(XColorItem[] colorItems, ColormapException colorError) {
        XColorItem[] result = new XColorItem[colorItems.length];
        int goodCount = 0;
        for (XColorItem colorItem : colorItems) {
            if (isInvalidPixel((int) colorItem.getPixel())) {
                colorError.setFirstError(ErrorCode.BadValue, colorItem.getPixel());
                continue;
            }
            else {
                // Resolve the color
                colorItem.setColor(getScreen().resolveColor(colorItem.getColor(), visual.getVisualClass()));

                boolean ok = true;

                long sample = visual.getRedSample((int) colorItem.getPixel());
                assert sample < visual.getNUMRED();

                // When a channel's flag is clear, the item takes the value already stored in that
                // band instead, so an accepted item carries its cell's full color; an item setting
                // only red picks up the cell's current green and blue.
                if (redMgr.isAllocatedWritable((int) sample)) {
                    if (colorItem.doesRed()) {
                        red.setColor((int) sample, colorItem.getColor().getRed());
                    } else {
                        // Obtain color from current writable
                        colorItem.setColor(new XRGB(red.getColor((int) sample), colorItem.getColor().getGreen(), colorItem.getColor().getBlue()));
                    }
                } else {
                    // One non-writable channel rejects the whole item, yet the other channels
                    // checked before or after it may still have been written.
                    colorError.setFirstError(ErrorCode.BadAccess, colorItem.getPixel());
                    ok = false;
                }

                sample = visual.getGreenSample((int) colorItem.getPixel());
                assert sample < visual.getNUMGREEN();

                if (greenMgr.isAllocatedWritable((int) sample)) {
                    if (colorItem.doesGreen()) {
                        green.setColor((int) sample, colorItem.getColor().getGreen());
                    } else {
                        // Obtain color from current writable
                        colorItem.setColor(new XRGB(colorItem.getColor().getRed(), green.getColor((int) sample), colorItem.getColor().getBlue()));
                    }
                } else {
                    colorError.setFirstError(ErrorCode.BadAccess, colorItem.getPixel());
                    ok = false;
                }

                sample = visual.getBlueSample((int) colorItem.getPixel());
                assert sample < visual.getNUMBLUE();

                if (blueMgr.isAllocatedWritable((int) sample)) {
                    if (colorItem.doesBlue()) {
                        blue.setColor((int) sample, colorItem.getColor().getBlue());
                    } else {
                        // Obtain color from current writable
                        colorItem.setColor(new XRGB(colorItem.getColor().getRed(), colorItem.getColor().getGreen(), blue.getColor((int) sample)));
                    }
                } else {
                    colorError.setFirstError(ErrorCode.BadAccess, colorItem.getPixel());
                    ok = false;
                }

                if (ok) {
                    result[goodCount] = colorItem;
                    goodCount++;
                }
            }
        }

        return result;
    }

    @Override
    public IVisual getIVisual() {
        // The visual field is cast to IVisual, which succeeds only if the Visual in use implements
        // that interface.
        return (IVisual) visual;
    }
}
