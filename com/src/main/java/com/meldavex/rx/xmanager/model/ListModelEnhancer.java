/*
 * Mirrors a Swing ListModel into a private list and turns every insert, removal and change in it
 * into per-element callbacks for subclasses. An anonymous listener on the source forwards each
 * event's inclusive index range to intervalAdded, intervalRemoved or contentsChanged. Those
 * methods update the backing list first and then call objectAdded, objectRemoved or objectChanged.
 * setSourceList replays the whole old source as a removal before detaching it, and the whole new
 * source as an addition before attaching it, so a swap produces the same callbacks as live edits.
 */
package com.meldavex.rx.xmanager.model;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jetbrains.annotations.Nullable;

/**
 * Interface one list model to another.
 */
@Deprecated
public abstract class ListModelEnhancer<SourceType> {
    private ListModel subjectListModel;
    private final ListDataListener subjectListListener = new ListDataListener() {
        @Override public void intervalAdded(ListDataEvent e) { ListModelEnhancer.this.intervalAdded(e.getIndex0(), e.getIndex1()); }
        @Override public void intervalRemoved(ListDataEvent e) { ListModelEnhancer.this.intervalRemoved(e.getIndex0(), e.getIndex1()); }
        @Override public void contentsChanged(ListDataEvent e) { ListModelEnhancer.this.contentsChanged(e.getIndex0(), e.getIndex1()); }
    };
    /**
     * Holds the elements as last seen, because removed elements can no longer be read from the
     * source; intervalRemoved takes the outgoing object from here.
     */
    private final List<SourceType> backingList = new ArrayList<SourceType>();

    public ListModelEnhancer() {
        this(null);
    }

    public ListModelEnhancer(@Nullable ListModel sourceList) {
        // Because this runs inside the constructor, callbacks for initial elements fire before any
        // subclass constructor body has run, so overrides cannot rely on subclass fields yet.
        setSourceList(sourceList);
    }

    public ListModel getSourceList() { return subjectListModel; }
    public void setSourceList(@Nullable ListModel sourceList) {
        if (subjectListModel != sourceList) {
            //noinspection VariableNotUsedInsideIf
            if (subjectListModel != null) {
                if (subjectListModel.getSize()>0) {
                    // With an old source of size 3, this calls intervalRemoved(0, 2), which fires
                    // objectRemoved for indexes 2, 1 and 0.
                    intervalRemoved(0, subjectListModel.getSize()-1);
                }
                subjectListModel.removeListDataListener(subjectListListener);
            }

            subjectListModel = sourceList;

            //noinspection VariableNotUsedInsideIf
            if (subjectListModel != null) {
                if (subjectListModel.getSize()>0) {
                    intervalAdded(0, subjectListModel.getSize()-1);
                }
                subjectListModel.addListDataListener(subjectListListener);
            }
        }
    }

    protected void objectAdded(int pos, SourceType source) {}
    protected void objectRemoved(int pos, SourceType source) {}
    protected void objectChanged(int pos, SourceType oldObject, SourceType newObject) {}
    
    protected void intervalAdded(int index0, int index1) {
        // Ascending inserts place each element at its source index.
        for (int i=index0; i<=index1; i++) {
            //noinspection unchecked
            SourceType sourceObject = (SourceType)subjectListModel.getElementAt(i);
            backingList.add(i, sourceObject);
            objectAdded(i, sourceObject);
        }
    }

    protected void intervalRemoved(int index0, int index1) {
        // Goes from high to low so each removal leaves the lower indexes still to be removed
        // unshifted; for example, range 2..4 removes 4, then 3, then 2.
        for (int i=index1; i>=index0; i--) {
            SourceType sourceObject = backingList.get(i);
            backingList.remove(i);
            objectRemoved(i, sourceObject);
        }
    }

    @SuppressWarnings({ "unchecked" })
    protected void contentsChanged(int index0, int index1) {
        for (int i=index0; i<=index1; i++) {
            SourceType oldSourceObject = backingList.get(i);
            SourceType newSourceObject = (SourceType)subjectListModel.getElementAt(i);
            // This is a reference comparison, but objectChanged fires even when the same object is
            // still there, so subclasses also hear about in-place changes.
            if (oldSourceObject != newSourceObject) {
                backingList.set(i, newSourceObject);
            }
            objectChanged(i, oldSourceObject, newSourceObject);
        }
    }
}
