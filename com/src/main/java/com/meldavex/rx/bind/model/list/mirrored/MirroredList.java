package com.meldavex.rx.bind.model.list.mirrored;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.AbstractObservableArrayList;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.WeakListListener;
import com.meldavex.rx.bind.model.list.indirect.IndirectObservableList;
import com.meldavex.rx.bind.presentation.value.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements a mirror list that translates data from a source list to a destination list. Changes to the
 * source list are applied to the destination list.
 *
 * @param <SourceType>
 *     The source type.
 * @param <DestinationType>
 *     The destination.
 */
public final class MirroredList<SourceType, DestinationType> extends AbstractObservableArrayList<DestinationType> {

    /**
     * Creates a mirrored list.
     *
     * @param sourceList
     *     The source list to accept data from. This must not be null.
     * @param elementFactory
     *     A factory to create the destination element from the source element.
     * @param <SourceType>
     *     The type of source element.
     * @param <DestinationType>
     *     The type of destination element.
     *
     * @return The mirror list.
     */
    public static <SourceType, DestinationType> MirroredList<SourceType, DestinationType> create(
        ObservableList<SourceType> sourceList, 
        MirroredElementFactory<SourceType, DestinationType> elementFactory) {

        return new MirroredList<SourceType, DestinationType>(sourceList, elementFactory);
    }

    /**
     * Creates a mirrored list.
     *
     * @param sourceList
     *     A bean holding a reference to the source list to accept data from. The list can change
     *     at any time.  The contents of an old list if any will be removed from the mirrored list as well. This must
     *     not be null.
     * @param elementFactory
     *     A factory to create the destination element from the source element.
     * @param <SourceType>
     *     The type of source element.
     * @param <DestinationType>
     *     The type of destination element.
     * @param <ListType>
     *     The type of list.
     *
     * @return The mirror list.
     */
    public static <SourceType, DestinationType, ListType extends ObservableList<SourceType>> MirroredList<SourceType, DestinationType> create(
        Value<ListType> sourceList,
        MirroredElementFactory<SourceType, DestinationType> elementFactory) {

        // The holder is wrapped so that a swap of the source arrives as one replaced(List, List)
        // event, which rebuilds the whole mirror.
        return new MirroredList<SourceType, DestinationType>(
            IndirectObservableList.create(sourceList), elementFactory);
    }

    private final ObservableList<SourceType> sourceList;
    /**
     * Kept in a field so it lives as long as this list, since it is registered only through
     * WeakListListener.
     */
    private final ListListener<SourceType> sourceListListener = new SourceListListener();
    private final MirroredElementFactory<SourceType, DestinationType> elementFactory;

    private MirroredList(ObservableList<SourceType> sourceList,
        MirroredElementFactory<SourceType, DestinationType> elementFactory) {

        this.sourceList = sourceList;
        this.elementFactory = elementFactory;

        // Listen before copying so later source events apply to the mirror that is being built.
        WeakListListener.add(sourceList, sourceListListener);

        // One factory call per element, in source order, so destination index i mirrors source
        // index i; the indices in later events rely on this.
        for (SourceType sourceElement : sourceList) {
            DestinationType destinationElement = elementFactory.create(sourceElement);
            add(destinationElement);
        }
    }

    // Listener on the source list
    private class SourceListListener implements ListListener<SourceType> {

        /** {@inheritDoc} */
        @Override
        public void added(int index, SourceType elementAdded) {
            DestinationType element = elementFactory.create(elementAdded);
            // The source index is used directly, which keeps both lists aligned.
            add(index, element);
        }

        /** {@inheritDoc} */
        @Override
        public void replaced(int index, SourceType elementAdded, SourceType elementRemoved) {
            // The mirror of the removed element is dropped without further handling.
            DestinationType element = elementFactory.create(elementAdded);
            set(index, element);
        }

        /** {@inheritDoc} */
        @Override
        public void replaced(List<SourceType> elementsAdded, List<SourceType> elementsRemoved) {
            // elementsRemoved is ignored; the whole destination is rebuilt from elementsAdded. A
            // swap from a 3-element source to a 2-element one leaves 2 mirrors.
            List<DestinationType> elements = new ArrayList<DestinationType>();
            for(SourceType source : elementsAdded) {
                DestinationType element = elementFactory.create(source);
                elements.add(element);
            }
            set(elements);
        }

        /** {@inheritDoc} */
        @Override
        public void moved(int oldIndex, int newIndex) {
            // The existing mirror is moved; the factory is not called again.
            move(oldIndex, newIndex);
        }

        /** {@inheritDoc} */
        @Override
        public void removed(int index, SourceType elementRemoved) {
            // Removes the mirror at the same index as in the source.
            remove(index);
        }
    }
}
