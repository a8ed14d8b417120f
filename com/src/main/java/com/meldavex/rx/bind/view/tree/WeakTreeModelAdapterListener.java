/*
 * Relays tree-replacement notices from a TreeModelAdapter to a listener held by the WeakListener
 * base, and adds itself to that adapter as soon as it is built. When a notice arrives and get()
 * yields null, it removes itself from the adapter.
 */
package com.meldavex.rx.bind.view.tree;

import com.meldavex.rx.bind.model.WeakListener;

/**
 * This class implements a weak reference to a TreeModelAdapterListener.
 *
 * <p><b>Note:</b></p>
 * This implementation will add the weak reference as a listener to the provided TreeModelAdapter.
 */
public class WeakTreeModelAdapterListener extends WeakListener<TreeModelAdapterListener> implements TreeModelAdapterListener {
    private final TreeModelAdapter adapter;

    public static WeakTreeModelAdapterListener add(TreeModelAdapter adapter, TreeModelAdapterListener listener) {
        return new WeakTreeModelAdapterListener(adapter, listener);
    }

    private WeakTreeModelAdapterListener(TreeModelAdapter adapter, TreeModelAdapterListener listener) {
        super(listener);

        this.adapter = adapter;

        // Must follow the adapter assignment, since registerImpl() reads that field.
        register();
    }

    protected void registerImpl() {
        adapter.addTreeModelAdapterListener(this);
    }

    protected void unregisterImpl() {
        adapter.removeTreeModelAdapterListener(this);
    }

    public String toString() {
        return TreeModelAdapterListener.class.getSimpleName() + " on " + adapter;
    }

    public void treeReplaced(boolean isEmpty) {
        TreeModelAdapterListener listener = get();

        if (listener != null) {
            listener.treeReplaced(isEmpty);
        } else {
            // Detaching here stops further notices from reaching this wrapper.
            unregister();
        }
    }
}
