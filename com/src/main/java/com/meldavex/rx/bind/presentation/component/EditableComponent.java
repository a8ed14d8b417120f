/*
 * Extends Component with an optional editable value that gates writes. setValue writes through to
 * the wrapped value only while the component is editable. Editable changes are re-fired as
 * EDITABLE events, in the same way Component re-fires enabled changes.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.util.SkipPropertyCheck;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.Nullable;

public class EditableComponent<Type> extends Component<Type> implements MutableValue<Type> {
    @SkipPropertyCheck
    public static final Property<EditableComponent,Boolean> EDITABLE = Property.get(EditableComponent.class, Boolean.class, "editable");

    private Value<Boolean> editable;

    /**
     * Null when no editable value was given, in which case no EDITABLE events are ever fired.
     */
    private final PropertyChangeListener editableListener;

    public EditableComponent(Value<Type> value, @Nullable Value<Boolean> enabled, @Nullable Value<Boolean> editable) {
        super(value, enabled);

        this.editable = editable;

        if (editable != null) {
            editableListener = new EditableListener();
            WeakPropertyChangeListener.add(editable, editableListener);
        } else {
            editableListener = null;
        }
    }

    @Override
    public void setValue(@Nullable Type value) {
        // Writes check only editable, not enabled; a disallowed write throws
        // IllegalStateException, and an allowed one requires the wrapped value to be a
        // MutableValue.
        if (isEditable()) {
            ((MutableValue<Type>)this.value).setValue(value);
        } else {
            throw new IllegalStateException();
        }
    }

    public boolean isEditable() {
        // Follows the same null rules as isEnabled: no editable value gives true, and an editable
        // value holding null gives false.
        if (editable == null)
            return true;
        if (editable.getValue() == null)
            return false;

        return editable.getValue();
    }

    /**
     * Private listener for changes in the editable value. When editable changes we fire a change event.
     */
    private class EditableListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            firePropertyChange(EDITABLE, evt.getOldValue(), evt.getNewValue());
        }
    }
}
