package com.meldavex.rx.session.compressor;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.compressor.jdxpc.Statistics;
import com.meldavex.rx.compressor.jdxpc.StatisticsManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is not synchronized.
 *
 * The SuperCache is implemented by using a LinkedHashMap to keep track of the Type objects. The put method uses this list for two things:
 * 1.It is used to check if an object is already in the cache.
 * 2.It uses LinkedHashMap's accessOrdered feature to allow it to determine the least recently accessed item - which is what needs to be pushed out
 * of the cache, should the cache be considered full.
 *
 * Each entry is also stored in the superCacheList at the index given by its ID.
 *
 */
public class SuperCache<Type> {
    public static final String FREE_ENTRY = "SuperCache.freeEntry";
    public final static String GET = "SuperCache.get";
    public final static String ALL_BUILDER_CLASSES = "all Builder classes";

    // Use LinkedHashMap to keep track of the Type objects, in the appropriate order
    @NotNull
    private final LinkedHashMap<Object, SuperCacheEntry<Type>> superCacheMap;
    // This array contains the cache entries, indexed by their ID
    @NotNull
    private final SuperCacheEntry[] superCacheList;
    // The maximum size permitted for this cache
    private final int maxSize;
    // The next available ID is the value of this int
    private int nextID;
    // The IDs that are available add to this list
    @NotNull
    private final List<Integer> availableIDList;
    @OmitFromEqualsAndHashCode
    private final StatisticsManager statisticsManager;

    public SuperCache(int maxSize, StatisticsManager statisticsManager) {
        this.maxSize = maxSize;
        // The third argument turns on access order, so each get() or put() moves that key to the
        // end and iteration starts at the least recently used value. The key is the cached value
        // itself, matched by its equals/hashCode.
        superCacheMap = new LinkedHashMap<>(maxSize, .75f, true);
        nextID = 0;
        superCacheList = new SuperCacheEntry[maxSize];
        availableIDList = new LinkedList<>();
        this.statisticsManager = statisticsManager;
    }

    /**
     * just lookup the type in the supercacheList and return it using the supplied id
     * @param id the ID of the object
     * @return the object
     */
    public Type get(int id) {
        // id must lie in 0..maxSize-1. A freed slot holds null, so asking for a freed id throws
        // NullPointerException.
        return (Type) superCacheList[id].getValue();
    }

    /**
     * First check whether the object is available in the cache.
     * If it is then no need to put it anywhere, just update the information that it was used, by a hit count
     * If it is absent then get a new/available ID for it and put it in both the list and the LinkedHashMap
     * @param value the object being cached.
     * @return index of the cached object or -1 if object was not already present.
     */
    public int put(Type value, boolean track) {
        // On an access-ordered map this lookup also marks the value as most recently used, which
        // decides what gets evicted later.
        SuperCacheEntry<Type> entry = superCacheMap.get(value);
        if(entry!=null) {
            // this entry is already present
            if (track && (statisticsManager != null)) {
                // save hit/miss statistics
                Statistics cacheStats = statisticsManager.lookup(0, GET, ALL_BUILDER_CLASSES, "");
                cacheStats.add(0, 0, true);
                cacheStats = statisticsManager.lookup(0, GET, value.toString(), "");
                cacheStats.add(0, 0, true);
            }
            // A hit returns the existing id. Only a miss gives -1.
            entry.incrementHitCount();
            return entry.getId();
        } else {
            int id=getNextID();
            if(id<0) {
                // O.K. the superCache is full. Lets see what to replace it with
                Iterator<Map.Entry<Object,SuperCacheEntry<Type>>> iterator = superCacheMap.entrySet().iterator();
                // The first entry in access order is the least recently used one. A -1 id means
                // every slot is taken, so the map is not empty when maxSize is at least 1.
                Map.Entry<Object,SuperCacheEntry<Type>> oldestEntry = iterator.next();
                // Freeing puts the victim's id on availableIDList, so the getNextID() below hands
                // that same id straight back.
                freeEntry(oldestEntry.getValue());
                id = getNextID();
            }
            SuperCacheEntry<Type> cacheEntry = new SuperCacheEntry<>(value, id);
            superCacheMap.put(value, cacheEntry);
            // The map and the array must stay in step: the map is keyed by value and the array is
            // indexed by id.
            superCacheList[id]=cacheEntry;

            if (track&&(statisticsManager!=null)) {
                // save hit/miss statistics
                Statistics cacheStats = statisticsManager.lookup(0, GET, ALL_BUILDER_CLASSES, "");
                cacheStats.add(0, 0, false);
                cacheStats = statisticsManager.lookup(0, GET, value.toString(), "");
                cacheStats.add(0, 0, false);
            }
            // -1 tells the caller the value was newly inserted, not found.
            return -1;
        }
    }

    /**
     * Freed ids are reused first, oldest freed first. Then fresh ids are handed out in order, and
     * -1 comes back once all are used. Example with maxSize 3: 0, 1, 2, then -1; after id 1 is
     * freed, the next call returns 1.
     */
    int getNextID() {
        if(availableIDList.size()>0) {
            return availableIDList.remove(0);
        } else if(nextID < maxSize) {
            return (nextID++);
        } else {
            return -1;
        }
    }

    void freeEntry(SuperCacheEntry<Type> entry) {
        // Removing the key also drops it from the access order, and the nulled slot makes get(id)
        // fail for this id.
        superCacheMap.remove(entry.getValue());
        superCacheList[entry.getId()]=null;
        availableIDList.add(entry.getId());

        if (statisticsManager != null) {
            // save cache turnover statistics
            Statistics turnoverStats = statisticsManager.lookup(0, FREE_ENTRY, ALL_BUILDER_CLASSES, "");
            // The hit count is recorded at eviction, so these statistics show how often an entry
            // was reused before it was pushed out.
            turnoverStats.add(entry.getHitCount(), 0, false);
            Statistics individualStats = statisticsManager.lookup(0, FREE_ENTRY, entry.getValue().toString(), "");
            individualStats.add(entry.getHitCount(), 0, false);
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // This compares the whole cache state: size, id counter, free-id order, slots with their
        // hit counts, and map contents. statisticsManager is left out, matching
        // @OmitFromEqualsAndHashCode.
        if(this==obj) return true;
        if((obj==null)||(getClass() != obj.getClass())) {
            mismatchBreakpointChance();
            return false;
        }

        SuperCache that = (SuperCache) obj;
        if(maxSize != that.maxSize) {
            mismatchBreakpointChance();
            return false;
        }
        if(nextID != that.nextID) {
            mismatchBreakpointChance();
            return false;
        }
        if(!availableIDList.equals(that.availableIDList)) {
            mismatchBreakpointChance();
            return false;
        }
        if(!Arrays.equals(superCacheList, that.superCacheList)) {
            mismatchBreakpointChance();
            return false;
        }
        if(!superCacheMap.equals(that.superCacheMap)) {
            mismatchBreakpointChance();
            return false;
        }

        return true;
    }

    /**
     * This has no effect on the result. Every mismatch branch calls it, so one breakpoint here
     * stops on any unequal outcome.
     */
    private void mismatchBreakpointChance() {
        int i = 0;
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals() and likewise leaves out statisticsManager.
        int result = superCacheMap.hashCode();
        result = 31 * result + Arrays.hashCode(superCacheList);
        result = 31 * result + maxSize;
        result = 31 * result + nextID;
        result = 31 * result + availableIDList.hashCode();
        return result;
    }
}
