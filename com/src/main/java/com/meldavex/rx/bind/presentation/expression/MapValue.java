/*
 * Tracks the value that a map holds for a key which is itself an observable value, caching the
 * result and firing value changes. Two listeners keep the cache current. One reacts to map entries
 * added, replaced or removed under the current key. The other looks the key up again whenever the
 * key value changes. setValue fires only when the cached value really differs.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.map.MapListener;
import com.meldavex.rx.bind.model.map.ObservableMap;
import com.meldavex.rx.bind.model.map.WeakMapListener;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.Value;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.Nullable;

/// MapValue: Implementation of the map.get(key) expression.
///
/// Monitors a map for changes to the specified key's value.

class MapValue<KeyType, ValueType> extends AbstractValue<ValueType> {

   private final Value<KeyType> key;
   private final KeyListener keyListener = new KeyListener();

   private final ObservableMap<KeyType, ValueType> map;
   private final MyMapListener mapListener = new MyMapListener();

   private ValueType value;

   MapValue(Value<KeyType> key, ObservableMap<KeyType, ValueType> map) {
      this.key = key;
      this.map = map;
      WeakPropertyChangeListener.add(key, keyListener);
      WeakMapListener.add(map, mapListener);
      // A null key leaves the cached value null, with no map lookup.
      if (key.getValue() != null) value = map.get(key.getValue());
   }

   public String toString() { return Expression.toString("value", map, key); }

   public ValueType getValue() { return value; }

   private class MyMapListener implements MapListener<KeyType, ValueType> {
      /**
       * Events for other keys are ignored. With a null current key, the comparison against the
       * event's key is false, so every event is skipped.
       */
      public void added(KeyType key, ValueType value) { if (key.equals(MapValue.this.key.getValue())) setValue(value); }
      public void replaced(KeyType key, ValueType newValue, ValueType oldValue) { if (key.equals(MapValue.this.key.getValue())) setValue(newValue); }
      public void removed(KeyType key, ValueType value) { if (key.equals(MapValue.this.key.getValue())) setValue(null); }
   }

   private class KeyListener implements PropertyChangeListener {
      public void propertyChange(PropertyChangeEvent evt) {
         // A new null key clears the value. Otherwise the map is looked up, so a key absent from
         // the map also yields null.
         KeyType key = (KeyType)evt.getNewValue();
         if (key != null) {
            ValueType value = map.get(key);
            setValue(value);
         }
         else {
            setValue(null);
         }
      }
   }

   private void setValue(@Nullable ValueType value) {
      if (!AbstractBean.equals(this.value, value)) {
         ValueType temp = this.value;
         this.value = value;
         fireValueChange(temp, this.value);
      }
   }
}
