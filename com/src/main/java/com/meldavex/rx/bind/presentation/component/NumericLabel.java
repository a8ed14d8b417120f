/*
 * Read-only label for any Number value; both factories pass the value straight to the base
 * component, with enabled left null unless it is given.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.presentation.value.Value;

import org.jetbrains.annotations.Nullable;

public class NumericLabel<Type extends Number> extends Component<Type>
{
    public static <Type extends Number> NumericLabel<Type> create( Value<Type> value )
    {
        return new NumericLabel<Type>( value, null );
    }

    public static <Type extends Number> NumericLabel<Type> create( Value<Type> value, @Nullable Value<Boolean> enabled )
    {
        return new NumericLabel<Type>( value, enabled );
    }

    protected NumericLabel( Value<Type> stringValue, @Nullable Value<Boolean> enabled )
    {
        super( stringValue, enabled );
    }
}
