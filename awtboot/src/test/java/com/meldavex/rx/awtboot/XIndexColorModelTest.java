/*
 * Checks two colour models from outside. An indexed model is built from a four-entry palette: its
 * colour lookups must hit the exact or nearest entry, and its lookup cache must leave equality and
 * hash code alone. A direct-colour model is fed by one object that serves as both visual and
 * colormap, and the pixel it packs must decode back to the samples it was made from.
 */
package com.meldavex.rx.awtboot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.meldavex.rx.awtboot.dependencies.IDirectColorColormap;
import com.meldavex.rx.awtboot.dependencies.IMask;
import com.meldavex.rx.awtboot.dependencies.IVisual;

import java.awt.image.DataBuffer;

import org.junit.jupiter.api.Test;

/** A PseudoColor colormap: colours map to the exact or nearest entry, and equality ignores the lookup cache. */
class XIndexColorModelTest {

    /**
     * Entries by index are read column-wise from the three arrays: 0 black (0,0,0), 1 red
     * (255,0,0), 2 green (0,255,0), 3 white (255,255,255). A new model is built on each call, so
     * no two tests share a cache.
     */
    private static XIndexColorModel blackRedGreenWhite() {
        return new XIndexColorModel(2, 4,
                new byte[] { 0, (byte) 255, 0, (byte) 255 },
                new byte[] { 0, 0, (byte) 255, (byte) 255 },
                new byte[] { 0, 0, 0, (byte) 255 }, null);
    }

    @Test
    void colourMapsToTheExactOrNearestEntry() {
        XIndexColorModel model = blackRedGreenWhite();

        // Opaque pure red matches entry 1 exactly; passing null asks the model for a new output
        // array.
        assertArrayEquals(new byte[] { 1 }, (byte[]) model.getDataElements(0xFFFF0000, null));
        // 0xFF10E020 is (16, 224, 32), which differs from green by only (16, 31, 32) but from
        // every other entry by hundreds in some channel, so entry 2 is chosen.
        assertArrayEquals(new byte[] { 2 }, (byte[]) model.getDataElements(0xFF10E020, null));
        // Unnormalized components at offset 0; (250, 240, 245) is off white by just (5, 15, 10),
        // so entry 3.
        assertArrayEquals(new byte[] { 3 }, (byte[]) model.getDataElements(new int[] { 250, 240, 245 }, 0, null));
        // Asked again, the answer comes from the cache and stays the same.
        assertArrayEquals(new byte[] { 2 }, (byte[]) model.getDataElements(0xFF10E020, null));
    }

    @Test
    void equalPalettesAreEqualWhateverWasLookedUp() {
        XIndexColorModel used = blackRedGreenWhite();
        // This lookup fills the cache before the comparison below.
        used.getDataElements(0xFF00FF00, null);

        // A model that has never been used equals the used one and hashes the same, so cached
        // lookups take no part in either.
        assertEquals(blackRedGreenWhite(), used);
        assertEquals(blackRedGreenWhite().hashCode(), used.hashCode());
    }

    @Test
    void directColourPixelIsPackedAndDecodesBack() {
        // The mask's nBits(n) gives the n low bits, e.g. nBits(8) = 0xFF. The colour function is
        // identity and every bit count maps to an int transfer type, which is why the pixel comes
        // back as int[].
        XDirectColorModel model = new XDirectColorModel(new Rgb888(), new IMask() {
            public int nBits(int maskValue) { return (1 << maskValue) - 1; }
            public int byteMask() { return 0xFF; }
        }, color -> color, bits -> DataBuffer.TYPE_INT, null);

        // The expected value is what Rgb888 packs: 0x10 << 16 | 0x20 << 8 | 0x30 = 0x102030.
        int[] pixel = (int[]) model.getDataElements(new int[] { 0x10, 0x20, 0x30 }, 0, null);

        assertArrayEquals(new int[] { 0x102030 }, pixel);
        // Decoding must undo the packing, as Rgb888's sample getters do, e.g. (0x102030 >> 16) &
        // 0xFF = 0x10.
        assertArrayEquals(new int[] { 0x10, 0x20, 0x30 }, model.getComponents(pixel, null, 0));
    }

    /** A 24-bit DirectColor visual without alpha whose colormap maps each sample to the same colour. */
    private static final class Rgb888 implements IVisual, IDirectColorColormap {
        public IVisual getIVisual() { return this; }
        /**
         * Builds new identity tables on every call: entry i of each band holds i, so a sample
         * value is also its intensity.
         */
        public ColorBandData getColorModelColors() {
            ColorBandData data = new ColorBandData(256, 256, 256);
            for (int i = 0; i < 256; i++) {
                data.reds[i] = data.greens[i] = data.blues[i] = (byte) i;
            }
            return data;
        }
        /**
         * Each best-pixel search returns its argument, because every intensity 0..255 sits at its
         * own index.
         */
        public int findBestRedPixel(int red) { return red; }
        public int findBestGreenPixel(int green) { return green; }
        public int findBestBluePixel(int blue) { return blue; }
        public boolean isAlphaPresent() { return false; }
        public int getAlphaMask() { return 0; }
        public int getRedMask() { return 0xFF0000; }
        public int getGreenMask() { return 0xFF00; }
        public int getBlueMask() { return 0xFF; }
        public int getDepth() { return 24; }
        public int[] getColorModelBitCounts() { return new int[] { 8, 8, 8 }; }
        public int[] getSampleModelBitMasks() { return new int[] { 0xFF0000, 0xFF00, 0xFF }; }
        public int getAlpha(int pixel) { return 0; }
        /**
         * Inverse of getPixelForSamples under the masks above.
         */
        public int getRedSample(int pixel) { return (pixel >> 16) & 0xFF; }
        public int getGreenSample(int pixel) { return (pixel >> 8) & 0xFF; }
        public int getBlueSample(int pixel) { return pixel & 0xFF; }
        public int getPixelForSamples(int red, int green, int blue, int alpha) { return red << 16 | green << 8 | blue; }
    }
}
