package com.meldavex.rx.awtboot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A PseudoColor colormap: colours map to the exact or nearest entry, and equality ignores the lookup cache. */
class XIndexColorModelTest {

    private static XIndexColorModel blackRedGreenWhite() {
        return new XIndexColorModel(2, 4,
                new byte[] { 0, (byte) 255, 0, (byte) 255 },
                new byte[] { 0, 0, (byte) 255, (byte) 255 },
                new byte[] { 0, 0, 0, (byte) 255 }, null);
    }

    @Test
    void colourMapsToTheExactOrNearestEntry() {
        XIndexColorModel model = blackRedGreenWhite();

        assertArrayEquals(new byte[] { 1 }, (byte[]) model.getDataElements(0xFFFF0000, null));
        assertArrayEquals(new byte[] { 2 }, (byte[]) model.getDataElements(0xFF10E020, null));
        assertArrayEquals(new byte[] { 3 }, (byte[]) model.getDataElements(new int[] { 250, 240, 245 }, 0, null));
        // Asked again, the answer comes from the cache and stays the same.
        assertArrayEquals(new byte[] { 2 }, (byte[]) model.getDataElements(0xFF10E020, null));
    }

    @Test
    void equalPalettesAreEqualWhateverWasLookedUp() {
        XIndexColorModel used = blackRedGreenWhite();
        used.getDataElements(0xFF00FF00, null);

        assertEquals(blackRedGreenWhite(), used);
        assertEquals(blackRedGreenWhite().hashCode(), used.hashCode());
    }
}
