/*
 * Base of a tree of watchers that mirrors a graph of observable model objects. Each watcher holds
 * its subject and its parent, and subjectChanged forwards a notification step by step up to the
 * root. create chooses the watcher subclass from the value's runtime type.
 */
package com.meldavex.rx.xmanager.model.watcher;

import com.meldavex.rx.bind.model.bean.ObservableBean;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.set.ObservableSet;
import com.meldavex.rx.xmanager.model.reference.ModelReference;

import javax.swing.ListModel;

import org.jetbrains.annotations.Nullable;

abstract class Watcher {
    private final Object subject;
    private final Watcher parent;

    protected Watcher(final Object subject, @Nullable final Watcher parent) {
        this.subject = subject;
        this.parent = parent;
    }

    public Object getSubject() {
        return subject;
    }

    /**
     * Does nothing here; the subclasses override it to release their children and unregister their
     * listeners.
     */
    public void release() {
    }

    /**
     * The recursion stops at a watcher whose parent is null; such a watcher does nothing here
     * unless it is overridden.
     */
    protected void subjectChanged() {
        if (parent != null) {
            parent.subjectChanged();
        }
    }

    @Nullable
    protected static Watcher create(final Object value, final Watcher parent) {
        Watcher w = null;

        // The order of the tests matters. ModelReference is checked before ObservableBean so that
        // references get the filtering subclass, and ObservableList before ListModel so that a
        // value which is both gets the list-event watcher. A null value, or any other type, yields
        // null.
        if (value instanceof ModelReference) {
            w = new ModelReferenceWatcher((ModelReference) value, parent);
        } else if (value instanceof ObservableList) {
            w = new ObservableListWatcher((ObservableList) value, parent);
        } else if (value instanceof ListModel) {
            w = new ListModelWatcher((ListModel) value, parent);
        } else if (value instanceof ObservableBean) {
            w = new BeanWatcher((ObservableBean) value, parent);
        } else if (value instanceof ObservableSet) {
            w = new ObservableSetWatcher((ObservableSet) value, parent);
        }

        return w;
    }
}
