package com.meldavex.rx.bind.model.map.indirect;

import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;

/**
 * A mutable map that proxies another mutable map. The wrapped map can be
 * changed dynamically via a value holder.
 * @param <KeyType> The type of key used by this map.
 * @param <ValueType> The type of the value used by this map.
 */
public final class IndirectMutableMap<KeyType, ValueType> extends AbstractIndirectMutableMap<KeyType, ValueType> {

    /**
     * Create an IndirectMutableMap... all magic happens in the constructor of AbstractIndirectObservableMap,
     * so we just return a new instance of the class (no validity checking required).
     * @param map The map managed by this map.
     * @param debugName The name assigned to this map (used when assertions are enabled, ignored otherwise).
     * @param <KeyType> The type of key used by the map.
     * @param <ValueType> The type of value used by the map.
     * @param <MapType> The type of map used by the map.
     * @return A newly initialized IndirectMutableMap (never null).
     */
    public static <KeyType, ValueType, MapType extends MutableMap<KeyType, ValueType>> IndirectMutableMap<KeyType, ValueType> create(final MapType map, final String debugName) {
        // The map is wrapped in a new ValueHolder that only this instance keeps, so the result
        // stays bound to that map. A null map gives a view that reads as empty and has no source
        // listener.
        return create(ValueHolder.create(map), debugName);
    }

    /**
     * Create an IndirectMutableMap... all magic happens in the constructor of AbstractIndirectObservableMap,
     * so we just return a new instance of the class (no validity checking required).
     * @param mapHolder The holder of the map managed by this Map.
     * @param debugName The name assigned to this map (used when assertions are enabled, ignored otherwise).
     * @param <KeyType> The type of key used by the map.
     * @param <ValueType> The type of value used by the map.
     * @param <MapType> The type of map used by the map.
     * @return A newly initialized IndirectMutableMap (never null).
     */
    public static <KeyType, ValueType, MapType extends MutableMap<KeyType, ValueType>> IndirectMutableMap<KeyType, ValueType> create(final Value<MapType> mapHolder, final String debugName) {
        // Bounding MapType by MutableMap here is what keeps the MutableMap cast in getMap valid
        // for every map the holder later contains.
        return new IndirectMutableMap<KeyType, ValueType>(mapHolder, debugName);
    }

    /**
     * Private so that instances come only from the factories, which carry the MutableMap bound the
     * private constructor lacks.
     */
    private <MapType extends ObservableMap<KeyType, ValueType>> IndirectMutableMap(final Value<MapType> mapHolder, final String debugName) {
        super(mapHolder, debugName);
    }
}
