/*
 * Read-only component around an observable string buffer. The factory accepts either a buffer,
 * which it wraps in a ValueHolder, or a value that supplies a buffer.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.model.buffer.ObservableStringBuffer;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;

import org.jetbrains.annotations.Nullable;

public class TextArea extends Component<ObservableStringBuffer>
{
    public static TextArea create( ObservableStringBuffer buffer, @Nullable Value<Boolean> enabled )
    {
        return new TextArea( ValueHolder.create( buffer ), enabled );
    }

    public static TextArea create( Value<ObservableStringBuffer> buffer, @Nullable Value<Boolean> enabled )
    {
        return new TextArea( buffer, enabled );
    }

    private TextArea( Value<ObservableStringBuffer> buffer, @Nullable Value<Boolean> enabled )
    {
        super( buffer, enabled );
    }
}
