/*
 * A read-only component over a Date value; the one-argument factory passes null for enabled, which
 * Component treats as always enabled.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.presentation.value.Value;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class DateLabel extends Component<Date> {
    public static DateLabel create(Value<Date> value) {
        return new DateLabel(value, null);
    }

    public static DateLabel create(Value<Date> value, @Nullable Value<Boolean> enabled) {
        return new DateLabel(value, enabled);
    }

    protected DateLabel(Value<Date> value, @Nullable Value<Boolean> enabled) {
        super(value, enabled);
    }
}
