/*
 * Writable integer component with a stored min and max; for example, create(value, 0, 10) gives a
 * slider over 0..10. Unlike NumericField it does not override setValue, so writes are not checked
 * against these bounds here.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.presentation.value.MutableValue;
import com.meldavex.rx.bind.presentation.value.Value;

import org.jetbrains.annotations.Nullable;

public class SliderComponent extends MutableComponent<Integer>
{
    private final int min;
    private final int max;

    public static SliderComponent create( MutableValue<Integer> value, int min, int max )
    {
        return new SliderComponent( value, min, max, null );
    }

    public static SliderComponent create( MutableValue<Integer> value, int min, int max, @Nullable Value<Boolean> enabled )
    {
        return new SliderComponent( value, min, max, enabled );
    }

    protected SliderComponent( MutableValue<Integer> value, int min, int max, @Nullable Value<Boolean> enabled )
    {
        super( value, enabled );

        // The bounds are stored as given, with no check that min is at most max.
        this.min = min;
        this.max = max;
    }

    public int getMin()
    {
        return min;
    }

    public int getMax()
    {
        return max;
    }
}
