/*
 * A listener puts keys into a set on added and takes them out on removed. The set matches the map
 * only if each bulk operation reports every entry it changes.
 */
package com.meldavex.rx.bind.model.map;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Entries put with putAll, removed through the key set or dropped by clear reach the map's
 * listeners.
 */
class MutableHashMapTest {
    @Test
    void bulkChangesReachListeners() {
        final MutableHashMap<String, String> map = new MutableHashMap<>();
        final Set<String> heard = new HashSet<>();
        map.addMapListener(new MapListener<String, String>() {
            public void added(String key, String value) {
                heard.add(key);
            }

            public void replaced(String key, String newValue, String oldValue) {
            }

            public void removed(String key, String value) {
                heard.remove(key);
            }
        });
        map.putAll(Map.of("a", "1", "b", "2", "c", "3"));
        // The removal goes through the key set view, not the map, and must still call removed.
        map.keySet().remove("a");
        assertEquals(Set.of("b", "c"), heard);
        // clear must report a removal for each of the two remaining keys.
        map.clear();
        assertEquals(Set.of(), heard);
    }
}
