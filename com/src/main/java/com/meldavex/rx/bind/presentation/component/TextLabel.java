/*
 * Read-only string label; both factories pass the value straight to the base component, with
 * enabled left null unless it is given.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.presentation.value.Value;

import org.jetbrains.annotations.Nullable;

public class TextLabel extends Component<String>
{
    public static TextLabel create( Value<String> value )
    {
        return new TextLabel( value, null );
    }

    public static TextLabel create( Value<String> value, @Nullable Value<Boolean> enabled )
    {
        return new TextLabel( value, enabled );
    }

    protected TextLabel( Value<String> stringValue, @Nullable Value<Boolean> enabled )
    {
        super( stringValue, enabled );
    }
}
