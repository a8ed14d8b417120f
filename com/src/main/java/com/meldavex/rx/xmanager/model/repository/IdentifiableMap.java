/*
 * Observable map keyed by UUID whose listeners can also be narrowed to values of one class, or to
 * a single key, each with a matching add and remove call.
 */
package com.meldavex.rx.xmanager.model.repository;

import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.model.map.ObservableMap;

import java.util.UUID;

public interface IdentifiableMap<ValueType> extends ObservableMap<UUID, ValueType> {
  void addMapListener(Class<? extends ValueType> type, MapListener<UUID, ? super ValueType> listener);
  void removeMapListener(Class<? extends ValueType> type, MapListener<UUID, ? super ValueType> listener);
  void addMapListener(UUID id, MapListener<UUID, ? super ValueType> listener);
  void removeMapListener(UUID id, MapListener<UUID, ? super ValueType> listener);
}
