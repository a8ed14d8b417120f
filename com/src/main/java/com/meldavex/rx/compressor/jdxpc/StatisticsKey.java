/*
 * Identifies one statistics entry by a client index and three optional names, as a value that can
 * serve as a hash map key and can be serialized with it. Two keys are equal when all four parts
 * match, and a null name equals only null.
 */
package com.meldavex.rx.compressor.jdxpc;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Key of a Statistics entry: client, object, field and cache. Any of the names may be null.
 */
public class StatisticsKey implements Serializable {

    private final int clientIndex;
    @Nullable private final String objectName;
    @Nullable private final String fieldName;
    @Nullable private final String cacheName;

    public StatisticsKey(int clientIndex, @Nullable String objectName, @Nullable String fieldName, @Nullable String cacheName) {
        this.clientIndex = clientIndex;
        this.objectName = objectName;
        this.fieldName = fieldName;
        this.cacheName = cacheName;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Requires exactly the same class, so a subclass instance never equals a StatisticsKey,
        // even when its fields match.
        if (o == null || getClass() != o.getClass()) return false;

        StatisticsKey that = (StatisticsKey) o;

        return clientIndex == that.clientIndex &&
                Objects.equals(objectName, that.objectName) &&
                Objects.equals(fieldName, that.fieldName) &&
                Objects.equals(cacheName, that.cacheName);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal keys always hash alike; a null name hashes
        // as 0.
        return Objects.hash(clientIndex, objectName, fieldName, cacheName);
    }
}
