/*
 * Compositor that reports whether a path string names an existing directory, asking the file
 * system on every getValue.
 */
package com.meldavex.rx.bind.presentation.expression;

import com.meldavex.rx.bind.presentation.value.Value;

import java.io.File;

class IsDirectory extends ValueCompositor<Boolean, String> {
    IsDirectory(Value<String> arg) {
        super(arg);
    }

    @Override
    public String toString() {
        return Expression.toString("isDirectory", arg);
    }

    @Override
    public Boolean getValue() {
        String value = arg.getValue();
        // Null and empty strings give false before any File is created.
        return value != null && !value.isEmpty() && new File(value).isDirectory();
    }
}
