package com.meldavex.rx.bind.model.map;

import java.util.Map;

/**
 * A marker interface to note a {@link Map} that is also {@link ObservableMap}.
 *
 * @see MutableHashMap
 */
public interface MutableMap<KeyType, ValueType> extends ObservableMap<KeyType, ValueType>, Map<KeyType, ValueType> {
}
