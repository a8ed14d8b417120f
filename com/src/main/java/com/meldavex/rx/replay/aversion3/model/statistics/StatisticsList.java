package com.meldavex.rx.replay.aversion3.model.statistics;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.list.MutableArrayList;
import com.meldavex.rx.bind.model.list.ObservableList;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Encapsulates a statistics collection.
 * @param <KeyType> The type of the statistics key.
 * @param <EntryType> The type of the statistics entry.
 */
public class StatisticsList<KeyType extends Comparable<? super KeyType>,
        EntryType extends StatisticsListEntry<KeyType>> extends AbstractBean {
    public static final Property<StatisticsList,StatisticsData> SUMMARY = Property.get(StatisticsList.class,StatisticsData.class,"summary");
    public static final Property<StatisticsList,ObservableList> LIST = Property.get(StatisticsList.class,ObservableList.class,"list");

    /** Statistics entry factory to make new items in the list. */
    @NotNull
    private final StatisticsListEntryFactory<KeyType,EntryType> factory;
    /** Summary data for all statistics. */
    @NotNull
    private final StatisticsData summary;
    /** List of all statistics entries. */
    @NotNull
    private final MutableArrayList<EntryType> list;

    /**
     * Constructs a statistics list with a given entry factory.
     * @param factory The factory. Cannot be null.
     */
    public StatisticsList(@NotNull StatisticsListEntryFactory<KeyType,EntryType> factory) {
        super();
        this.factory = factory;
        summary = new StatisticsData();
        list = new MutableArrayList<EntryType>();
    }

    @NotNull
    public final ObservableList<EntryType> getList() {
        return list;
    }

    @NotNull
    public final StatisticsData getSummary() {
        return summary;
    }

    /**
     * Accumulates data into this list and its summary data.
     * @param action Defines if the data is from adding or removing data.
     * @param key Key of the data to determine which bucket to accumulate the data.
     * @param packetBytes Number of packet bytes.
     * @param protocolBytes Number of protocol bytes.
     */
    public void accum(StatisticsAddRemove action, KeyType key, long packetBytes, long protocolBytes) {
        // Only Add creates a missing entry. A Remove for an unknown key changes neither the list
        // nor the summary.
        EntryType entry = findForKey(key,action == StatisticsAddRemove.Add);
        if (entry != null) {
            entry.accum(action,packetBytes,protocolBytes);
            // An entry whose count drops to zero is removed, so the list keeps only keys with
            // outstanding items. A later Add builds a fresh, zeroed entry through the factory.
            if (action == StatisticsAddRemove.Remove && entry.getCount() == 0) {
                list.remove(entry);
            }

            summary.accum(action,packetBytes,protocolBytes);
        }
    }

    /**
     * Finds an entry for a key.
     * @param key The key to search for.
     * @param addIfMissing Indicates if the entry should be added if not found.
     * @return The found entry, which could be {@code null} if it doesn't exist and not added.
     */
    @Nullable
    private EntryType findForKey(KeyType key, boolean addIfMissing) {
        // Each entry is compared to the bare key through StatisticsListEntry.compareTo. The list
        // must stay sorted by key, which holds as long as entries are inserted only here, at the
        // insertion point.
        int binaryIndex = Collections.binarySearch(list,key);
        EntryType entry = binaryIndex < 0 ? null : list.get(binaryIndex);
        if (entry == null && addIfMissing) {
            entry = factory.build(key);
            // Decodes the insertion point. A search result of -3 inserts at index 2, keeping the
            // order and one entry per key.
            list.add(-binaryIndex - 1,entry);
        }

        return entry;
    }

    /**
     * Accumulates a time of data for a packet key.
     * @param action Defines the accumulate action.
     * @param key Key of the data to determine which bucket to accumulate the data.
     * @param time Amount of time for the data.
     */
    public void accumTime(StatisticsAddRemove action, KeyType key, float time) {
        // Never creates an entry. Time for a key with no entry is dropped from both the entry and
        // the summary.
        StatisticsListEntry<KeyType> entry = findForKey(key,false);
        if (entry != null) {
            entry.accumTime(action,time);
            summary.accumTime(action,time);
        }
    }

    /**
     * Clears all data entries.
     */
    public void clear() {
        // Summary fields that are not zero fire change events as they reset.
        list.clear();
        summary.clear();
    }
}
