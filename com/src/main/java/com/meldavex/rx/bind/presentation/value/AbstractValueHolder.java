/*
 * A plain mutable value that stores one field and fires a value change only when setValue receives
 * a value unequal to the current one.
 */
package com.meldavex.rx.bind.presentation.value;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.presentation.expression.Expression;

import org.jetbrains.annotations.Nullable;

/**
 * @param <Type> The value type
 *
 */
@SuppressWarnings("WeakerAccess")
public class AbstractValueHolder<Type>
    extends AbstractValue<Type>
    implements MutableValue<Type>
    {

    private Type value;

    protected AbstractValueHolder(@Nullable Type value)
        {
        this.value = value;
        }

    @Override
    public String toString()
        {
        return Expression.toString("holder", value);
        }

    @Override
    public void setValue(@Nullable Type value)
        {
        // Equality is judged by AbstractBean.equals, so setting an equal value again changes
        // nothing and fires no event.
        if (!AbstractBean.equals(this.value, value))
            {
            Type oldValue = this.value;

            this.value = value;

            fireValueChange(oldValue, value);
            }
        }

    public Type getValue()
        {
        return value;
        }

    }
