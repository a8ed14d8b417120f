/*
 * Adds write access to a component: setValue forwards each write to the wrapped value, which this
 * constructor only accepts as a MutableValue.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

import org.jetbrains.annotations.Nullable;

public class MutableComponent<Type> extends Component<Type> implements MutableValue<Type>
{
    public MutableComponent( MutableValue<Type> value, @Nullable Value<Boolean> enabled )
    {
        // setValue later casts the stored value back to MutableValue. That cast holds because this
        // constructor's parameter is typed as MutableValue.
        super( value, enabled );
    }

    /* **************************************************************************************************************
     * Overrides of MutableValue<Type>
     */
    public void setValue( @Nullable Type value )
    {
        ((MutableValue<Type>)this.value).setValue( value );
    }
}
