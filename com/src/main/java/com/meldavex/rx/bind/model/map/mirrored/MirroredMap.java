/*
 * Keeps a hash map with the same keys as a source observable map, each value built from the
 * matching source value by the element factory. The constructor subscribes to the source and then
 * copies its current entries. Afterwards, added and replaced events both build a fresh value and
 * put it under the key, and removed events drop the key.
 */
package com.meldavex.rx.bind.model.map.mirrored;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.map.AbstractObservableHashMap;
import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.bind.model.map.WeakMapListener;

import java.util.Map;

/**
 * An observable map which mirrors the entry set of another map.
 * @param <KeyType> The type of keys used by the maps.
 * @param <SourceValueType> The type of values used by the source map.
 * @param <DestinationValueType> The type of values used by this map.
 */
public final class MirroredMap<KeyType, SourceValueType, DestinationValueType> extends AbstractObservableHashMap<KeyType, DestinationValueType> {

    public static <KeyType, SourceType, DestinationType> MirroredMap<KeyType, SourceType, DestinationType> create(final ObservableMap<KeyType, SourceType> sourceMap, final MirroredElementFactory<SourceType, DestinationType> elementFactory) {
        return new MirroredMap<KeyType, SourceType, DestinationType>(sourceMap, elementFactory);
    }

    private final ObservableMap<KeyType, SourceValueType> sourceMap;
    /**
     * Held in a field so the listener stays reachable while it is registered through the weak
     * wrapper.
     */
    private final MapListener<KeyType, SourceValueType> sourceMapListener = new SourceListListener();
    private final MirroredElementFactory<SourceValueType, DestinationValueType> elementFactory;

    private MirroredMap(final ObservableMap<KeyType, SourceValueType> sourceMap, final MirroredElementFactory<SourceValueType, DestinationValueType> elementFactory) {
        this.sourceMap = sourceMap;
        this.elementFactory = elementFactory;
        // The listener is registered before existing entries are copied in the loop below.
        WeakMapListener.add(sourceMap, sourceMapListener);
        // add everything already in the source map
        for (final Map.Entry<KeyType, SourceValueType> sourceEntry : sourceMap.entrySet()) {
            // Each source value is converted separately, so destination values are built by the
            // factory rather than taken from the source.
            final DestinationValueType destinationValue = elementFactory.create(sourceEntry.getValue());
            put(sourceEntry.getKey(), destinationValue);
        }
    }

    private class SourceListListener implements MapListener<KeyType, SourceValueType> {

        @Override
        public void added(final KeyType key, final SourceValueType value) {
            final DestinationValueType destinationValue = elementFactory.create(value);
            put(key, destinationValue);
        }

        @Override
        public void replaced(final KeyType key, final SourceValueType newValue, final SourceValueType oldValue) {
            // Only the new source value is converted; the earlier destination value is overwritten
            // by put, and oldValue is not used.
            final DestinationValueType destinationValue = elementFactory.create(newValue);
            put(key, destinationValue);
        }

        @Override
        public void removed(final KeyType key, final SourceValueType value) {
            // Removal goes by key alone, so the source value passed in is ignored.
            remove(key);
        }
    }
}
