package com.meldavex.rx.bind.model.list;

import com.meldavex.rx.bind.model.WeakListener;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A listener that registers with a ObservableList and unregisters when the listener has been garbage collected.
 * So if you want to register an endless listener, use a weak listener so that when the listener is GCd the
 * registration is also automatically removed.
 *
 */
public class WeakListListener<Type> extends WeakListener<ListListener<Type>> implements ListListener<Type> {
	private @NotNull final ObservableList<? extends Type> list;

	/**
	 * Add a list listener and register it with ObservableList.addListListener(). The listener will be held
	 * in a weak reference.
	 * @param list
	 * @param listener
	 */
	public static <ElementType> WeakListListener<ElementType> add(@NotNull ObservableList<? extends ElementType> list, ListListener<ElementType> listener) {
		// The returned wrapper is already registered with the list.
		return new WeakListListener<>(list, listener);
	}

	private WeakListListener(@NotNull ObservableList<? extends Type> list, ListListener<Type> listener) {
		super(listener);
		this.list = list;
		// The list receives this wrapper, while the caller's listener is reached only through the
		// weak reference.
		register();
	}

	@Override
	public void added(int index, Type elementAdded) {
		ListListener<Type> listener = get();
		if (listener != null) {
			// We've got a listener - forward
			listener.added(index, elementAdded);
		}
		else {
			// Once the listener is collected, the next event of any kind drops the registration;
			// until an event arrives the wrapper stays registered.
			unregister();
		}
	}

	@Override
	public void replaced(int index, Type elementAdded, Type elementRemoved) {
		ListListener<Type> listener = get();
		if (listener != null) {
			// We've got a listener - forward
			listener.replaced(index, elementAdded, elementRemoved);
		}
		else {
			unregister();
		}
	}

	@Override
	public void replaced(List<Type> elementsAdded, List<Type> elementsRemoved) {
		ListListener<Type> listener = get();
		if (listener != null) {
			// We've got a listener - forward
			listener.replaced(elementsAdded, elementsRemoved);
		}
		else {
			unregister();
		}
	}

	@Override
	public void moved(int oldIndex, int newIndex) {
		ListListener<Type> listener = get();
		if (listener != null) {
			// We've got a listener - forward
			listener.moved(oldIndex, newIndex);
		}
		else {
			unregister();
		}
	}

	@Override
	public void removed(int index, Type elementRemoved) {
		ListListener<Type> listener = get();
		if (listener != null) {
			// We've got a listener - forward
			listener.removed(index, elementRemoved);
		}
		else {
			unregister();
		}
	}

	@Override
	protected void registerImpl() {
		list.addListListener(this);
	}

	@Override
	protected void unregisterImpl() {
		list.removeListListener(this);
	}

	@Override
	public String toString() {
		// Describes the list only, since the wrapped listener may already be gone.
		return ListListener.class.getSimpleName() + " on " + list;
	}
}
