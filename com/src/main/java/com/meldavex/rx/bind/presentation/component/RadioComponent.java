/*
 * Boolean radio button over a shared value. The factories use RadioValue to derive a mutable
 * selected flag from the shared current value and this button's own value, then hand that flag to
 * the mutable component base.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.view.RadioValue;

import org.jetbrains.annotations.Nullable;

public class RadioComponent extends MutableComponent<Boolean>
{
    public static <Type> RadioComponent create( MutableValue<Type> value, Type trueValue )
    {
        // trueValue plays the same role as radioValue in the overload below, and enabled defaults
        // to null.
        return create( value, trueValue, null );
    }

    public static <Type> RadioComponent create( MutableValue<Type> currentValue, Type radioValue, @Nullable Value<Boolean> enabled )
    {
        MutableValue<Boolean> selected = RadioValue.create( currentValue, radioValue );
        return new RadioComponent( selected, enabled );
    }

    public RadioComponent( MutableValue<Boolean> value, @Nullable Value<Boolean> enabled )
    {
        super( value, enabled );
    }

}
