/*
 * Read-only integer component that stores a min and a max alongside its value. Nothing here checks
 * that min is below max, or that the value lies between them.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.presentation.value.Value;

import org.jetbrains.annotations.Nullable;

public class ProgressComponent extends Component<Integer>
{
    /**
     * Both bounds are stored exactly as given and are only exposed through the getters.
     */
    private final int min;
    private final int max;

    public static ProgressComponent create( Value<Integer> value, int min, int max )
    {
        return new ProgressComponent( value, min, max, null );
    }

    public static ProgressComponent create( Value<Integer> value, int min, int max, @Nullable Value<Boolean> enabled )
    {
        return new ProgressComponent( value, min, max, enabled );
    }

    protected ProgressComponent( Value<Integer> value, int min, int max, @Nullable Value<Boolean> enabled )
    {
        super( value, enabled );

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
