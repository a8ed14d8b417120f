/*
 * Keeps a filtered view of a ListModel as rows of FilteredListModelMiserData bitsets, with one bit
 * per list index that is set when the Filter accepts that element. filteredElementCount equals the
 * total of set bits. setList and the inner Listener turn changes in the wrapped list into bit
 * updates and fire them again as ListDataEvents in filtered coordinates. Filtered positions are
 * found by counting the set bits before a list index, and list positions by walking the rows to
 * the nth set bit.
 */
package com.meldavex.rx.replay.aversion2.model;

import static com.meldavex.rx.replay.aversion2.model.FilteredListModelMiserData.BITS_PER_MASK_ENTRY;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.bind.model.Filter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jetbrains.annotations.NotNull;

public class FilteredListModelMiser<Type> extends AbstractFilteredListModel<Type> {

    @OmitFromEqualsAndHashCode
    @NotNull
    private final ListDataListener listener;

    @NotNull
    private final List<FilteredListModelMiserData> bitList;

    public FilteredListModelMiser(Filter<Type> filter, ListModel list) {
        super(filter);
        this.listener = new Listener();
        bitList = new ArrayList<FilteredListModelMiserData>();
        // Runs last because elementsAdded needs filter and bitList; list is still null from the
        // superclass, so nothing is removed first.
        setList(list);
    }

    @Override
    public void setList(ListModel list) {
        // Reports every old element as removed before the old list is dropped, so listeners see
        // the size fall to zero before the new elements arrive.
        if(this.list != null) {
            this.list.removeListDataListener(listener);
            if(this.list.getSize() != 0) elementsRemoved(0, this.list.getSize()-1);
        }

        this.list = list;
        bitList.clear();

        if(this.list != null) {

            if(this.list.getSize() != 0) elementsAdded(0, this.list.getSize()-1);
            this.list.addListDataListener(listener);
        }
    }

    private class Listener implements ListDataListener {
        @Override
        public void intervalAdded(ListDataEvent e) {
            // Shifts first so the inserted list indices hold clear bits while later accepted
            // elements keep theirs; the shift fires no event because the filtered order does not
            // change.
            shiftBits(e.getIndex0(), e.getIndex1()-e.getIndex0()+1);
            elementsAdded(e.getIndex0(), e.getIndex1());
        }

        @Override
        public void intervalRemoved(ListDataEvent e) {
            // Clears and reports the removed range while its bits still sit at their old indices,
            // then moves the later bits down; removing 3..4 calls shiftBits(5, -2).
            elementsRemoved(e.getIndex0(), e.getIndex1());
            shiftBits(e.getIndex1()+1, -(e.getIndex1()-e.getIndex0()+1));
        }

        @Override
        public void contentsChanged(ListDataEvent e) {
            elementsChanged(e.getIndex0(), e.getIndex1());
        }
    }

    private void elementsAdded(int index0, int index1) {
        int acceptedCount = 0;
        // The range is still clear, so the search misses and decodes to the count of accepted
        // elements before index0, where the first new one lands; for example, 2 before plus 3
        // accepted fires 2..4.
        int filteredIndex = searchForUnfilteredIndex(index0);
        if(filteredIndex < 0) filteredIndex = insertionPoint(filteredIndex);

        assert list != null;

        for(int index = index0; index <= index1; ++index) {
            final Type element = (Type) list.getElementAt(index);
            if(filter.accept(element)) {
                insertIndex(index);
                ++filteredIndex;
                ++acceptedCount;
            }
        }

        if(acceptedCount > 0) fireIntervalAdded(this, filteredIndex-acceptedCount, filteredIndex-1);
    }

    private void elementsRemoved(int index0, int index1) {
        int startFilteredIndex = searchForUnfilteredIndex(index0);
        if(startFilteredIndex < 0) startFilteredIndex = insertionPoint(startFilteredIndex);

        int endFilteredIndex = searchForUnfilteredIndex(index1);
        // A miss at index1 decodes to the filtered index of the last accepted element before it;
        // for example, 2 accepted before index0 and 5 before an unaccepted index1 give start 2,
        // end 4, and 3 removed.
        if(endFilteredIndex < 0) endFilteredIndex = insertionPoint(endFilteredIndex)-1;

        final int removedCount = endFilteredIndex-startFilteredIndex+1;
        // Zero means no accepted element lies in the range, so no event fires.
        if(removedCount == 0) return;

        int lastRowIndex = index1 / BITS_PER_MASK_ENTRY;
        int lastBitIndex = index1 - (lastRowIndex * BITS_PER_MASK_ENTRY);
        int rowIndex = index0 / BITS_PER_MASK_ENTRY;
        int bitIndex = index0 - (rowIndex * BITS_PER_MASK_ENTRY);

        // Only the first row starts at bitIndex and only the last ends at lastBitIndex; rows past
        // the end of bitList hold no set bits.
        while(rowIndex < bitList.size() && rowIndex <= lastRowIndex) {
            filteredElementCount -= bitList.get(rowIndex).clearBits(bitIndex, (rowIndex == lastRowIndex) ? lastBitIndex : BITS_PER_MASK_ENTRY-1);
            ++rowIndex;
            bitIndex = 0;
        }

        // Fired after the counts change, so listeners already see the smaller size.
        fireIntervalRemoved(this, startFilteredIndex, endFilteredIndex);
    }

    private void shiftBits(int fromListIndex, int delta) {
        // Moves every set bit at or after fromListIndex by delta list indices.
        final List<Integer> moved = new ArrayList<Integer>();
        // All set bits are cleared before any is set again, because forward moves land on
        // positions not yet read; insertIndex appends rows when bits move past the end.
        for(int index = fromListIndex; index < bitList.size() * BITS_PER_MASK_ENTRY; ++index) {
            final int row = index / BITS_PER_MASK_ENTRY;
            final int bit = index - (row * BITS_PER_MASK_ENTRY);
            // Same layout as setBit: bit 0 of a word is its high bit, Integer.MIN_VALUE.
            if((bitList.get(row).bits[bit / Integer.SIZE] & (Integer.MIN_VALUE >>> (bit % Integer.SIZE))) != 0) moved.add(index);
        }
        for(int index : moved) {
            final int row = index / BITS_PER_MASK_ENTRY;
            final int bit = index - (row * BITS_PER_MASK_ENTRY);
            filteredElementCount -= bitList.get(row).clearBits(bit, bit);
        }
        for(int index : moved) insertIndex(index + delta);
    }

    private void elementsChanged(int index0, int index1) {
        // A change is handled as a removal plus a re-add, so each changed element is filtered
        // again and listeners get a removed event and then an added event.
        elementsRemoved(index0, index1);
        elementsAdded(index0, index1);
    }

    @Override
    protected int searchForUnfilteredIndex(int listIndex) {
        int result = 0;

        final int bitDataIndex = listIndex / BITS_PER_MASK_ENTRY;
        if(bitDataIndex >= bitList.size()) {
            // Past the allocated rows nothing is set, so every accepted element comes before this
            // index.
            result = notFoundResult(filteredElementCount);
        }
        else {
            // Counts the set bits before listIndex: whole earlier rows by their counts, earlier
            // words of this row by bitCount, then single bits of the last word.
            for(int i=0; i < bitDataIndex; ++i) {
                result += bitList.get(i).filteredCount;
            }

            final FilteredListModelMiserData bitData = bitList.get(bitDataIndex);

            final int nWordsToListIndex = (listIndex - (bitDataIndex * BITS_PER_MASK_ENTRY)) / Integer.SIZE;

            for(int i=0; i < nWordsToListIndex; ++i) {
                result += Integer.bitCount(bitData.bits[i]);
            }

            final int word = bitData.bits[nWordsToListIndex];
            // For listIndex 37 in row 0, word 0 is counted whole and bits 32..36 of word 1 one at
            // a time; the mask then tests bit 37.
            final int nBitsToListIndex = listIndex - (bitDataIndex * BITS_PER_MASK_ENTRY) - (nWordsToListIndex * Integer.SIZE);

            int mask = Integer.MIN_VALUE;

            for(int i=0; i < nBitsToListIndex; ++i) {
                if((word & mask) != 0) ++result;
                mask >>>= 1;
            }

            // An unset target bit turns the count into an encoded insertion point.
            if((word & mask) == 0) {
                result = notFoundResult(result);
            }
        }

        return result;
    }

    private void insertIndex(int listIndex) {
        // Extend as needed
        if(bitList.size() * BITS_PER_MASK_ENTRY <= listIndex) {
            // Adds rows until one covers listIndex; the bit must be clear beforehand, since setBit
            // and this method increment counts without testing it.
            int lastListIndexCovered = (bitList.size() * BITS_PER_MASK_ENTRY)-1;
            while(lastListIndexCovered < listIndex) {
                bitList.add(new FilteredListModelMiserData());
                lastListIndexCovered += BITS_PER_MASK_ENTRY;
            }
        }

        final int bitListIndex = listIndex / BITS_PER_MASK_ENTRY;
        bitList.get(bitListIndex).setBit(listIndex - (bitListIndex*BITS_PER_MASK_ENTRY));
        ++filteredElementCount;
    }

    @Override
    public Type getElementAt(int filteredIndex) {
        assert list != null;
        return (Type) list.getElementAt(getListIndex(filteredIndex));
    }

    @Override
    public int getListIndex(int filteredIndex) {
        // Filtered indices are zero-based, so filteredElementCount itself is already past the end.
        if(filteredIndex >= filteredElementCount) {
            throw new IndexOutOfBoundsException("Filtered index " + filteredIndex + " is out of bounds for element count " + filteredElementCount);
        }

        // Both start at -1 so that adding the 1-based count from bitsThruNthSet gives a zero-based
        // index; filtered 0, with row 0 bits at 3 and 5, gives -1 + 4 = 3.
        int listIndex = -1;
        int runningFilteredIndex = -1;

        for(FilteredListModelMiserData row : bitList) {
            // The row holds the target once its last filtered index, runningFilteredIndex +
            // filteredCount, reaches filteredIndex.
            if(runningFilteredIndex + row.filteredCount >= filteredIndex) {
                listIndex += row.bitsThruNthSet(filteredIndex - runningFilteredIndex);
                break;
            }
            else {
                runningFilteredIndex += row.filteredCount;
                listIndex += BITS_PER_MASK_ENTRY;
            }
        }

        return listIndex;
    }

    @Override
    public int getFilteredIndex(int listIndex) {
        int filteredIndex = searchForUnfilteredIndex(listIndex);
        // For an unaccepted list index this returns the nearest accepted element before it, or -1
        // if there is none; with 2 accepted before, -3 becomes 2 and then 1.
        if(filteredIndex < 0) filteredIndex = insertionPoint(filteredIndex)-1;
        return filteredIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        FilteredListModelMiser that = (FilteredListModelMiser) o;

        // Besides the superclass fields, both models must hold equal row lists; the listener is
        // left out.
        return bitList.equals(that.bitList);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + bitList.hashCode();
        return result;
    }
}
