/*
 * Watches a Swing ListModel and keeps one child-watcher slot per element, so that childWatchers
 * indices match the model's indices. Each ListDataListener callback inserts, removes or rebuilds
 * the slots in the event's index range, then calls subjectChanged to notify the parent chain.
 * release releases every non-null child and removes the listener from the model.
 */
package com.meldavex.rx.xmanager.model.watcher;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jetbrains.annotations.Nullable;

class ListModelWatcher extends Watcher {
    /**
     * Same length and order as the model; a slot holds null when create does not watch that
     * element.
     */
    private final List<Watcher> childWatchers = new ArrayList<>();

    ListModelWatcher(final ListModel subject, final Watcher parent) {
        super(subject, parent);

        // The listener is added directly to the model rather than through a weak wrapper, so
        // release must remove it.
        subject.addListDataListener(listener);
        Watcher watcher;
        for (int i = 0; i < subject.getSize(); ++i) {
            Object value = subject.getElementAt(i);
            watcher = create(value, this);
            // Null entries are kept so indices stay aligned with the list model
            childWatchers.add(watcher);
        }
    }

    @Override
    public ListModel getSubject() {
        return (ListModel) super.getSubject();
    }

    @Override
    public void release() {
        super.release();

        for (Watcher watcher : childWatchers) {
            if (watcher != null) {
                watcher.release();
            }
        }

        getSubject().removeListDataListener(listener);
    }

    @Nullable
    private final ListDataListener listener = new ListDataListener() {
        @Override
        public void intervalAdded(final ListDataEvent e) {
            ListModel list = getSubject();
            Watcher watcher;
            // The interval is inclusive and slots are inserted in ascending order. For example,
            // adding 2..3 to four slots inserts at 2 and then at 3, which gives six slots with the
            // new ones in place.
            for (int index = e.getIndex0(); index <= e.getIndex1(); ++index) {
                watcher = create(list.getElementAt(index), ListModelWatcher.this);
                childWatchers.add(index,watcher);
            }

            subjectChanged();
        }

        @Override
        public void intervalRemoved(final ListDataEvent e) {
            Watcher child;
            // Walks from the highest index down so that each removal does not shift slots still to
            // be removed. For example, removing 1..2 from [a,b,c,d] removes c, then b, leaving
            // [a,d].
            for (int index = e.getIndex1(); index >= e.getIndex0(); --index) {
                child = childWatchers.remove(index);
                if (child != null) {
                    child.release();
                }
            }

            subjectChanged();
        }

        @Override
        public void contentsChanged(final ListDataEvent e) {
            ListModel list = getSubject();

            Object newValue;
            Watcher watcher;
            for (int index = e.getIndex0(); index <= e.getIndex1(); ++index) {
                newValue = list.getElementAt(index);

                // A null slot gets a new watcher. A non-null slot is rebuilt only when the element
                // at that index is a different object by identity, so an element that has not
                // changed keeps its watcher.
                watcher = childWatchers.get(index);
                if (watcher == null) {
                    watcher = create(newValue, ListModelWatcher.this);
                    childWatchers.set(index, watcher);
                }
                else if (newValue != watcher.getSubject()) {
                    watcher.release();
                    watcher = create(newValue, ListModelWatcher.this);
                    childWatchers.set(index, watcher);
                }
            }

            subjectChanged();
        }
    };
}
