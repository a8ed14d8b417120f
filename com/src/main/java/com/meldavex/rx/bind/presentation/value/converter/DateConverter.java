/*
 * Shows a Date value as read-only text, formatted anew on each read and on each change the inner
 * value fires.
 */
package com.meldavex.rx.bind.presentation.value.converter;

import com.meldavex.rx.bind.presentation.value.Value;

import java.text.DateFormat;
import java.util.Date;

public class DateConverter extends ValueConverter<Date, String> {
    private final DateFormat formatter;

    public static DateConverter create(Value<Date> source) {
        return new DateConverter(source, DateFormat.getDateTimeInstance());
    }

    private DateConverter(Value<Date> source, DateFormat formatter) {
        super(source);
        this.formatter = formatter;
    }

    @Override
    protected String convertInnerToOuter(Date inner) {
        // A null date stays null, not an empty string.
        return inner == null ? null : formatter.format(inner);
    }
}
