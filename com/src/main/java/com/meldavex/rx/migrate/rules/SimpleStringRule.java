/*
 * Reads one string from the map by key, fails validation when no value is found, and writes the
 * string into the element through a reflected public setter that takes one String.
 */
package com.meldavex.rx.migrate.rules;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SimpleStringRule<E extends SimpleStringRule> extends Rule<E> {
    @NotNull
    protected final String key;
    /**
     * Null until convert runs, and still null afterwards if the key has no value.
     */
    @Nullable
    protected String value;

    @SuppressWarnings("WeakerAccess")
    public SimpleStringRule(@NotNull Map<String, String> map, @NotNull String key, @Nullable Object element, @Nullable String elementPropertyName) {
        super(map, element, elementPropertyName);
        this.key = key;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    @Override
    public void convert() {
        // Map.get returns null both for an absent key and for a key mapped to null, and validate
        // treats both as missing.
        this.value = this.map.get(this.key);
    }

    @Override
    public void validate() throws ValidationException {
        if (this.value == null) {
            throw new ValidationException("missing required property: " + this.key);
        }
    }

    @Override
    public void setProperty() throws AssignmentException {
        try {
            assert this.element != null;
            // getMethod finds only public methods whose single parameter is exactly String; a null
            // element throws NullPointerException here when assertions are off.
            Method setMethod = element.getClass().getMethod(elementMethodName, String.class);
            setMethod.invoke(this.element, this.value);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Failures from the lookup or from the setter, wrapped in InvocationTargetException,
            // all become one AssignmentException.
            throw new AssignmentException(e);
        }
    }

}
