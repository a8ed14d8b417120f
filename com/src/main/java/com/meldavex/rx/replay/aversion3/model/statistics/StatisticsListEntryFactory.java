package com.meldavex.rx.replay.aversion3.model.statistics;

/**
 * Factory to construct statistics entries for a key.
 * @param <KeyType> Key type.
 * @param <EntryType> Entry type.
 */
public interface StatisticsListEntryFactory<KeyType extends Comparable<? super KeyType>,EntryType extends StatisticsListEntry<KeyType>> {
    /**
     * Called only on Add for a missing key. The entry must carry that key, or the sorted order
     * breaks.
     */
    public EntryType build(KeyType key);
}
