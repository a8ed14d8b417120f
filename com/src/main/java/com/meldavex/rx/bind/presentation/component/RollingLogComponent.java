/*
 * Read-only component holding a queue of log lines. A bare queue is wrapped in a ValueHolder,
 * while a Value of a queue is used as it is, so callers can pass either a fixed queue or a value
 * that supplies one.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.model.queue.ObservableQueue;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.presentation.value.ValueHolder;

import org.jetbrains.annotations.Nullable;

public class RollingLogComponent extends Component<ObservableQueue<String>>
{
    public static RollingLogComponent create( ObservableQueue<String> queue, @Nullable Value<Boolean> enabled )
    {
        return new RollingLogComponent( ValueHolder.create( queue ), enabled );
    }

    public static RollingLogComponent create( Value<ObservableQueue<String>> queue, @Nullable Value<Boolean> enabled )
    {
        return new RollingLogComponent( queue, enabled );
    }

    private RollingLogComponent( Value<ObservableQueue<String>> queue, @Nullable Value<Boolean> enabled )
    {
        super( queue, enabled );
    }
}
