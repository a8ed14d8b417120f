package com.meldavex.rx.bind.presentation.value.converter;

import com.meldavex.rx.bind.presentation.value.Value;

import java.util.UUID;

/**
 * Converts a UUID value to its string form; an absent UUID gives an empty string.
 */
public class UUIDStringConverter extends ValueConverter<UUID, String> {
    public UUIDStringConverter(Value<UUID> inner) {
        super(inner);
    }

    @Override
    protected String convertInnerToOuter(UUID inner) {
        // Gives the standard 36-character lowercase hyphenated form, grouped 8-4-4-4-12.
        return inner != null ? inner.toString(): "";
    }
}
