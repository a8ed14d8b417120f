/*
 * Keeps a derived queue in step with a source queue. The constructor mirrors the source's current
 * elements through the factory, then registers a listener, and each later source event is replayed
 * on this queue. Additions are mirrored at the tail, removals drop the head, and a replacement
 * rebuilds the whole mirror from the added elements. Every event makes new mirrored elements
 * through the factory; existing ones are never reused.
 */
package com.meldavex.rx.bind.model.queue.mirrored;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.queue.AbstractObservableArrayQueue;
import com.meldavex.rx.bind.model.queue.ObservableQueue;
import com.meldavex.rx.bind.model.queue.QueueListener;
import com.meldavex.rx.bind.model.queue.WeakQueueListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A queue that holds, for each element of a source queue, an element made from it by a factory, and follows the
 * additions, removals and replacements of the source. The source holds this queue only weakly.
 *
 * @param <SourceType> the element type of the source queue
 * @param <Type> the element type of this queue
 */
public class MirroredQueue<SourceType, Type> extends AbstractObservableArrayQueue<Type> {

    private final MirroredElementFactory<SourceType, Type> factory;
    /**
     * Held in a field so the listener stays reachable as long as this queue is.
     */
    private final QueueListener<SourceType> sourceListener = new SourceListener();

    public static <SourceType, Type> MirroredQueue<SourceType, Type> create(ObservableQueue<SourceType> source,
                                                                           MirroredElementFactory<SourceType, Type> factory) {
        return new MirroredQueue<SourceType, Type>(source, factory);
    }

    private MirroredQueue(ObservableQueue<SourceType> source, MirroredElementFactory<SourceType, Type> factory) {
        this.factory = factory;
        // The current contents are mirrored before the listener is registered, so later source
        // events apply on top of that starting state.
        List<SourceType> elements = new ArrayList<SourceType>(source.size());
        for (SourceType element : source) {
            elements.add(element);
        }
        replace(mirror(elements));
        WeakQueueListener.add(source, sourceListener);
    }

    private List<Type> mirror(List<SourceType> elements) {
        List<Type> result = new ArrayList<Type>(elements.size());
        for (SourceType element : elements) {
            result.add(factory.create(element));
        }
        return result;
    }

    private class SourceListener implements QueueListener<SourceType> {
        @Override
        public void added(SourceType elementAdded) {
            // One factory call per added source element, appended in the same tail order as the
            // source.
            add(factory.create(elementAdded));
        }

        @Override
        public void replaced(List<SourceType> elementsAdded, List<SourceType> elementsRemoved) {
            // Only elementsAdded is used, so it must hold the source's complete new contents;
            // elementsRemoved is ignored.
            replace(mirror(elementsAdded));
        }

        @Override
        public void removed(SourceType elementRemoved) {
            // The source only ever removes its head, so the head of the mirror goes too.
            remove();
        }
    }
}
