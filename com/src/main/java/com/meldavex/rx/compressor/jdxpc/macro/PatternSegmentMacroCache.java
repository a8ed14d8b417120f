/*
 * Keeps a move-to-front list of at most 64 segment macros, which the encoder and the decoder each
 * update in step so that a macro can be named by a 6-bit index. A hit moves the macro to the
 * front. A miss prepends macros generated from the segments and trims the tail. Both sides must
 * make the same list changes in the same order, or later indices point at different macros.
 */
package com.meldavex.rx.compressor.jdxpc.macro;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.compressor.jdxpc.PolySegmentCache;
import com.meldavex.rx.compressor.jdxpc.Statistics;
import com.meldavex.rx.compressor.jdxpc.StatisticsManager;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Cache of SegmentMacro instances, supporting encoding and decoding LISTofRawSEGMENT requests.
 */
public class PatternSegmentMacroCache {

    /**
     * This is the width of the index field. CACHE_SIZE is 1<<6 = 64, and the list is trimmed to
     * that size after every prepend, so each index fits in these bits.
     */
    private static final int CACHE_BITS=6;
    private static final int CACHE_SIZE=1<<CACHE_BITS;

    public static final String GET = "SegmentMacroCache.get";
    public static final String FREE = "SegmentMacroCache.free";
    public static final String ALL_TYPES = "All segment macro types";

    /**
     * The most recently used macro sits at index 0. equals and hashCode compare only this list.
     */
    @NotNull
    private final ArrayList<SegmentMacro> segmentMacroCache = new ArrayList<SegmentMacro>(CACHE_SIZE);

    @OmitFromEqualsAndHashCode
    private final StatisticsManager statisticsManager;

    public PatternSegmentMacroCache(StatisticsManager statisticsManager) {
        this.statisticsManager = statisticsManager;
    }

    /**
     * Writes a 1-bit flag, then either the index and the cached macro's bits or the default
     * macro's bits. It then changes the list exactly as decodeLISTofRawSEGMENT will. Because the
     * cost test is strict, a tie keeps the lowest index.
     */
    public void encodeLISTofRawSEGMENT(XEncodeBuffer buffer, RawSEGMENT[] array, PolySegmentCache polySegmentCache) {
        DefaultSegmentMacro defaultSegmentMacro = new DefaultSegmentMacro();

        SegmentMacro bestPatternSegmentMacro = null;
        int bestCost = Integer.MAX_VALUE;
        int bestIndex = -1;

        int index = 0;
        for (SegmentMacro segmentMacro : segmentMacroCache) {
            if (segmentMacro.matches(array)) {
                int cost = segmentMacro.costToEncode(polySegmentCache, array);
                if (cost < bestCost) {
                    bestCost = cost;
                    bestPatternSegmentMacro = segmentMacro;
                    bestIndex = index;
                }
            }
            ++index;
        }

        if (bestPatternSegmentMacro != null) {
            int cost = defaultSegmentMacro.costToEncode(polySegmentCache, array);
            // A hit spends CACHE_BITS more on the index, so the default wins unless the cached
            // macro saves at least that much. With best 20 and default 25, 25 < 26, so the default
            // is used. With default 26, the cached macro is kept.
            if (cost < bestCost + CACHE_BITS) {
                bestPatternSegmentMacro = null;
            }
        }

        if (bestPatternSegmentMacro != null) {
            if (statisticsManager != null) {
                Statistics cacheStats = statisticsManager.lookup(0, GET, ALL_TYPES, "");
                // The first figure is the raw size: four 16-bit coordinates per segment, so 3
                // segments give 192 bits.
                cacheStats.add(array.length * 4 * 16, bestCost, true);

                cacheStats = statisticsManager.lookup(0, GET, bestPatternSegmentMacro.toString(), "");
                cacheStats.add(array.length * 4 * 16, bestCost, true);
            }

            buffer.writeLowOrderNBits(1, 1);
            buffer.writeLowOrderNBits(bestIndex, CACHE_BITS);
            bestPatternSegmentMacro.encode(buffer, polySegmentCache, array);

            // Index 0 is already at the front.
            if (bestIndex > 0) {
                segmentMacroCache.remove(bestIndex);
                segmentMacroCache.add(0, bestPatternSegmentMacro);
            }
        }
        else {
            buffer.writeLowOrderNBits(0, 1);
            defaultSegmentMacro.encode(buffer, polySegmentCache, array);

            if (statisticsManager != null) {
                Statistics cacheStats = statisticsManager.lookup(0, GET, ALL_TYPES, "");
                cacheStats.add(0, 0, false);
            }

            // New macros are built from the input segments and prepended in factory order. The
            // decoder does the same with its decoded result.
            SegmentMacroFactory smf = new SegmentMacroFactory();
            List<SegmentMacro> newMacros = smf.generateSegmentMacros(array);
            segmentMacroCache.addAll(0, newMacros);

            // Evicts from the least recently used end and records each evicted macro's hit count.
            while (segmentMacroCache.size() > CACHE_SIZE) {
                SegmentMacro removed = segmentMacroCache.remove(segmentMacroCache.size() - 1);

                if (statisticsManager != null) {
                    Statistics turnoverStats = statisticsManager.lookup(0, FREE, ALL_TYPES, "");
                    turnoverStats.add(removed.getHitCount(), 0, false);

                    Statistics individualStats = statisticsManager.lookup(0, FREE, removed.toString(), "");
                    individualStats.add(removed.getHitCount(), 0, false);
                }
            }
        }
    }

    @NotNull
    public RawSEGMENT[] decodeLISTofRawSEGMENT(XDecodeBuffer buffer, int length, @NotNull PolySegmentCache cache) {
		// Reads in the encoder's order: the flag, then either the default payload or the 6-bit
		// index and the macro payload.
		boolean useDefaultSegmentMacro = (buffer.readLowOrderNBits(1) == 0);

		RawSEGMENT[] result;

		if (useDefaultSegmentMacro) {
			DefaultSegmentMacro dsm = new DefaultSegmentMacro();
			result = dsm.decode(buffer, cache, length);

            // mirror the cache update done by the encoder for the default macro
            SegmentMacroFactory smf = new SegmentMacroFactory();
            List<SegmentMacro> newMacros = smf.generateSegmentMacros(result);
            segmentMacroCache.addAll(0, newMacros);

            while (segmentMacroCache.size() > CACHE_SIZE) {
                segmentMacroCache.remove(segmentMacroCache.size() - 1);
            }
		}
		else {
			int index = buffer.readLowOrderNBits(CACHE_BITS);
            SegmentMacro segmentMacro = segmentMacroCache.get(index);
			result = segmentMacro.decode(buffer, cache, length);

            if (index > 0) {
                segmentMacroCache.remove(index);
                segmentMacroCache.add(0, segmentMacro);
            }
		}

		return result;
	}

    @Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		PatternSegmentMacroCache that = (PatternSegmentMacroCache) o;

		return segmentMacroCache.equals(that.segmentMacroCache);
	}

	@Override
	public int hashCode() {
		return segmentMacroCache.hashCode();
	}
}
