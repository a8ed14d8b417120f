package com.meldavex.rx.bind.model.map.indirect;

import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;

/**
 * An observable map that proxies another observable map. The wrapped map can be
 * changed dynamically via a value holder.
 * @param <KeyType> The type of key used by this map.
 * @param <ValueType> The type of the values used by this map.
 */
public final class IndirectObservableMap<KeyType, ValueType> extends AbstractIndirectObservableMap<KeyType, ValueType> {

    /**
     * Create an IndirectObservableMap... all magic happens in the constructor of AbstractIndirectObservableMap,
     * so we just return a new instance of the class (no validity checking required).
     * @param map The map managed by this map.
     * @param name The name assigned to this map (used when assertions are enabled, ignored otherwise).
     * @param <KeyType> The type of key used by the map.
     * @param <ValueType> The type of values used by the map.
     * @param <MapType> The type of map used by the map.
     * @return A newly initialized IndirectObservableMap (never null).
     */
    public static <KeyType, ValueType, MapType extends ObservableMap<KeyType, ValueType>> IndirectObservableMap<KeyType, ValueType> create(final MapType map, final String name) {
        // The map is wrapped in a new ValueHolder that only this instance keeps, so the result
        // stays bound to that map. A null map gives a view that reads as empty.
        return create(ValueHolder.create(map), name);
    }

    /**
     * Create an IndirectObservableMap... all magic happens in the constructor of AbstractIndirectObservableMap,
     * so we just return a new instance of the class (no validity checking required).
     * @param mapHolder The holder of the map managed by this Map.
     * @param debugName The name assigned to this map (used when assertions are enabled, ignored otherwise).
     * @param <KeyType> The type of key used by the map.
     * @param <ValueType> The type of values used by the map.
     * @param <MapType> The type of map used by the map.
     * @return A newly initialized IndirectObservableMap (never null).
     */
    public static <KeyType, ValueType, MapType extends ObservableMap<KeyType, ValueType>> IndirectObservableMap<KeyType, ValueType> create(final Value<MapType> mapHolder, final String debugName) {
        // Setting a different map in the holder later re-points this map and fires added, replaced
        // and removed events for the difference between the old and new contents.
        return new IndirectObservableMap<KeyType, ValueType>(mapHolder, debugName);
    }

    /**
     * Private so that instances come only from the factories.
     */
    private <MapType extends ObservableMap<KeyType, ValueType>> IndirectObservableMap(final Value<MapType> mapHolder, final String debugName) {
        super(mapHolder, debugName);
    }
}
