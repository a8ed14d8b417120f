/*
 * Presents whichever queue a Value currently holds as a single observable queue, and uses the
 * empty queue while the holder is null. Reads go straight to the current delegate through
 * getQueue. A listener on the holder moves the weak subscription from the old delegate to the new
 * one and reports the switch as a whole replacement. A second listener relays the delegate's own
 * added, removed and replaced events unchanged to this queue's listeners.
 */
package com.meldavex.rx.bind.model.queue.indirect;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.model.queue.AbstractObservableQueue;
import com.meldavex.rx.bind.model.queue.ObservableQueue;
import com.meldavex.rx.bind.model.queue.QueueListener;
import com.meldavex.rx.bind.model.queue.WeakQueueListener;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of {@link ObservableQueue} which maintains an indirect
 * reference to a delegate {@link ObservableQueue}. In this implementation
 * changes in this integrated queue are notified differently in three ways. When
 * an individual element is added or removed the appropriate listener method is
 * invoked. If the delegate objects changes, meaning a different ObservableQueue
 * is provided, a list replacement is invoked with the old list and new lists
 * as parameters. If the delegate queue's itself send a replacement invocation,
 * that invocation is passed through without modification by this queue.
 *
 */
public class IndirectObservableQueue<ElementType> extends AbstractObservableQueue<ElementType> {

    private final Value<? extends ObservableQueue<ElementType>> queueHolder;

    public static <ElementType, QueueType extends ObservableQueue<ElementType>> IndirectObservableQueue<ElementType> create(QueueType queue) {
        return new IndirectObservableQueue<ElementType>(ValueHolder.create(queue));
    }

    public static <ElementType, QueueType extends ObservableQueue<ElementType>> IndirectObservableQueue<ElementType> create(Value<QueueType> queueHolder) {
        return new IndirectObservableQueue<ElementType>(queueHolder);
    }

    /**
     * These listeners are held strongly here because the holder and the delegate only see them
     * through weak wrappers, so they live exactly as long as this queue does.
     */
    private final PropertyChangeListener queueHolderListener = new QueueHolderListener();
    private final QueueListener<ElementType> queueListener = new MyQueueListener();

    /**
     * Wrapper currently subscribed on the delegate; it is null while the holder has no queue.
     */
    private WeakQueueListener<ElementType> weakQueueListener;

    protected <QueueType extends ObservableQueue<ElementType>> IndirectObservableQueue(Value<QueueType> queueHolder) {
        this.queueHolder = queueHolder;
        // The holder listener is attached before the first delegate is read. The delegate
        // subscription is made only when that queue is non-null.
        WeakPropertyChangeListener.add(queueHolder, queueHolderListener);
        ObservableQueue<ElementType> queue = queueHolder.getValue();
        if(queue != null){
            weakQueueListener = WeakQueueListener.add(getQueue(), queueListener);
        }
    }

    /**
     * A null holder yields the empty queue, so size is 0 and get throws IndexOutOfBoundsException
     * rather than NullPointerException.
     */
    protected ObservableQueue<ElementType> getQueue() {
        ObservableQueue<ElementType> value = queueHolder.getValue();
        if (value == null) {
            return EmptyQueue.<ElementType>getInstance();
        }
        return value;
    }

    @Override
    public final int size() {
        return getQueue().size();
    }

    @Override
    public final ElementType get(int index) {
        return getQueue().get(index);
    }

    @Override
    public Iterator<ElementType> iterator() {
        return getQueue().iterator();
    }

    /**
     * The adapters are live views, not copies, so a listener that keeps the old list will later
     * see the old queue's current contents.
     */
    private void fireReplaced(ObservableQueue<ElementType> newQueue, ObservableQueue<ElementType> oldQueue){
        fireReplaced(new QueueToListAdapter<ElementType>(newQueue), new QueueToListAdapter<ElementType>(oldQueue));
    }


    private final class QueueHolderListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            ObservableQueue<ElementType> oldQueue = (ObservableQueue<ElementType>) evt.getOldValue();
            ObservableQueue<ElementType> newQueue = (ObservableQueue<ElementType>) evt.getNewValue();
            // Queues are compared by identity, so setting the same instance again fires nothing.
            if (oldQueue != newQueue) {
                if (oldQueue != null) {
                    // A non-null old queue was subscribed when it became current, so its wrapper
                    // is removed before the new queue is subscribed.
                    weakQueueListener.unregister();
                    weakQueueListener = null;
                } else {
                    oldQueue = EmptyQueue.getInstance();
                }
                if (newQueue != null) {
                    weakQueueListener = WeakQueueListener.add(newQueue, queueListener);
                } else {
                    newQueue = EmptyQueue.getInstance();
                }
                // Example: the holder changes from a two-element queue to null. The old queue is
                // unsubscribed and the new side becomes the empty queue, so listeners receive a
                // replacement whose new list has size 0 and whose old list has size 2.
                fireReplaced(newQueue, oldQueue);
            }
        }
    }

    private final class MyQueueListener implements QueueListener<ElementType> {

        @Override
        public void added(ElementType elementAdded) {
            fireAdded(elementAdded);
        }

        @Override
        public void replaced(List<ElementType> elementsAdded, List<ElementType> elementsRemoved) {
            fireReplaced(elementsAdded, elementsRemoved);
        }

        @Override
        public void removed(ElementType elementRemoved) {
            fireRemoved(elementRemoved);
        }
    }

    /**
     * Read-only list view; the mutators inherited from AbstractList throw
     * UnsupportedOperationException.
     */
    private static class QueueToListAdapter<Type> extends AbstractList<Type> {
        private final ObservableQueue<Type> queue;

        private QueueToListAdapter(ObservableQueue<Type> queue) {
            this.queue = queue;
        }

        @Override
        public Type get(int index) {
            return queue.get(index);
        }

        @Override
        public int size() {
            return queue.size();
        }
    }
}
