/*
 * Pairs a setting name with an optional value. Both fields are final and set once in the
 * constructor.
 */
package com.meldavex.rx.xmanager.model.keys;

import org.jetbrains.annotations.Nullable;

/**
 * A name/value pair holding one setting of a {@link UserKeySource}. Instances are immutable; a setting is changed
 * by replacing its pair.
 */
public final class UserKeySourceProperty {

    private final String name;
    /**
     * null stands for a property with no value, and getValue returns it unchanged.
     */
    @Nullable
    private final String value;

    /**
     * @param name the property name, not null
     * @param value the property value
     */
    public UserKeySourceProperty(String name, @Nullable String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public @Nullable String getValue() {
        return value;
    }
}
