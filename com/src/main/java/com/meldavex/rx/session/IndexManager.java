/*
 * Sparse list of values keyed by integer index, where null marks a free slot. Setting a higher
 * index pads the backing list with nulls. The list never shrinks except on clear, and count tracks
 * the non-null slots. Iteration skips nulls, and the iterator's remove frees the slot of the last
 * value it returned.
 */
package com.meldavex.rx.session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IndexManager<Type> implements Iterable<Type> {

   @NotNull
   private final List<Type> list = new ArrayList<Type>();

   private int count = 0;

   /**
    * Size of the backing list, free slots included, not the number of stored values.
    */
   public int getCapacity() {
      return list.size();
   }

   public int getCount() {
      return count;
   }

   /**
    * Returns the first null slot at or after firstIndex, or the list size when there is none. For
    * example, slots [a, null, b] give 1 starting from 0 and 3 starting from 2.
    */
   public int getNextFreeIndex(int firstIndex) {
      int index = firstIndex;
      while (index < list.size()) {
         if (list.get(index) == null) {
            return index;
         }
         ++index;
      }
      return index;
   }

   @Nullable
   public Type set(int index, @Nullable Type value) {
      // Pads with nulls until index is valid; setting index 5 in a 2-slot list adds four nulls.
      while (index >= list.size()) {
         list.add(null);
      }
      Type oldValue = list.set(index, value);
      // count changes only when a slot goes from null to non-null or back; replacing one value
      // with another leaves it unchanged.
      if (value != null && oldValue == null) {
         ++count;
      }
      else if (value == null && oldValue != null) {
         --count;
      }
      return oldValue;
   }

   @Nullable
   public Type get(int index) {
      return index < list.size() ? list.get(index) : null;
   }

   @Nullable
   public Type remove(int index) {
      Type server = null;
      if (index < list.size()) {
         server = list.get(index);
         if (server != null) {
            list.set(index, null);
            --count;
         }
      }
      return server;
   }

   public void clear() {
      count = 0;
      list.clear();
   }

   public Iterator<Type> iterator() {
      return new IndexManagerIterator();
   }

   public boolean equals(@Nullable Object o) {
      if (this == o) {
         return true;
      }
      if (o == null || getClass() != o.getClass()) {
         return false;
      }
      IndexManager that = (IndexManager) o;
      return count == that.count &&
         list.equals(that.list);
   }


   public int hashCode() {
      int result = list.hashCode();
      result = 31 * result + count;
      return result;
   }


   protected class IndexManagerIterator implements Iterator<Type> {

      private int index = 0;
      // Index of the element last returned by next(), or -1 if none.
      private int lastIndex = -1;

      public boolean hasNext() {
         // Skips free slots, so hasNext is true only while a non-null value remains.
         while (index < list.size() && list.get(index) == null) {
            index++;
         }
         return index < list.size();
      }

      public Type next() {
         Type retVal = null;
         if (hasNext()) {
            lastIndex = index;
            retVal = list.get(index++);
         }
         else {
            throw new NoSuchElementException();
         }
         return retVal;
      }

      public void remove() {
         if (lastIndex >= 0) {
            IndexManager.this.remove(lastIndex);
            lastIndex = -1;
         }
      }
   }
}
