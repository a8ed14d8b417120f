/*
 * Declares a lookup from a suggested variable name to a nullable actual name.
 */
package com.meldavex.rx.xprotocol.apt.builder;

import org.jetbrains.annotations.Nullable;

public interface VariableMap {
    @Nullable String getVariableName(String suggestedName);
}
