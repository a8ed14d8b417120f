/*
 * Implements colormaps in which a pixel is one index into a single band, with one allocation
 * manager recording which indices are taken. getAllocatedColors scans every index for allocated
 * ones and resolves their colors through queryColors. It does this while holding the shared
 * colormapManager lock, as the smaller query methods also do.
 */
package com.meldavex.rx.xserver.dix.colormap;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.ColormapID;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 Base for colormaps whose pixels index a single color band with one allocation manager.
 */
public abstract class ColormapBaseIndexed extends Colormap {

    /**
     * Holds the color for every index despite its name; it and the manager below are both sized
     * from the visual depth.
     */
    @NotNull
    protected final ColorBandPseudo red;

    @NotNull
    protected final AllocationManager allocMgr;

    public ColormapBaseIndexed(IScreen screen, ColormapID id, Visual visual, AllocOnCreate alloc, Client requestClient, boolean isScreenDefault) {
        super(screen, id, visual, alloc, requestClient, isScreenDefault);
        red = new ColorBandPseudo(visual.getDepth());
        allocMgr = new AllocationManager(visual.getDepth());
    }

    public int getAvailablePixels() {
        synchronized (colormapManager) {
            return allocMgr.getAvailable();
        }
    }

    public boolean isAllocated(int pixel) {
        synchronized (colormapManager) {
            return allocMgr.isAllocated(pixel);
        }
    }

    public List<IndexedEntry> getAllocatedColors() {
        List<IndexedEntry> result;
        synchronized (colormapManager) {
            int maxEntries = visual.getMaxColormapEntries();
            // The array length comes from the available count, and the scan below must find
            // exactly that many allocated pixels. Both read allocMgr under the same lock, so the
            // two agree.
            int[] pixels = new int[maxEntries - getAvailablePixels()];
            // Collects allocated pixels in ascending order, e.g. with pixels 0, 2 and 5 allocated
            // out of 8, the array becomes [0, 2, 5].
            for (int pixel = 0, pixelindex = 0; pixel < maxEntries; pixel++) {
                if (isAllocated(pixel)) {
                    pixels[pixelindex] = pixel;
                    pixelindex++;
                }
            }
            List<XRGB> colors;

            try {
                colors = queryColors(pixels);
            }
            catch (ColormapException e) {
                // Every pixel passed is below maxEntries and allocated, so a failure here is
                // raised as an IllegalStateException rather than a client error.
                throw new IllegalStateException("Colormap.queryColors() unexpectedly failed", e);
            }

            assert colors.size() == pixels.length;
            result = new ArrayList<>(pixels.length);
            for (int i = 0; i < pixels.length; i++) {
                result.add(new IndexedEntry(pixels[i], colors.get(i)));
            }
        }
        return result;
    }

    /**
     * Adds the manager and the band to Colormap's equality; hashCode mixes the same two fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        ColormapBaseIndexed that = (ColormapBaseIndexed) obj;
        return allocMgr.equals(that.allocMgr) &&
                red.equals(that.red);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + red.hashCode();
        result = 31 * result + allocMgr.hashCode();
        return result;
    }
}
