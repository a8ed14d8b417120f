/*
 * Caches the size of an observable set and notifies value listeners when it changes. Each add or
 * remove event re-reads set.size() through updateValue, and setValue fires only on a real
 * difference.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.set.ObservableSet;
import com.meldavex.rx.bind.model.set.SetListener;
import com.meldavex.rx.bind.model.set.WeakSetListener;
import com.meldavex.rx.bind.presentation.value.AbstractValue;

import org.jetbrains.annotations.Nullable;

/// SetSize: Implementation of the set.size() expression.
///
/// Monitors a set for changes and updates the cached size.

class SetSize extends AbstractValue<Integer> {

   private final ObservableSet set;
   private final SetListener setListener = new MySetListener();

   private Integer value;

   SetSize(ObservableSet set) {
      this.set = set;
      // The listener is registered before the first read of the size, so changes made after
      // construction are not missed.
      WeakSetListener.add(set, setListener);
      updateValue();
   }

   public String toString() { return Expression.toString("size", set); }

   public Integer getValue() { return value; }

   private class MySetListener implements SetListener {
      public void added(Object value) { updateValue(); }
      public void removed(Object value) { updateValue(); }
   }

   /**
    * The field starts null, so the constructor's call fires null to the size. Later, removing an
    * element from a set of 2 fires (2, 1).
    */
   private void setValue(@Nullable Integer value) {
      if (!AbstractBean.equals(this.value, value)) {
         Integer temp = this.value;
         this.value = value;
         fireValueChange(temp, this.value);
      }
   }

   private void updateValue() {
      setValue(set.size());
   }

}
