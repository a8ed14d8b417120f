package com.meldavex.rx.replay.aversion3.model.statistics;

import com.meldavex.rx.bind.model.bean.Property;

import org.jetbrains.annotations.NotNull;

/**
 * Collection of statistics data for an item in a session.
 */
public class StatisticsListEntry<KeyType extends Comparable<? super KeyType>> extends StatisticsData
        implements Comparable<KeyType> {
    public static final Property<StatisticsListEntry,String> KEY_NAME = Property.get(StatisticsListEntry.class,String.class,"keyName");

    /** Statistics key. */
    @NotNull
    private final KeyType key;
    /** Name for the key. */
    @NotNull
    private final String keyName;

    /**
     * Constructs a statistics list entry with a given key.
     * @param key The key. Cannot be null.
     */
    public StatisticsListEntry(@NotNull KeyType key) {
        super();
        this.key = key;
        // Derived once at construction and used by equals and hashCode.
        keyName = this.key.toString();
    }

    @NotNull
    public final String getKeyName() {
        return keyName;
    }

    @NotNull
    public KeyType getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        StatisticsListEntry that = (StatisticsListEntry) obj;
        // Only the key and its name take part. Accumulated statistics are ignored, so list.remove
        // finds an entry by key alone.
        return key.equals(that.key) && keyName.equals(that.keyName);
    }

    @Override
    public int hashCode() {
        int result = key.hashCode();
        result = 31 * result + keyName.hashCode();
        return result;
    }

    @Override
    public int compareTo(@NotNull KeyType o) {
        // Compares against a key, not another entry, which is what lets the list binary-search
        // with a bare key.
        return getKey().compareTo(o);
    }
}
