/*
 * Editable field backed by a PasswordValue, which the base sees as a CharSequence value. The
 * factories default enabled and editable to null when they are omitted. The constructor adds no
 * state or checks of its own, so the type of the constructor argument is the only constraint this
 * class places on the value.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.presentation.value.PasswordValue;
import com.meldavex.rx.bind.presentation.value.Value;

import org.jetbrains.annotations.Nullable;

public class PasswordField extends EditableComponent<CharSequence>
{
    public static PasswordField create( PasswordValue value )
    {
        return new PasswordField( value, null, null );
    }

    public static PasswordField create( PasswordValue value, @Nullable Value<Boolean> enabled )
    {
        return new PasswordField( value, enabled, null );
    }

    public static PasswordField create( PasswordValue value, @Nullable Value<Boolean> enabled, @Nullable Value<Boolean> editable )
    {
        return new PasswordField( value, enabled, editable );
    }

    protected PasswordField( PasswordValue value, @Nullable Value<Boolean> enabled, @Nullable Value<Boolean> editable )
    {
        super( value, enabled, editable );
    }
}
