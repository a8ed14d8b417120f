package com.meldavex.rx.bind.view.table;

import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.converter.MutableValueConverter;

import javax.swing.RowSorter;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;

import org.jetbrains.annotations.NotNull;

/**
 * The inner value is the selected model row index and the outer value is the selected view row
 * index. -1 means no selection on both sides.
 */
public class SortedRowSelectionConverter extends MutableValueConverter<Integer, Integer> {
    private final RowSorter sorter;
    private final RowSorterListener sorterListener = new MyRowSorterListener();
    private int lastViewSelectionIndex;

    // Converts between selected model index and selected view index for the specified row sorter
    public SortedRowSelectionConverter(final MutableValue<Integer> subject, final RowSorter rs) {
        super(subject);
        this.sorter = rs;
        sorter.addRowSorterListener(sorterListener);
    }

    @Override protected Integer convertInnerToOuter(final Integer inner) {
        if (inner != null) {
            // A null or out-of-range model index maps to -1 instead of being passed to the sorter,
            // which throws for indexes outside the model.
            final boolean inRange = inner >= 0 && inner < sorter.getModelRowCount();
            return inRange ? sorter.convertRowIndexToView(inner) : -1;
        }
        return -1;
    }

    @Override protected Integer convertOuterToInner(final Integer outer) {
        if (outer != null) {
            // -1 passes through unchanged. Any other index must be a valid view row.
            return (outer == -1) ? outer : sorter.convertRowIndexToModel(outer);
        }
        return -1;
    }

	// Remember the last view index so a sort change can report it as the old value
	@Override public Integer getValue() {
		lastViewSelectionIndex = super.getValue();
        return lastViewSelectionIndex;
	}

    private class MyRowSorterListener implements RowSorterListener {
        @Override public void sorterChanged(@NotNull final RowSorterEvent e) {
            // After sorting, the view index of the selected row may have changed
            if (e.getType() == RowSorterEvent.Type.SORTED) {
                // The new value is read through super.getValue so that lastViewSelectionIndex
                // still holds the old index for this event.
                fireValueChange(lastViewSelectionIndex, SortedRowSelectionConverter.super.getValue());
            }
        }
    }

}
