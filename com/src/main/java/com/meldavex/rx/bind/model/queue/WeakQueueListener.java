/*
 * Wraps a queue listener so that the queue reaches it only through the weak reference held by
 * WeakListener, and subscribes itself to the queue as soon as it is built. Each event is forwarded
 * while the delegate can still be obtained. The first event after get() yields null removes the
 * wrapper from the queue instead, so a collected listener is dropped on the next event rather than
 * at collection time.
 */
package com.meldavex.rx.bind.model.queue;

import com.meldavex.rx.bind.model.WeakListener;

import java.util.List;

/**
 * Implementation of {@link QueueListener} which maintains a weak reference to
 * the delegate in order to prevent memory from leaking in queues. For
 * information please refer to {@link WeakListener}.
 * 
 */
public class WeakQueueListener<Type> extends WeakListener<QueueListener<Type>> implements QueueListener<Type> {

    public static <ElementType> WeakQueueListener<ElementType> add(ObservableQueue<ElementType> queue, QueueListener<ElementType> listener) {
        return new WeakQueueListener<ElementType>(queue, listener);
    }

    private final ObservableQueue<Type> queue;

    /**
     * The queue field must be assigned before register(), because registerImpl adds this wrapper
     * to that queue.
     */
    private WeakQueueListener(ObservableQueue<Type> queue, QueueListener<Type> listener) {
        super(listener);
        this.queue = queue;
        register();
    }

    @Override
    public void added(Type elementAdded) {
        QueueListener<Type> listener = get();
        if(listener != null){
            listener.added(elementAdded);
        }else{
            unregister();
        }
    }

    @Override
    public void replaced(List<Type> elementsAdded, List<Type> elementsRemoved) {
        QueueListener<Type> listener = get();
        if(listener != null){
            listener.replaced(elementsAdded, elementsRemoved);
        }else{
            unregister();
        }
    }

    @Override
    public void removed(Type elementRemoved) {
        QueueListener<Type> listener = get();
        if(listener != null){
            listener.removed(elementRemoved);
        }else{
            unregister();
        }
    }

    @Override
    protected void registerImpl() {
        queue.addQueueListener(this);
    }

    @Override
    protected void unregisterImpl() {
        queue.removeQueueListener(this);
    }

    /**
     * Describes the observed queue rather than the delegate, so the text still works after the
     * delegate is gone.
     */
    @Override
    public String toString() {
        return QueueListener.class.getSimpleName() + " on " + queue;
    }
    
}
