/*
 * Cell component for tables whose enabled and editable flags depend on the factory used. A
 * MutableValue gives an enabled, editable cell, while a read-only Value or a plain object gives an
 * enabled cell that cannot be edited. The third factory takes both flags explicitly. A plain
 * object is first wrapped in an ImmutableValue.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.ImmutableValue;
import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

public class TableCellComponent<Type> extends EditableComponent<Type>
{
    public static <Type> TableCellComponent<Type> create( MutableValue<Type> value )
    {
        return new TableCellComponent<Type>( value, Expression.TRUE, Expression.TRUE );
    }

    /**
     * Java picks the MutableValue overload above whenever the argument's static type is
     * MutableValue, so this one applies only to read-only Value arguments.
     */
    public static <Type> TableCellComponent<Type> create( Value<Type> value )
    {
        return new TableCellComponent<Type>( value, Expression.TRUE, Expression.FALSE );
    }

    public static <Type> TableCellComponent<Type> create( MutableValue<Type> value, Value<Boolean> enabled, Value<Boolean> editable )
    {
        return new TableCellComponent<Type>( value, enabled, editable );
    }

    public static <Type> TableCellComponent<Type> create( Type value )
    {
        return new TableCellComponent<Type>( ImmutableValue.create( value ), Expression.TRUE, Expression.FALSE );
    }

    protected TableCellComponent( Value<Type> value, Value<Boolean> enabled, Value<Boolean> editable )
    {
        super( value, enabled, editable );
    }
}
