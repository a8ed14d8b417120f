/*
 * Records the values a selection takes and lets the user step back and forward through them. A
 * listener appends each new non-null selection, first dropping any entries ahead of the pointer. A
 * set listener removes entries whose element leaves the set. The two commands move a pointer into
 * the list and set the selection, with a flag that keeps that change out of the history. Both
 * commands' enablement is recomputed from the pointer and list length after every change.
 */
package com.meldavex.rx.xadmin.present;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.set.ObservableSet;
import com.meldavex.rx.bind.model.set.SetListener;
import com.meldavex.rx.bind.model.set.WeakSetListener;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.value.MutableValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SelectionHistory<Type> {
    private final MutableValue<Type> selection;
    private final SelectionListener selectionListener = new SelectionListener();
    private final SetListener<Type> elementsListener = new ElementsListener();
    private List<Type> selectionHistory;
    /**
     * Index of the current entry, or -1 when the history is empty.
     */
    private int historyPointer;
    private boolean inHistoryCommand;
    private final SelectCommand backwardCommand = new SelectCommand(-1);
    private final SelectCommand forwardCommand = new SelectCommand(1);

    public SelectionHistory(MutableValue<Type> selection, ObservableSet<Type> elements) {
        this.selection = selection;
        selectionHistory = new LinkedList<Type>();
        historyPointer = -1;
        WeakPropertyChangeListener.add(selection, selectionListener);
        WeakSetListener.add(elements, elementsListener);
    }

    public void clear() {
        selectionHistory.clear();
        historyPointer = -1;
        updateCommandEnablement();
    }

    public Command<Type> getBackwardCommand() {
        return backwardCommand;
    }

    public Command<Type> getForwardCommand() {
        return forwardCommand;
    }

    private void updateCommandEnablement() {
        // With three entries and the pointer at 1 both are enabled; at 0 only forward is enabled,
        // at 2 only backward.
        forwardCommand.setEnabled(historyPointer < selectionHistory.size() - 1);
        backwardCommand.setEnabled(historyPointer > 0);
    }

    private class SelectionListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Skips changes made by the history commands themselves, and null selections, so
            // clearing the selection leaves the history intact.
            if (!inHistoryCommand && evt.getNewValue() != null) {
                // Selecting something new after stepping back discards the later entries: with [A,
                // B, C] and the pointer at 0, selecting D gives [A, D] with the pointer at 1.
                if (historyPointer >= 0 && historyPointer < selectionHistory.size() - 1) {
                    selectionHistory = selectionHistory.subList(0, historyPointer + 1);
                }

                Type selection = (Type) evt.getNewValue();
                selectionHistory.add(selection);
                historyPointer = selectionHistory.size() - 1;

                updateCommandEnablement();
            }
        }
    }

    private class ElementsListener implements SetListener<Type> {
        @Override
        public void added(Type value) {
        }

        @Override
        public void removed(Type value) {
            // Entries are matched by identity; index counts only kept entries, so the pointer
            // drops by one for each removal before it.
            int index = 0;
            Iterator<Type> historyIterator = selectionHistory.iterator();
            while (historyIterator.hasNext()) {
                Type obj = historyIterator.next();
                if (value == obj) {
                    historyIterator.remove();
                    // Trace: [A, B, A, C] with the pointer at 3 (C); removing A yields [B, C] with
                    // the pointer at 1, still on C. If the current entry is removed, the pointer
                    // lands on the entry that followed it, or moves back one when it was last.
                    if (historyPointer > index || (historyPointer == index && historyPointer >= selectionHistory.size())) {
                        --historyPointer;
                    }
                } else {
                    ++index;
                }
            }

            updateCommandEnablement();
        }
    }

    private class SelectCommand extends AbstractBean implements Command<Type> {
        private final int change;
        private boolean enabled;

        protected SelectCommand(int change) {
            this.change = change;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            if (this.enabled != enabled) {
                boolean temp = this.enabled;
                this.enabled = enabled;
                firePropertyChange(ENABLED, temp, this.enabled);
            }
        }

        @Override
        public final Type execute() {
            // Moves by -1 or +1; the enablement rules are what keep the pointer within the list.
            historyPointer += change;
            Type obj = selectionHistory.get(historyPointer);
            // The flag makes the listener ignore this selection change, so stepping neither
            // appends nor truncates.
            inHistoryCommand = true;
            selection.setValue(obj);
            inHistoryCommand = false;
            updateCommandEnablement();
            return obj;
        }
    }
}
