/*
 * Text input over a mutable string value that inherits the select-all and focus triggers of
 * TextSelectableComponent. The factories default enabled and editable to null when they are
 * omitted, and the constructor adds nothing of its own.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

import org.jetbrains.annotations.Nullable;

public class TextField extends TextSelectableComponent<String>
{
    public static TextField create( MutableValue<String> value )
    {
        return new TextField( value, null, null );
    }

    public static TextField create( MutableValue<String> value, @Nullable Value<Boolean> enabled )
    {
        return new TextField( value, enabled, null );
    }

    public static TextField create( MutableValue<String> value, @Nullable Value<Boolean> enabled, @Nullable Value<Boolean> editable )
    {
        return new TextField( value, enabled, editable );
    }

    protected TextField( MutableValue<String> value, @Nullable Value<Boolean> enabled, @Nullable Value<Boolean> editable )
    {
        super( value, enabled, editable );
    }
}
