/*
 * Keeps one selected element shared across any number of list and tree sections, each pairing a
 * collection with its own selection holder. Every element of every section is mapped to its
 * section in an identity map, also exposed as the observable set elements, and collection
 * listeners keep that map current. When a section's selection changes,
 * SectionSelectedElementListener clears the previously selected section and sets this holder's
 * value. When this holder is set directly, SelectedElementListener looks up the element's section,
 * clears the old one and pushes the selection into it. The updatingSelectedElement flag stops
 * either path from reacting to the other's writes.
 */
package com.meldavex.rx.xmanager.bind.presentation;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.model.map.MutableIdentityHashMap;
import com.meldavex.rx.bind.model.map.MutableMap;
import com.meldavex.rx.bind.model.map.ObservableKeySet;
import com.meldavex.rx.bind.model.set.ObservableSet;
import com.meldavex.rx.bind.model.set.SetListener;
import com.meldavex.rx.bind.model.set.WeakSetListener;
import com.meldavex.rx.bind.model.tree.Node;
import com.meldavex.rx.bind.model.tree.NodeSet;
import com.meldavex.rx.bind.presentation.list.ListSelection;
import com.meldavex.rx.bind.presentation.tree.TreeSelection;
import com.meldavex.rx.bind.presentation.value.AbstractValueHolder;
import com.meldavex.rx.bind.presentation.value.MutableValue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Coordinates changes to multiple list and tree bindings, so that only one selection
 * in one list or tree can be made at a time.
 */
public class MultiSelection<Type>
    extends AbstractValueHolder<Type>
{
    private static final Logger logger = LogManager.getLogger(MultiSelection.class);

    /**
     * Operations the coordinator needs from each list or tree: reading its first element, pushing
     * a selection into it and clearing its selection.
     */
    protected interface Section<Type>
    {
        @Nullable
        public Type getFirst();

        public void setSelection(@Nullable Type element);

        public void clearSelection();
    }

    protected class ListSection
        implements Section<Type>
    {
        private final ObservableList<Type> list;
        private final MyListListener listListener = new MyListListener();
        private final MutableValue<Type> listSelection;
        private final SectionSelectedElementListener listSelectionListener = new SectionSelectedElementListener(this);

        /**
         * Order matters: existing elements are registered before the list listener is added, and
         * the selection is cleared before its listener is attached, so that clear neither changes
         * this holder nor clears other sections.
         */
        private ListSection(final ObservableList<Type> list, MutableValue<Type> listSelection)
        {
            this.list = list;
            this.listSelection = listSelection;

            for (Type element : list) {
                elementAdded(this, element);
            }
            WeakListListener.add(list, listListener);

            setSelection(null);
            WeakPropertyChangeListener.add(listSelection, listSelectionListener);
        }

        @Nullable
        public Type getFirst()
        {
            // Returns null for an empty list rather than failing on get(0).
            return list.isEmpty() ? null : list.get(0);
        }

        public ObservableList<?> getList()
        {
            return list;
        }

        @Override
        public void setSelection(@Nullable Object element)
        {
            listSelection.setValue((Type)element);
        }

        @Override
        public void clearSelection()
        {
            listSelection.setValue(null);
        }

        private class MyListListener
            implements ListListener<Type>
        {
            @Override
            public void added(int index, Type elementAdded)
            {
                elementAdded(ListSection.this, elementAdded);
            }

            @Override
            public void replaced(int index, Type elementAdded, Type elementRemoved)
            {
                // A replacement is handled as a removal then an addition, so the identity map
                // drops the old element and maps the new one to this section.
                elementRemoved(elementRemoved);
                elementAdded(ListSection.this, elementAdded);
            }

            @Override
            public void replaced(List<Type> elementsAdded, List<Type> elementsRemoved)
            {
                for (Type element : elementsRemoved) {
                    elementRemoved(element);
                }
                for (Type element : elementsAdded) {
                    elementAdded(ListSection.this, element);
                }
            }

            /**
             * A move changes only positions, and the map holds no indexes, so there is nothing to
             * update.
             */
            @Override
            public void moved(int oldIndex, int newIndex)
            {
                // Do nothing
            }

            @Override
            public void removed(int index, Type elementRemoved)
            {
                elementRemoved(elementRemoved);
            }
        }
    }

    protected class TreeSection
        implements Section<Type>
    {
        private final Node root;
        private final ObservableSet<Type> nodeSet;
        private final MySetListener nodeSetListener = new MySetListener();
        private final MutableValue<Type> treeSelection;
        private final SectionSelectedElementListener treeSelectionListener = new SectionSelectedElementListener(this);

        private TreeSection(Node root, final MutableValue<Type> treeSelection)
        {
            this.root = root;
            this.treeSelection = treeSelection;

            // A NodeSet built over the root supplies the tree's nodes; the double cast lets those
            // nodes be treated as elements of Type.
            nodeSet = (ObservableSet<Type>) (ObservableSet<?>) new NodeSet<Node>(root, "TreeSection.nodeSet");
            for (Type element : nodeSet) {
                elementAdded(this, element);
            }
            WeakSetListener.add(nodeSet, nodeSetListener);

            setSelection(null);
            WeakPropertyChangeListener.add(treeSelection, treeSelectionListener);
        }

        @Nullable
        public Type getFirst()
        {
            // The first element is the root's first child, not the root itself, and null when the
            // root has no children.
            return root.getChildren().isEmpty() ? null : (Type)root.getChildren().get(0);
        }

        @Override
        public void setSelection(@Nullable Object element)
        {
            treeSelection.setValue((Type)element);
        }

        @Override
        public void clearSelection()
        {
            treeSelection.setValue(null);
        }

        private class MySetListener
            implements SetListener<Type>
        {
            @Override
            public void added(Type value)
            {
                elementAdded(TreeSection.this, value);
            }

            @Override
            public void removed(Type value)
            {
                elementRemoved(value);
            }
        }
    }

    /**
     * Only grows; holding each section here also keeps its collection and selection listeners
     * reachable.
     */
    private final List<Section<Type>> sections = new ArrayList<Section<Type>>();

    /**
     * Identity keys mean equal but distinct objects are tracked separately; an object added to two
     * sections is mapped to the one that added it last.
     */
    private final MutableMap<Type, Section<Type>> sectionsByElement = new MutableIdentityHashMap<Type, Section<Type>>();
    /**
     * Key-set view of the map, so it changes whenever elements are registered or removed.
     */
    private final ObservableKeySet<Type> elements = ObservableKeySet.create(sectionsByElement, "MultiSelection.elements");

    private final SelectedElementListener selectedElementListener = new SelectedElementListener();
    /**
     * True while either selection listener is applying a change, so the events its own writes
     * cause are ignored.
     */
    private boolean updatingSelectedElement;
    /**
     * The section whose selection holder was last given a non-null element by this coordination,
     * or null.
     */
    private Section<Type> selectedSection;

    public MultiSelection()
    {
        super(null);
        // Registered once here so direct sets of this holder are pushed out to the sections.
        addValueChangeListener(selectedElementListener);
    }

    public <T extends Type> void addList(ListSelection<T> listSelection)
    {
        addList(listSelection.getList(), listSelection);
    }

    public <T extends Type> void addList(ObservableList<T> list, MutableValue<T> listSelection)
    {
        // Constructing the section registers the list's current elements and starts listening; the
        // casts only widen the element type.
        Section<Type> section = new ListSection((ObservableList<Type>)list, (MutableValue<Type>)listSelection);
        sections.add(section);
    }

    public <T extends Node> void addTree(TreeSelection<T> treeSelection)
    {
        // A tree selection contributes its root, whose node set is tracked, and its node holder as
        // the selection.
        addTree(treeSelection.getTree().getRoot(), treeSelection.getNodeHolder());
    }

    public <T extends Node> void addTree(T root, final MutableValue<T> treeSelection)
    {
        Section<Type> section = new TreeSection(root, (MutableValue<Type>)treeSelection);
        sections.add(section);
    }

    protected List<Section<Type>> getSections()
    {
        return sections;
    }

    public ObservableSet<Type> getElements()
    {
        return elements;
    }

    private void elementAdded(Section<Type> list, Type element)
    {
        // put returns the previous section for an element already mapped, which is logged but then
        // overwritten.
        if (sectionsByElement.put(element, list) != null) {
            logger.warn("Object already exists in set: " + element);
        }
    }

    private void elementRemoved(Type element)
    {
        // A null result means the element was never registered, which is logged and otherwise
        // ignored.
        if (sectionsByElement.remove(element) == null) {
            logger.warn("Object does not exist in set: " + element);
        }
    }

    private class SectionSelectedElementListener
        implements PropertyChangeListener
    {
        private final Section<Type> section;

        private SectionSelectedElementListener(Section<Type> section)
        {
            this.section = section;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            if (!updatingSelectedElement) {
                updatingSelectedElement = true;
                try {
                    Type obj = (Type)evt.getNewValue();
                    // Example: x is selected in section A and the user picks y in B. A is cleared
                    // (its event is ignored because of the flag), B becomes selectedSection and
                    // this holder becomes y.
                    if (selectedSection != section) {
                        if (selectedSection != null) {
                            selectedSection.clearSelection();
                        }
                        selectedSection = obj != null ? section : null;
                    }
                    // The value-change this fires reaches SelectedElementListener while the flag
                    // is set, so it does not echo back into the section.
                    setValue(obj);
                }
                finally {
                    updatingSelectedElement = false;
                }
            }
        }
    }

    private class SelectedElementListener
        implements PropertyChangeListener
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            if (!updatingSelectedElement) {
                updatingSelectedElement = true;
                try {
                    Type obj = (Type)evt.getNewValue();
                    // An element that belongs to no section yields a null section, so the old
                    // section is cleared and nothing new is selected, even though this holder
                    // keeps the element.
                    Section<Type> section = obj != null ? sectionsByElement.get(obj) : null;
                    if (selectedSection != section) {
                        if (selectedSection != null) {
                            selectedSection.clearSelection();
                        }
                        selectedSection = obj != null ? section : null;
                    }
                    // Pushing into the section fires its selection listener, which returns early
                    // because the flag is still set.
                    if (selectedSection != null) {
                        selectedSection.setSelection(obj);
                    }
                }
                finally {
                    updatingSelectedElement = false;
                }
            }
        }
    }
}
