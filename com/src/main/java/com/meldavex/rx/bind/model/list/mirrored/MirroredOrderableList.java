package com.meldavex.rx.bind.model.list.mirrored;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.AbstractObservableArrayList;
import com.meldavex.rx.bind.model.list.ListListener;
import com.meldavex.rx.bind.model.list.OrderableList;
import com.meldavex.rx.bind.model.list.WeakListListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements a mirror list that translates data from a source list to a destination list. Changes to the
 * source list are applied to the destination list; moves on the destination list are forwarded to the source list.
 *
 * @param <SourceType>
 *     The source type.
 * @param <DestinationType>
 *     The destination.
 */
public final class MirroredOrderableList<SourceType, DestinationType> extends AbstractObservableArrayList<DestinationType>
    implements OrderableList<DestinationType> {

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
    public static <SourceType, DestinationType> MirroredOrderableList<SourceType, DestinationType> create(
        OrderableList<SourceType> sourceList, 
        MirroredElementFactory<SourceType, DestinationType> elementFactory) {

        return new MirroredOrderableList<SourceType, DestinationType>(sourceList, elementFactory);
    }

    private final OrderableList<SourceType> sourceList;
    private final ListListener<SourceType> sourceListListener = new SourceListListener();
    private final MirroredElementFactory<SourceType, DestinationType> elementFactory;

    private MirroredOrderableList(OrderableList<SourceType> sourceList,
        MirroredElementFactory<SourceType, DestinationType> elementFactory) {

        super();

        this.sourceList = sourceList;
        this.elementFactory = elementFactory;

        WeakListListener.add(sourceList, sourceListListener);

        // One factory call per element, in source order, so destination index i mirrors source
        // index i.
        for (SourceType sourceElement : sourceList) {
            DestinationType destinationElement = elementFactory.create(sourceElement);
            add(destinationElement);
        }
    }


    /** {@inheritDoc} */
    @Override
    public void move(int oldIndex, int newIndex) {
        // The destination is not reordered here; the move goes to the source, and its moved event
        // comes back through the listener to reorder this list. If the source fires no event, this
        // list stays as it is.
        sourceList.move(oldIndex, newIndex);
    }

    // Listener on the source list
    private class SourceListListener implements ListListener<SourceType> {

        /** {@inheritDoc} */
        @Override
        public void added(int index, SourceType elementAdded) {
            DestinationType element = elementFactory.create(elementAdded);
            // The super calls write to the destination directly and bypass the overrides of this
            // class.
            MirroredOrderableList.super.add(index, element);
        }

        /** {@inheritDoc} */
        @Override
        public void replaced(int index, SourceType elementAdded, SourceType elementRemoved) {
            DestinationType element = elementFactory.create(elementAdded);
            MirroredOrderableList.super.set(index, element);
        }

        /** {@inheritDoc} */
        @Override
        public void replaced(List<SourceType> elementsAdded, List<SourceType> elementsRemoved) {
            List<DestinationType> elements = new ArrayList<DestinationType>();
            for(SourceType source : elementsAdded) {
                DestinationType element = elementFactory.create(source);
                elements.add(element);
            }
            // elementsRemoved is ignored; the destination is rebuilt from elementsAdded. A source
            // replaced by 4 elements leaves 4 mirrors.
            MirroredOrderableList.super.set(elements);
        }

        /** {@inheritDoc} */
        @Override
        public void moved(int oldIndex, int newIndex) {
            // This must be super.move: this class's move forwards to the source, so calling it
            // here would send the move back to the source and repeat it for every event.
            MirroredOrderableList.super.move(oldIndex, newIndex);
        }

        /** {@inheritDoc} */
        @Override
        public void removed(int index, SourceType elementRemoved) {
            // Removes the mirror at the same index as in the source.
            MirroredOrderableList.super.remove(index);
        }
    }
}
