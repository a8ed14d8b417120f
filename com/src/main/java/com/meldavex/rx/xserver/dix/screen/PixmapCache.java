package com.meldavex.rx.xserver.dix.screen;

import com.meldavex.rx.xserver.dix.Pixmap;

import java.lang.ref.SoftReference;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maintains a small cache of reusable pixmaps
 */
public class PixmapCache
{
    /**
     * Fixed slot count; once all slots hold live pixmaps, put overwrites slots in rotation.
     */
    private static final int CACHE_SIZE = 20;
    /**
     * Soft references let the garbage collector drop cached pixmaps under memory pressure; cleared
     * entries are only noticed during get or put.
     */
    private SoftReference<Pixmap>[] mruList;
    private int mruInsertIndex;
    private PixmapCacheStatistics statistics;

    @SuppressWarnings({ "unchecked" }) PixmapCache(String screenID)
    {
        mruList = new SoftReference[CACHE_SIZE];
        mruInsertIndex = 0;
        statistics = new PixmapCacheStatistics(screenID);
    }

    /**
     * Depth must always match. With exactFit the size must match too, otherwise any pixmap at
     * least as large will do. The first match in slot order wins, not the closest fit. A hit is
     * removed from the cache and zeroed; a miss returns null.
     */
    @SuppressWarnings({ "ForLoopReplaceableByForEach" }) @Nullable Pixmap get(int width, int height, int depth, boolean exactFit)
    {
        Pixmap pixmap;
        SoftReference<Pixmap> pref;
        Pixmap result;

        statistics.incrementCacheGets();
        // Search for cache slot that is suitable for the requested criteria
        result = null;
        for(int i=0; i<mruList.length; i++) {
            pref = mruList[i];
            if(pref != null) {
                pixmap = pref.get();
                if(pixmap == null) {
                    // If the cache was lost by the memory manager, remove the entry and count the loss
                    statistics.addSoftLoss();
                    // Freeing the cleared slot lets a later put reuse it.
                    mruList[i] = null;
                }
                else if(pixmap.getDepth() == depth) {
                    if(exactFit) {
                        if((pixmap.getWidth() == width) && (pixmap.getHeight() == height)) {
                            result = extractFromCache(i, pixmap);
                            break;
                        }
                    }
                    else {
                        if((pixmap.getWidth() >= width) && (pixmap.getHeight() >= height)) {
                            result = extractFromCache(i, pixmap);
                            break;
                        }
                    }
                }
            }
        }
        if(result == null)
            statistics.incrementCacheMisses();
        else
            statistics.incrementCacheHits();

        return result;
    }

    @SuppressWarnings({ "unchecked" }) @NotNull private Pixmap extractFromCache(int i, @NotNull Pixmap pixmap)
    {
        // Remove from cache and erase the pixmap
        mruList[i] = null;
        statistics.decrementCacheCount();

        // The drawing surface is held while the buffer is zeroed; finally releases it even when
        // the buffer type is rejected.
        pixmap.getDDXDrawable().acquireDrawingSurface();
        try {
            Object buffer = pixmap.getDDXDrawable().getBuffer().getRawStorage();
            // Zeroing means the caller never sees the previous contents of a reused pixmap.
            if(buffer instanceof int[])
                Arrays.fill((int[])buffer, 0);
            else if(buffer instanceof short[])
                Arrays.fill((short[])buffer, (short)0);
            else if(buffer instanceof byte[])
                Arrays.fill((byte[])buffer, (byte)0);
            else
                throw new RuntimeException("unexpected buffer type:" + buffer.getClass().getName());
        }
        finally {
            pixmap.getDDXDrawable().releaseDrawingSurface();
        }
        return pixmap;
    }

    @SuppressWarnings({ "ForLoopReplaceableByForEach" }) void put(Pixmap pixmap)
    {
        SoftReference<Pixmap> pref;

        statistics.incrementCachePuts();
        // Try to find an empty slot or one that is undefined, and PUT the item there
        for(int i=0; i<mruList.length; i++) {
            pref = mruList[i];
            if(pref == null) {
                cachePixmapAt(pixmap, i);
                return;
            }
            else if(pref.get() == null) {
                // If the cache was lost by the memory manager, remove and count the loss
                statistics.addSoftLoss();
                cachePixmapAt(pixmap, i);
                return;
            }
        }

        // The cache has no room left, so write over the oldest item
        statistics.incrementCacheBumps();
        // mruInsertIndex cycles 0 to 19 on its own, regardless of which slots were filled last;
        // after 19 it wraps to 0.
        cachePixmapAt(pixmap, mruInsertIndex);
        // Bump to the next position to replace
        mruInsertIndex++;
        if(mruInsertIndex >= mruList.length)
            mruInsertIndex = 0;
    }

    private void cachePixmapAt(Pixmap pixmap, int i)
    {
        mruList[i] = new SoftReference<Pixmap>(pixmap);
        statistics.incrementCacheCount();
    }

    /**
     * Call this to remove the JMX registration; otherwise a later cache with the same screenID
     * cannot register.
     */
    public void close()
    {
        statistics.unregister();
    }
}
