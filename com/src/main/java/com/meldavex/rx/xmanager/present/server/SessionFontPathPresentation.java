/*
 * Backs an editor for an ordered font path: a mutable list of font path elements shown beside a
 * filtered list of the font collections not yet on that path, each list with its own Swing
 * selection model. The available list is derived from the full collection list through
 * AvailableFontCollectionsFilter, which excludes every collection the path references and is
 * rebuilt on the foreground executor after each add, remove or replace on the path. The add and
 * delete commands move entries between the two sides by editing the path and both selections, then
 * wait for that executor to go idle so the queued rebuild has run before they return. Move up and
 * move down only reorder the path's selected elements. The components and all four commands are
 * bound to the same editable value.
 */
package com.meldavex.rx.xmanager.present.server;

import com.meldavex.rx.bind.model.ExcludeFilter;
import com.meldavex.rx.bind.model.Filter;
import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.list.AddRemoveListListener;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.model.list.filtered.BasicFilteredList;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.Component;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.list.MultiSelectMoveDownCommand;
import com.meldavex.rx.bind.presentation.list.MultiSelectMoveUpCommand;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;
import com.meldavex.rx.bind.task.ForegroundExecutor;
import com.meldavex.rx.bind.task.InfallibleForegroundRunnable;
import com.meldavex.rx.xmanager.bind.presentation.ListSelectionModelEmpty;
import com.meldavex.rx.xmanager.model.font.FontCollectionDefinition;
import com.meldavex.rx.xmanager.model.reference.ModelReference;
import com.meldavex.rx.xmanager.model.server.FontPathElement;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

public class SessionFontPathPresentation {
    private final MutableList<FontPathElement> fontPathElements;
    private final ListSelectionModel fontPathElementSelection;
    private final Component<MutableList<FontPathElement>> fontPathElementsComponent;

    private final ObservableList<ModelReference<FontCollectionDefinition>> availableCollections;
    private final ListSelectionModel availableCollectionsSelection;
    private final Component<ObservableList<ModelReference<FontCollectionDefinition>>> availableCollectionsComponent;

    private final Command<Void> upFontElementCommand;    
    private final Command<Void> downFontElementCommand;
    private final Command<Void> addFontElementCommand;
    private final Command<Void> deleteFontElementCommand;
    
    public SessionFontPathPresentation(
            MutableList<FontPathElement> fontPathElements,
            ObservableList<ModelReference<FontCollectionDefinition>> fontCollections,
            Value<Boolean> editable,
            ForegroundExecutor foregroundExecutor)
    {
        this.fontPathElements = fontPathElements;
        // The foreground executor is shared with the filter, so its rebuilds are queued on the
        // same executor that the add and delete commands wait on with waitForIdle.
        availableCollections = BasicFilteredList.create(
                fontCollections, new AvailableFontCollectionsFilter(this.fontPathElements, foregroundExecutor));
        
        // Two independent selection models, one over the path and one over the available
        // collections; the add and delete commands read and rewrite both.
        fontPathElementSelection = new DefaultListSelectionModel();
        availableCollectionsSelection = new DefaultListSelectionModel();

        // Both components and all four commands take the same editable value, so one flag gates
        // editing on both sides.
        fontPathElementsComponent = new Component<MutableList<FontPathElement>>(ValueHolder.create(fontPathElements), 
                editable);
        availableCollectionsComponent = new Component<ObservableList<ModelReference<FontCollectionDefinition>>>(
                ValueHolder.create(availableCollections), editable);

        // Move up and move down act on the path and its selection only; a move does not trigger a
        // filter rebuild, because the filter listener ignores moves.
        upFontElementCommand = new MultiSelectMoveUpCommand(
                this.fontPathElements, fontPathElementSelection, editable);
        downFontElementCommand = new MultiSelectMoveDownCommand(
                this.fontPathElements, fontPathElementSelection, editable);
        // Add and delete each get both lists and both selections because each one changes the path
        // and then rewrites the selection on one side: add selects the appended path rows, delete
        // selects the collections that reappear in the available list.
        addFontElementCommand = new AddFontElementCommand(fontPathElements, availableCollections, 
                fontPathElementSelection, availableCollectionsSelection, editable, foregroundExecutor);
        deleteFontElementCommand = new DeleteFontElementCommand(fontPathElements, availableCollections, 
                fontPathElementSelection, availableCollectionsSelection, editable, foregroundExecutor);
    }

    public MutableList<FontPathElement> getFontPathElements()
    {
        return fontPathElements;
    }

    public ListSelectionModel getFontPathElementSelection()
    {
        return fontPathElementSelection;
    }

    public Component<MutableList<FontPathElement>> getFontPathElementsComponent()
    {
        return fontPathElementsComponent;
    }

    public ObservableList<ModelReference<FontCollectionDefinition>> getAvailableCollections()
    {
        return availableCollections;
    }

    public ListSelectionModel getAvailableCollectionsSelection()
    {
        return availableCollectionsSelection;
    }

    public Component<ObservableList<ModelReference<FontCollectionDefinition>>> getAvailableCollectionsComponent()
    {
        return availableCollectionsComponent;
    }

    public Command<Void> getUpFontElementCommand()
    {
        return upFontElementCommand;
    }

    public Command<Void> getDownFontElementCommand()
    {
        return downFontElementCommand;
    }

    public Command<Void> getAddFontElementCommand()
    {
        return addFontElementCommand;
    }
    
    public Command<Void> getDeleteFontElementCommand() {
        return deleteFontElementCommand;
    }
    
    /**
     * Removes every selected path element and then selects, in the available list, the collections
     * that come back there once the filter no longer excludes them. It is enabled only while
     * editable and while the path selection is non-empty.
     */
    private static class DeleteFontElementCommand extends AbstractVoidCommand {
        
        private final MutableList<FontPathElement> fontPathElementListModel;
        private final ObservableList<ModelReference<FontCollectionDefinition>> availableCollectionsListModel;
        private final ListSelectionModel fontPathElementSelection;
        private final ListSelectionModel availableCollectionsSelection;
        private final ForegroundExecutor foregroundExecutor;
        
        private DeleteFontElementCommand(MutableList<FontPathElement> fontPathElementListModel,
                ObservableList<ModelReference<FontCollectionDefinition>> availableCollectionsListModel, 
                ListSelectionModel fontPathElementSelection,
                ListSelectionModel availableCollectionsSelection, Value<Boolean> enabled, ForegroundExecutor foregroundExecutor) {
            super(Expression.and(enabled, 
                    Expression.not(new ListSelectionModelEmpty(fontPathElementSelection))));
            this.fontPathElementListModel = fontPathElementListModel;
            this.availableCollectionsListModel = availableCollectionsListModel;
            this.fontPathElementSelection = fontPathElementSelection;
            this.availableCollectionsSelection = availableCollectionsSelection;
            this.foregroundExecutor = foregroundExecutor;
        }
        
        @Override
        protected void executeImpl() {
            // Returns early on an empty selection, leaving both lists and both selections
            // untouched.
            if (fontPathElementSelection.isSelectionEmpty()) {
                return;
            }
            
            final List<FontPathElement> deletedFonts = new LinkedList<FontPathElement>();
            
            // Walks from the highest selected index down to 0 and reads every element before
            // anything is removed, so all indices are still valid; for a selection of {1, 3},
            // deletedFonts ends up holding element 3 and then element 1.
            for (int i = fontPathElementSelection.getMaxSelectionIndex(); i >= 0; --i) {
                if (fontPathElementSelection.isSelectedIndex(i)) {
                    FontPathElement fpe = fontPathElementListModel.get(i);
                    deletedFonts.add(fpe);
                }
            }
            
            // Attached before the removals so it sees the additions that the queued filter rebuild
            // makes. It matches by id, not by reference instance. It detaches itself once every
            // deleted element has been matched, and is otherwise detached after the rebuild.
            final ListListener<ModelReference<FontCollectionDefinition>> addListener = 
                    new AddRemoveListListener<ModelReference<FontCollectionDefinition>>() {
                        
                // For each collection added to the available list, searches the pending deleted
                // elements for one whose collection has the same id, selects the new row and drops
                // that element, so each deleted element is matched at most once. The break right
                // after the removal also stops the for-each loop from going on over the list it
                // just modified.
                public void added(int index, ModelReference<FontCollectionDefinition> elementAdded) {
                    for (FontPathElement fpe : deletedFonts) {
                        if (elementAdded.getId().equals(fpe.getFontCollectionRef().getId())) {
                            availableCollectionsSelection.
                                    addSelectionInterval(index, index);
                            deletedFonts.remove(fpe);
                            if (deletedFonts.isEmpty()) {
                                availableCollectionsListModel.removeListListener(this);
                            }
                            break;
                        }
                    }
                }

                // No removal from the available list is expected while this listener is attached;
                // any removal notification throws.
                public void removed(int index, ModelReference<FontCollectionDefinition> elementRemoved) {
                    throw new IllegalStateException("Operation not supported");
                }
            };
            
            // Clearing first means that afterwards only the rows re-added for this deletion are
            // selected.
            availableCollectionsSelection.clearSelection();
            availableCollectionsListModel.addListListener(addListener);
            
            // Removal is by element rather than by index, so removing one element cannot shift the
            // position of the ones still to be removed.
            for (FontPathElement fpe : deletedFonts) {
                fontPathElementListModel.remove(fpe);
            }
            
            // The selected rows are gone, so the path selection is cleared instead of being left
            // on whatever rows now occupy those indices.
            fontPathElementSelection.clearSelection();

            // Blocks until the rebuild queued by the removals has run, so by the check below every
            // collection it added back has already been passed to the listener.
            foregroundExecutor.waitForIdle();
            if (!deletedFonts.isEmpty()) {
                availableCollectionsListModel.removeListListener(addListener);
            }
        }
    }
    
    /**
     * Appends one new path element for each selected available collection, in ascending order of
     * the available list, then selects exactly the appended rows. It is enabled only while
     * editable and while the available selection is non-empty.
     */
    private static class AddFontElementCommand extends AbstractVoidCommand {
        
        private final MutableList<FontPathElement> fontPathElementListModel;
        private final ObservableList<ModelReference<FontCollectionDefinition>> availableCollectionsListModel;
        private final ListSelectionModel fontPathElementSelection;
        private final ListSelectionModel availableCollectionsSelection;
        private final ForegroundExecutor foregroundExecutor;
        
        private AddFontElementCommand(MutableList<FontPathElement> fontPathElementListModel,
                ObservableList<ModelReference<FontCollectionDefinition>> availableCollectionsListModel, 
                ListSelectionModel fontPathElementSelection,
                ListSelectionModel availableCollectionsSelection, Value<Boolean> enabled,
                ForegroundExecutor foregroundExecutor)
        {
            super(Expression.and(enabled, 
                    Expression.not(new ListSelectionModelEmpty(availableCollectionsSelection))));
            this.fontPathElementListModel = fontPathElementListModel;
            this.availableCollectionsListModel = availableCollectionsListModel;
            this.fontPathElementSelection = fontPathElementSelection;
            this.availableCollectionsSelection = availableCollectionsSelection;
            this.foregroundExecutor = foregroundExecutor;
        }
        
        @Override
        protected void executeImpl() {
            if (availableCollectionsSelection.isSelectionEmpty()) {
                return;
            }
            
            List<FontPathElement> fpeList = new LinkedList<FontPathElement>();
            
            // The bounds are read once and every selected reference is read before either list
            // changes, so each index used in the loop is still valid.
            int initialMinIndex = availableCollectionsSelection.getMinSelectionIndex();
            int initialMaxIndex = availableCollectionsSelection.getMaxSelectionIndex();
            for (int index = initialMinIndex; index <= initialMaxIndex; ++index) {
                if (availableCollectionsSelection.isSelectedIndex(index)) {
                    ModelReference<FontCollectionDefinition> ref = availableCollectionsListModel.get(index);
                    FontPathElement fpe = new FontPathElement(ref);
                    fpeList.add(fpe);
                }
            }
            
            // Cleared before the path changes, because the added collections drop out of the
            // available list once the queued filter rebuild runs.
            availableCollectionsSelection.clearSelection();
            
            int initialSize = fontPathElementListModel.size();
            for (FontPathElement fpe : fpeList) {
                fontPathElementListModel.add(fpe);
            }
            fontPathElementSelection.clearSelection();
            // The appended rows run from the old size to the new last index; a path of 2 elements
            // with 3 collections added gives the interval 2 to 4.
            fontPathElementSelection.addSelectionInterval(initialSize, fontPathElementListModel.size() - 1);
            
            // Blocks until the rebuild queued by the additions has run, so the filter already
            // excludes the added collections when the command returns.
            foregroundExecutor.waitForIdle();
        }
    }
    
    /**
     * Holds an ExcludeFilter of every collection referenced by the font path. It is built when the
     * filter is created and rebuilt whenever the font path list changes.
     */
    private static class AvailableFontCollectionsFilter extends AbstractValue<Filter<ModelReference<FontCollectionDefinition>>> {
        private final ObservableList<FontPathElement> fontPathElementList;
        /**
         * Stored so the filter itself holds a reference to the listener that it registers through
         * WeakListListener.
         */
        private final ListListener<FontPathElement> fontPathElementListListener;
        /**
         * Current exclude filter; the shown code replaces it only through setFilter and never
         * edits it in place.
         */
        private ExcludeFilter<ModelReference<FontCollectionDefinition>> filter;
        
        private AvailableFontCollectionsFilter(
                ObservableList<FontPathElement> fontPathElementList, 
                ForegroundExecutor foregroundExecutor)
        {
            this.fontPathElementList = fontPathElementList;
            fontPathElementListListener = new FontPathElementListListener(foregroundExecutor);
            WeakListListener.add(fontPathElementList, fontPathElementListListener);
            // Builds the first filter straight away instead of waiting for a queued rebuild, so
            // getValue has a filter before any change is made to the path.
            updateFilter();
        }

        public Filter<ModelReference<FontCollectionDefinition>> getValue() {
            return filter;
        }
        
        /**
         * A value change fires only when the new filter is not equal by AbstractBean.equals to the
         * current one, so a rebuild that produces an equal filter notifies no listeners. The old
         * value is kept so it can be passed to fireValueChange.
         */
        private void setFilter(ExcludeFilter<ModelReference<FontCollectionDefinition>> filter) {
            if (!AbstractBean.equals(this.filter, filter)) {
                ExcludeFilter<ModelReference<FontCollectionDefinition>> temp = this.filter;
                this.filter = filter;
                fireValueChange(temp, this.filter);
            }
        }
        
        /**
         * Turns every add, remove and replace on the path into a rebuild queued on the foreground
         * executor, so updateFilter runs later on that executor rather than inside the list
         * notification; moves queue nothing.
         */
        private class FontPathElementListListener implements ListListener<FontPathElement> {
            private final ForegroundExecutor foregroundExecutor;
            /**
             * One runnable instance is reused for every queued rebuild, and each run rebuilds the
             * filter from the whole path list as it is at that moment.
             */
            private final InfallibleForegroundRunnable rebuildFilterRunnable = new InfallibleForegroundRunnable() {
                @Override
                public void run() {
                    updateFilter();
                }
            };
            
            private FontPathElementListListener(ForegroundExecutor foregroundExecutor) {
                this.foregroundExecutor = foregroundExecutor;
            }
            
            private void queueFilterRebuild() {
                foregroundExecutor.invokeLater(rebuildFilterRunnable);
            }
            
            public void added(int index, FontPathElement elementAdded) {
                queueFilterRebuild();
            }

            public void replaced(int index, FontPathElement elementAdded, FontPathElement elementRemoved) {
                queueFilterRebuild();
            }

            public void replaced(List<FontPathElement> elementsAdded, List<FontPathElement> elementsRemoved) {
                queueFilterRebuild();
            }

            public void moved(int oldIndex, int newIndex) {
                // No op, build filter only cares about element reference
            }

            public void removed(int index, FontPathElement elementRemoved) {
                queueFilterRebuild();
            }
        }
        
        /**
         * Collects the collection reference of every path element into a set, so duplicate
         * references collapse, and installs an exclude filter over that set; an empty path gives
         * an exclude filter over an empty set.
         */
        private void updateFilter() {
            HashSet<ModelReference<FontCollectionDefinition>> refs = new HashSet<ModelReference<FontCollectionDefinition>>();
            for (FontPathElement element : fontPathElementList) {
                refs.add(element.getFontCollectionRef());
            }
            setFilter(new ExcludeFilter<ModelReference<FontCollectionDefinition>>(refs));
        }
    }
}
