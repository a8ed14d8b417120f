/*
 * Integer input field whose writes must lie in 0..max. The factory overloads default max to
 * Integer.MAX_VALUE and default enabled and editable to null. setValue rejects out-of-range
 * numbers before handing them to the editable base, and null passes straight through.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

import org.jetbrains.annotations.Nullable;

public class NumericField extends EditableComponent<Integer>
{
    /**
     * Inclusive upper bound checked in setValue; the lower bound is fixed at 0.
     */
    private final int max;

    public static NumericField create( MutableValue<Integer> value )
    {
        return new NumericField( value, Integer.MAX_VALUE, null, null );
    }

    public static NumericField create( MutableValue<Integer> value, int max )
    {
        return new NumericField( value, max, null, null );
    }

    public static NumericField create( MutableValue<Integer> value, @Nullable Value<Boolean> enabled )
    {
        return new NumericField( value, Integer.MAX_VALUE, enabled, null );
    }

    public static NumericField create( MutableValue<Integer> value, int max, @Nullable Value<Boolean> enabled )
    {
        return new NumericField( value, max, enabled, null );
    }

    public static NumericField create( MutableValue<Integer> value, @Nullable Value<Boolean> enabled, @Nullable Value<Boolean> editable )
    {
        return new NumericField( value, Integer.MAX_VALUE, enabled, editable );
    }

    public static NumericField create( MutableValue<Integer> value, int max, @Nullable Value<Boolean> enabled, @Nullable Value<Boolean> editable )
    {
        return new NumericField( value, max, enabled, editable );
    }

    protected NumericField
        (     MutableValue<Integer> numberValue
        ,     int                   max
        , @Nullable Value<Boolean>  enabled
        , @Nullable Value<Boolean>  editable
        )
    {
        // The constructor does not range-check the value it is given; only later writes through
        // setValue are checked.
        super( numberValue, enabled, editable );

        this.max = max;
    }

    public int getMax()
    {
        return max;
    }

    /* **************************************************************************************************************
     * Overrides of MutableValue<Integer>
     */
    public void setValue( @Nullable Integer value )
    {
        // The null test comes first so unboxing never sees null. With max 100, the value 100 is
        // accepted, while 101 and -1 throw IllegalArgumentException. Null skips the check and is
        // passed on to the base.
        if( value != null && (value < 0 || value > max) )
            throw new IllegalArgumentException( "Value (" + value + ") is out of range (0 to " + max + ")" );

        super.setValue( value );
    }
}
