/*
 * Provides one stateless, always-empty MutableMap for any key and value types. AbstractMap derives
 * size, get and containsKey from the empty entry set, and its put throws
 * UnsupportedOperationException.
 */
package com.meldavex.rx.bind.model.map.indirect;

import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.model.map.MutableMap;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * A map that has no entries.
 */
@SuppressWarnings("unchecked")
public final class EmptyMap extends AbstractMap implements MutableMap {

    /**
     * One shared instance is enough because the map holds no state.
     */
    private static final EmptyMap instance = new EmptyMap();

    /**
     * Returns the singleton instance of the empty map. This map cannot be modified.
     */
    public static <KeyType, ValueType> MutableMap<KeyType, ValueType> getInstance() {
        // The raw shared instance serves every type pair; the class-level unchecked suppression
        // covers this conversion.
        return instance;
    }

    // Ensure no one else creates this
    private EmptyMap() {
    }

    @Override
    public Set entrySet() {
        return Collections.emptySet();
    }

    /**
     * Listeners are ignored because this map never changes, so there is nothing to report.
     */
    @Override
    public void addMapListener(MapListener listener) {
    }

    @Override
    public void removeMapListener(MapListener listener) {
    }
}
