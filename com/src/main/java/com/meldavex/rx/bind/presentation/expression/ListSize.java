/*
 * Caches the size of an observable list and notifies value listeners when it changes. A list
 * listener calls updateValue, which reads list.size() and passes it to setValue, and setValue
 * fires only on a real difference.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.presentation.value.AbstractValue;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/// ListSize: Implementation of the list.size() expression.
///
/// Monitors a list for changes and updates the cached size.

class ListSize extends AbstractValue<Integer> {

   private final ObservableList list;
   private final ListListener listListener = new MyListListener();

   private Integer value;

   ListSize(ObservableList list) {
      this.list = list;
      WeakListListener.add(list, listListener);
      updateValue();
   }

   public String toString() { return Expression.toString("size", list); }

   public Integer getValue() { return value; }

   private class MyListListener implements ListListener {
      public void added(int index, Object elementAdded) { updateValue(); }
      /**
       * Replacing one element or moving one keeps the count the same, so these events skip the
       * refresh, while a bulk replace may change it.
       */
      public void replaced(int index, Object elementAdded, Object elementRemoved) { }
      public void replaced(List elementsAdded, List elementsRemoved) { updateValue(); }
      public void moved(int oldIndex, int newIndex) { }
      public void removed(int index, Object elementRemoved) { updateValue(); }
   }

   private void setValue(@Nullable Integer value) {
      // The field starts null, so the constructor's first call fires null to the size. After that,
      // a size of 3 plus an add fires (3, 4).
      if (!AbstractBean.equals(this.value, value)) {
         Integer temp = this.value;
         this.value = value;
         fireValueChange(temp, this.value);
      }
   }

   private void updateValue() {
      setValue(list.size());
   }

}
