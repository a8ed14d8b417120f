/*
 * Watches an ObservableList and holds one child watcher per element, with null where create
 * returns null, index-aligned with the subject. A weakly registered ListListener applies each add,
 * replace, move or remove at the same index in childWatchers and releases any watcher that drops
 * out. Each callback ends with subjectChanged, so the change reaches the parent chain. release
 * releases the remaining children and unregisters the listener.
 */
package com.meldavex.rx.xmanager.model.watcher;

import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;

import java.util.List;

class ObservableListWatcher extends Watcher {
    /**
     * Must stay the same length and order as the subject, because every callback indexes it with
     * the subject's own indices.
     */
    private final MutableList<Watcher> childWatchers =
        new MutableIdentityArrayList<>("ObservableListWatcher.childWatchers");
    private final WeakListListener weakListener;

    ObservableListWatcher(final ObservableList subject, final Watcher parent) {
        super(subject, parent);

        // Registered before the elements are read, as in BeanWatcher.
        weakListener = WeakListListener.add(subject, listener);

        Object value;
        Watcher watcher;
        for (int i = 0; i < subject.size(); ++i) {
            value = subject.get(i);
            watcher = create(value, this);
            childWatchers.add(watcher);
        }
    }

    @Override
    public ObservableList getSubject() {
        return (ObservableList) super.getSubject();
    }

    @Override
    public void release() {
        super.release();

        for (Watcher watcher : childWatchers) {
            if (watcher != null) {
                watcher.release();
            }
        }

        weakListener.unregister();
    }

    private final ListListener listener = new ListListener() {
        @Override
        public void added(final int index, final Object elementAdded) {
            Watcher watcher = create(elementAdded, ObservableListWatcher.this);
            // Inserting at the event index shifts later watchers right, just as the subject's
            // later elements shift.
            childWatchers.add(index, watcher);
            subjectChanged();
        }

        @Override
        public void replaced(final int index,
                             final Object elementAdded,
                             final Object elementRemoved) {
            Watcher watcher = create(elementAdded, ObservableListWatcher.this);
            // set returns the watcher that was at the index, and it is released only after the new
            // watcher is stored.
            Watcher oldWatcher = childWatchers.set(index, watcher);

            if (oldWatcher != null) {
                oldWatcher.release();
            }


            subjectChanged();
        }

        @Override
        public void replaced(final List elementsAdded, final List elementsRemoved) {
            // A bulk replacement releases all watchers and rebuilds them from elementsAdded in
            // order. elementsRemoved is not read, since every old watcher goes anyway.
            for (Watcher watcher : childWatchers) {
                if (watcher != null) {
                    watcher.release();
                }
            }

            childWatchers.clear();

            Watcher watcher;
            for (Object element : elementsAdded) {
                watcher = create(element, ObservableListWatcher.this);
                childWatchers.add(watcher);
            }

            subjectChanged();
        }

        @Override
        public void moved(final int oldIndex, final int newIndex) {
            // Watchers are reordered without being rebuilt, because the elements themselves are
            // unchanged.
            childWatchers.move(oldIndex, newIndex);
            subjectChanged();
        }

        @Override
        public void removed(final int index, final Object elementRemoved) {
            // remove returns the watcher from that slot; a null slot needs no release.
            Watcher oldWatcher = childWatchers.remove(index);

            if (oldWatcher != null) {
                oldWatcher.release();
            }

            subjectChanged();
        }
    };
}
