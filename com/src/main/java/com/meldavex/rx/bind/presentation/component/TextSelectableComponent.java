/*
 * Editable component that signals select-all and focus requests by firing property changes. The
 * selectAll and focus properties always read false, and each trigger fires a change from false to
 * true. Listeners therefore see an event on every call, while the state they can read never
 * changes.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.model.bean.Property;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.util.SkipPropertyCheck;

import org.jetbrains.annotations.Nullable;

public class TextSelectableComponent<Type> extends EditableComponent<Type>
{
    @SkipPropertyCheck
    public final static Property<TextSelectableComponent, Boolean> SELECT_ALL = Property.get( TextSelectableComponent.class, Boolean.class, "selectAll" );

    @SkipPropertyCheck
    public final static Property<TextSelectableComponent, Boolean> FOCUS = Property.get( TextSelectableComponent.class, Boolean.class, "focus" );

    public TextSelectableComponent( Value<Type> value, @Nullable Value<Boolean> enabled, @Nullable Value<Boolean> editable )
    {
        super( value, enabled, editable );
    }

    public final boolean isSelectAll()
    {
        return false;
    }

    public final boolean isFocus()
    {
        return false;
    }

    public void triggerSelectAll()
    {
        firePropertyChange( SELECT_ALL, false, true );
    }

    public void triggerFocus()
    {
        firePropertyChange( FOCUS, false, true );
    }
}
