package com.meldavex.rx.bind.model.map.indirect;

import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.bind.presentation.value.Value;

import java.util.Map;

/**
 * Base class for mutable maps whose actual content is decorated by a holder value.
 * @param <KeyType> The type of keys used by the map.
 * @param <ValueType> The type of values used by the map.
 */
public abstract class AbstractIndirectMutableMap<KeyType, ValueType> extends AbstractIndirectObservableMap<KeyType, ValueType> implements MutableMap<KeyType, ValueType> {

    public <MapType extends ObservableMap<KeyType, ValueType>> AbstractIndirectMutableMap(final Value<MapType> mapHolder, final String debugName) {
        super(mapHolder, debugName);
    }

    /**
     * The cast holds only while the holder contains a MutableMap; if it holds an observable map
     * that is not mutable, every write here throws ClassCastException.
     */
    @Override
    public MutableMap<KeyType, ValueType> getMap() {
        return (MutableMap<KeyType, ValueType>) super.getMap();
    }

    /**
     * Writes go to whichever map the holder contains at call time, and this map's listeners hear
     * of them through the events it forwards.
     */
    @Override
    public ValueType put(final KeyType key, final ValueType value) {
        return getMap().put(key, value);
    }

    @Override
    public ValueType remove(final Object key) {
        return getMap().remove(key);
    }

    @Override
    public void putAll(final Map<? extends KeyType, ? extends ValueType> map) {
        getMap().putAll(map);
    }

    @Override
    public void clear() {
        getMap().clear();
    }
}
