package com.meldavex.rx.bind.view;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.AbstractValue;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.guiutils.components.AbstractDropPane;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.Nullable;

/**
 * Facade that adapts a {@link com.meldavex.rx.bind.presentation.value.MutableValue} and presents the result as
 * {@link com.meldavex.rx.bind.presentation.value.MutableValue} to be used as the selection of a
 * {@link AbstractDropPane}, ensuring that the selection is kept in sync
 * with the actual item at the top of the stack.
 */
class DropPaneSelection<Type> extends AbstractValue<Type> implements MutableValue<Type> {

    private class SelectionChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Changes made through setValue, or arriving while animation is off, are forwarded
            // unchanged.
            if (changeFromView || !dropPane.isAnimationEnabled()) {
                fireValueChange((Type) evt.getOldValue(), (Type) evt.getNewValue());
            } else {
                // if the animation is still in progress, turn it off, and push the change to the view
                // once the view has caught up, reactivate the animation
                dropPane.setAnimationEnabled(false);
                fireValueChange((Type) evt.getOldValue(), (Type) evt.getNewValue());
                dropPane.setAnimationEnabled(true);
            }
        }
    }

    private final AbstractDropPane dropPane;
    private final MutableValue<Type> selection;
    private final PropertyChangeListener selectionListener = new SelectionChangeListener();
    /**
     * Set only while setValue runs, so it marks changes that came from the drop pane. The listener
     * sees it only if selection fires its change synchronously inside setValue.
     */
    private boolean changeFromView;

    DropPaneSelection(AbstractDropPane dropPane, MutableValue<Type> selection) {
        this.dropPane = dropPane;
        this.selection = selection;

        WeakPropertyChangeListener.add(selection, selectionListener);
    }

    /**
     * {@inheritDoc}
     *
     * @return the value of the current top card.
     */
    @Override
    public Type getValue() {
        // No separate state is kept. The selection is always read from the wrapped value.
        return selection.getValue();
    }

    /**
     * {@inheritDoc} Sets the top card in the stack.
     * @param value the new selected card
     */
    @Override
    public void setValue(@Nullable Type value) {
        changeFromView = true;
        selection.setValue(value);
        changeFromView = false;
    }
}
